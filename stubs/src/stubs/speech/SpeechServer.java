/*
 * Stand-in, not product code: a small working replacement of Google's Cloud Speech server
 * (speech.googleapis.com, google.cloud.speech.v1.Speech) for the tests and examples. It speaks
 * gRPC over TLS on localhost:8450 with the certificate in stubs/tls, accepts only bearer tokens it
 * issued (issueToken), and implements StreamingRecognize for en-US LINEAR16 audio at 16 kHz: the
 * call's audio is piped to Debian's pocketsphinx (pocketsphinx_continuous, en-US model from
 * pocketsphinx-en-us); each utterance it ends comes back as a final result with the mean word
 * confidence, and, with interim results asked for, the audio since the last final result, once
 * sound is heard in it, is decoded again after each further second and sent as an interim result.
 */
package stubs.speech;

import com.google.cloud.speech.v1.RecognitionConfig;
import com.google.cloud.speech.v1.SpeechGrpc;
import com.google.cloud.speech.v1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1.StreamingRecognitionResult;
import com.google.cloud.speech.v1.StreamingRecognizeRequest;
import com.google.cloud.speech.v1.StreamingRecognizeResponse;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.TlsServerCredentials;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.Tls;

/**
 * Each StreamingRecognize call gets its own Session, which feeds its audio to one pocketsphinx
 * process whose output a reader thread turns into final results, while interim results come from
 * separate pocketsphinx runs over a copy of the buffered audio. Unlike the Google service, only
 * StreamingRecognize is overridden, so Recognize and LongRunningRecognize fall to the generated
 * base class and answer UNIMPLEMENTED.
 */
