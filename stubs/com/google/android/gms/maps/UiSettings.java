// Stand-in for the Play services map controls (stubs/: no map renderer here; it keeps the settings only).
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * False by default here; Play services enables the button by default.
     */
    private boolean myLocationButtonEnabled;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
