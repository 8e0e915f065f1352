package app.assessment.model;

import android.graphics.Point;

import app.assessment.converter.PointStringMapConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Placement implements Serializable {

    private long revision;

    public String key;

    public String label;

    public Event event;

    public int quantity;

    /**
     * Point keys compare by x and y, so putting at the same point replaces the earlier marker.
     * Point is not Serializable, so the map is serialized as the JSON the database column holds.
     */
    public transient Map<Point, String> markers;

    /**
     * Starts with an empty label, quantity 1 and no markers.
     */
    public Placement(String key) {
        this.key = key;
        label = "";
        quantity = 1;
        markers = new HashMap<>();
    }

    public long getRevision() {
        return revision;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(new PointStringMapConverter().toJson(markers));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        markers = new PointStringMapConverter().fromJson((String) in.readObject());
    }
}
