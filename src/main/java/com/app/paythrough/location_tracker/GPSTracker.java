package com.app.paythrough.location_tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the LocationManager's last known fix once, in the constructor. It never requests updates
 * and never waits, so the crash handler can use it. Without a fix (no provider enabled, no
 * permission, nothing known yet) canGetLocation is false and both coordinates are 0.0.
 */
public class GPSTracker {

    private Location location;
    private boolean canGetLocation = false;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // GPS first, then network; the first provider that is enabled and has a fix wins.
                String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
                for (String provider : providers) {
                    if (locationManager.isProviderEnabled(provider)) {
                        location = locationManager.getLastKnownLocation(provider);
                        if (location != null) {
                            break;
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            // No location permission: stays without a fix.
            location = null;
        } catch (Exception e) {
            e.printStackTrace();
            location = null;
        }
        if (location != null) {
            canGetLocation = true;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
