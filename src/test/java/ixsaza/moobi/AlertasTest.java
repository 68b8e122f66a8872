/*
 * Checks the alerts screen end to end. Push events go to the app's messaging service as routed by
 * the manifest. The test then taps the alerts button in a started MainActivity and reads the list
 * back. Each test first resets the mock API server.
 */
package ixsaza.moobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ixsaza.moobi.main.MainActivity;
import ixsaza.moobi.user.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertasTest {

    @Before
    public void setUp() throws Exception {
        Api.reset();
    }

    /**
     * Builds the intent the messaging library sends, with the text under "body", and lets the
     * manifest choose the service that handles it.
     */
    static void deliver(String body) throws Exception {
        LoginActivityTest.startAsFirebaseDoes(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage("ixsaza.moobi.user").putExtra("body", body));
    }

    static ListView alertas(MainActivity main) {
        main.findViewById(R.id.btnAlertas).performClick();
        MainActivityTest.shown(main);
        return (ListView) main.findViewById(R.id.list_alertas);
    }

    @Test
    public void deliveredMessagesShowNewestFirstWithDateAndTime() throws Exception {
        deliver("Su conductor está en camino");
        deliver("Su viaje fue entregado");
        ListView list = alertas(MainActivityTest.open("1"));
        // Two deliveries give two rows, and the later one must sit at position 0, so the list is
        // ordered newest first.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Su viaje fue entregado", ((TextView) newest.findViewById(R.id.texto)).getText().toString());
        // Today's date is formatted the same way the service stores it; the time is only matched
        // as two digits, a colon and two digits, since the exact minute is not known.
        String hoy = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        assertTrue(((TextView) newest.findViewById(R.id.fechahora)).getText().toString()
                .matches(java.util.regex.Pattern.quote(hoy) + " \\d\\d:\\d\\d"));
        assertEquals("Su conductor está en camino",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.texto)).getText().toString());
    }

    @Test
    public void noAlertsToasts() {
        ListView list = alertas(MainActivityTest.open("1"));
        // With nothing stored, no adapter is set at all and a toast explains the empty screen.
        assertEquals(null, list.getAdapter());
        assertEquals("No ha recibido alertas", ShadowToast.getTextOfLatestToast());
    }
}
