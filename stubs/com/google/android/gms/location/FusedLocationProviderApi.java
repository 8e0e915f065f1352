// Stand-in for the Play services fused location API (stubs/): Play services has no host here, so
// updates come from the device's android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Play services makes this an interface whose request and remove methods return a PendingResult;
 * here both return void.
 */
public final class FusedLocationProviderApi {

    /** The LocationManager listener that relays to each registered listener. */
    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Registers the listener with LocationManager on the first enabled provider: GPS first for
     * high accuracy, else network first. Nothing is registered when neither is enabled. Throws
     * SecurityException without location permission.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
                : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
        for (String provider : providers) {
            if (manager.isProviderEnabled(provider)) {
                removeLocationUpdates(client, listener);
                android.location.LocationListener relay = listener::onLocationChanged;
                // Only the interval and smallest displacement reach LocationManager: the fastest
                // interval is never applied here, while Play services honours it.
                manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                        relay, Looper.getMainLooper());
                relays.put(listener, relay);
                return;
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(relay);
        }
    }
}
