/*
 * Checks under Robolectric that CalendarEvent.AddEvent returns 1 and opens the calendar's insert
 * screen, passing the event's fields as intent extras.
 */
package calendarevent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {
  @Test
  public void addEventStartsInsertScreenWithMilliseconds() {
    Activity player = Robolectric.setupActivity(Activity.class);
    // Begin and end go in as 90 and 180 and must come out as 90000 and 180000, so AddEvent has to
    // multiply each by 1000 before putting it in the intent.
    assertEquals(1, CalendarEvent.AddEvent(player, "Expo", 90, 180, 1));
    Intent started = shadowOf(player).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSERT, started.getAction());
    assertEquals(CalendarContract.Events.CONTENT_URI, started.getData());
    assertEquals(90000L, started.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    assertEquals(180000L, started.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    assertEquals(1, started.getIntExtra(CalendarContract.Events.ALL_DAY, 0));
    assertEquals("Expo", started.getStringExtra(CalendarContract.Events.TITLE));
    // The expected zone is the device default at test time, not a fixed ID.
    assertEquals(TimeZone.getDefault().getID(), started.getStringExtra(CalendarContract.Events.EVENT_TIMEZONE));
  }
}
