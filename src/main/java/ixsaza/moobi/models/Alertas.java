/*
 * Plain holder for one stored alert: its id, text, day and time.
 */
package ixsaza.moobi.models;

public class Alertas {
    public int id_alerta;
    public String texto;
    public String fecha;
    public String hora;
}
