// Stand-in for Play services GooglePlayServicesRepairableException (caught by the app).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
