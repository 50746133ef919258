/*
 * Declares the custom permission name as a string constant under a nested permission class.
 */
package com.dalsarex.bhramar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalsarex.bhramar.diabetes.permission.C2D_MESSAGE";
    }
}
