/*
 * Keeps one daily alarm that sends the TimeAlarm broadcast at 23:50 to close the user's session.
 * Each start command cancels the earlier alarm and then registers a new one. Both steps rebuild an
 * identical PendingIntent, so the cancel finds the alarm set by the previous start.
 */
package ixsaza.moobi.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;

public class SampleSchedulingService extends Service {

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    public SampleSchedulingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling first makes each start rebuild the schedule from scratch instead of leaving
        // an older registration in place.
        releaseAlarm();
        alarma();
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again and re-registers the alarm.
        return START_STICKY;
    }

    private void alarma() {
        String MyPREFERENCES = "MOOBIUSR";
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent timeintent = new Intent(this, TimeAlarm.class);
        // The request code 0 and the TimeAlarm intent must match the ones in releaseAlarm, or that
        // cancel would not find this alarm.
        alarmIntent = PendingIntent.getBroadcast(this, 0, timeintent, 0);

        Calendar calendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        String durationdata = sharedpreferences.getString("horario", "");
        String[] timeparts = durationdata.split(":");

        // the session is always closed at 23:50
        int Hora = 23;
        int Minuto = 50;
        calendar.set(Calendar.HOUR_OF_DAY, Hora);
        calendar.set(Calendar.MINUTE, Minuto);


        System.out.println("entro a configurar cierre de session");
        SharedPreferences.Editor ed = sharedpreferences.edit();
        ed.putString("time", "1"); // 1 para si entro
        ed.commit();

        // If the service starts at 23:55, today's 23:50 has passed, so the first trigger moves to
        // 23:50 tomorrow; a start at 10:00 keeps today.
        if (calendar.before(cal)) {
            calendar.add(Calendar.DATE, 1);
        }

        // RTC_WAKEUP wakes the device if it is asleep, and the inexact repeat lets the system
        // shift each daily delivery to batch wakeups.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);

    }

    private void releaseAlarm() {
        AlarmManager alarm = (AlarmManager) getSystemService(SampleSchedulingService.ALARM_SERVICE);
        Intent timeintent = new Intent(SampleSchedulingService.this, TimeAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(SampleSchedulingService.this, 0, timeintent, 0);
        alarm.cancel(sender);
        // This also invalidates the PendingIntent itself, so the next getBroadcast call creates a
        // fresh one.
        sender.cancel();
    }

}
