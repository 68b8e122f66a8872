/*
 * Hosts the signed-in user's screens. The header shows the name and photo kept in the MOOBIUSR
 * preferences, and four buttons swap fragments into the contenedor view through mostrar. A
 * background scheduling service is also started on every creation.
 */
package ixsaza.moobi.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ixsaza.moobi.fragments.FragmentAlertas;
import ixsaza.moobi.fragments.FragmentContacto;
import ixsaza.moobi.fragments.FragmentPerfil;
import ixsaza.moobi.fragments.FragmentViajes;
import ixsaza.moobi.schedule.SampleSchedulingService;
import ixsaza.moobi.user.R;
import ixsaza.moobi.utils.ImageLoader;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView txtPerfil;
    public ImageView imgPerfil;
    SharedPreferences sharedpreferences;
    String MyPREFERENCES = "MOOBIUSR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        txtPerfil = (TextView) findViewById(R.id.txtPerfil);
        imgPerfil = (ImageView) findViewById(R.id.imgPerfil);
        txtPerfil.setText(sharedpreferences.getString("nombre_usuario", ""));
        new ImageLoader(this).DisplayImage(sharedpreferences.getString("foto_usuario", ""), imgPerfil);

        findViewById(R.id.btnViajes).setOnClickListener(this);
        findViewById(R.id.btnAlertas).setOnClickListener(this);
        findViewById(R.id.btnPerfil).setOnClickListener(this);
        findViewById(R.id.btnContacto).setOnClickListener(this);

        // A recreated activity already gets its fragment restored by the fragment manager, so
        // adding one here would replace the restored screen.
        if (savedInstanceState == null) {
            // a Facebook sign-up must complete its data first
            if (sharedpreferences.getString("registro_completo", "").equals("0")) {
                mostrar(new FragmentPerfil());
            } else {
                mostrar(new FragmentViajes());
            }
        }
        // This runs on every onCreate, recreations included, so the start request is sent again
        // each time.
        startService(new Intent(this, SampleSchedulingService.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnViajes:
                mostrar(new FragmentViajes());
                break;
            case R.id.btnAlertas:
                mostrar(new FragmentAlertas());
                break;
            case R.id.btnPerfil:
                mostrar(new FragmentPerfil());
                break;
            case R.id.btnContacto:
                mostrar(new FragmentContacto());
                break;
            default:
                break;
        }
    }

    /**
     * replace drops whatever fragment is in contenedor. commit is asynchronous, so the new screen
     * only appears when the main thread next runs pending transactions.
     */
    void mostrar(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).commit();
    }
}
