package ixsaza.moobi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import ixsaza.moobi.login.LoginActivity;

import java.io.FileOutputStream;

import moobi.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the API replacement on a local port, then the app under Robolectric (its host here) as a
 * device starts it: its providers, Firebase's token service once, and the LAUNCHER activity. Writes
 * target/inicio.png, a screenshot of the first screen. Not part of the plain test run:
 * mvn test -Dtest=StartApp [-Dmoobi.port=8080] [-Dmoobi.viajes=stubs/viajes.tsv]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port and trips file come from system properties, with 8080 and stubs/viajes.tsv as
        // defaults.
        ApiServer api = ApiServer.start(Integer.parseInt(System.getProperty("moobi.port", "8080")),
                System.getProperty("moobi.viajes", "stubs/viajes.tsv"));
        // Set before anything of the app starts, using the port the server reports.
        System.setProperty("moobi.url_ws", "http://127.0.0.1:" + api.getPort() + "/API_USUARIOS.php?");
        Robolectric.setupContentProvider(PicassoProvider.class, "ixsaza.moobi.user.com.squareup.picasso");
        // Run once, as on a device. The service's onCreate gives FirebaseInstanceId its context;
        // without it, getToken returns null.
        Robolectric.buildService(LoginActivity.FirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The launcher intent from the manifest, handed to LoginActivity as a device would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ixsaza.moobi.user");
        Activity first = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Runs work posted during setup, so the screenshot shows the settled first screen.
        shadowOf(Looper.getMainLooper()).idle();

        View root = first.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw real. A decor view of width or height 0 would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target folder must already exist, or the stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/inicio.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App started at " + first.getClass().getName() + " against " + System.getProperty("moobi.url_ws")
                + "; screenshot: target/inicio.png");
        api.stop();
    }
}
