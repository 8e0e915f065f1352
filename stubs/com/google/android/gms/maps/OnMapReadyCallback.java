// Stand-in for the Play services map callback (stubs/: no map renderer here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
