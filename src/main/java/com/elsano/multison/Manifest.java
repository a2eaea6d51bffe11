/*
 * Holds the package-specific permission name needed to receive push messages.
 */
package com.elsano.multison;

public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive messages.
         */
        public static final String C2D_MESSAGE="com.elsano.multison.permission.C2D_MESSAGE";
    }
}
