package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import io.draverel.voice.ISttProgressListener;
import io.draverel.voice.SpeechManager;
import io.draverel.voice.SpeechService;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.speech.Microphone;
import stubs.speech.SpeechServer;

/**
 * Stands for the engine's player activity: starts the speech stand-in, lets the microphone hear
 * -Dsentence (spoken by espeak-ng), connects SpeechManager with a token the stand-in issued,
 * records in -Dlanguage until a final result and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechExample {
  @Test
  public void run() throws Exception {
    SpeechServer server = new SpeechServer().start();
    try {
      Activity player = Robolectric.setupActivity(Activity.class);
      Microphone.speaking(System.getProperty("sentence", "how are you"));
      // Android binds the service: its binder goes to the bind, as the system would hand it.
      Intent intent = new Intent(player, SpeechService.class);
      shadowOf(player.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
          intent.getComponent(), Robolectric.setupService(SpeechService.class).onBind(intent));
      SpeechManager manager = new SpeechManager(player,
          (connected, message) -> System.out.println("onStateChanged(" + connected + ", \"" + message + "\")"),
          server.issueToken(), System.currentTimeMillis() + 3600_000L);
      shadowOf(Looper.getMainLooper()).idle();

      CountDownLatch done = new CountDownLatch(1);
      manager.startRecord(new ISttProgressListener() {
        @Override
        public void onRecognized(String text, boolean finalResult, float confidence) {
          System.out.println("onRecognized(\"" + text + "\", final " + finalResult + ", confidence " + confidence + ")");
          if (finalResult) {
            done.countDown();
          }
        }

        @Override
        public void onListening(boolean isListening) {
          System.out.println("onListening(" + isListening + ")");
          if (!isListening) {
            done.countDown();
          }
        }

        @Override
        public void onGetBugLog(String log) {
          System.out.println("onGetBugLog: " + log);
        }
      }, System.getProperty("language", "en-US"));
      if (!done.await(60, TimeUnit.SECONDS)) {
        System.out.println("nothing recognized in 60 s");
      }
      manager.stopRecord();
      manager.release();
      System.out.println("stopRecord, release: done");
    } finally {
      server.stop();
    }
  }
}