public final class SpeechServer {
  public static final int PORT = 8450;
  private static final int BYTES_PER_SECOND = 16000 * 2;
  private static final Metadata.Key<String> AUTHORIZATION =
      Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);
  /** A word line of pocketsphinx's -time output: word, start, end, posterior probability. */
  private static final Pattern WORD = Pattern.compile("(\\S+) [\\d.]+ [\\d.]+ ([\\d.]+)");

  private final Set<String> tokens = ConcurrentHashMap.newKeySet();
  /** The language code of every config received, in order. */
  public final List<String> languages = new CopyOnWriteArrayList<>();
  private Server server;

  public SpeechServer start() throws IOException {
    ServerInterceptor bearer = new ServerInterceptor() {
      @Override
      public <Q, R> ServerCall.Listener<Q> interceptCall(
          ServerCall<Q, R> call, Metadata headers, ServerCallHandler<Q, R> next) {
        // Only tokens from issueToken pass here, so the Google OAuth access tokens that the real
        // service accepts are refused with UNAUTHENTICATED.
        String authorization = headers.get(AUTHORIZATION);
        if (authorization == null || !authorization.startsWith("Bearer ")
            || !tokens.contains(authorization.substring(7))) {
          call.close(Status.UNAUTHENTICATED.withDescription(
              "Request had invalid authentication credentials."), new Metadata());
          return new ServerCall.Listener<Q>() {};
        }
        return next.startCall(call, headers);
      }
    };
    server = NettyServerBuilder.forAddress(new InetSocketAddress("localhost", PORT),
            TlsServerCredentials.create(Tls.CERT, Tls.KEY))
        .addService(ServerInterceptors.intercept(new SpeechGrpc.SpeechImplBase() {
          @Override
          public StreamObserver<StreamingRecognizeRequest> streamingRecognize(
              StreamObserver<StreamingRecognizeResponse> responses) {
            return new Session(responses);
          }
        }, bearer))
        .build()
        .start();
    return this;
  }

  public void stop() throws InterruptedException {
    server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
  }

  /** A new access token that this server accepts. */
  public String issueToken() {
    String token = UUID.randomUUID().toString();
    tokens.add(token);
    return token;
  }

  private static Process recognizer() throws IOException {
    return new ProcessBuilder("pocketsphinx_continuous", "-infile", "/dev/stdin",
            "-logfn", "/dev/null", "-time", "yes")
        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
  }

  /** One StreamingRecognize call. */
  private final class Session implements StreamObserver<StreamingRecognizeRequest> {
    private final StreamObserver<StreamingRecognizeResponse> responses;
    private Process process;
    private OutputStream audio;
    private boolean interim;
    private boolean closed;
    private boolean decoding;
    /** Audio since the last final result, and how much of it came after the last interim one. */
    private final ByteArrayOutputStream utterance = new ByteArrayOutputStream();
    private int undecoded;
    private int finals;
    private boolean voiced;

    Session(StreamObserver<StreamingRecognizeResponse> responses) {
      this.responses = responses;
    }

    @Override
    public void onNext(StreamingRecognizeRequest request) {
      try {
        if (request.hasStreamingConfig()) {
          RecognitionConfig config = request.getStreamingConfig().getConfig();
          languages.add(config.getLanguageCode());
          if (process != null) {
            fail("StreamingConfig may only be sent once.");
          } else if (!"en-US".equalsIgnoreCase(config.getLanguageCode())) {
            fail("Invalid recognition 'config': language " + config.getLanguageCode() + " is not supported.");
          } else if (config.getEncoding() != RecognitionConfig.AudioEncoding.LINEAR16
              || config.getSampleRateHertz() != 16000) {
            fail("Invalid recognition 'config': only LINEAR16 audio at 16000 Hz is supported.");
          } else {
            interim = request.getStreamingConfig().getInterimResults();
            process = recognizer();
            audio = process.getOutputStream();
            new Thread(this::readResults, "speech-stand-in-results").start();
          }
        } else if (process == null) {
          fail("The first request must carry the streaming config.");
        } else if (!closed) {
          byte[] bytes = request.getAudioContent().toByteArray();
          audio.write(bytes);
          audio.flush();
          heard(bytes);
        }
      } catch (IOException e) {
        fail("Recognizer failed: " + e);
      }
    }

    private synchronized void heard(byte[] bytes) {
      utterance.write(bytes, 0, bytes.length);
      undecoded += bytes.length;
      for (int i = 0; i + 1 < bytes.length && !voiced; i += 2) {
        voiced = Math.abs((short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8))) > 1000;
      }
      if (interim && voiced && !decoding && undecoded >= BYTES_PER_SECOND) {
        decoding = true;
        undecoded = 0;
        byte[] sofar = utterance.toByteArray();
        int generation = finals;
        new Thread(() -> decodeInterim(sofar, generation), "speech-stand-in-interim").start();
      }
    }

    private void decodeInterim(byte[] sofar, int generation) {
      StringBuilder text = new StringBuilder();
      try {
        Process once = recognizer();
        try (OutputStream in = once.getOutputStream()) {
          in.write(sofar);
        }
        try (BufferedReader out = new BufferedReader(
            new InputStreamReader(once.getInputStream(), StandardCharsets.UTF_8))) {
          for (String line; (line = out.readLine()) != null; ) {
            if (!line.isEmpty() && !WORD.matcher(line).matches()) {
              text.append(text.length() == 0 ? "" : " ").append(line);
            }
          }
        }
      } catch (IOException e) {
        // no interim result this time
      }
      synchronized (this) {
        decoding = false;
        if (generation == finals && text.length() > 0) {
          send(text.toString(), false, 0f);
        }
      }
    }

    /** Reads pocketsphinx's utterances: a hypothesis line, then its words up to "</s>". */
    private void readResults() {
      String hypothesis = null;
      float sum = 0;
      int words = 0;
      try (BufferedReader out = new BufferedReader(
          new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        for (String line; (line = out.readLine()) != null; ) {
          Matcher word = WORD.matcher(line);
          if (!word.matches()) {
            finish(hypothesis, sum, words);
            hypothesis = line;
            sum = 0;
            words = 0;
          } else if ("</s>".equals(word.group(1))) {
            finish(hypothesis, sum, words);
            hypothesis = null;
          } else if (!word.group(1).startsWith("<") && !word.group(1).startsWith("[")) {
            sum += Float.parseFloat(word.group(2));
            words++;
          }
        }
        finish(hypothesis, sum, words);
        process.waitFor();
      } catch (IOException | InterruptedException e) {
        fail("Recognizer failed: " + e);
      }
      synchronized (this) {
        if (!closed) {
          closed = true;
          responses.onCompleted();
        }
      }
    }

    private synchronized void finish(String hypothesis, float sum, int words) {
      if (hypothesis != null && !hypothesis.isEmpty()) {
        finals++;
        utterance.reset();
        undecoded = 0;
        voiced = false;
        send(hypothesis, true, words == 0 ? 0f : sum / words);
      }
    }

    private synchronized void send(String transcript, boolean isFinal, float confidence) {
      if (!closed) {
        responses.onNext(StreamingRecognizeResponse.newBuilder()
            .addResults(StreamingRecognitionResult.newBuilder()
                .setIsFinal(isFinal)
                .setStability(isFinal ? 0f : 0.5f)
                .addAlternatives(SpeechRecognitionAlternative.newBuilder()
                    .setTranscript(transcript)
                    .setConfidence(confidence)))
            .build());
      }
    }

    private synchronized void fail(String description) {
      if (!closed) {
        closed = true;
        responses.onError(Status.INVALID_ARGUMENT.withDescription(description).asRuntimeException());
      }
      if (process != null) {
        process.destroy();
      }
    }

    /** The client has sent all its audio: pocketsphinx ends the last utterance, then the call ends. */
    @Override
    public void onCompleted() {
      if (audio == null) {
        fail("The first request must carry the streaming config.");
      } else {
        try {
          audio.close();
        } catch (IOException e) {
          fail("Recognizer failed: " + e);
        }
      }
    }

    @Override
    public synchronized void onError(Throwable t) {
      closed = true;
      if (process != null) {
        process.destroy();
      }
    }
  }
}
