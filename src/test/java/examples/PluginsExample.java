package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import calendarevent.CalendarEvent;
import com.draverel.androidnativewebtab.NativeWebTabPlugin;
import com.draverel.androidnativewebtab.OnWebTabDismissedCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Stands for the engine's player activity: calls the calendar and web-tab plug-ins as the engine
 * would, with values from -Dtitle, -Dbegin, -Dend, -DallDay and -Durl, and prints what they started.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsExample {
  @Test
  public void run() {
    Activity player = Robolectric.setupActivity(Activity.class);

    int result = CalendarEvent.AddEvent(player, System.getProperty("title", "XR Expo"),
        Long.getLong("begin", 1767225600L), Long.getLong("end", 1767232800L), Integer.getInteger("allDay", 0));
    Intent calendar = shadowOf(player).getNextStartedActivity();
    System.out.println("AddEvent returned " + result + ": " + calendar.getAction() + " " + calendar.getData());
    for (String key : calendar.getExtras().keySet()) {
      System.out.println("  " + key + " = " + calendar.getExtras().get(key));
    }

    NativeWebTabPlugin.mainActivity = player;
    NativeWebTabPlugin.getInstance().ShowWebTab(System.getProperty("url", "https://example.com/"),
        () -> System.out.println("ShowWebTab: dismissal callback fired"));
    // Android starts the activity the plug-in asked for; the browser then closes the tab.
    Intent webTab = shadowOf(player).getNextStartedActivity();
    ActivityController<OnWebTabDismissedCallback> tab =
        Robolectric.buildActivity(OnWebTabDismissedCallback.class, webTab).setup();
    Intent custom = shadowOf(tab.get()).getNextStartedActivityForResult().intent;
    System.out.println("ShowWebTab opened a Custom Tab: " + custom.getAction() + " " + custom.getData());
    shadowOf(tab.get()).receiveResult(custom, Activity.RESULT_CANCELED, null);
    System.out.println("Custom Tab closed");
    tab.pause().stop().destroy();
  }
}
