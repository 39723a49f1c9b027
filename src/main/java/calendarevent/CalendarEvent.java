/*
 * Opens the device calendar's insert-event screen, prefilled from times given in seconds, so the
 * user can confirm and save the event.
 */
package calendarevent;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import java.util.TimeZone;

public class CalendarEvent {
    /**
     * Times are multiplied by 1000 because the calendar extras take milliseconds, so 90 becomes
     * 90000. The method always returns 1 once startActivity returns, whether or not the event is
     * saved.
     */
    public static int AddEvent(Activity activity, String title, long begin_time_in_second, long end_time_in_second, int all_day) {
        activity
            .startActivity(new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin_time_in_second * 1000)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end_time_in_second *1000)
                .putExtra(CalendarContract.Events.ALL_DAY, all_day)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID())
            );
        return 1;
    }
}
