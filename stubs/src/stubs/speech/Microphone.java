/*
 * Stand-in, not product code: the device's microphone for the tests and examples. Set as the source
 * of Robolectric's AudioRecord shadow, it hears a sentence spoken on this machine by espeak-ng
 * (turned by sox into 16 kHz mono 16-bit PCM), then silence, at the pace of a real microphone.
 */
package stubs.speech;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import org.robolectric.shadows.ShadowAudioRecord;

public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
  private static final int BYTES_PER_SECOND = 16000 * 2;
  private final byte[] speech;
  private int position;

  private Microphone(byte[] speech) {
    this.speech = speech;
  }

  /** From now on every AudioRecord hears the sentence, once. */
  public static void speaking(String sentence) throws IOException, InterruptedException {
    List<Process> pipeline = ProcessBuilder.startPipeline(List.of(
        new ProcessBuilder("espeak-ng", "--stdout", sentence).redirectError(ProcessBuilder.Redirect.DISCARD),
        new ProcessBuilder("sox", "-t", "wav", "-", "-r", "16000", "-c", "1", "-b", "16",
            "-e", "signed-integer", "-t", "raw", "-").redirectError(ProcessBuilder.Redirect.DISCARD)));
    byte[] speech = pipeline.get(1).getInputStream().readAllBytes();
    for (Process process : pipeline) {
      if (process.waitFor() != 0 || speech.length == 0) {
        throw new IOException("espeak-ng | sox made no audio of: " + sentence);
      }
    }
    ShadowAudioRecord.setSource(new Microphone(speech));
  }

  @Override
  public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
    try {
      Thread.sleep(sizeInBytes * 1000L / BYTES_PER_SECOND);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    synchronized (this) {
      int spoken = Math.max(0, Math.min(sizeInBytes, speech.length - position));
      System.arraycopy(speech, position, audioData, offsetInBytes, spoken);
      Arrays.fill(audioData, offsetInBytes + spoken, offsetInBytes + sizeInBytes, (byte) 0);
      position += spoken;
    }
    return sizeInBytes;
  }
}
