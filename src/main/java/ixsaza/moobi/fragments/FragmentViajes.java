/*
 * Shows the user's trips. Once the host activity exists, it checks connectivity and asks the web
 * service for get_viajes, using the id_usuario kept in the MOOBIUSR preferences. The OkHttp reply
 * arrives on a background thread and goes to mostrar, which moves to the UI thread and hides the
 * progress bar. mostrar then turns the JSON into one string map per trip and hands the list to
 * AdapterViajes for the ListView. A failed call shows a retry toast, and a reply whose response
 * field is not "true" shows the server's message.
 */
package ixsaza.moobi.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import ixsaza.moobi.adapters.AdapterViajes;
import ixsaza.moobi.user.R;
import ixsaza.moobi.utils.ApplicationContanst;
import ixsaza.moobi.utils.MGUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentViajes extends Fragment {

    /**
     * These keys are copied from each trip object into its map, so every map holds all eleven
     * keys; optString gives an empty string for a key the server left out.
     */
    static final String[] CAMPOS = {"url_static", "foto_conductor", "fecha_registro", "costo_total",
            "direccion_salida", "direccion_entrega", "nombre_conductor", "descripcion_status_viaje",
            "id_status_viaje", "nombre_recibe", "firma"};

    ListView list_viajes;
    ProgressBar progress;
    AdapterViajes adapter;
    SharedPreferences sharedpreferences;
    String MyPREFERENCES = "MOOBIUSR";
    /**
     * Rebuilt on every successful reply and null until the first one arrives.
     */
    public ArrayList<HashMap<String, String>> viajes;

    public FragmentViajes() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_viajes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and preferences are looked up here rather than in onCreateView, because getView()
        // only returns the layout after onCreateView has returned.
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        progress = (ProgressBar) getView().findViewById(R.id.progress);
        list_viajes = (ListView) getView().findViewById(R.id.list_viajes);
        if (MGUtilities.hasConnection(getActivity())) {
            progress.setVisibility(View.VISIBLE);
            // The progress bar is shown only when a request really starts; mostrar hides it again
            // on every outcome while the fragment is attached.
            metodo_getviajes();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.text23), Toast.LENGTH_LONG).show();
        }
    }

    void metodo_getviajes() {
        OkHttpClient client = new OkHttpClient();
        // The base URL must already end in a query-string prefix, since action and id_usuario are
        // appended by plain concatenation; with no stored id the request carries an empty
        // id_usuario.
        Request request = new Request.Builder().url(ApplicationContanst.URL_WS + "action=get_viajes&id_usuario="
                + sharedpreferences.getString("id_usuario", "")).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // null tells mostrar the call failed, as distinct from an empty reply body.
                mostrar(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read here on the OkHttp worker thread; parsing happens later
                // on the UI thread inside mostrar.
                mostrar(response.body().string());
            }
        });
    }

    void mostrar(final String myResponse) {
        // A reply can arrive after the fragment is detached, when getActivity() is null. The check
        // is repeated inside the Runnable because detaching can also happen between posting and
        // running.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
                if (myResponse == null) {
                    Toast.makeText(getActivity(), "Intente nuevamente", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject jsonobject = new JSONObject(myResponse);
                    // Only the exact string "true" counts as success; a reply without a response
                    // field throws and ends in the catch, leaving the list as it was.
                    if (jsonobject.getString("response").equals("true")) {
                        JSONArray jsonarray = jsonobject.getJSONArray("viajes");
                        viajes = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject viaje = jsonarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            for (String campo : CAMPOS) {
                                map.put(campo, viaje.optString(campo));
                            }
                            viajes.add(map);
                        }
                        adapter = new AdapterViajes(getActivity(), viajes);
                        list_viajes.setAdapter(adapter);
                    } else {
                        Toast.makeText(getActivity(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
