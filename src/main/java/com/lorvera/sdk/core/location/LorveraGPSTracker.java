package com.lorvera.sdk.core.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvera.sdk.core.util.LorveraLog;

/**
 * Created with new rather than started as a service, so the Service lifecycle never runs and the
 * LocationListener callbacks are never registered.
 */
public class LorveraGPSTracker extends Service implements LocationListener {

    private final Context context;

    // flag for GPS status
    boolean gpsEnabled = false;

    // flag for network status
    boolean networkEnabled = false;

    // flag for whether any location provider is enabled
    boolean hasProvider = false;

    Location lastLocation; // location
    double latitude; // latitude
    double longitude; // longitude

    // Declaring a Location Manager
    protected LocationManager locationManager;

    public LorveraGPSTracker(Context context) {
        LorveraLog.debug("start", this);
        this.context = context;
        getLocation();
    }

    /**
     * Reads only cached last-known fixes and never requests updates, so it returns null when no
     * provider has a cached fix.
     */
    public Location getLocation() {
        LorveraLog.debug("getLocation()", this);
        try {
            // Any exception, including a SecurityException when location permission is missing, is
            // caught below and leaves the fields as they were.
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled && !networkEnabled) { // no provider is enabled
                LorveraLog.debug("getLocation() - no provider", this);
            } else {
                // Set when a provider is enabled even if neither yields a fix, so canGetLocation()
                // can be true while latitude and longitude stay 0.0.
                hasProvider = true;
                LorveraLog.debug("getLocation() - can get isNetworkEnabled: " + networkEnabled + ", isGPSEnabled: " + gpsEnabled, this);

                // if network enabled get lat/long from the network provider; GPS below overrides it
                if (networkEnabled) {
                    LorveraLog.debug("getLocation() - network", this);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }

                // Runs after the network branch so a GPS fix, when present, overwrites the network
                // one. A null GPS fix keeps the network location and coordinates.
                if (gpsEnabled) {
                    LorveraLog.debug("getLocation() - GPS", this);
                    if (locationManager != null) {
                        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (gpsLocation != null) {
                            lastLocation = gpsLocation;
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LorveraLog.error("getLocation()", e, this);
        }

        return lastLocation;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        // Falls back to the stored value, initially 0.0, when there is no fix.
        if(lastLocation != null){
            latitude = lastLocation.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude(){
        if(lastLocation != null){
            longitude = lastLocation.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Function to check GPS/wifi enabled
     * @return boolean
     * */
    public boolean canGetLocation() {
        return hasProvider;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
