/*
 * Tests MainActivity's navigation and provides helpers the other screen tests share. open seeds a
 * logged-in session for user 7 and starts the activity. shown runs the main looper and returns the
 * fragment in contenedor. leaveBeforeTheReply switches screens while a server reply is still
 * waiting on the main thread.
 */
package ixsaza.moobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;

import ixsaza.moobi.fragments.FragmentAlertas;
import ixsaza.moobi.fragments.FragmentContacto;
import ixsaza.moobi.fragments.FragmentPerfil;
import ixsaza.moobi.fragments.FragmentViajes;
import ixsaza.moobi.main.MainActivity;
import ixsaza.moobi.schedule.SampleSchedulingService;
import ixsaza.moobi.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Api.reset();
    }

    /** MainActivity as log-in leaves it: a session with the user's name and registro_completo. */
    static MainActivity open(String registroCompleto) {
        // commit() writes synchronously, so the values are in place before MainActivity reads them
        // in onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences("MOOBIUSR", Context.MODE_PRIVATE).edit()
                .putString("session", "logged").putString("id_usuario", "7").putString("nombre_usuario", "Ana")
                .putString("registro_completo", registroCompleto).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the first fragment transaction, which onCreate committed asynchronously.
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    static Fragment shown(MainActivity main) {
        // Button taps only commit transactions, so the looper is idled to apply them before the
        // lookup.
        shadowOf(main.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }

    /** Once the server's reply is queued for the main thread, opens the alerts before it runs. */
    static void leaveBeforeTheReply(MainActivity main) throws Exception {
        shadowOf(main.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 10000;
        // Polls until the OkHttp thread has posted its reply handler to the main looper; the
        // looper is not idled meanwhile, so that task stays queued.
        while (shadowOf(main.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Fails the test if no reply was queued within the ten seconds.
        assertFalse(shadowOf(main.getMainLooper()).isIdle());
        main.findViewById(R.id.btnAlertas).performClick();
        // The alerts fragment takes over before the queued reply runs, so that reply then finds
        // its fragment detached.
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(shown(main) instanceof FragmentAlertas);
    }

    @Test
    public void headerShowsTheUserAndEachButtonOpensItsScreen() {
        MainActivity main = open("1");
        assertEquals("Ana", main.txtPerfil.getText().toString());
        // MainActivity must start SampleSchedulingService as well as show the trips list.
        assertEquals(SampleSchedulingService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(shown(main) instanceof FragmentViajes);
        main.findViewById(R.id.btnAlertas).performClick();
        assertTrue(shown(main) instanceof FragmentAlertas);
        main.findViewById(R.id.btnPerfil).performClick();
        assertTrue(shown(main) instanceof FragmentPerfil);
        main.findViewById(R.id.btnContacto).performClick();
        assertTrue(shown(main) instanceof FragmentContacto);
        main.findViewById(R.id.btnViajes).performClick();
        assertTrue(shown(main) instanceof FragmentViajes);
    }

    @Test
    public void anIncompleteFacebookSignUpOpensTheProfileFirst() {
        assertTrue(shown(open("0")) instanceof FragmentPerfil);
    }
}
