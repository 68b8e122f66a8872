/*
 * Drives the login screen against the mock API and the same MOOBIUSR preferences the app uses. It
 * covers launch routing, the device token kept by the app's token service, and phone-and-password
 * login. It also covers the local checks for an empty field, a missing token and no network, the
 * forgotten-password dialog and the social sign-up form. The tests check the request the server
 * received, the values written to preferences and the activity started next.
 */
package ixsaza.moobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import ixsaza.moobi.login.LoginActivity;
import ixsaza.moobi.main.MainActivity;
import ixsaza.moobi.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The app's own preferences file, so a test can seed a session before launch and read back
     * what login stored.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = ctx.getSharedPreferences("MOOBIUSR", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        Api.reset();
    }

    LoginActivity login() {
        // Uses the manifest's launcher intent, so the test enters the app the same way the home
        // screen would.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage("ixsaza.moobi.user");
        // setup() runs create, start and resume, so any redirect decided at startup has already
        // been requested when this returns.
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    void type(LoginActivity a, String celular, String password) {
        ((EditText) a.findViewById(R.id.edtcelular)).setText(celular);
        ((EditText) a.findViewById(R.id.edtpassword)).setText(password);
        a.findViewById(R.id.btnaccesar).performClick();
    }

    @Test
    public void appStartsAtLoginAndASavedSessionGoesToMain() {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage("ixsaza.moobi.user");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity a = login();
        assertNotNull(a.findViewById(R.id.login_button));
        assertNotNull(a.findViewById(R.id.btnRegistro));
        // With no session saved, login stays on screen and starts nothing.
        assertTrue(shadowOf(a).getNextStartedActivity() == null);

        // Only a session and a name are seeded; a second launch must then forward straight to
        // MainActivity.
        prefs.edit().putString("session", "logged").putString("nombre_usuario", "Ana").commit();
        Intent next = shadowOf(login()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Starts the app's service that the manifest registers for the event's action. */
    @SuppressWarnings("unchecked")
    static void startAsFirebaseDoes(Intent event) throws Exception {
        // resolveService matches the event against the manifest's intent filters, so this fails if
        // no service is registered for the action; create and startCommand then run the service as
        // a delivered event would.
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0);
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.serviceInfo.name);
        Robolectric.buildService(type, event).create().startCommand(0, 1);
    }

    @Test
    public void tokenServiceKeepsTheTokenAndLoginOpensMain() throws Exception {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(ctx.getPackageName());
        startAsFirebaseDoes(event);
        // The token service must have written a non-empty device_token into the shared
        // preferences.
        String token = prefs.getString("device_token", "");
        assertTrue(token.length() > 0);

        Api.answer("login", "{\"response\":\"true\",\"id_usuario\":\"7\",\"nombre_usuario\":\"Ana\","
                + "\"foto_usuario\":\"\",\"email\":\"ana@correo.com\",\"registro_completo\":\"1\"}");
        LoginActivity a = login();
        type(a, "1155550000", "clave");
        RecordedRequest r = Api.request("login");
        assertEquals("1155550000", r.getRequestUrl().queryParameter("celular"));
        assertEquals(token, r.getRequestUrl().queryParameter("device_token"));
        // The password must travel in the POST body and not in the URL, while the phone and the
        // token are query parameters.
        assertNull(r.getRequestUrl().queryParameter("password"));
        assertEquals("password=clave", r.getBody().readUtf8());
        // isFinishing turns true once the reply has been handled and the login screen closes
        // itself.
        Api.waitFor(() -> a.isFinishing());
        assertEquals("7", prefs.getString("id_usuario", ""));
        assertEquals("Ana", prefs.getString("nombre_usuario", ""));
        assertEquals("ana@correo.com", prefs.getString("email", ""));
        assertEquals("1", prefs.getString("registro_completo", ""));
        assertEquals("logged", prefs.getString("session", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginToastsEmptyFieldsMissingTokenAndRefusal() throws Exception {
        LoginActivity a = login();
        // The first tap has an empty phone. The second has both fields filled but no device_token
        // stored yet. Each toast is read right after its tap.
        type(a, "", "clave");
        assertEquals(a.getString(R.string.text24), ShadowToast.getTextOfLatestToast());
        type(a, "1155550000", "clave");
        assertEquals(a.getString(R.string.text0), ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes MGUtilities.hasConnection report offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(a, "1155550000", "clave");
        assertEquals(a.getString(R.string.text23), ShadowToast.getTextOfLatestToast());
        // A connected Wi-Fi state is put back so that the refused login actually reaches the
        // server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        prefs.edit().putString("device_token", "tok").commit();
        Api.answer("login", "{\"response\":\"false\",\"message\":\"Datos incorrectos\"}");
        type(a, "1155550000", "mala");
        Api.waitFor(() -> "Datos incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave no session behind.
        assertEquals("", prefs.getString("session", ""));
    }

    @Test
    public void forgottenPasswordSendsThePhone() throws Exception {
        LoginActivity a = login();
        a.findViewById(R.id.btnrecordar).performClick();
        // The dialog's button is first tapped with the phone field empty, which must be refused
        // with a toast.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnsolicitar).performClick();
        assertEquals(a.getString(R.string.text98), ShadowToast.getTextOfLatestToast());

        Api.answer("recordar_password", "{\"response\":\"true\"}");
        ((EditText) d.findViewById(R.id.edtrcelular)).setText("1155550000");
        d.findViewById(R.id.btnsolicitar).performClick();
        assertEquals("1155550000", Api.request("recordar_password").getRequestUrl().queryParameter("celular"));
    }

    @Test
    public void facebookLoginSignsUpAndOpensMain() throws Exception {
        prefs.edit().putString("device_token", "tok").commit();
        Api.answer("registro_fb", "{\"response\":\"true\",\"id_usuario\":\"9\",\"registro_completo\":\"0\"}");
        LoginActivity a = login();
        // The social login button must open a form dialog whose first two children are the name
        // field and the email field.
        a.findViewById(R.id.login_button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(d).getView();
        ((EditText) form.getChildAt(0)).setText("Luis Paz");
        ((EditText) form.getChildAt(1)).setText("luis@correo.com");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecordedRequest r = Api.request("registro_fb");
        assertEquals("Luis Paz", r.getRequestUrl().queryParameter("nombre_usuario"));
        assertEquals("luis@correo.com", r.getRequestUrl().queryParameter("email"));
        Api.waitFor(() -> a.isFinishing());
        assertEquals("logged", prefs.getString("session", ""));
        // The server's registro_completo of "0" must be stored, which makes MainActivity show the
        // profile first.
        assertEquals("0", prefs.getString("registro_completo", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
