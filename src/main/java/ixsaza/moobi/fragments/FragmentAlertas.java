/*
 * Shows the alerts saved in the local database as a list, or a toast when none are stored. The
 * view is inflated in onCreateView, while the query and the adapter setup wait for
 * onActivityCreated, when getView() and the activity are both available. The read runs
 * synchronously on the calling thread, so the progress bar is shown and hidden again within the
 * same call.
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

import ixsaza.moobi.adapters.Adapteralertas;
import ixsaza.moobi.database.Querys;
import ixsaza.moobi.models.Alertas;
import ixsaza.moobi.user.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAlertas extends Fragment{

    ListView list_alertas;
    ProgressBar progress;
    Adapteralertas adapter;
    Querys obj_query;
    String mensaje="", respuesta="";
    SharedPreferences sharedpreferences;
    String MyPREFERENCES = "MOOBIUSR";
    ArrayList<Alertas> arrayalertas;
    JSONArray jsonarray;
    public ArrayList<HashMap<String, String>> alertas;
    JSONObject jsonobject;
    public FragmentAlertas() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_alertas, container, false);


        return rootView;

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        progress=(ProgressBar) getView().findViewById(R.id.progress);
        arrayalertas = new ArrayList<Alertas>();
        list_alertas=(ListView)getView().findViewById(R.id.list_alertas);
        // Each time the activity is created, a new Querys is built, and with it a new writable
        // connection.
        obj_query=new Querys(getActivity());
        progress.setVisibility(View.VISIBLE);

        // A null result means the table is empty: the else branch leaves the list without an
        // adapter and shows a toast instead.
        arrayalertas=obj_query.get_alertas();
        if (arrayalertas!=null){
            progress.setVisibility(View.GONE);
            adapter=new Adapteralertas(getActivity(),arrayalertas);
            list_alertas.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }else{
            progress.setVisibility(View.GONE);
            list_alertas.setAdapter(null);
            Toast.makeText(getActivity(),"No ha recibido alertas",Toast.LENGTH_LONG ).show();
        }

    }

}
