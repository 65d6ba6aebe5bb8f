package com.ixdavia.musicalizer;

/**
 * Permission name constants. C2D_MESSAGE is the package name followed by .permission.C2D_MESSAGE.
 */
public final class Manifest {
    public static final class permission {
        /** Permission that is needed to send the c2dm message to this app from the C2DM servers */
        public static final String C2D_MESSAGE="com.ixdavia.musicalizer.permission.C2D_MESSAGE";
    }
}
