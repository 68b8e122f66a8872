/*
 * Handles the scheduled broadcast by writing an empty "session" value to the MOOBIUSR preferences,
 * which logs the user out.
 */
package ixsaza.moobi.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class TimeAlarm extends BroadcastReceiver {
    public static final String MyPREFERENCES = "MOOBIUSR";
    SharedPreferences sharedpreferences;
    Context ctx;
    @Override
    public void onReceive(Context context, Intent intent) {

        ctx = context;
        System.out.println("SE CERRO LA SESION");
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedpreferences.edit();
        ed.putString("session",""); // limpio
        // commit writes synchronously, so the value is saved before onReceive returns.
        ed.commit();
    }
}
