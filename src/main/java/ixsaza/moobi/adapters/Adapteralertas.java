/*
 * Shows stored alerts in a list, with one item_alertas row per Alertas object that holds its text
 * and its date and time.
 */
package ixsaza.moobi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ixsaza.moobi.models.Alertas;
import ixsaza.moobi.user.R;

import java.util.ArrayList;

public class Adapteralertas extends BaseAdapter{

    LayoutInflater inflater;
    TextView texto,fechahora;
    Alertas resultp = new Alertas();
    Context ctx;
    ArrayList<Alertas> data;

    public  Adapteralertas(Context ctx, ArrayList<Alertas> arrayalertas){
        this.ctx = ctx;
        data = arrayalertas;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Every call inflates a new row and points the shared field views at it, so those fields
        // describe only the latest row.
        inflater = (LayoutInflater)ctx. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        itemView = inflater.inflate(R.layout.item_alertas, parent, false);
        resultp = data.get(position);

        texto=(TextView) itemView.findViewById(R.id.texto);
        fechahora=(TextView) itemView.findViewById(R.id.fechahora);

        texto.setText(resultp.texto);
        // Date and time are separate values, shown together with one space between them.
        fechahora.setText(resultp.fecha+" "+resultp.hora);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping a row only resets resultp to that row's alert.
                resultp = data.get(position);

            }
        });
        return itemView;
    }
}
