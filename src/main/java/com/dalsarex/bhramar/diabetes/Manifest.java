/*
 * Holds the name of the app-specific permission that GCM requires to deliver cloud messages.
 */
package com.dalsarex.bhramar.diabetes;

public final class Manifest {

    public static final class permission {
        /**
         * Permission for using GCM only
         */
        public static final java.lang.String C2D_MESSAGE="com.dalsarex.bhramar.diabetes.permission.C2D_MESSAGE";
    }
}
