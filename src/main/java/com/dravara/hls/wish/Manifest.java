/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.dravara.hls.wish;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dravara.hls.wish.permission.C2D_MESSAGE";
    }
}
