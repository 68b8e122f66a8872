/*
 * Lets the user type a comment, send it to the web service and see the outcome in a toast. The
 * view is inflated once and cached, and init wires the send button to check for a connection and
 * for non-empty text before metodo_sendcomentarios queues an asynchronous OkHttp GET. The
 * callbacks run on an OkHttp worker thread and post every UI change to the main thread, first
 * checking that the fragment is still attached. The text field, the progress bar and the button
 * are fields shared by the click handler and the callbacks.
 */
package ixsaza.moobi.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import ixsaza.moobi.user.R;
import ixsaza.moobi.utils.ApplicationContanst;
import ixsaza.moobi.utils.MGUtilities;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentContacto extends Fragment{

    EditText texto;
    Button btnenviar;
    ProgressBar progress;
    JSONObject jsonobject;
    String respuesta="", mensaje="";
    /**
     * Cached root view, returned again on later onCreateView calls so the same view objects are
     * reused.
     */
    private View viewInflate = null;
    SharedPreferences sharedpreferences;
    String MyPREFERENCES = "MOOBIUSR";
    public FragmentContacto() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (viewInflate == null) {
            // Inflated with no parent, so the container's layout params are not applied, and the
            // view is not attached here.
            viewInflate = inflater.inflate(R.layout.layout_contacto, null, false);
        }
        // Permits every operation, network and disk access included, on the calling thread until
        // another policy is set.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // init runs on every call, so the listeners are attached again even when the cached view
        // is reused.
        init(viewInflate);
        return viewInflate;
    }

    private void init(View rootView) {

        btnenviar=(Button) rootView.findViewById(R.id.btnenviar);
        texto =(EditText) rootView.findViewById(R.id.texto);

        progress=(ProgressBar) rootView.findViewById(R.id.progress);
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        btnenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MGUtilities.hasConnection(getActivity())){
                    if(!texto.getText().toString().equals("")){

                        progress.setVisibility(View.VISIBLE);
                        // The IOException can come only from URL-encoding the text; the request
                        // itself is queued, and its failures arrive through onFailure.
                        try {
                            metodo_sendcomentarios();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.text154),Toast.LENGTH_LONG ).show();
                    }

                } else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.text23),Toast.LENGTH_LONG ).show();
                }

            }
        });
    }

    void metodo_sendcomentarios() throws IOException{
        OkHttpClient client = new OkHttpClient();
        // URL_WS is followed directly by action=, so it has to end at a point where a query
        // parameter can start. The comment is URL-encoded as UTF-8, so "hola mundo" is sent as
        // "hola+mundo", while the user id from preferences, or an empty string if none is saved,
        // is appended as stored.
        Request request = new Request.Builder().url(ApplicationContanst.URL_WS + "action=enviar_comentarios&id_usuario="+sharedpreferences.getString("id_usuario", "")+"&texto="+ URLEncoder.encode(texto.getText().toString(),"UTF-8")).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // Callbacks run off the main thread, and the fragment may have detached in the
                // meantime, so a null activity ends the callback. The check is repeated inside the
                // Runnable because the fragment can detach before it runs.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"Intente nuevamente",Toast.LENGTH_LONG ).show();
                        progress.setVisibility(View.GONE);
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, because string() does I/O and can be
                // consumed only once.
                final String myResponse = response.body().string();

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        progress.setVisibility(View.GONE);
                        System.out.println("valor de response "+myResponse);
                        try {
                            //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                            jsonobject = new JSONObject(myResponse);

                            if (jsonobject != null) {
                                // response is compared with the string "true", and any other value
                                // shows the server's message field. A missing key throws
                                // JSONException, which is caught below and shows the retry toast.
                                respuesta=jsonobject.getString("response");
                                if(respuesta.equals("true")){
                                    // Clearing the field on success means the next send needs new
                                    // text, since empty text is refused.
                                    texto.setText("");
                                    Toast.makeText(getActivity(),getResources().getString(R.string.text153),Toast.LENGTH_LONG ).show();
                                }else{

                                    mensaje=jsonobject.getString("message");
                                    Toast.makeText(getActivity(),mensaje,Toast.LENGTH_LONG ).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"Intente nuevamente",Toast.LENGTH_LONG ).show();
                        }
                        btnenviar.setEnabled(true);
                    }
                });

            }
        });
    }

}
