// Stand-in for a Play services map line (stubs/: no map renderer here; it keeps its points, width
// and colour, and remove() takes it off its map).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final Collection<Polyline> map;

    /** Made by GoogleMap.addPolyline, which passes the collection of lines on the map. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
