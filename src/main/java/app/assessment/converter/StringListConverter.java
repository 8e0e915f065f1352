/*
 * Stores a list of strings as a Gson JSON array and reads it back, with null mapping to null
 * either way; each call builds a new Gson.
 */
package app.assessment.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class StringListConverter implements Serializable {

  public String toJson(List<String> list) {
    return list == null ? null : new Gson().toJson(list, new TypeToken<List<String>>() {
    }.getType());
  }

  public List<String> fromJson(String json) {
    return json == null ? null : new Gson().fromJson(json, new TypeToken<List<String>>() {
    }.getType());
  }
}
