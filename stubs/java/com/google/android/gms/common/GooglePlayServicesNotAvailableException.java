// Stand-in for Play services GooglePlayServicesNotAvailableException (caught by the app).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
