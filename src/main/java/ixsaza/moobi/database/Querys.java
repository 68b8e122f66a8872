/*
 * Opens the BD_MOOBIUSR database and reads and writes the alertas table through one writable
 * connection that it keeps for the object's lifetime.
 */
package ixsaza.moobi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ixsaza.moobi.models.Alertas;
import ixsaza.moobi.user.R;

import java.util.ArrayList;

public class Querys {

    Context ctx;

    SQLiteDatabase db;
    Db usdbh;
    ArrayList<Alertas> arrayalertas;


    public  Querys(Context ctx) {
        this.ctx = ctx;
        // The schema version comes from the version_database string resource, which must parse as
        // an integer or the constructor throws NumberFormatException.
        usdbh =new Db(ctx, "BD_MOOBIUSR", null, Integer.parseInt(ctx.getResources().getString(R.string.version_database)));

        db = usdbh.getWritableDatabase();
    }
    public ArrayList<Alertas> get_alertas(){
         // Returns null, not an empty list, when the table has no rows, so callers must test for
         // null.
         arrayalertas=null;
        // Newest first, since id_alerta grows with each insert; the columns are then read by index
        // in the order create_alertas declares them.
        Cursor c = db.rawQuery("SELECT * FROM alertas order by id_alerta DESC",
                null);

        if (c.moveToFirst()) {
            arrayalertas = new ArrayList<Alertas>();
            do {
                Alertas itm = new Alertas();

                itm.id_alerta=c.getInt(0);
                itm.texto=c.getString(1);
                itm.fecha=c.getString(2);
                itm.hora=c.getString(3);
                arrayalertas.add(itm);
            } while (c.moveToNext());
        }
        c.close();
        return arrayalertas;
    }

    public void insert_alerta(String texto, String fecha, String hora) {
        // The values go in as bind arguments, so quotes in the text need no escaping, and SQLite
        // assigns id_alerta.
        db.execSQL("INSERT INTO alertas (texto, fecha, hora) VALUES (?, ?, ?)", new Object[]{texto, fecha, hora});
    }
}
