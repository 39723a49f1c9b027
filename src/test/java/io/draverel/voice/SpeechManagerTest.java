/*
 * Robolectric tests of SpeechManager against a SpeechServer that is started before and stopped
 * after each test. bind() registers SpeechService's binder with the shadow application so that
 * binding resolves to it, then builds the manager with a token from the server and a callback that
 * records each connection change in states. The connection callback waits in the main looper until
 * that looper is idled, which is why connect() idles it. Events turns listener callbacks into
 * strings on a blocking queue, and the tests wait for the ones they expect with next().
 */
package io.draverel.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.speech.Microphone;
import stubs.speech.SpeechServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechManagerTest {
  /**
   * One hour in milliseconds, added to the current time so the token outlives the test; the
   * expired case instead subtracts 1000 ms.
   */
  private static final long HOUR = 3600_000L;
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * One entry per connection callback, formatted as "connected:message", for example "true:" when
   * the message is empty.
   */
  private final List<String> states = new ArrayList<>();
  private final Events events = new Events();
  private SpeechServer server;

  @Before
  public void startServer() throws Exception {
    server = new SpeechServer().start();
  }

  @After
  public void stopServer() throws Exception {
    server.stop();
  }

  /** Binds as Android would, handing out the service's binder; the connection callback waits in the main looper. */
  private SpeechManager bind(long expireTime) {
    Intent intent = new Intent(app, SpeechService.class);
    // The binder is registered before the manager exists because the tests find its connection
    // among the bound connections right after construction.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
        Robolectric.setupService(SpeechService.class).onBind(intent));
    return new SpeechManager(app, (connected, message) -> states.add(connected + ":" + message),
        server.issueToken(), expireTime);
  }

  private SpeechManager connect(long expireTime) {
    SpeechManager manager = bind(expireTime);
    // Idling runs the queued connection callback, so the manager is connected before the caller
    // records.
    shadowOf(Looper.getMainLooper()).idle();
    return manager;
  }

  @Test
  public void connectsToDeclaredServiceAndReportsDisconnection() {
    // Fails unless SpeechService is declared so that the package manager can resolve it.
    assertNotNull(app.getPackageManager().resolveService(new Intent(app, SpeechService.class), 0));
    SpeechManager manager = bind(System.currentTimeMillis() + HOUR);
    manager.startRecord(events, "en-US");
    manager.stopRecord();
    // The record calls above ran before the looper was idled, so no connection state has been
    // reported yet.
    assertTrue(states.isEmpty());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("true:"), states);

    ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
    // Simulates the system dropping the service by calling the recorded connection directly.
    connection.onServiceDisconnected(new ComponentName(app, SpeechService.class));
    assertEquals("false:Service has just disconnected from android system", states.get(1));
    manager.startRecord(events, "en-US");
    // Checked at once without waiting: recording after a disconnect yields no immediate event.
    assertTrue(events.queue.isEmpty());
  }

  @Test
  public void recordsAndDeliversFinalTextThenStopsAndReleases() throws Exception {
    Microphone.speaking("how are you");
    SpeechManager manager = connect(System.currentTimeMillis() + HOUR);
    manager.startRecord(events, "en-US");
    assertEquals("listening true", events.next("listening"));
    String result = events.next("final");
    // For "final how are you (0.87)" the text before " (" is "final how are you", and the next
    // line parses "0.87" from between "(" and the last character.
    assertEquals("final how are you", result.substring(0, result.indexOf(" (")));
    assertTrue(result, Float.parseFloat(result.substring(result.indexOf("(") + 1, result.length() - 1)) > 0f);
    // The server received one request, and its language was "en-US".
    assertEquals(List.of("en-US"), server.languages);

    // Cleared so that any event arriving after the stop shows up in the final check.
    events.queue.clear();
    manager.stopRecord();
    ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
    manager.release();
    assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    // Gives a late event 300 ms to arrive before asserting that none did.
    Thread.sleep(300);
    assertTrue(events.queue.toString(), events.queue.isEmpty());
  }

  @Test
  public void unsupportedLanguageAndExpiredTokenEndTheSession() throws Exception {
    Microphone.speaking("how are you");
    SpeechManager manager = connect(System.currentTimeMillis() + HOUR);
    manager.startRecord(events, "zh-CN");
    String failure = events.next("log Recognition failed");
    assertTrue(failure, failure.contains("INVALID_ARGUMENT"));
    assertEquals("listening false", events.next("listening false"));
    // The manager sent zh-CN to the server as "zh-cmn-Hans-CN", which the server refused with
    // INVALID_ARGUMENT.
    assertEquals(List.of("zh-cmn-Hans-CN"), server.languages);
    manager.release();

    SpeechManager expired = connect(System.currentTimeMillis() - 1000);
    expired.startRecord(events, "en-US");
    failure = events.next("log Recognition failed");
    assertTrue(failure, failure.contains("UNAUTHENTICATED"));
    assertEquals("listening false", events.next("listening false"));
    // Unchanged, so the session with the expired token added no language on the server.
    assertEquals(List.of("zh-cmn-Hans-CN"), server.languages);
  }

  private static final class Events implements ISttProgressListener {
    final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

    @Override
    public void onRecognized(String text, boolean finalResult, float confidence) {
      // The confidence is appended with Float's string form, which the test parses back.
      queue.add((finalResult ? "final " : "interim ") + text + " (" + confidence + ")");
    }

    @Override
    public void onListening(boolean isListening) {
      queue.add("listening " + isListening);
    }

    @Override
    public void onGetBugLog(String log) {
      queue.add("log " + log);
    }

    /** The next event that starts with prefix, skipping others. */
    String next(String prefix) throws InterruptedException {
      // Waits up to 30 seconds for each event; non-matching events are consumed and dropped, and a
      // timeout ends the loop with the error below.
      for (String event; (event = queue.poll(30, TimeUnit.SECONDS)) != null; ) {
        if (event.startsWith(prefix)) {
          return event;
        }
      }
      throw new AssertionError("no event " + prefix);
    }
  }
}
