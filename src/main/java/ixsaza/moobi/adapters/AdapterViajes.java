/*
 * Binds a list of trip rows, each a map of string fields, to list items that show a map image, the
 * driver's photo, the date, the cost, both addresses, the driver's name and the trip status.
 * getView inflates an item_misviajes row, copies the map values into its views and hands the two
 * image URLs to ImageLoader. A signature panel appears for one status only, and tapping its link
 * opens a dialog with the receiver's name and the signature image. The row views and the current
 * map live in fields that every getView call overwrites, so they only ever describe the latest row
 * bound.
 */
package ixsaza.moobi.adapters;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixsaza.moobi.user.R;
import ixsaza.moobi.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterViajes extends BaseAdapter{

    LayoutInflater inflater;
    ImageLoader imageloader;
    LinearLayout lytfirma;
    ImageView tripImg, driver_image;
    TextView tripDate,tripAmount, origen,verfirma, destino,nombre_conductor,descripcion_status_viaje;
    /**
     * Holds the map of whichever row was bound or tapped last, so the listeners reload their row
     * by position instead of relying on it.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();
    Context ctx;
    AlertDialog alert_firma;

    ArrayList<HashMap<String, String>> data;
    /**
     * The list is stored by reference, not copied, and one ImageLoader serves every row.
     */
    public  AdapterViajes(Context ctx, ArrayList<HashMap<String, String>> arraylist){
        this.ctx = ctx;
        data = arraylist;
        imageloader = new ImageLoader(ctx);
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
        // A new row view is inflated on every call, and the recycled view argument is not used.
        inflater = (LayoutInflater)ctx. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        itemView = inflater.inflate(R.layout.item_misviajes, parent, false);
        resultp = data.get(position);

        tripImg= ( ImageView) itemView.findViewById(R.id.tripImg);
        driver_image= ( ImageView) itemView.findViewById(R.id.driver_image);
        tripDate=(TextView) itemView.findViewById(R.id.tripDate);
        tripAmount=(TextView) itemView.findViewById(R.id.tripAmount);
        origen=(TextView) itemView.findViewById(R.id.origen);
        verfirma=(TextView) itemView.findViewById(R.id.verfirma);
        destino=(TextView) itemView.findViewById(R.id.destino);
        lytfirma=(LinearLayout) itemView.findViewById(R.id.lytfirma);
        nombre_conductor=(TextView) itemView.findViewById(R.id.nombre_conductor);
        descripcion_status_viaje=(TextView) itemView.findViewById(R.id.descripcion_status_viaje);
        imageloader.DisplayImage(resultp.get("url_static"), tripImg);

        imageloader.DisplayImage(resultp.get("foto_conductor"), driver_image);

        tripDate.setText(resultp.get("fecha_registro"));
        // The cost gets a fixed suffix, so a costo_total of 150 shows as "150 ARs".
        tripAmount.setText(resultp.get("costo_total")+" ARs");
        origen.setText(resultp.get("direccion_salida"));
        destino.setText(resultp.get("direccion_entrega"));
        nombre_conductor.setText(resultp.get("nombre_conductor"));
        descripcion_status_viaje.setText("Estatus viaje: "+resultp.get("descripcion_status_viaje"));
        // The signature panel shows only when id_status_viaje is exactly the string "10"; any
        // other value hides it with GONE, which also frees its space.
        if (resultp.get("id_status_viaje").equals("10")){
            lytfirma.setVisibility(View.VISIBLE);
        } else{
            lytfirma.setVisibility(View.GONE);
        }

        verfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reloaded from the captured position because by now resultp may hold a row that
                // getView bound later.
                resultp = data.get(position);
                LayoutInflater li = LayoutInflater.from(ctx);
                View promptView = li.inflate(R.layout.view_firma, null);


                TextView cerrar= (TextView) promptView.findViewById(R.id.cerrar);
                TextView nombre_recibe= (TextView) promptView.findViewById(R.id.nombre_recibe);

                ImageView imgfirma= (ImageView) promptView.findViewById(R.id.imgfirma);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                alertDialogBuilder.setView(promptView);
                alert_firma = alertDialogBuilder.create();
                alert_firma.show();
                // Touches outside do not close the dialog, so the cerrar text, which cancels the
                // dialog held in alert_firma, is the on-screen way to close it.
                alert_firma.setCanceledOnTouchOutside(false);
                nombre_recibe.setText("Recibio: "+resultp.get("nombre_recibe"));
                System.out.println("valor de firma "+resultp.get("firma"));
                imageloader.DisplayImage(resultp.get("firma"), imgfirma);

                cerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        alert_firma.cancel();
                    }
                });
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping a row only makes it the current map in resultp.
                resultp = data.get(position);

            }
        });
        return itemView;
    }
}
