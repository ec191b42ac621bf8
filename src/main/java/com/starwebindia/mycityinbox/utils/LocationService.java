package com.starwebindia.mycityinbox.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The user's position from the GPS or, when that is off, the network provider. Callers hold the
 * location permission before they ask. Until a fix arrives both coordinates are 0.0.
 */
public class LocationService implements LocationListener {

    // Class Variables
    private LocationManager locationManager;
    private double latitude;
    private double longitude;

    public LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when a provider is on; it then asks that provider for updates and takes its last fix.
     */
    public boolean isLocationAvailable() {
        String provider;
        // GPS is preferred; the network provider is used only while GPS is off.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            return false;
        }
        // This asks for updates at least 1000 ms apart, with no minimum distance. The call needs
        // the location permission and a Looper on the calling thread, and the listener stays
        // registered afterwards.
        locationManager.requestLocationUpdates(provider, 1000, 0, this);
        Location lastKnown = locationManager.getLastKnownLocation(provider);
        // A provider that was just turned on may have no last fix. True is then returned while
        // both coordinates can still be 0.0.
        if (lastKnown != null) {
            // Calling the listener directly stores the last fix at once, without waiting for the
            // first update.
            onLocationChanged(lastKnown);
        }
        return true;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }
}
