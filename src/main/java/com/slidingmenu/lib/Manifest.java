/*
 * Holds the permission name string constants for this library package.
 */
package com.slidingmenu.lib;

public final class Manifest {
    public static final class permission {
        public static final String HARDWARE_TEST="android.permission.HARDWARE_TEST";
    }
}
