/*
 * Checks under Robolectric that NativeWebTabPlugin opens a URL through OnWebTabDismissedCallback
 * and calls the dismissal callback exactly once per tab. The plugin starts that activity from its
 * static main activity, and the activity then starts a VIEW intent for result. A cancelled result,
 * the activity's destruction without a result, or a null URL each count as one dismissal in the
 * shared counter.
 */
package com.draverel.androidnativewebtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NativeWebTabPluginTest {
  /**
   * Counts dismissal callbacks; JUnit makes a new instance per test, so each test starts at 0.
   */
  private final AtomicInteger dismissed = new AtomicInteger();
  private Activity player;

  @Before
  public void setUp() {
    player = Robolectric.setupActivity(Activity.class);
    // The plugin starts its activity from this static field, so it must be set before ShowWebTab.
    NativeWebTabPlugin.mainActivity = player;
  }

  /** Starts the tab activity the plugin asked for, as Android would, and returns it. */
  private ActivityController<OnWebTabDismissedCallback> showWebTab(String url) {
    NativeWebTabPlugin.getInstance().ShowWebTab(url, dismissed::incrementAndGet);
    Intent started = shadowOf(player).getNextStartedActivity();
    assertEquals(OnWebTabDismissedCallback.class.getName(), started.getComponent().getClassName());
    // Robolectric records started intents rather than running them, so the tab activity is built
    // from the recorded intent and taken through create, start and resume.
    return Robolectric.buildActivity(OnWebTabDismissedCallback.class, started).setup();
  }

  @Test
  public void customTabOpensUrlAndCancelFiresCallbackOnce() {
    ActivityController<OnWebTabDismissedCallback> tab = showWebTab("https://example.com/page");
    ShadowActivity.IntentForResult custom = shadowOf(tab.get()).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_VIEW, custom.intent.getAction());
    assertEquals(Uri.parse("https://example.com/page"), custom.intent.getData());

    shadowOf(tab.get()).receiveResult(custom.intent, Activity.RESULT_CANCELED, null);
    assertEquals(1, dismissed.get());
    // Destroying the activity after the cancel must not fire the callback a second time.
    tab.pause().stop().destroy();
    assertEquals(1, dismissed.get());
  }

  @Test
  public void destroyWithoutResultFiresCallback() {
    showWebTab("https://example.com/other").pause().stop().destroy();
    assertEquals(1, dismissed.get());
  }

  @Test
  public void rotationKeepsTabOpenUntilItIsCancelled() {
    ActivityController<OnWebTabDismissedCallback> tab = showWebTab("https://example.com/turn");
    ShadowActivity.IntentForResult custom = shadowOf(tab.get()).getNextStartedActivityForResult();
    // Cleared so the check after recreate sees only what the new instance starts.
    shadowOf(tab.get()).clearNextStartedActivities();
    // recreate stands for a rotation, which must bring neither a dismissal nor a second tab.
    tab.recreate();
    assertEquals(0, dismissed.get());
    assertNull(shadowOf(tab.get()).getNextStartedActivityForResult());

    shadowOf(tab.get()).receiveResult(custom.intent, Activity.RESULT_CANCELED, null);
    assertEquals(1, dismissed.get());
  }

  @Test
  public void nullUrlStartsNothing() {
    // With no URL nothing starts and the callback fires at once.
    NativeWebTabPlugin.getInstance().ShowWebTab(null, dismissed::incrementAndGet);
    assertNull(shadowOf(player).getNextStartedActivity());
    assertEquals(1, dismissed.get());
  }
}
