/*
 * Holds the app's custom permission name strings as constants, grouped in a nested permission
 * class.
 */
package com.garrorex.garrorex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garrorex.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.garrorex.permission.MAPS_RECEIVE";
    }
}
