/*
 * Creates and versions the local SQLite schema: a viajes table with trip details and an alertas
 * table whose id SQLite assigns on insert.
 */
package ixsaza.moobi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Db extends SQLiteOpenHelper {


    /**
     * viajes declares no primary key, so the same id_viaje can be stored more than once.
     */
    String create_solicitudes = "Create Table viajes(id_viaje integer,   id_status_viaje integer,   foto_conductor TEXT,   nombre_conductor TEXT,   datos_vehiculo TEXT,   latitud_conductor TEXT,   longitud_conductor TEXT,   celular TEXT,   direccion_salida TEXT,   direccion_entrega TEXT,   distancia_total TEXT,   costo_total TEXT );";
    String create_alertas = "Create Table alertas(id_alerta integer primary key autoincrement,   texto TEXT,fecha TEXT,hora TEXT);";



    public Db(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version){

        super(contexto, nombre, factory, version);

    }



    @Override

    public void onCreate(SQLiteDatabase db) {

        db.execSQL(create_solicitudes);
        db.execSQL(create_alertas);

    }



    @Override

    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

        // When the version rises, both tables are dropped and then recreated, so every stored trip
        // and alert is lost.
        db.execSQL("DROP TABLE IF EXISTS viajes");
        db.execSQL("DROP TABLE IF EXISTS alertas");

        db.execSQL(create_solicitudes);
        db.execSQL(create_alertas);

    }

}
