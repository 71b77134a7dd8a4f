/*
 * Holds the app's own permission name as a string constant.
 */
package com.mirodex.android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.mirodex.android.permission.C2D_MESSAGE";
    }
}
