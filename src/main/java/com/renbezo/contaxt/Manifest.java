/*
 * Holds the permission name string used as the app's C2D_MESSAGE permission.
 */
package com.renbezo.contaxt;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renbezo.contaxt.permission.C2D_MESSAGE";
    }
}
