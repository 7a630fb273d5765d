/*
 * Holds the permission name string used for cloud-to-device messages.
 */
package com.quaterio.solleno;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quaterio.solleno.permission.C2D_MESSAGE";
    }
}
