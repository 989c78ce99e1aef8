/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package cyvaren.redactive.publicfinance;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="cyvaren.redactive.publicfinance.permission.C2D_MESSAGE";
    }
}
