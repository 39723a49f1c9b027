/*
 * The service SpeechManager binds. startVoiceRecorder records from the microphone (16 kHz mono
 * 16-bit PCM) and streams the audio to Cloud Speech's StreamingRecognize over the channel handed
 * in by setChannel, in the language set in recognizedLanguage; the progress listener hears
 * onListening, the recognized text (interim and final) and what the service logs. A session ends
 * with stopVoiceRecorder, or when the server ends or fails the stream.
 */
package io.draverel.voice;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.cloud.speech.v1.RecognitionConfig;
import com.google.cloud.speech.v1.SpeechGrpc;
import com.google.cloud.speech.v1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1.StreamingRecognitionConfig;
import com.google.cloud.speech.v1.StreamingRecognitionResult;
import com.google.cloud.speech.v1.StreamingRecognizeRequest;
import com.google.cloud.speech.v1.StreamingRecognizeResponse;
import com.google.protobuf.ByteString;

import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

public class SpeechService extends Service {

  private static final String TAG = "SpeechService";

  private static final int SAMPLE_RATE = 16000;

  /**
   * 100 ms of 16-bit audio per request.
   */
  private static final int CHUNK_BYTES = SAMPLE_RATE / 10 * 2;

  /**
   * BCP-47 language code of the next session.
   */
  public String recognizedLanguage = "en-US";

  private final SpeechBinder binder = new SpeechBinder();

  private final LowFrequencyLogger audioLogger = new LowFrequencyLogger(TAG, "audio");

  private volatile ISttProgressListener listener;

  private volatile boolean recording;

  private ManagedChannel channel;

  private AudioRecord audioRecord;

  private Thread recordThread;

  /**
   * The running session's request stream; null when no session runs.
   */
  private StreamObserver<StreamingRecognizeRequest> requestObserver;

  public class SpeechBinder extends Binder {
    public SpeechService getService() {
      return SpeechService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onDestroy() {
    stopVoiceRecorder();
    synchronized (this) {
      if (channel != null) {
        channel.shutdown();
      }
    }
    super.onDestroy();
  }

  /**
   * A replaced channel is shut down once its calls have ended.
   */
  public synchronized void setChannel(ManagedChannel channel) {
    if (this.channel != null) {
      this.channel.shutdown();
    }
    this.channel = channel;
  }

  public void setSttProgressListener(ISttProgressListener listener) {
    this.listener = listener;
  }

  /**
   * Ends a running session first.
   */
  public synchronized void startVoiceRecorder() {
    stopVoiceRecorder();
    AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
            Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), CHUNK_BYTES));
    // Without the RECORD_AUDIO permission the recorder is left uninitialized.
    if (record.getState() != AudioRecord.STATE_INITIALIZED) {
      record.release();
      bugLog("Microphone cannot be opened");
      return;
    }
    ResponseObserver responses = new ResponseObserver();
    requestObserver = SpeechGrpc.newStub(channel).streamingRecognize(responses);
    responses.requests = requestObserver;
    requestObserver.onNext(StreamingRecognizeRequest.newBuilder()
            .setStreamingConfig(StreamingRecognitionConfig.newBuilder()
                    .setConfig(RecognitionConfig.newBuilder()
                            .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                            .setSampleRateHertz(SAMPLE_RATE)
                            .setLanguageCode(recognizedLanguage))
                    .setInterimResults(true))
            .build());
    record.startRecording();
    audioRecord = record;
    recording = true;
    StreamObserver<StreamingRecognizeRequest> requests = requestObserver;
    recordThread = new Thread(() -> sendAudio(record, requests), "SpeechService-record");
    recordThread.start();
    bugLog("Recording started, language " + recognizedLanguage);
    ISttProgressListener current = listener;
    if (current != null) {
      current.onListening(true);
    }
  }

  /**
   * Half-closes the stream, so the server can still send its last results.
   */
  public synchronized void stopVoiceRecorder() {
    StreamObserver<StreamingRecognizeRequest> requests = requestObserver;
    if (requests != null) {
      stopRecording();
      requests.onCompleted();
    }
  }

  private void sendAudio(AudioRecord record, StreamObserver<StreamingRecognizeRequest> requests) {
    byte[] buffer = new byte[CHUNK_BYTES];
    while (recording) {
      int size = record.read(buffer, 0, buffer.length);
      if (size < 0) {
        if (recording) {
          bugLog("Microphone read failed: " + size);
        }
        return;
      }
      requests.onNext(StreamingRecognizeRequest.newBuilder()
              .setAudioContent(ByteString.copyFrom(buffer, 0, size)).build());
      audioLogger.log("sent " + size + " bytes");
    }
  }

  private synchronized void stopRecording() {
    recording = false;
    audioRecord.stop();
    try {
      recordThread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    audioRecord.release();
    audioRecord = null;
    recordThread = null;
    requestObserver = null;
    audioLogger.reset();
    bugLog("Recording stopped");
    ISttProgressListener current = listener;
    if (current != null) {
      current.onListening(false);
    }
  }

  private void bugLog(String log) {
    Log.d(TAG, log);
    ISttProgressListener current = listener;
    if (current != null) {
      current.onGetBugLog(log);
    }
  }

  private class ResponseObserver implements StreamObserver<StreamingRecognizeResponse> {

    StreamObserver<StreamingRecognizeRequest> requests;

    @Override
    public void onNext(StreamingRecognizeResponse response) {
      ISttProgressListener current = listener;
      for (StreamingRecognitionResult result : response.getResultsList()) {
        if (current != null && result.getAlternativesCount() > 0) {
          SpeechRecognitionAlternative alternative = result.getAlternatives(0);
          current.onRecognized(alternative.getTranscript(), result.getIsFinal(), alternative.getConfidence());
        }
      }
    }

    @Override
    public void onError(Throwable t) {
      Throwable cause = Status.fromThrowable(t).getCause();
      bugLog("Recognition failed: " + t.getMessage() + (cause != null ? " (" + cause.getMessage() + ")" : ""));
      end();
    }

    @Override
    public void onCompleted() {
      bugLog("Recognition ended");
      end();
    }

    /**
     * The stream is over: its session, if still running, stops recording.
     */
    private void end() {
      synchronized (SpeechService.this) {
        if (requestObserver == requests) {
          stopRecording();
        }
      }
    }
  }
}
