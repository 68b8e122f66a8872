/*
 * Checks that starting SampleSchedulingService while MOOBIUSR holds a logged session sets a
 * repeating daily alarm at 23:50 aimed at TimeAlarm, and that firing that alarm leaves "session"
 * as an empty string.
 */
package ixsaza.moobi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import ixsaza.moobi.schedule.SampleSchedulingService;
import ixsaza.moobi.schedule.TimeAlarm;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

    @Test
    public void theSessionClosesDailyAt2350() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = ctx.getSharedPreferences("MOOBIUSR", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the service sees the session when it starts.
        prefs.edit().putString("session", "logged").commit();
        Robolectric.buildService(SampleSchedulingService.class).create().startCommand(0, 1);

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The default Calendar uses the local time zone, so 23 and 50 are checked as local
        // wall-clock time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(50, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(TimeAlarm.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();
        shadowOf(ctx.getMainLooper()).idle();
        // The default "x" tells an absent key apart from a cleared one: only a stored empty string
        // passes.
        assertEquals("", prefs.getString("session", "x"));
    }
}
