/*
 * Shows and edits the signed-in user's profile. On creation it fetches the user's data from the
 * web service with an OkHttp GET keyed by the id_usuario in shared preferences, fills the form,
 * and orders the two spinners so the saved choice comes first. Saving checks every field, both
 * spinner ids and the terms flag, then runs an AsyncTask that compresses the displayed picture to
 * JPEG and posts it with the form as a multipart request. That background step and the UI thread
 * share the respuesta and mensaje fields, which choose the message shown afterwards. Tapping the
 * picture asks for camera and storage permission when needed and opens a bottom image picker.
 */
package ixsaza.moobi.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ixsaza.moobi.database.Db;
import ixsaza.moobi.main.MainActivity;
import ixsaza.moobi.user.R;
import ixsaza.moobi.utils.ImageLoader;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Views, loaded values and the save result live in fields so that the listeners, the OkHttp
 * callbacks and the AsyncTask below can all read and update them.
 */
public class FragmentPerfil extends Fragment {

    /**
     * Inflated once and kept, so a later onCreateView returns the same view tree. init still runs
     * each time, which rebinds every listener and fetches the data again.
     */
    private View viewInflate=null;
    EditText edtapellidos, edtnombre, edtempresa, edtdireccion, edtnoidentificacion, edtcelular, edtemail, edtpassword;
    CheckBox acepterm;
    TextView btnterminos;
    ProgressBar progress;
    ImageView ic_perfil;
    ImageLoader imageloader;
    Button btnguardar;
    /**
     * Holds whichever JSON reply was parsed last, whether from the GET callback, update_cuenta or
     * the multipart save.
     */
    JSONObject jsonobject;
    JSONArray jarray;
    Db usdbh;
    SQLiteDatabase db;
    /**
     * Written by actualizar_cuenta on the worker thread and read in onPostExecute. respuesta
     * equals "true" only after a successful reply, and mensaje holds the text shown otherwise.
     */
    String respuesta="",mensaje="";
    Handler handler;
    /**
     * 1 while the terms box counts as accepted and 0 after it is unchecked; saving is refused
     * while it is 0. It starts at 1 and changes only when the box is clicked.
     */
    int terminos=1;
    /**
     * Values returned by get_info_usuario. The two id fields are also rewritten by the spinner
     * listeners and sent on save. The text "null" marks a field the server left unset, and an
     * empty id means the Seleccione entry is chosen, which blocks saving.
     */
    String id_tipo_condicion="", apellido_usuario="", empresa= "", noidentificacion="", direccion="", celular="", email="",id_tipo_identificacion="";
    String nombre_usuario;
    SharedPreferences sharedpreferences;
    /**
     * Name of the preferences file read for id_usuario, password and foto_usuario, and written
     * after a successful save.
     */
    String MyPREFERENCES="MOOBIUSR";
    Spinner tipo_identificacion,tipo_condicion;
    private int REQUEST_FEATURED_PICKER=2000;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(viewInflate ==null){
            viewInflate = inflater.inflate(R.layout.layout_perfil, null, false);
        }
        // Replaces the UI thread's StrictMode policy with one that permits everything, so blocking
        // disk or network calls made on that thread are not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        init(viewInflate);
        return viewInflate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);




    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the helper opened in init. Because init runs on every onCreateView, each view
        // creation opens a new helper and this closes the latest one.
        usdbh.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    private void init(View rootView)
    {

        // The schema version is parsed from a string resource, so parseInt throws if that resource
        // is not an integer. The writable database is opened right after and kept in db.
        usdbh= new Db(getActivity(),"BD_MOOBIUSR" ,null,Integer.parseInt(getActivity().getResources().getString(R.string.version_database)));
        imageloader= new ImageLoader(getActivity());
        db=usdbh.getWritableDatabase();
        edtapellidos= (EditText)rootView.findViewById(R.id.edtapellidos);
        edtnombre= (EditText)rootView.findViewById(R.id.edtnombre);
        edtempresa= (EditText)rootView.findViewById(R.id.edtempresa);
        edtdireccion= (EditText)rootView.findViewById(R.id.edtdireccion);
        edtnoidentificacion= (EditText)rootView.findViewById(R.id.edtnoidentificacion);
        edtcelular= (EditText)rootView.findViewById(R.id.edtcelular);
        edtemail= (EditText)rootView.findViewById(R.id.edtemail);

        edtpassword= (EditText)rootView.findViewById(R.id.edtpassword);
        btnguardar= (Button)rootView.findViewById(R.id.btnguardar);
        progress= (ProgressBar)rootView.findViewById(R.id.progress);
        tipo_identificacion= (Spinner) rootView.findViewById(R.id.tipo_identificacion);
        tipo_condicion= (Spinner)rootView.findViewById(R.id.tipo_condicion);
        ic_perfil= (ImageView)rootView.findViewById(R.id.ic_perfil);
        // Shared with the host app under MyPREFERENCES; the GET request, load_data and the save
        // paths all read the same instance.
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        acepterm= (CheckBox)rootView.findViewById(R.id.acepterm);
        btnterminos= (TextView)rootView.findViewById(R.id.btnterminos);

        // On API 23 and later runtime permissions are checked first. Older versions open the
        // picker directly, since permissions there are granted at install.
        ic_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    System.out.println("esta entrando a verificar");
                    // A request is made only when both camera and storage are denied; if either
                    // one is granted the picker opens at once. After a request, the picker is
                    // opened from onRequestPermissionsResult, not here.
                    if (!(checkPermission())&&!(checkPermission2())) {

                        System.out.print("no tiene permiso");
                        requestPermission();

                    }
                    else {

                        System.out.print("ya tiene permiso");
                        // The picker is built on the host activity and shown through its support
                        // fragment manager; a picker error only shows a toast.
                        TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(getActivity())
                                .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                                    @Override
                                    public void onImageSelected(final Uri uri) {

                                        // Builds a file Uri from the picked path and has Picasso
                                        // decode it down to 300 by 300 into ic_perfil. That
                                        // displayed bitmap is what actualizar_cuenta later
                                        // uploads, so if the load fails the previous picture stays
                                        // and is sent instead.
                                        Uri url_picture = Uri.fromFile(new File(uri.getPath()));
                                        Picasso.get().load(url_picture).resize(300, 300).into(ic_perfil, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError(Exception e) {

                                                Toast.makeText(getActivity(), "La foto del perfil no fue cargada, intente nuevamente " + e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                })
                                .setOnErrorListener(new TedBottomPicker.OnErrorListener() {
                                    @Override
                                    public void onError(String message) {

                                        Toast.makeText(getActivity(), "Intente nuevamente", Toast.LENGTH_LONG).show();
                                    }
                                })
                                .create();
                        tedBottomPicker.show(getActivity().getSupportFragmentManager());

                    }
                }
                else{

                    // Same picker as above, used below API 23, where no runtime check is made.
                    TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(getActivity())
                            .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                                @Override
                                public void onImageSelected(final Uri uri) {
                                    Uri url_picture = Uri.fromFile(new File(uri.getPath()));
                                    Picasso.get().load(url_picture).resize(300, 300).into(ic_perfil, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                            Toast.makeText(getActivity(), "La foto del perfil no fue cargada, intente nuevamente " + e.getMessage(), Toast.LENGTH_LONG).show();

                                        }
                                    });
                                }
                            })
                            .setOnErrorListener(new TedBottomPicker.OnErrorListener() {
                                @Override
                                public void onError(String message) {
                                    Toast.makeText(getActivity(),"Intente nuevamente", Toast.LENGTH_LONG).show();

                                }
                            })
                            .create();
                    tedBottomPicker.show(getActivity().getSupportFragmentManager());
                }
            }
        });


