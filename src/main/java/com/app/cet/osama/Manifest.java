/*
 * Declares one permission name string as a constant inside a nested class.
 */
package com.app.cet.osama;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.app.cet.osama.permission.C2D_MESSAGE";
    }
}
