/*
 * Exercises the contact screen's comment form against the mock API. An empty comment is refused
 * with a toast. A filled one is sent as enviar_comentarios with the text and the user id. The
 * screen must also survive being left while a delayed reply is still pending.
 */
package ixsaza.moobi;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import ixsaza.moobi.main.MainActivity;
import ixsaza.moobi.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactoTest {

    @Before
    public void setUp() throws Exception {
        Api.reset();
    }

    @Test
    public void aCommentIsSentAndAnEmptyOneIsRefused() throws Exception {
        MainActivity main = MainActivityTest.open("1");
        main.findViewById(R.id.btnContacto).performClick();
        MainActivityTest.shown(main);
        final EditText texto = (EditText) main.findViewById(R.id.texto);
        // Tapped with the field empty, and the toast is read straight away without waiting for any
        // server reply.
        main.findViewById(R.id.btnenviar).performClick();
        assertEquals(main.getString(R.string.text154), ShadowToast.getTextOfLatestToast());

        Api.answer("enviar_comentarios", "{\"response\":\"true\"}");
        texto.setText("Muy buen servicio");
        main.findViewById(R.id.btnenviar).performClick();
        assertEquals("Muy buen servicio", Api.request("enviar_comentarios").getRequestUrl().queryParameter("texto"));
        // The id 7 comes from the session that MainActivityTest.open stores.
        assertEquals("7", Api.request("enviar_comentarios").getRequestUrl().queryParameter("id_usuario"));
        // An emptied field is the sign that the success reply has been handled on the main thread.
        Api.waitFor(() -> texto.getText().length() == 0);
        assertEquals(main.getString(R.string.text153), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheReplyDoesNotCrash() throws Exception {
        // The 300 ms delay on the reply headers keeps the reply in flight while the test switches
        // screens.
        Api.delayMillis = 300;
        MainActivity main = MainActivityTest.open("1");
        main.findViewById(R.id.btnContacto).performClick();
        MainActivityTest.shown(main);
        Api.answer("enviar_comentarios", "{\"response\":\"true\"}");
        ((EditText) main.findViewById(R.id.texto)).setText("Hola");
        main.findViewById(R.id.btnenviar).performClick();
        MainActivityTest.leaveBeforeTheReply(main);
    }
}
