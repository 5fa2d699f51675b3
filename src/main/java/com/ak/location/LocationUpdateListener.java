/*
 * Receives location updates for LocationService and keeps only the first fix: it unregisters
 * itself, copies latitude and longitude into the service and stops the service's thread. Provider
 * status and enable/disable callbacks are ignored.
 */
package com.ak.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
    private LocationService locationService;

    LocationUpdateListener(LocationService locationService) {
        this.locationService = locationService;
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onLocationChanged(Location location) {
        try {
            try {
                // Unregisters here only with both fine and coarse permission; the stop() call
                // below removes this listener again without that check.
                if(LocationService.checkLocationPermissions("removeUpdates")) {
                    LocationService.locationManager.removeUpdates(this);
                }
            } catch (Throwable e) {
            }

            // A null location skips the copy and the stop, so the service thread stays alive.
            if(location != null) {
                this.locationService.latitude = "" + location.getLatitude();
                this.locationService.longitude = "" + location.getLongitude();
                this.locationService.stop();
            }

        } catch (Throwable e) {
        }

    }
}
