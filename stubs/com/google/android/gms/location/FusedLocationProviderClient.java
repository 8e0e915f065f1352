// Stand-in for the Play services fused location client (stubs/): Play services has no host here,
// so the location comes from the device's android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * A completed task with the last known GPS location, else the last known network location;
     * null when there is none or location permission is missing.
     */
    public Task<Location> getLastLocation() {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only LocationManager's GPS fix, then its network fix, is read; Play services returns
            // the fused provider's own last location instead.
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // No location permission: no location.
        }
        return Tasks.forResult(location);
    }
}
