/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.quanonia.corp.jack;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.quanonia.corp.jack.permission.C2D_MESSAGE";
    }
}
