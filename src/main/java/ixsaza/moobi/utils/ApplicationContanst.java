package ixsaza.moobi.utils;

public interface ApplicationContanst {
    //SERVIDOR
    public static final String URL_MP = "http://203.0.113.10/~appuser/dashboard/controllers/";
    // -Dmoobi.url_ws points the app at another server
    public static final String URL_WS = System.getProperty("moobi.url_ws", "http://203.0.113.10/~appuser/dashboard/controllers/API_USUARIOS.php?");
}
