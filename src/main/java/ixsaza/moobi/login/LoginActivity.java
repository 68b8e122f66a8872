/*
 * Drives the sign-in screen: a phone-and-password form, a password-recovery dialog and a Facebook
 * login that registers the user on the backend. Each path builds an OkHttp request against
 * ApplicationContanst.URL_WS, handles the reply on the UI thread and, on success, writes the user
 * profile plus session "logged" into the "MOOBIUSR" preferences before load_main opens
 * MainActivity. onStart reads those same preferences, so a saved session skips this screen
 * entirely. onStart is also where sharedpreferences is assigned, so it must run before any click
 * handler. The nested FirebaseInstanceIDService stores the push token under "device_token", which
 * phone login requires and both login paths send.
 */
package ixsaza.moobi.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ixsaza.moobi.main.MainActivity;
import ixsaza.moobi.registro.RegistroActivity;
import ixsaza.moobi.user.R;
import ixsaza.moobi.utils.ApplicationContanst;
import ixsaza.moobi.utils.MGUtilities;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements  View.OnClickListener{
     EditText edtcelular, edtpassword,edtrcelular;
     Button btnaccesar;
     TextView btnrecordar;
     /**
      * id, nombre_usuario and email are filled by getUserDetails and read by metodo_registrofb;
      * they keep their values until the next Facebook login overwrites them.
      */
     String id="";
     /**
      * jsonobject, respuesta and mensaje are shared by all three request callbacks, and each reply
      * overwrites them, so they only hold the most recent reply.
      */
     JSONObject jsonobject;
     CallbackManager callbackManager;
     LoginButton loginButton;
     String respuesta ="" ;
     String nombre_usuario,email;
     SharedPreferences sharedpreferences;
     /**
      * Must match the literal file name used by FirebaseInstanceIDService.registerToken, otherwise
      * the device_token written there is never seen here.
      */
     String MyPREFERENCES = "MOOBIUSR";
     String mensaje = "";
     ProgressBar pb;
     AlertDialog alert_password;
     ImageView accesar;
     private AccessToken mAccessToken;
     TextView tvForget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        // Replaces the main thread's StrictMode policy with one that permits every operation, so
        // no thread-policy violation is detected or penalized on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        init_items();
    }

    public void init_items() {
        // Created before the callback is registered because registerCallback needs it, and
        // onActivityResult later forwards every result to this same instance.
        callbackManager = CallbackManager.Factory.create();

        //blotondefacebook
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // The email permission matters because getUserDetails reads the "email" field from the
        // profile reply.
        loginButton.setReadPermissions("email","public_profile", "user_friends");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The button is hidden so a second Facebook login cannot start while registration
                // runs; metodo_registrofb shows it again on every outcome.
                Toast.makeText(LoginActivity.this,"Espere un momento, estamos creando su cuenta en Moobi, no salga de la App",Toast.LENGTH_LONG).show();
                //cuando inicia sesion en el api de facebook hacemos esto
                loginButton.setVisibility(View.GONE);
                getUserDetails(loginResult);
            }

            @Override
            public void onCancel() {
                // Cancel and error only print to the console; the button stays visible, so the
                // user can simply tap it again.
                System.out.println("llego a oncancel");
            }

            @Override
            public void onError(FacebookException exception) {
                System.out.println("llego a onerror "+exception.getMessage());
                System.out.println("llego a onerror "+exception.toString());
            }
        });
        edtcelular = (EditText) findViewById(R.id.edtcelular);
        edtpassword = (EditText) findViewById(R.id.edtpassword);
        pb = (ProgressBar) findViewById(R.id.progress);
        btnaccesar = (Button) findViewById(R.id.btnaccesar);
        btnrecordar = (TextView) findViewById(R.id.btnrecordar);
        // Every button on the form routes to onClick, which tells them apart by view id.
        findViewById(R.id.btnrecordar).setOnClickListener(this);
        findViewById(R.id.btnaccesar).setOnClickListener(this);
        findViewById(R.id.btnRegistro).setOnClickListener(this);
        findViewById(R.id.btnrecordar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnaccesar:
                    // Checks run in order: both fields filled (else text24), a connection (else
                    // text23), then a stored device_token (else text0). For example, filled fields
                    // while online but before the token service has stored a token show text0 and
                    // send nothing.
                    if (!edtcelular.getText().toString().equals("") && !edtpassword.getText().toString().equals("")) {
                        if(MGUtilities.hasConnection(this)){
                            if (!sharedpreferences.getString("device_token","").equals("")){
                                if (v != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                                try {
                                    // Disabled before sending so a double tap cannot fire two
                                    // logins; the request callbacks re-enable it.
                                    btnaccesar.setEnabled(false);
                                    pb.setVisibility(View.VISIBLE);
                                    metodo_login();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            else{
                                Toast.makeText(this,getResources().getString(R.string.text0),Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(this,getResources().getString(R.string.text23),Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(this,getResources().getString(R.string.text24),Toast.LENGTH_LONG).show();
                    }
                break;
            case R.id.btnRegistro:
                Intent act = new Intent(this, RegistroActivity.class);
                startActivity(act);
                break;
            case R.id.btnrecordar:
                // A new dialog is inflated on each tap, and edtrcelular is rebound to that
                // dialog's field, which is the one metodo_recordarpassword later reads.
                View promptView = LayoutInflater.from(this).inflate(R.layout.remember_password, null);
                edtrcelular = (EditText) promptView.findViewById(R.id.edtrcelular);
                TextView cerrar = (TextView) promptView.findViewById(R.id.cerrar);
                Button btnsolicitar = (Button) promptView.findViewById(R.id.btnsolicitar);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setView(promptView);
                alert_password = alertDialogBuilder.create();
                alert_password.show();
                // Outside taps are ignored, so the dialog closes only through the close label or a
                // valid request.
                alert_password.setCanceledOnTouchOutside(false);
                cerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert_password.cancel();
                    }
                });
                btnsolicitar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty number shows text98 and leaves the dialog open; otherwise the
                        // dialog is closed first, and the progress bar reports the pending
                        // request.
                        if (!edtrcelular.getText().toString().equals("")){
                            alert_password.cancel();
                            try {
                                btnaccesar.setEnabled(false);
                                btnrecordar.setEnabled(false);
                                pb.setVisibility(View.VISIBLE);
                                //jalamos el response de servidor
                                metodo_recordarpassword();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(LoginActivity.this,getResources().getString(R.string.text98),Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
    /**
     * Greets with nombre_usuario read back from preferences, so callers must commit the profile
     * before calling this, as both success handlers do.
     */
    public void load_main() {
        Toast.makeText(LoginActivity.this,
                getResources().getString(R.string.text38) + " " + sharedpreferences.getString("nombre_usuario", ""),
                Toast.LENGTH_LONG)
                .show();
        // finish takes this screen off the back stack, so pressing Back in MainActivity does not
        // return to the login form.
        finish();
        Intent ac = new Intent(this, MainActivity.class);
        startActivity(ac);
    }
    @Override
    public void onStart()
    {
        super.onStart();

        // This is the only place sharedpreferences is assigned; onClick, the request methods and
        // load_main all depend on it.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // A "session" value of "logged", written by either successful login, sends the user
        // straight to MainActivity without showing the form.
        if (sharedpreferences.getString("session", "").equals("logged"))
        {
            finish();
            Intent ac = new Intent(this,MainActivity.class);
            startActivity(ac);
        }
    }
    //Login por celular y password
    void metodo_login() throws IOException {
        // The phone number and token go in the query string and the password in a form-encoded
        // POST body. URLEncoder turns spaces into plus signs, so "55 12" is sent as celular=55+12.
        // URL_WS is concatenated directly before "action=", so it must already end with the query
        // separator.
        OkHttpClient client = new OkHttpClient();
        //variable con la url y los parametros
        Request request = new Request.Builder()
                .url(ApplicationContanst.URL_WS + "action=login&celular=" + URLEncoder.encode(edtcelular.getText().toString(), "UTF-8")
                        +"&device_token=" + URLEncoder.encode(sharedpreferences.getString("device_token",""),"UTF-8"))
                .post(new FormBody.Builder().add("password", edtpassword.getText().toString()).build()).build();
        // enqueue returns at once; OkHttp runs the callbacks on a worker thread, which is why
        // every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // cancel the call
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "Intente nuevamente", Toast.LENGTH_LONG).show();
                        btnaccesar.setEnabled(true);
                        pb.setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //en esta variable se almacennaran los valores de retono del php
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                        System.out.println("valor de response " + myResponse);
                        try {
                            //creamos el objeto json
                            jsonobject = new JSONObject(myResponse);
                            // The server flag is compared as the string "true"; any other value
                            // shows the server's "message". If any expected key is missing,
                            // getString throws before commit, so nothing is saved and the generic
                            // retry toast appears.
                            respuesta = jsonobject.getString("response");
                            if (respuesta.equals("true")){
                                SharedPreferences.Editor edit = sharedpreferences.edit();
                                edit.putString("id_usuario",jsonobject.getString("id_usuario"));
                                edit.putString("nombre_usuario",jsonobject.getString("nombre_usuario"));
                                edit.putString("password",edtpassword.getText().toString());
                                edit.putString("celular",edtcelular.getText().toString());
                                edit.putString("session", "logged");
                                edit.putString("foto_usuario",jsonobject.getString("foto_usuario"));
                                edit.putString("email",jsonobject.getString("email"));
                                edit.putString("registro_completo",jsonobject.getString("registro_completo"));
                                // commit writes synchronously, so load_main and a later onStart
                                // already see the saved session.
                                edit.commit();
                               load_main();
                            }else{
                                mensaje = jsonobject.getString("message");
                                Toast.makeText(LoginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "Intente nuevamente", Toast.LENGTH_LONG).show();
                        }
                        // Runs on every outcome, including success after load_main has finished
                        // the activity.
                        btnaccesar.setEnabled(true);
                    }
                });
            }
        });
    }
    //metodo de recordar password
    void metodo_recordarpassword() throws IOException {
        // This request has no body, so OkHttp sends it as a GET, with the phone number as its only
        // parameter.
        System.out.println("url conectada " + ApplicationContanst.URL_WS + "action=recordar_password&celular=" + edtrcelular.getText().toString());
        OkHttpClient client = new OkHttpClient();
        //variable con la url y los parametros
        Request request = new Request.Builder()
                .url(ApplicationContanst.URL_WS + "action=recordar_password&celular=" + URLEncoder.encode(edtrcelular.getText().toString(), "UTF-8")).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // cancel the call
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "Intente nuevamente", Toast.LENGTH_LONG).show();
                        btnaccesar.setEnabled(true);
                        btnrecordar.setEnabled(true);
                        pb.setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //en esta variable se almacennaran los valores de retono del php
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                        System.out.println("valor de response " + myResponse);
                        try {
                            //creamos el objeto json
                            jsonobject = new JSONObject(myResponse);
                            // The reply only drives toasts; nothing is stored in preferences for a
                            // password reset.
                            if (jsonobject != null) {
                                respuesta = jsonobject.getString("response");
                                if (respuesta.equals("true")) {
                                    Toast.makeText(LoginActivity.this,"Se ha reestablecido su contraseña y le ha sido enviada al e-mail que registro,verifique su e-mail",Toast.LENGTH_LONG).show();
                                }else{
                                    mensaje = jsonobject.getString("message");
                                    Toast.makeText(LoginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "Intente nuevamente", Toast.LENGTH_LONG).show();
                        }
                        // Both buttons were disabled before this request and are restored whatever
                        // the reply was.
                        btnrecordar.setEnabled(true);
                        btnaccesar.setEnabled(true);

                    }
                });
            }
        });
    }

    /**
     * Asks the Graph API for the signed-in user's profile with the token from the login result.
     * executeAsync delivers the reply to onCompleted, which copies name, email and id into fields
     * and then starts backend registration.
     */
    protected void getUserDetails(LoginResult loginResult) {
        System.out.println("entro aqui");
        GraphRequest data_request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject json_object,
                            GraphResponse response) {
                        try {
                            System.out.println("datos name " + json_object.getString("name"));
                            System.out.println("datos email" + json_object.getString("email"));
                            nombre_usuario = json_object.getString("name");
                            email = json_object.getString("email");
                            id = json_object.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        System.out.println("datos " + json_object.toString());
                        //blotondefacebook
                        loginButton.setVisibility(View.GONE);
                        // Clears the SDK login right after the profile is read; from here on, the
                        // app's own session exists only in the preferences written by
                        // metodo_registrofb.
                        LoginManager.getInstance().logOut();
                            try {
                                btnaccesar.setEnabled(false);
                                pb.setVisibility(View.VISIBLE);
                                metodo_registrofb();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        LoginManager.getInstance().logOut();
                    }
                });
        Bundle permission_param = new Bundle();
        // The fields parameter limits the reply to these profile values; getUserDetails reads only
        // id, name and email from it.
        permission_param.putString("fields", "id,name,email,picture.width(120).height(120)");
        data_request.setParameters(permission_param);
        data_request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what delivers the Facebook login result to the
        // LoginButton callback; without it, onSuccess would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A static nested service, so it runs without this activity; whenever the Firebase token
     * changes, it is written to the shared preferences.
     */
    public static class FirebaseInstanceIDService
            extends FirebaseInstanceIdService
    {
        @Override
        public void onTokenRefresh() {
            String token = FirebaseInstanceId.getInstance().getToken();
            registerToken(token);
        }

        private void registerToken(String token) {
            // Uses the same file name and key that onClick and both login requests read, so the
            // newest token is sent with the next request.
            getSharedPreferences("MOOBIUSR", Context.MODE_PRIVATE).edit().putString("device_token", token).commit();
        }
    }

    @Override
    protected void onResume() {
        // activateApp here is paired with deactivateApp in onPause so the SDK can track when this
        // screen is in the foreground.
        super.onResume();

        // Logs 'app activate' App Event.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Registers or signs in the Facebook user with name, email and device_token as encoded query
     * parameters, always with registro_completo=0. Like the other requests, the reply is parsed on
     * the UI thread, and success stores the profile and session.
     */
    void metodo_registrofb() throws IOException {
        OkHttpClient client = new OkHttpClient();
        //variable con la url y los parametros
        Request request = new Request.Builder()
                .url(ApplicationContanst.URL_WS + "action=registro_fb&nombre_usuario=" + URLEncoder.encode(nombre_usuario, "UTF-8") + "&email="+ URLEncoder.encode(email, "UTF-8") + "&device_token=" + URLEncoder.encode(
                        sharedpreferences.getString("device_token", ""), "UTF-8"
                )+"&registro_completo=0").build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // cancel the call
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "Intente nuevamente", Toast.LENGTH_LONG).show();
                        btnaccesar.setEnabled(true);
                        pb.setVisibility(View.GONE);
                        // On a network failure the Facebook button is shown again so the user can
                        // retry.
                        loginButton.setVisibility(View.VISIBLE);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //en esta variable se almacennaran los valores de retono del php
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                        System.out.println("valor de response " + myResponse);
                        try {
                            //creamos el objeto json
                            jsonobject = new JSONObject(myResponse);
                            respuesta = jsonobject.getString("response");
                            if (respuesta.equals("true")){
                                SharedPreferences.Editor edit = sharedpreferences.edit();
                                // Only id_usuario and registro_completo come from the server; name
                                // and email are the values taken from the Facebook profile.
                                edit.putString("id_usuario",jsonobject.getString("id_usuario"));
                                edit.putString("nombre_usuario",nombre_usuario );
                                edit.putString("email",email);
                                // The profile picture address is built from the Graph id, placed
                                // between the host and the picture path, rather than taken from
                                // the server reply.
                                edit.putString("foto_usuario","https://graph.facebook.com/" + id + "/picture?type=large");
                                edit.putString("registro_completo",jsonobject.getString("registro_completo"));
                                edit.putString("session", "logged");
                                edit.commit();
                               load_main();
                            }else{
                                mensaje = jsonobject.getString("message");
                                Toast.makeText(LoginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "Intente nuevamente", Toast.LENGTH_LONG).show();
                        }
                        btnaccesar.setEnabled(true);
                        // The Facebook button reappears after any reply, success or not, undoing
                        // the hiding done in onSuccess.
                        loginButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
