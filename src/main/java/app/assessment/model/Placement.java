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

    private long id;

    public String plotId;

    public String comment;

    public Event assessment;

    public int photoCount;

    /**
     * Point keys compare by x and y, so putting at the same point replaces the earlier value.
     * Point is not Serializable, so the map is serialized as the JSON the database column holds.
     */
    public transient Map<Point, String> detailRecords;

    /**
     * Starts with an empty comment, photo count 1 and no detail records.
     */
    public Placement(String plotId) {
        this.plotId = plotId;
        comment = "";
        photoCount = 1;
        detailRecords = new HashMap<>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(new PointStringMapConverter().toJson(detailRecords));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        detailRecords = new PointStringMapConverter().fromJson((String) in.readObject());
    }
}
