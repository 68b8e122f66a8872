/*
 * Collects a user's registration details and profile photo on one screen and submits them to the
 * server as a single multipart POST. onCreate wires the views and listeners, and fills both
 * spinners through load_tipo_identificacion and load_tipo_condicion. The spinner listeners and the
 * checkbox write id_tipo_condicion, id_identificacion and terminos, and the register button reads
 * them to decide whether it may start crear_cuenta. That task runs registrar_cuenta off the main
 * thread, which fills respuesta and mensaje and, on success, the shared preferences. onPostExecute
 * then reads those two fields to either open MainActivity or show the message.
 */
package ixsaza.moobi.registro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ixsaza.moobi.main.MainActivity;
import ixsaza.moobi.user.R;
import ixsaza.moobi.utils.ApplicationContanst;
import ixsaza.moobi.utils.MGUtilities;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistroActivity extends AppCompatActivity {

    /**
     * Its state is mirrored into terminos by a click listener, and that field is what the register
     * button reads, rather than the checkbox itself.
     */
    CheckBox acepterm;
    Button btnRegistrarme;
    TextView btnterminos;
    /**
     * Text fields are read directly at submit time. Apart from edtempresa and edtdireccion, each
     * one is either required or, for edtemail, pattern-checked before anything is sent.
     */
    private EditText edtapellidos, edtcelular,edtdireccion,edtemail,
            edtempresa,edtnoidentificacion,edtnombre,edtpassword;

    /**
     * Shows the chosen profile photo and is also the photo's only source. registrar_cuenta pulls
     * its current drawable as a bitmap to upload.
     */
    ImageView ic_perfil;
    Spinner tipo_condicion,tipo_identificacion;

    /**
     * Set to 1 when the terms checkbox is ticked and 0 otherwise; submission requires a non-zero
     * value.
     */
    int terminos = 0;

    ProgressBar pb;
    JSONObject jsonobject;
    /**
     * Holds the JSON returned by getJsonFromUrlImage, or null when the request or parsing failed.
     */
    HashMap<String, String>resultp = null;
    SharedPreferences sharedpreferences;

    /**
     * Name of the private preferences file. It is read for device_token and written with the
     * session data after a successful registration.
     */
    String MyPREFERENCES = "MOOBIUSR";

    /**
     * mensaje is the text shown when registration does not succeed, and respuesta is the server's
     * "response" value. Both are written on the background thread and read in onPostExecute.
     */
    String mensaje = "",respuesta="";

    private int REQUEST_FEATURED_PICKER = 2000;
    private int RESULT_LOAD_IMAGE = 4;
    private int RESULT_LOAD_CAMARA = 3;
    private int RESULT_PIC_CROP = 5;

    /**
     * Server ids chosen through the spinners. An empty string means the "Seleccione" placeholder
     * is selected, which blocks submission.
     */
    String id_tipo_condicion = "";
    String id_identificacion = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_registro);

        sharedpreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        edtcelular = (EditText)findViewById(R.id.edtcelular);
        edtnombre = (EditText)findViewById(R.id.edtnombre);
        edtempresa = (EditText)findViewById(R.id.edtempresa);
        edtnoidentificacion = (EditText)findViewById(R.id.edtnoidentificacion);
        edtdireccion = (EditText)findViewById(R.id.edtdireccion);
        edtapellidos = (EditText)findViewById(R.id.edtapellidos);
        acepterm = (CheckBox) findViewById(R.id.acepterm);
        btnterminos = (TextView)findViewById(R.id.btnterminos);
        edtemail = (EditText)findViewById(R.id.edtemail);
        pb = (ProgressBar) findViewById(R.id.progress);
        edtpassword = (EditText)findViewById(R.id.edtpassword);

        ic_perfil = (ImageView)findViewById(R.id.ic_perfil);

        btnRegistrarme = (Button) findViewById(R.id.btnregistro);
        tipo_condicion = (Spinner)findViewById(R.id.tipo_condicion);
        tipo_identificacion = (Spinner)findViewById(R.id.tipo_identificacion);

        // Permits every operation on whichever thread runs onCreate, so StrictMode will not flag
        // disk or network work done there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();

        StrictMode.setThreadPolicy(policy);

        ic_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and above, where camera and
                // storage access must be granted at run time.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                    System.out.println("esta entrando a verificar");
                    // Permission is requested only when both camera and storage are denied. If
                    // either one is already granted, the picker opens directly.
                    if (!checkPermission()&& !checkPermission2()) {

                        System.out.print("no tiene permiso");

                        requestPermission();

                    } else {

                        System.out.print("ya tiene permiso");

                        // Builds the bottom-sheet image picker. Once an image is selected, Picasso
                        // loads it into ic_perfil scaled to 300x300, and a load failure shows a
                        // toast with the exception message.
                        TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(RegistroActivity.this)
                                .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                                    @Override
                                    public void onImageSelected(Uri uri) {

                                        Uri url_picture = Uri.fromFile(new File(uri.getPath()));

                                        Picasso.get().load(url_picture).resize(300,300).into(ic_perfil, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError(Exception e) {

                                                Toast.makeText(RegistroActivity.this, "La foto del perfil no fue cargada, intente nuevamente " + e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }
                                })
                                .setOnErrorListener(new TedBottomPicker.OnErrorListener() {
                                    @Override
                                    public void onError(String message) {
                                        Toast.makeText(RegistroActivity.this, "Intente nuevamente", Toast.LENGTH_LONG).show();
                                    }
                                })
                                .create();

                        tedBottomPicker.show(getSupportFragmentManager());
                    }

                } else {

                    // Below API 23 the permissions come with installation, so the same picker
                    // opens without any run-time check.
                    TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(RegistroActivity.this)
                            .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                                @Override
                                public void onImageSelected(Uri uri) {

                                    Uri url_picture = Uri.fromFile(new File(uri.getPath()));

                                    Picasso.get().load(url_picture).resize(300,300).into(ic_perfil, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError(Exception e) {

                                            Toast.makeText(RegistroActivity.this, "La foto del perfil no fue cargada, intente nuevamente " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            })
                            .setOnErrorListener(new TedBottomPicker.OnErrorListener() {
                                @Override
                                public void onError(String message) {
                                    Toast.makeText(RegistroActivity.this, "Intente nuevamente", Toast.LENGTH_LONG).show();
                                }
                            })
                            .create();

                    tedBottomPicker.show(getSupportFragmentManager());
                }


            }
        });

        acepterm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new checked state is read from the clicked view, which at this point already
                // reflects the toggle.
                CheckBox cb = (CheckBox)v;

                boolean isChecked = cb.isChecked();

                if (isChecked){

                    terminos = 1;

                }
                else {

                    terminos = 0;
                }
            }
        });

        btnterminos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = RegistroActivity.this.getResources().getString(R.string.url_terminos);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        // Maps spinner position to a condition id: position 0 gives "", and positions 1 to 4 give
        // "1" to "4". For example, picking "Exento" at position 3 stores "3".
        tipo_condicion.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {
                if (posicion == 0){
                    id_tipo_condicion = "";}
                if (posicion == 1){
                    id_tipo_condicion = "1";}
                if (posicion == 2){
                    id_tipo_condicion = "2"; }
                if (posicion == 3){
                    id_tipo_condicion = "3";}
                if (posicion == 4){
                    id_tipo_condicion = "4"; }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Maps position to an identification id. Positions 1 and 2 limit the number field to 11
        // characters and position 3 limits it to 8. Position 0 clears the number and leaves the
        // last length filter in place.
        tipo_identificacion.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {
                if (posicion == 0){
                    id_identificacion = "";
                    edtnoidentificacion.setText("");

                }

                if (posicion == 1){
                    id_identificacion = "1";
                    // setFilters replaces the whole filter array, so switching from this choice to
                    // position 3 changes the limit from 11 to 8 rather than stacking both limits.
                    edtnoidentificacion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

                }
                if (posicion == 2){
                    id_identificacion = "2";
                    edtnoidentificacion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }
                if (posicion == 3){
                    id_identificacion = "3";
                    edtnoidentificacion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnRegistrarme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submission needs non-empty celular, nombre, password, apellidos and document
                // number, a selected identification and condition type, and ticked terms. Empresa
                // and direccion are not part of this condition.
                if(!edtcelular.getText().toString().equals("")&&
                        !edtnombre.getText().toString().equals("")&&
                        !edtpassword.getText().toString().equals("")&&
                        !edtapellidos.getText().toString().equals("")&&
                        !id_identificacion.equals("")&&
                        !id_tipo_condicion.equals("")&&
                        !edtnoidentificacion.getText().toString().equals("")&&
                        terminos !=0)
                {

                    // The email is checked here instead of in the empty checks above. An empty
                    // string fails this pattern, so it produces the format error toast.
                    if (Patterns.EMAIL_ADDRESS.matcher(edtemail.getText().toString()).matches()){
                        if (MGUtilities.hasConnection(RegistroActivity.this)) {

                            // Hides the soft keyboard through the clicked button's window token
                            // before the network call starts.
                            if (v != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }

                            // A new task instance is created for each click, because an AsyncTask
                            // can be executed only once.
                            new crear_cuenta().execute();

                        } else {

                            Toast.makeText(RegistroActivity.this, getResources().getString(R.string.text23),
                                    Toast.LENGTH_LONG).show();

                        }

                    }
                    else {

                        Toast.makeText(RegistroActivity.this,"Formato de email no valido,ingrese formato de email valido",
                                Toast.LENGTH_LONG).show();

                    }

                }
                else{

                    // Each empty or unselected field gets its own toast, so several messages can
                    // queue up one after another. Empresa and direccion are reported here too,
                    // even though they do not block submission.
                    if (edtnombre.getText().toString().equals("")) {

                        Toast.makeText(RegistroActivity.this,"Ingrese su nombre ",
                                Toast.LENGTH_LONG).show();
                    }
                    if (edtapellidos.getText().toString().equals("")) {

                        Toast.makeText(RegistroActivity.this,"Ingrese sus apellidos ",
                                Toast.LENGTH_LONG).show();
                    }
                    if (edtempresa.getText().toString().equals("")) {

                        Toast.makeText(RegistroActivity.this,"Ingrese empresa ",
                                Toast.LENGTH_LONG).show();
                    }
                    if (id_tipo_condicion.equals("")) {

                        Toast.makeText(RegistroActivity.this,"Ingrese condición frente al IVA ",
                                Toast.LENGTH_LONG).show();
                    }
                    if (id_identificacion.equals("")) {

                        Toast.makeText(RegistroActivity.this,"Ingrese tipo de documento ",
                                Toast.LENGTH_LONG).show();
                    }
                    if (edtnoidentificacion.getText().toString().equals("")) {

                        Toast.makeText(RegistroActivity.this,"Ingrese numero de documento ",
                                Toast.LENGTH_LONG).show();
                    }
                    if (edtdireccion.getText().toString().equals("")) {

                        Toast.makeText(RegistroActivity.this,"Ingrese dirección ",
                                Toast.LENGTH_LONG).show();
                    }
                    if (edtcelular.getText().toString().equals("")) {

                        Toast.makeText(RegistroActivity.this,"Ingrese celular ",
                                Toast.LENGTH_LONG).show();
                    }
                    if (edtemail.getText().toString().equals("")) {

                        Toast.makeText(RegistroActivity.this,"Ingrese e-mail ",
                                Toast.LENGTH_LONG).show();
                    }
                    if (edtpassword.getText().toString().equals("")) {

                        Toast.makeText(RegistroActivity.this,"Ingrese contraseña ",
                                Toast.LENGTH_LONG).show();
                    }
                    if (terminos ==0) {
                        Toast.makeText(RegistroActivity.this,"Acepte los terminos y condiciones",Toast.LENGTH_LONG).show();
                    }

                }



            }
        });

        load_tipo_identificacion();

        load_tipo_condicion();

    }

    /**
     * Called only after a successful registration. It shows the confirmation string, closes this
     * screen so that Back does not return to it, and opens MainActivity.
     */
    public void load_main(){

        Toast.makeText(RegistroActivity.this,getResources().getString(R.string.text90),
                Toast.LENGTH_LONG).show();

        finish();

        Intent ac = new Intent(RegistroActivity.this,MainActivity.class);
        startActivity(ac);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * The label order must match the position-to-id mapping in the tipo_condicion listener,
     * because the id is taken from the position, not from the text.
     */
    public void load_tipo_condicion(){
        // Spinner Drop down elements
        List<String> lables = new ArrayList<String>();
        lables.add("Seleccione");
        lables.add("Consumidor final");
        lables.add("Responsable inscrito");
        lables.add("Exento");
        lables.add("Otro");

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,R.layout.item_spinner, lables);

        // Drop down layout style - list view with radio button
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // attaching data adapter to spinner
        tipo_condicion.setAdapter(spinnerAdapter);

    }

    /**
     * Labels sit at positions 0 to 3, which the tipo_identificacion listener turns into ids and
     * length limits. Reordering them would change which id and limit each label gets.
     */
    public void load_tipo_identificacion(){

        // Spinner Drop down elements
        List<String> lables = new ArrayList<String>();
        lables.add("Seleccione");
        lables.add("cuil");
        lables.add("cuit");
        lables.add("dni");


        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,R.layout.item_spinner, lables);

        // Drop down layout style - list view with radio button


        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        tipo_identificacion.setAdapter(spinnerAdapter);

    }

    /**
     * Runs on the AsyncTask's background thread. It sends the photo and password in a multipart
     * body and every other field as URL-encoded query parameters, then stores the session on
     * success. respuesta and mensaje hold the outcome for onPostExecute.
     */
    public void registrar_cuenta() throws IOException {

        MultipartEntity mpEntity = new MultipartEntity();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Downscales the displayed bitmap with resizeImage, then encodes it as JPEG at quality 70
        // into memory before writing it to a temporary file.
        Bitmap mImagend = resizeImage(((BitmapDrawable) ic_perfil.getDrawable()).getBitmap());
        mImagend.compress(Bitmap.CompressFormat.JPEG, 70, bos);

        InputStream in = new ByteArrayInputStream(bos.toByteArray());

        // FileBody needs a real file, so the compressed bytes are first copied to a temp file by
        // createTempFileExample.
        ContentBody pic_foto = new FileBody(createTempFileExample(in), "image/jpeg");

        mpEntity.addPart("foto_usuario", pic_foto);
        mpEntity.addPart("password", new StringBody(edtpassword.getText().toString(), ContentType.create("text/plain", "UTF-8")));

        // This default stays as the message when the request returns null. It is replaced only by
        // the server's "message" when the response is not "true".
        mensaje = "Intente nuevamente";

        try {

            // id_tipo_condicion and id_identificacion are appended without encoding because they
            // only ever hold "" or the digits 1 to 4. Every free-text field is encoded as UTF-8.
            jsonobject = getJsonFromUrlImage(ApplicationContanst.URL_WS + "action=registro&nombre_usuario="
                    +URLEncoder.encode(edtnombre.getText().toString(), "UTF-8")
                    +"&empresa="+ URLEncoder.encode(edtempresa.getText().toString(), "UTF-8")
                    +"&id_tipo_condicion="+id_tipo_condicion
                    +"&id_identificacion="+id_identificacion
                    +"&no_identificacion="+URLEncoder.encode(edtnoidentificacion.getText().toString(), "UTF-8")
                    +"&direccion="+URLEncoder.encode(edtdireccion.getText().toString(), "UTF-8")
                    +"&apellido_usuario="+URLEncoder.encode(edtapellidos.getText().toString(), "UTF-8")
                    +"&celular="+URLEncoder.encode(edtcelular.getText().toString(), "UTF-8")
                    +"&email="+URLEncoder.encode(edtemail.getText().toString(), "UTF-8")
                    +"&device_token="+ URLEncoder.encode(sharedpreferences.getString("device_token", ""), "UTF-8")
                    +"&registro_completo=1",
                    mpEntity);

            if (jsonobject != null){

                System.out.println("VALORES RETORNADOS " + jsonobject);

                // The server sends "response" as a string, and it is compared against the text
                // "true", not as a boolean.
                respuesta = jsonobject.getString("response");

                if(respuesta.equals("true")){

                    // On success, the server's id_usuario and foto_usuario are stored together
                    // with the form values and a "logged" session marker.
                    SharedPreferences.Editor edit = sharedpreferences.edit();

                    edit.putString("id_usuario",  jsonobject.getString("id_usuario"));
                    edit.putString("nombre_usuario",  edtnombre.getText().toString());
                    edit.putString("password",  edtpassword.getText().toString());
                    edit.putString("celular",  edtcelular.getText().toString());
                    edit.putString("session", "logged");
                    edit.putString("email", edtemail.getText().toString());

                    edit.putString("foto_usuario", jsonobject.getString("foto_usuario"));
                    edit.putString("registro_completo", "1");

                    // commit writes synchronously, which is acceptable because this runs on the
                    // background thread. It also means the values are saved before load_main opens
                    // MainActivity.
                    edit.commit();

                }
                else{

                    // A missing "message" key throws JSONException, which is caught below, so
                    // mensaje keeps its default text.
                    mensaje = jsonobject.getString("message");

                }

            }

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

        } catch (JSONException e1) {

            e1.printStackTrace();

        }

    }


    /**
     * Shrinks each dimension below 200 by multiplying by a factor that drops by 0.1 each pass. The
     * aspect ratio is kept because width and height are always scaled together.
     */
    private Bitmap resizeImage(Bitmap originalImage) {

        double new_width = originalImage.getWidth();
        double new_height = originalImage.getHeight();

        double porcentaje_disminucion = 1;

        // Example for a width of 1000: the passes give 1000 (x1.0), 900 (x0.9), 720 (x0.8), 504
        // (x0.7), 302.4 (x0.6) and 151.2 (x0.5), and the loop stops. Height shrinks by the same
        // factors.
        while (new_width >= 200) {

            new_width = new_width * porcentaje_disminucion;
            new_height = new_height * porcentaje_disminucion;

            porcentaje_disminucion = porcentaje_disminucion - 0.1;
        }

        // The factor restarts at 1 so that a height still at or above 200 after the width pass
        // gets its own decreasing series, and the width shrinks along with it.
        porcentaje_disminucion = 1;

        while (new_height >= 200) {

            new_width = new_width * porcentaje_disminucion;
            new_height = new_height * porcentaje_disminucion;

            porcentaje_disminucion = porcentaje_disminucion - 0.1;
        }


        // The casts truncate the values, so 151.2 becomes 151. Passing false skips bilinear
        // filtering when scaling.
        Bitmap output = Bitmap.createScaledBitmap(originalImage, (int)new_width, (int)new_height, false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        output.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return output;
    }


    /**
     * Posts the multipart entity to url and parses the body as a JSON object. It returns null on
     * an I/O or JSON error, and callers must check for that.
     */
    public JSONObject getJsonFromUrlImage(String url,MultipartEntity multipartEntity) {

        HttpClient httpclient = new DefaultHttpClient();
        // Sets HTTP/1.1 as the protocol version for this client.
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(url);
        httppost.setEntity(multipartEntity);

        try {

            HttpEntity entity = httpclient.execute(httppost).getEntity();



            // Reads the body one byte at a time into a buffer that starts at 20 bytes and grows as
            // needed, until the stream reports end of input with -1.
            InputStream is = entity.getContent();

            int current = 0;
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(20);

            while ((current = bis.read()) != -1) {

                baf.append((byte) current);

            }

            // The bytes are decoded with the platform's default charset.
            String respuesta = new String(baf.toByteArray());

            System.out.println("RESPUESTA");

            return new JSONObject(respuesta);

        } catch (IOException e) {

            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs after the return statement above as well, so the client's connections are
            // released whether parsing succeeded or failed.
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Copies the stream into a new .jpg file in the default temporary directory and returns it, or
     * returns null if creating or writing the file fails.
     */
    public File createTempFileExample(InputStream in) {

        File file = null;
        try {

            file = File.createTempFile("temp-file-name", ".jpg");

            // deleteOnExit removes the file only when the JVM exits normally, not as soon as the
            // upload finishes.
            file.deleteOnExit();

            FileOutputStream out = new FileOutputStream(file);

            IOUtils.copy(in, out);
            out.close();

        } catch (IOException e) {

            e.printStackTrace();

            file = null;

        }

        return file;
    }

    /**
     * Runs registrar_cuenta off the main thread. The button is disabled from onPreExecute to
     * onPostExecute so that a second tap cannot start another registration during that time.
     */
    public class crear_cuenta extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            btnRegistrarme.setEnabled(false);
            pb.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only IOException is caught here. registrar_cuenta handles encoding and JSON
                // errors itself, leaving respuesta and mensaje as they were.
                registrar_cuenta();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            pb.setVisibility(View.GONE);
            btnRegistrarme.setEnabled(true);

            // respuesta was set by registrar_cuenta only when the server replied with parseable
            // JSON. Any other value leads to the toast with mensaje.
            if(respuesta.equals("true")){

                load_main();

            }
            else{

                Toast.makeText(RegistroActivity.this,mensaje,Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Handles the result of requestPermission, which always uses request code 101. If the first
     * permission in the request is granted, the picker opens right away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {

                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // This picker hides its title and puts the selected URI straight into
                    // ic_perfil with setImageURI, without Picasso's 300x300 resize.
                    TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(RegistroActivity.this)
                            .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                                @Override
                                public void onImageSelected(Uri uri) {

                                    ic_perfil.setImageURI(uri);

                                }
                            })
                            .setOnErrorListener(new TedBottomPicker.OnErrorListener() {
                                @Override
                                public void onError(String message) {
                                    Toast.makeText(RegistroActivity.this, "Intente nuevamente", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .showTitle(false)
                            .create();

                    tedBottomPicker.show(getSupportFragmentManager());

                }
                break;
            }

        }
    }

    /**
     * Asks for storage and camera together with request code 101. The rationale check on the
     * camera permission only decides which API is used to make the request.
     */
    protected void requestPermission(){

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {

            System.out.println("ENTRO 6");

            // requestPermissions exists on Activity only from API 23. The click handler calls this
            // method only above API 22, so the check always passes there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                        101);

                System.out.println("ENTRO 7");

            }
        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                    101);
        }

    }

    /**
     * Returns whether the camera permission is currently granted.
     */
    protected boolean checkPermission(){

        int result = ContextCompat.checkSelfPermission(RegistroActivity.this, Manifest.permission.CAMERA);

        if (result == PackageManager.PERMISSION_GRANTED){

            return true;

        } else {

            System.out.println("ENTRO 11");

            return false;

        }

    }

    /**
     * Returns whether write access to external storage is currently granted.
     */
    protected boolean checkPermission2(){

        int result = ContextCompat.checkSelfPermission(RegistroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED){

            return true;

        } else {

            System.out.println("ENTRO 11");

            return false;

        }

    }

}
