/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ixsaza.moobi.user;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ixsaza.moobi.user.permission.C2D_MESSAGE";
    }
}
