/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.raltetix.organizedtimetracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.raltetix.organizedtimetracker.permission.C2D_MESSAGE";
    }
}
