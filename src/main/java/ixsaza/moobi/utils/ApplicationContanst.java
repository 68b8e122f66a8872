package ixsaza.moobi.utils;

public interface ApplicationContanst {
    //SERVIDOR
    public static final String URL_MP = "http://203.0.113.10/~appuser/dashboard/controllers/";
    public static final String URL_WS = "http://203.0.113.10/~appuser/dashboard/controllers/API_USUARIOS.php?";
}
