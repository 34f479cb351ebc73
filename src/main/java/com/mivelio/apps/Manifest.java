/*
 * Exposes one permission name as a string constant in a nested class.
 */
package com.mivelio.apps;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mivelio.apps.permission.C2D_MESSAGE";
    }
}
