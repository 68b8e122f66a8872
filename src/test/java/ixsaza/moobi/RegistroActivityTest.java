/*
 * Exercises the sign-up screen under Robolectric; before each test the Api helper is reset,
 * Picasso's provider is registered and a fresh RegistroActivity is set up. The full sign-up test
 * stages a picture, picks it through the profile image's dialog, fills the form and then checks
 * two things: the POST carries the fields as query parameters, with the password and photo only in
 * the multipart body, and success finishes the screen, starts MainActivity and stores the returned
 * user id. The other tests cover the camera request after a denial and the toasts for missing
 * fields.
 */
package ixsaza.moobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.squareup.picasso.PicassoProvider;

import ixsaza.moobi.main.MainActivity;
import ixsaza.moobi.registro.RegistroActivity;
import ixsaza.moobi.user.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RegistroActivityTest {
    RegistroActivity a;

    @Before
    public void setUp() throws Exception {
        Api.reset();
        // Registers PicassoProvider under the app's Picasso authority; Picasso takes its context
        // from that provider, so loading the picked photo needs it.
        Robolectric.setupContentProvider(PicassoProvider.class, "ixsaza.moobi.user.com.squareup.picasso");
        a = Robolectric.buildActivity(RegistroActivity.class).setup().get();
    }

    void text(int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void signUpSendsTheFieldsAndThePickedPicture() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Gives the public Pictures folder an image, a copy of the app's ic_perfil.png named
        // yo.png, before the photo is picked.
        Files.copy(Paths.get("src/main/res/drawable/ic_perfil.png"), new File(pictures, "yo.png").toPath());
        // Granting both permissions up front keeps the photo tap from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final ImageView foto = (ImageView) a.findViewById(R.id.ic_perfil);
        foto.performClick();
        // Clicks the first entry of the dialog the tap opened; the wait below expects that choice
        // to end with the picture shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The picture is not loaded when the click returns, so the test waits for a bitmap exactly
        // 300 pixels wide in the ImageView.
        Api.waitFor(() -> foto.getDrawable() != null && ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth() == 300);

        text(R.id.edtnombre, "Ana");
        text(R.id.edtapellidos, "Gómez");
        text(R.id.edtempresa, "Fletes SA");
        text(R.id.edtdireccion, "Av. Mitre 100");
        text(R.id.edtcelular, "1155550000");
        text(R.id.edtemail, "ana@correo.com");
        text(R.id.edtpassword, "clave");
        ((Spinner) a.findViewById(R.id.tipo_condicion)).setSelection(2);
        ((Spinner) a.findViewById(R.id.tipo_identificacion)).setSelection(3);
        // Runs the spinners' pending selection callbacks before the id number is typed, so
        // whatever they do to the form happens first and not after the text is set.
        shadowOf(a.getMainLooper()).idle();
        text(R.id.edtnoidentificacion, "301112223333");
        a.findViewById(R.id.acepterm).performClick();
        // The registro reply is set before the button is clicked: response "true", user id "4" and
        // an empty photo name.
        Api.answer("registro", "{\"response\":\"true\",\"id_usuario\":\"4\",\"foto_usuario\":\"\"}");
        a.findViewById(R.id.btnregistro).performClick();

        RecordedRequest r = Api.request("registro");
        HttpUrl url = r.getRequestUrl();
        assertEquals("POST", r.getMethod());
        assertEquals("Gómez", url.queryParameter("apellido_usuario"));
        assertEquals("2", url.queryParameter("id_tipo_condicion"));
        assertEquals("3", url.queryParameter("id_identificacion"));
        // Twelve digits were typed, but only the first eight, 30111222, are expected in the
        // request.
        assertEquals("30111222", url.queryParameter("no_identificacion"));
        assertNull(url.queryParameter("password"));
        String body = r.getBody().readUtf8();
        assertTrue(body.contains("name=\"foto_usuario\""));
        // In a multipart body a part's headers end with an empty line, so CRLF CRLF, then the
        // value clave, then CRLF, marks the password part's content.
        assertTrue(body.contains("name=\"password\"") && body.contains("\r\n\r\nclave\r\n"));
        Api.waitFor(() -> a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4", a.getSharedPreferences("MOOBIUSR", Context.MODE_PRIVATE).getString("id_usuario", ""));
    }

    @Test
    public void tappingThePhotoAfterADenialAsksAgain() {
        // A rationale flag set to true stands for an earlier denial; the tap must still request
        // CAMERA.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        a.findViewById(R.id.ic_perfil).performClick();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    @Test
    public void missingFieldsToastTheirMessagesAndTheTermsLinkOpens() {
        // With only the phone filled, the name and terms checks fail while the phone check passes,
        // and no request may go out.
        text(R.id.edtcelular, "1155550000");
        a.findViewById(R.id.btnregistro).performClick();
        assertTrue(ShadowToast.showedToast("Ingrese su nombre "));
        assertTrue(ShadowToast.showedToast("Acepte los terminos y condiciones"));
        assertTrue(!ShadowToast.showedToast("Ingrese celular "));
        assertTrue(Api.requests.isEmpty());

        a.findViewById(R.id.btnterminos).performClick();
        Intent terminos = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terminos.getAction());
        assertEquals(a.getString(R.string.url_terminos), terminos.getDataString());
    }
}