acepterm.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        // terminos follows the box state after the click, so the last click decides whether saving
        // is allowed.
        boolean checked = ((CheckBox) v).isChecked();
        if(checked)
        {
            terminos= 1;
        }
        else
        {
            terminos= 0;
        }
    }
});
        btnterminos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the terms page from a string resource in whichever app handles ACTION_VIEW
                // for that URL.
                String url=getResources().getString(R.string.url_terminos);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
         btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // All eight text fields must be non-empty, both spinner ids chosen and the terms
                // accepted. Only then are the email format and the network checked, and only after
                // both pass does the save task start.
                if(!edtnombre.getText().toString().equals("")&&
                        !edtapellidos.getText().toString().equals("")&&
                        !edtempresa.getText().toString().equals("")&&
                        !edtdireccion.getText().toString().equals("")&&
                        !edtnoidentificacion.getText().toString().equals("")&&
                        !edtcelular.getText().toString().equals("")&&
                        !edtemail.getText().toString().equals("")&&
                        !edtpassword.getText().toString().equals("")&&
                        !id_tipo_condicion.equals("")&&
                        !id_tipo_identificacion.equals("")&&
                        terminos!=0)
                {
                    if (Patterns.EMAIL_ADDRESS.matcher(edtemail.getText().toString()).matches())
                    {
                        if (MGUtilities.hasConnection(getActivity()))
                        {
                            // execute runs onPreExecute right away on this thread, which disables
                            // the button, so further taps cannot start a second upload until
                            // onPostExecute enables it again.
                            new actualizar_datos().execute();
                        }
                else
                        {
                            Toast.makeText(getActivity(), getResources().getString(R.string.text23),Toast.LENGTH_LONG).show();}
                    }
                else
                        {
                        Toast.makeText(getActivity(), "Formato de E-mail no valido", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {


                    // Each missing item gets its own toast, so several toasts queue when more than
                    // one is empty. The email format is not checked on this path; it is checked
                    // only once everything is filled.
                    if(edtnombre.getText().toString().equals(""))
                    { Toast.makeText(getActivity(), "Indique su nombre ",Toast.LENGTH_LONG).show();}

                    if(edtapellidos.getText().toString().equals(""))
                    {Toast.makeText(getActivity(), "Indique sus apellidos ",Toast.LENGTH_LONG).show();}
                    if(edtempresa.getText().toString().equals(""))
                   {Toast.makeText(getActivity(), "Indique empresa ",Toast.LENGTH_LONG).show();}
                    if(id_tipo_condicion.equals(""))
                    {Toast.makeText(getActivity(), "Indique condición frente al IVA ",Toast.LENGTH_LONG).show();}
                    if(id_tipo_identificacion.equals(""))
                    {Toast.makeText(getActivity(), "Indique tipo de documento ",Toast.LENGTH_LONG).show();}
                    if(edtnoidentificacion.getText().toString().equals(""))
                    {Toast.makeText(getActivity(), "Indique numero de documento ",Toast.LENGTH_LONG).show();}
                    if(edtdireccion.getText().toString().equals(""))
                    {Toast.makeText(getActivity(), "Indique dirección ",Toast.LENGTH_LONG).show();}
                    if(edtcelular.getText().toString().equals(""))
                    {Toast.makeText(getActivity(), "Indique celular ",Toast.LENGTH_LONG).show();}
                    if(edtemail.getText().toString().equals(""))
                    {Toast.makeText(getActivity(), "Indique e-mail ",Toast.LENGTH_LONG).show();}
                    if(edtpassword.getText().toString().equals(""))
                    {Toast.makeText(getActivity(), "Indique contraseña ",Toast.LENGTH_LONG).show();}
                    if(terminos==0)
                    {Toast.makeText(getActivity(), "Acepte los terminos y condiciones",Toast.LENGTH_LONG).show();}
                }
            }
        });
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // The profile is fetched only when a connection is present. The progress bar shown here
        // stays visible until one of the GET callbacks hides it.
        if(MGUtilities.hasConnection(getActivity()))
        {
            try {
                progress.setVisibility(View.VISIBLE);
                metodo_getdatos();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.text23),Toast.LENGTH_LONG).show();
        }


    }
    /**
     * Requests get_info_usuario asynchronously. OkHttp delivers both callbacks on a worker thread,
     * so each one moves to the UI thread before touching views. The activity is checked before and
     * inside that move because the fragment can detach while the request or the posted runnable is
     * pending.
     */
    void metodo_getdatos() throws IOException {


        OkHttpClient client= new OkHttpClient();

        // The stored id is appended to the service base URL as is; with no stored id the query
        // carries an empty id_usuario.
        final Request request = new Request.Builder().url(ApplicationContanst.URL_WS + "action=get_info_usuario&id_usuario="+sharedpreferences.getString("id_usuario","")).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"Intente nuevamente", Toast.LENGTH_LONG).show();
                        btnguardar.setEnabled(true);
                        progress.setVisibility(View.GONE);
                    }
                });
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully here on the worker thread, because string() blocks and
                // the body can be consumed only once.
                final String myResponse = response.body().string();

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;

                        progress.setVisibility(View.GONE);
                        System.out.println("valor de response "+myResponse);
                        try {
                            jsonobject = new JSONObject(myResponse);
                            if (jsonobject != null)
                            {
                                respuesta = jsonobject.getString("response");
                                // Only the text "true" counts as success; any other value shows
                                // the server's message field. A missing key throws JSONException,
                                // which is only printed and leaves the form as it was.
                                if (respuesta.equals("true")) {
                                    JSONObject j = jsonobject.getJSONObject("info");

                                    nombre_usuario = j.getString("nombre_usuario");
                                    apellido_usuario = j.getString("apellido_usuario");
                                    empresa = j.getString("empresa");
                                    noidentificacion = j.getString("no_identificacion");
                                    direccion = j.getString("direccion");
                                    celular = j.getString("celular");
                                    email = j.getString("email");
                                    id_tipo_condicion = j.getString("id_tipo_condicion");
                                    id_tipo_identificacion = j.getString("id_identificacion");
                                    // Must run after every field above is set, because load_data
                                    // picks the spinner order and listeners from the two id
                                    // values.
                                    load_data();
                                } else {
                                    mensaje = jsonobject.getString("message");
                                    Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Re-enabled whatever the outcome, including a parse error.
                        btnguardar.setEnabled(true);
                    }
                });

            }
        });
    }

    /**
     * Copies the loaded values into the form, skipping any that equal the text "null", which
     * org.json's getString returns for a JSON null. The spinner label order and the position-to-id
     * listener are both chosen from the same loaded id. As a result, position 0 shows the saved
     * choice, or shows Seleccione when none is saved.
     */
    public void load_data()
    {
        if(!nombre_usuario.equals("null"))
        {edtnombre.setText(nombre_usuario);}

        if(!apellido_usuario.equals("null"))
        {edtapellidos.setText(apellido_usuario);}

        if(!empresa.equals("null"))
        {edtempresa.setText(empresa);}

        if(!noidentificacion.equals("null"))
        {edtnoidentificacion.setText(noidentificacion);}

        if(!direccion.equals("null"))
        {edtdireccion.setText(direccion);}

        if(!celular.equals("null"))
        {edtcelular.setText(celular);}

        if(!email.equals("null"))
        {edtemail.setText(email);}

        // The photo URL and the password come from shared preferences, because the response fields
        // read above include neither.
        imageloader.DisplayImage(sharedpreferences.getString("foto_usuario",""), ic_perfil);

        edtpassword.setText(sharedpreferences.getString("password",""));


        System.out.println("valor de id_tipo_identificacion " + id_tipo_identificacion);


        // Each of the four blocks below pairs with one label order in load_tipo_identificacion,
        // and at most one of them runs. Positions map to ids through that order. For example, with
        // a saved "2" the list is cuit, cuil, dni, so position 1 (cuil) sets "1". Choosing cuil or
        // cuit limits the number field to 11 characters, and dni limits it to 8.
        if (id_tipo_identificacion.equals("null")) {

            tipo_identificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                    // With no saved type, position 0 is Seleccione; it clears the id, so saving is
                    // refused until a type is picked. No length filter is applied at this
                    // position.
                    if (posicion == 0) {
                        id_tipo_identificacion = "";
                    }
                    if (posicion == 1) {
                        id_tipo_identificacion= "1";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    }
                    if (posicion == 2) {
                        id_tipo_identificacion = "2";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    }
                    if (posicion == 3) {
                        id_tipo_identificacion = "3";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        if (id_tipo_identificacion.equals("1")) {
            tipo_identificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                    if (posicion == 0) {
                        id_tipo_identificacion = "1";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    }
                    if (posicion == 1) {
                        id_tipo_identificacion = "2";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    }
                    if (posicion == 2) {
                    id_tipo_identificacion = "3";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        if (id_tipo_identificacion.equals("2")) {
            tipo_identificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                    if (posicion == 0) {
                        id_tipo_identificacion= "2";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    }
                    if (posicion == 1) {
                        id_tipo_identificacion ="1";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    }
                    if (posicion == 2) {
                        id_tipo_identificacion = "3";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        if (id_tipo_identificacion.equals("3")) {
            tipo_identificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                    if (posicion == 0) {
                        id_tipo_identificacion= "3";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
                    }
                    if (posicion == 1) {
                        id_tipo_identificacion =  "1";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    }
                    if (posicion == 2) {
                        id_tipo_identificacion = "2";
                        edtnoidentificacion.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        // Same scheme for the IVA condition. Ids 1 to 4 are Consumidor final, Responsable
        // inscrito, Exento and Otro, and the saved one is listed first. With a saved "3" the list
        // is Exento, Consumidor final, Responsable inscrito, Otro, so position 2 sets "2". With
        // "null", a leading Seleccione clears the id.
        if(id_tipo_condicion.equals("null")) {
            tipo_condicion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                    if (posicion == 0) {
                        id_tipo_condicion = "";
                    }
                    if (posicion == 1) {
                        id_tipo_condicion = "1";

                    }
                    if (posicion == 2) {
                        id_tipo_condicion = "2";

                    }
                    if (posicion == 3) {
                        id_tipo_condicion = "3";

                    }
                    if (posicion == 4) {
                        id_tipo_condicion = "4";

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }


        if(id_tipo_condicion.equals("1")) {
            tipo_condicion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                    if (posicion == 0) {
                        id_tipo_condicion = "1";

                    }
                    if (posicion == 1) {
                        id_tipo_condicion = "2";

                    }
                    if (posicion == 2) {
                        id_tipo_condicion = "3";

                    }
                    if (posicion == 3) {
                        id_tipo_condicion = "4";

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        if(id_tipo_condicion.equals("2")) {
            tipo_condicion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                    if (posicion == 0) {
                        id_tipo_condicion = "2";

                    }
                    if (posicion == 1) {
                        id_tipo_condicion = "1";

                    }
                    if (posicion == 2) {
                        id_tipo_condicion = "3";

                    }
                    if (posicion == 3)
                    {
                        id_tipo_condicion = "4";

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        if(id_tipo_condicion.equals("3"))
        {
            tipo_condicion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                    if (posicion == 0) {
                        id_tipo_condicion = "3";

                    }
                    if (posicion == 1) {
                        id_tipo_condicion = "1";
                    }
                    if (posicion == 2) {
                        id_tipo_condicion = "2";

                    }
                    if (posicion == 3) {
                        id_tipo_condicion = "4";

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        if(id_tipo_condicion.equals("4")) {
            tipo_condicion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                    if (posicion == 0) {
                        id_tipo_condicion = "4";
                    }
                    if (posicion == 1) {
                        id_tipo_condicion = "1";
                    }
                    if (posicion == 2) {
                        id_tipo_condicion = "2";
                    }
                    if (posicion == 3) {
                        id_tipo_condicion = "3";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        // Adapters are set only after the listeners exist. An id outside the handled values leaves
        // that spinner with an empty list and attaches no new listener.
        load_tipo_identificacion();
        load_tipo_condicion();
    }

    /**
     * Builds the identification labels with the saved type first, or with a leading Seleccione
     * when the server sent null. The order must stay in step with the listeners set in load_data.
     */
    public void load_tipo_identificacion()
    {

        List<String> lables = new ArrayList<String>();

        if (id_tipo_identificacion.equals("null")) {
            lables.add("Seleccione");
            lables.add("cuil");
            lables.add("cuit");
            lables.add("dni");
        }

        if (id_tipo_identificacion.equals("1")) {
            lables.add("cuil");
            lables.add("cuit");
            lables.add("dni");
        }

        if (id_tipo_identificacion.equals("2")) {
            lables.add("cuit");
            lables.add("cuil");
            lables.add("dni");
        }

        if (id_tipo_identificacion.equals("3")) {
            lables.add("dni");
            lables.add("cuil");
            lables.add("cuit");
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, lables);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipo_identificacion.setAdapter(spinnerAdapter);

    }

    /**
     * Builds the condition labels the same way, with the saved condition first or Seleccione
     * leading for null. The listeners in load_data depend on this order.
     */
    public void load_tipo_condicion()
    {

        List<String> lables = new ArrayList<String>();


        if(id_tipo_condicion.equals("null")) {
            lables.add("Seleccione");
            lables.add("Consumidor final");
            lables.add("Responsable inscrito");
            lables.add("Exento");
            lables.add("Otro");
        }

        if(id_tipo_condicion.equals("1")) {
            lables.add("Consumidor final");
            lables.add("Responsable inscrito");
            lables.add("Exento");
            lables.add("Otro");
        }
        if(id_tipo_condicion.equals("2")) {
            lables.add("Responsable inscrito");
            lables.add("Consumidor final");
            lables.add("Exento");
            lables.add("Otro");
        }
        if(id_tipo_condicion.equals("3")) {

            lables.add("Exento");
            lables.add("Consumidor final");
            lables.add("Responsable inscrito");
            lables.add("Otro");

        }
        if(id_tipo_condicion.equals("4")) {
            lables.add("Otro");
            lables.add("Consumidor final");
            lables.add("Responsable inscrito");
            lables.add("Exento");
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, lables);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipo_condicion.setAdapter(spinnerAdapter);


    }
    /**
     * Saves the form without a picture. The fields go in the query string and the password in a
     * form-encoded POST body, and the reply is handled on the UI thread like the GET above. On
     * success it stores the password, the email and a registro_completo of 1, then shows the first
     * name in MainActivity's header.
     */
    void update_cuenta() throws IOException {


        OkHttpClient client= new OkHttpClient();
        // URLEncoder.encode with a charset name can throw UnsupportedEncodingException, a subclass
        // of IOException, which the method's throws clause covers.
        final Request request = new Request.Builder().url(ApplicationContanst.URL_WS + "action=update_cuenta&id_usuario="+sharedpreferences.getString("id_usuario","")+"&nombre_usuario="+ URLEncoder.encode(edtnombre.getText().toString(),"UTF-8")+"&apellido_usuario="+URLEncoder.encode(edtapellidos.getText().toString(),"UTF-8")+"&empresa="+URLEncoder.encode(edtempresa.getText().toString(), "UTF-8")+"&id_tipo_condicion="+id_tipo_condicion+"&id_identificacion="+id_tipo_identificacion+"&no_identificacion="+URLEncoder.encode(edtnoidentificacion.getText().toString(), "UTF-8")+"&direccion="+URLEncoder.encode(edtdireccion.getText().toString(), "UTF-8")+"&celular="+edtcelular.getText().toString()+"&email="+URLEncoder.encode(edtemail.getText().toString(), "UTF-8")+"&registro_completo="+1)
                .post(new FormBody.Builder().add("password", edtpassword.getText().toString()).build()).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"Intente nuevamente", Toast.LENGTH_LONG).show();
                        btnguardar.setEnabled(true);
                        progress.setVisibility(View.GONE);
                    }
                });
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;

                        progress.setVisibility(View.GONE);
                        System.out.println("valor de response "+myResponse);
                        try {
                            jsonobject = new JSONObject(myResponse);
                            if (jsonobject != null)
                            {
                                respuesta=jsonobject.getString("response");
                                if(respuesta.equals("true"))
                                {

                                    SharedPreferences.Editor editor2= sharedpreferences.edit();
                                    editor2.putString("password", edtpassword.getText().toString());
                                    editor2.putString("registro_completo", "1");
                                    editor2.putString("email", edtemail.getText().toString());
                                    // commit writes synchronously and returns once the preferences
                                    // file is written.
                                    editor2.commit();

                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.text138),Toast.LENGTH_LONG).show();
                                    ((MainActivity)getActivity()).txtPerfil.setText(edtnombre.getText().toString()  );

                                }
                                else{

                                    mensaje = jsonobject.getString("message");
                                    Toast.makeText(getActivity(), mensaje,Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        btnguardar.setEnabled(true);
                    }
                });

            }
        });

    }
    /**
     * Runs on the AsyncTask's worker thread and blocks there. It resets respuesta and mensaje
     * first, so a success from an earlier save cannot be reported again. The picture is the bitmap
     * currently shown in ic_perfil, shrunk by resizeImage and written to a temp file as
     * foto_usuario. The password goes as a UTF-8 text part, and the other fields go in the query
     * string.
     */
    public void actualizar_cuenta() throws IOException

    {
        respuesta="";
        mensaje="Intente nuevamente";
        MultipartEntity mpEntity= new MultipartEntity();

        // The cast requires the drawable shown in ic_perfil to be a BitmapDrawable.
        BitmapDrawable drawableProfilePicture = (BitmapDrawable)ic_perfil.getDrawable();
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        Bitmap mImagend = resizeImage(drawableProfilePicture.getBitmap());
        // Quality 70 applies only to the uploaded bytes; the resized bitmap keeps its pixel size.
        mImagend.compress(Bitmap.CompressFormat.JPEG, 70, bos);

        InputStream in = new ByteArrayInputStream(bos.toByteArray());
        ContentBody pic_foto = new FileBody(createTempFileExample(in), "image/jpeg");
        mpEntity.addPart("foto_usuario", pic_foto);
        mpEntity.addPart("password", new StringBody(edtpassword.getText().toString(), ContentType.create("text/plain", "UTF-8")));

        try {
            try {
                jsonobject= getJsonFromUrlImage(ApplicationContanst.URL_WS + "action=update_cuenta&id_usuario="+sharedpreferences.getString("id_usuario","")+"&nombre_usuario="+ URLEncoder.encode(edtnombre.getText().toString(),"UTF-8")+"&apellido_usuario="+URLEncoder.encode(edtapellidos.getText().toString(),"UTF-8")+"&empresa="+URLEncoder.encode(edtempresa.getText().toString(), "UTF-8")+"&id_tipo_condicion="+id_tipo_condicion+"&id_identificacion="+id_tipo_identificacion+"&no_identificacion="+URLEncoder.encode(edtnoidentificacion.getText().toString(), "UTF-8")+"&direccion="+URLEncoder.encode(edtdireccion.getText().toString(), "UTF-8")+"&celular="+edtcelular.getText().toString()+"&email="+URLEncoder.encode(edtemail.getText().toString(), "UTF-8")+"&registro_completo="+1,mpEntity);
                // A null result means the request or the JSON parse failed. respuesta then stays
                // empty, and the task shows the default retry text set above.
                if (jsonobject != null)
                {
                    System.out.println("VALORES RETORNADOS "+jsonobject);
                    respuesta=jsonobject.getString("response");
                    if(respuesta.equals("true"))
                    {

                        SharedPreferences.Editor editor2= sharedpreferences.edit();
                        editor2.putString("password",edtpassword.getText().toString());
                        // The photo URL stored here is the one the server returns, which
                        // onPostExecute loads into the header. If the reply lacks this key,
                        // getString throws before commit and none of these values are stored.
                        editor2.putString("foto_usuario",jsonobject.getString("foto_usuario"));
                        editor2.putString("registro_completo","1");
                        editor2.commit();

                    }
                    else{

                        mensaje=jsonobject.getString("message");

                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Wraps actualizar_cuenta in three steps. Before the work, the button is disabled and the
     * progress bar shown. The upload then runs off the UI thread, and afterwards onPostExecute
     * reads the respuesta and mensaje it left.
     */
    public class actualizar_datos extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            btnguardar.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {

            try {
                actualizar_cuenta();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            progress.setVisibility(View.GONE);
            btnguardar.setEnabled(true);
            // The button and progress bar are reset before the detach check. Only the toasts and
            // the MainActivity updates need an attached activity.
            if (getActivity() == null) return;

            if(respuesta.equals("true"))
            {
                Toast.makeText(getActivity(), getActivity().getResources().getString( R.string.text149),Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).txtPerfil.setText(edtnombre.getText().toString()  );
                // Loads the new photo URL stored by actualizar_cuenta into MainActivity's header
                // image.
                imageloader.DisplayImage(sharedpreferences.getString("foto_usuario",""), ((MainActivity)getActivity()).imgPerfil);
            }
            else
            {
                Toast.makeText(getActivity(), mensaje,Toast.LENGTH_LONG).show();
            }

        }
    }
    // Shrinks the image in growing steps until both sides are below 200 px.
    private Bitmap resizeImage(Bitmap originalImage) {
        double newWidth = originalImage.getWidth();
        double newHeight = originalImage.getHeight();
        double reduceSize = 1;

        // The factor starts at 1 and drops by 0.1 each pass, so the cut compounds. For a 1000 by
        // 500 image the width goes 1000, 1000, 900, 720, 504, 302.4, 151.2, while the height is
        // scaled alongside to 75.6. The second loop then does nothing, and the result is 151 by
        // 75.
        while (newWidth >= 200) {
            newWidth *= reduceSize;
            newHeight *= reduceSize;
            reduceSize -= .1;
        }

        // The factor is reset so that a tall image with width already under 200 runs the same
        // steps on its height. For example, 150 by 1000 ends as 22 by 151.
        reduceSize = 1;

        while (newHeight >= 200)  {
            newWidth *= reduceSize;
            newHeight *= reduceSize;
            reduceSize -= .1;
        }

        // Casting to int drops the fractional pixel, and filtering is off.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalImage, (int) newWidth, (int) newHeight, false);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return resizedBitmap;
    }
    /**
     * Posts the multipart entity to url over HTTP/1.1 and blocks until the full reply arrives, so
     * it has to run off the UI thread, as actualizar_cuenta does. The body is read byte by byte
     * into a growing buffer and decoded with the platform default charset before parsing. IO and
     * JSON errors are printed and null is returned. The finally block shuts the connection manager
     * down on every path, including the successful return.
     */
    public JSONObject getJsonFromUrlImage(String url, MultipartEntity multipartEntity) {

        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost httppost= new HttpPost(url);
        httppost.setEntity(multipartEntity);
        try{

            HttpResponse response= httpclient.execute(httppost);
            HttpEntity resEntity= response.getEntity();

            InputStream is = resEntity.getContent();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(20);
            int current = 0;
            while((current = bis.read()) != -1){
                baf.append((byte)current);
            }
            String respuesta = new String(baf.toByteArray());
            System.out.println("RESPUESTA");

            return new JSONObject(respuesta);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }
    /**
     * Copies the stream into a new .jpg in the default temp directory, marked for deletion when
     * the VM exits. On an IO error the file reference is cleared and null is returned.
     */
    public File createTempFileExample(InputStream in) {

        File file = null;
        try {
            file = File.createTempFile("temp-file-name", ".jpg");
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
     * Handles the request made in requestPermission with code 101. Only the first result is
     * checked, which is WRITE_EXTERNAL_STORAGE in that request's order. When it is granted, the
     * picker opens and sets the chosen Uri directly on ic_perfil, without Picasso's 300 by 300
     * resize.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(getActivity())
                            .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                                @Override
                                public void onImageSelected(final Uri uri) {
                                    ic_perfil.setImageURI(uri);
                                }
                            })
                            .setOnErrorListener(new TedBottomPicker.OnErrorListener() {
                                @Override
                                public void onError(String message) {

                                    Toast.makeText(getActivity(), "Intente nuevamente", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .showTitle(false)
                            .create();
                    tedBottomPicker.show(getActivity().getSupportFragmentManager());
                }
        }
    }
    /**
     * Returns true only when the activity holds CAMERA.
     */
    protected boolean checkPermission()
    {
        boolean status=false;

        int result= ContextCompat.checkSelfPermission(getActivity(), CAMERA);

        if(result== PackageManager.PERMISSION_GRANTED)
        {
            status= true;
        }
        else
        {
            System.out.println("ENTRO 11");

        }
        return status;
    }
    /**
     * Returns true only when the activity holds WRITE_EXTERNAL_STORAGE.
     */
    protected boolean checkPermission2()
    {
        boolean status=false;

        int result= ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);

        if(result== PackageManager.PERMISSION_GRANTED)
        {
            status= true;
        }
        else
        {
            System.out.println("ENTRO 11");

        }
        return status;
    }
    /**
     * Asks for storage and camera together under code 101, which onRequestPermissionsResult
     * matches. When a camera rationale should be shown the request is made at once. Otherwise it
     * is made only on API 23 and later, the same level the click handler already checked.
     */
    protected void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE,CAMERA}, 101);
        } else {
            System.out.println("ENTRO 6");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE,CAMERA}, 101);
                System.out.println("ENTRO 7");
            }

        }
    }

}
