/*
 * Declares a messaging permission name constant, nested like Android's generated Manifest.
 */
package com.priritix.mabeaterminal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.priritix.easypassterminal.permission.C2D_MESSAGE";
    }
}
