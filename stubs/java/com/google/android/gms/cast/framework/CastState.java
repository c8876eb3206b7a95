// Stand-in for the Play services cast framework CastState: the states a CastStateListener hears.
package com.google.android.gms.cast.framework;

public final class CastState {

    public static final int CONNECTED = 4;

    private CastState() {
    }
}
