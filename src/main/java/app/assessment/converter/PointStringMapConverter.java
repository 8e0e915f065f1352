/*
 * Turns a map from Point to String into JSON text and back, using a Gson set to write complex map
 * keys and to skip final, transient and static fields. Because each Point key becomes an object,
 * Gson writes a non-empty map as an array of [point, value] pairs, and fromJson walks those pairs
 * with org.json, rebuilding each key through the same Gson.
 */
package app.assessment.converter;

import android.graphics.Point;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PointStringMapConverter implements Serializable {

  private Gson gson;

  public PointStringMapConverter() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.enableComplexMapKeySerialization();
    gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
    gson = gsonBuilder.create();
  }

  public String toJson(Object map) {
    if (map == null) return null;

    new TypeToken<Map<Point, String>>() {}.getType();
    return gson.toJson(map);
  }

  public Map<Point, String> fromJson(String json) {
    if (json != null) {
      Map<Point, String> map = new HashMap<>();

      try {
        // Entries are stored as [pointObject, value] pairs
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONArray entry = jsonArray.getJSONArray(i);
          Point key = gson.fromJson(entry.getJSONObject(0).toString(), Point.class);
          map.put(key, entry.getString(1));
        }
      } catch (JSONException ignored) {
      }
      // A JSON error stops the loop, so the entries read before it are returned. An empty map,
      // which Gson writes as {} rather than as an array, comes back empty this way.
      return map;
    }
    return null;
  }
}
