/*
 * Tests the profile screen against the mock API. It covers filling the form and spinners from
 * get_info_usuario, saving through update_cuenta and the checks when saving before any data
 * arrives. It also covers the camera permission request from the photo and leaving while the reply
 * is delayed. The screen is reached either by the profile button or by opening MainActivity with
 * registro_completo "0", which shows the profile first.
 */
package ixsaza.moobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import ixsaza.moobi.main.MainActivity;
import ixsaza.moobi.user.R;

import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    @Before
    public void setUp() throws Exception {
        Api.reset();
    }

    /**
     * Builds the get_info_usuario reply; nombre, condicion and identificacion are spliced in as
     * raw JSON, so callers pass a quoted string or the bare word null.
     */
    static String info(String nombre, String condicion, String identificacion) {
        return "{\"response\":\"true\",\"info\":{\"nombre_usuario\":" + nombre + ",\"apellido_usuario\":null,"
                + "\"empresa\":\"Fletes SA\",\"no_identificacion\":\"30111222\",\"direccion\":\"Av. Mitre 100\","
                + "\"celular\":\"1155550000\",\"email\":\"ana@correo.com\",\"id_tipo_condicion\":" + condicion
                + ",\"id_identificacion\":" + identificacion + "}}";
    }

    /**
     * Returns only once the profile's load request has reached the server, so callers can then
     * wait for the form to fill.
     */
    static MainActivity perfil(String registroCompleto) throws Exception {
        MainActivity main = MainActivityTest.open(registroCompleto);
        main.findViewById(R.id.btnPerfil).performClick();
        MainActivityTest.shown(main);
        Api.request("get_info_usuario");
        return main;
    }

    static String text(MainActivity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileLoadsAndSaves() throws Exception {
        // The ids in this reply must select the matching spinner items, which are checked after
        // the form fills.
        Api.answer("get_info_usuario", info("\"Ana\"", "\"3\"", "\"2\""));
        final MainActivity main = perfil("1");
        assertEquals("7", Api.request("get_info_usuario").getRequestUrl().queryParameter("id_usuario"));
        Api.waitFor(() -> text(main, R.id.edtnombre).equals("Ana"));
        assertEquals("Fletes SA", text(main, R.id.edtempresa));
        // A JSON null for apellido_usuario must show as empty text.
        assertEquals("", text(main, R.id.edtapellidos));
        assertEquals("Exento", ((Spinner) main.findViewById(R.id.tipo_condicion)).getSelectedItem());
        assertEquals("cuit", ((Spinner) main.findViewById(R.id.tipo_identificacion)).getSelectedItem());

        Api.answer("update_cuenta", "{\"response\":\"true\",\"foto_usuario\":\"\"}");
        ((EditText) main.findViewById(R.id.edtnombre)).setText("Ana María");
        ((EditText) main.findViewById(R.id.edtapellidos)).setText("Gómez");
        ((EditText) main.findViewById(R.id.edtpassword)).setText("clave");
        main.findViewById(R.id.btnguardar).performClick();
        RecordedRequest r = Api.request("update_cuenta");
        HttpUrl url = r.getRequestUrl();
        // Saving must be a POST in which the profile fields ride in the URL, while the password
        // and the foto_usuario part travel in the multipart body.
        assertEquals("POST", r.getMethod());
        assertEquals("Ana María", url.queryParameter("nombre_usuario"));
        assertEquals("3", url.queryParameter("id_tipo_condicion"));
        assertEquals("2", url.queryParameter("id_identificacion"));
        assertNull(url.queryParameter("password"));
        String body = r.getBody().readUtf8();
        assertTrue(body.contains("name=\"foto_usuario\""));
        assertTrue(body.contains("name=\"password\"") && body.contains("\r\n\r\nclave\r\n"));
        // The header name in MainActivity must follow the saved form once the reply is handled.
        Api.waitFor(() -> main.txtPerfil.getText().toString().equals("Ana María"));
        assertEquals(main.getString(R.string.text149), ShadowToast.getTextOfLatestToast());

        // a reply that is not the server's JSON is no success
        Api.answer("update_cuenta", "Error interno");
        main.findViewById(R.id.btnguardar).performClick();
        Api.waitFor(() -> "Intente nuevamente".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void savingBeforeTheDataLoadsAsksForTheFields() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network the profile never loads, so both spinners keep their first choice when
        // save is tapped.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = MainActivityTest.open("0");
        assertEquals(main.getString(R.string.text23), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btnguardar).performClick();
        // showedToast searches every toast shown, not just the latest, so it still finds this one
        // if another toast follows.
        assertTrue(ShadowToast.showedToast("Indique tipo de documento "));
    }

    @Test
    public void leavingBeforeTheDataLoadsDoesNotCrash() throws Exception {
        // The delay keeps the get_info_usuario reply in flight while the test leaves the profile
        // screen.
        Api.delayMillis = 300;
        Api.answer("get_info_usuario", info("\"Ana\"", "\"3\"", "\"2\""));
        MainActivityTest.leaveBeforeTheReply(MainActivityTest.open("0"));
    }

    @Test
    public void tappingThePhotoAfterADenialAsksAgain() throws Exception {
        MainActivity main = MainActivityTest.open("0");
        // Makes the app act as if the user once refused the camera; a tap on the photo must still
        // send a new permission request.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        main.findViewById(R.id.ic_perfil).performClick();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    @Test
    public void fieldsNeverGivenStayEmptyAndTheSpinnersAskForAChoice() throws Exception {
        // All three spliced values are JSON null, as for a user who never gave them.
        Api.answer("get_info_usuario", info("null", "null", "null"));
        final MainActivity main = perfil("0");
        Api.waitFor(() -> text(main, R.id.edtempresa).equals("Fletes SA"));
        assertEquals("", text(main, R.id.edtnombre));
        assertEquals("Seleccione", ((Spinner) main.findViewById(R.id.tipo_condicion)).getSelectedItem());
        assertEquals("Seleccione", ((Spinner) main.findViewById(R.id.tipo_identificacion)).getSelectedItem());
        // With neither spinner chosen, saving must toast once for each of them.
        main.findViewById(R.id.btnguardar).performClick();
        assertTrue(ShadowToast.showedToast("Indique condición frente al IVA "));
        assertTrue(ShadowToast.showedToast("Indique tipo de documento "));
    }
}
