/*
 * Turns a directions response JSON into one flat list of points per route, each point a string map
 * with "lat" and "lng" keys. parseRoutes walks routes, then legs, then steps, and decodes each
 * step's encoded polyline with decodePolyline. For every route it reports the first leg's distance
 * and duration text to the InfoCallback, so setListener must come first. A parse error ends the
 * walk, and only the routes already finished are returned.
 */
package app.dialog;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionJSONParser {
    /**
     * Receives the readable distance and duration text of a route's first leg, once per route.
     */
    public interface InfoCallback {
        void onSummary(String totalDistance, String totalDuration);
    }

    /**
     * Stays null until setListener is called. If parseRoutes runs while it is null, the first
     * onSummary call throws, the generic catch swallows the error and an empty list is returned.
     */
    private InfoCallback listener = null;

    // Receives a JSONObject and returns a list of lists containing latitude,
    // longitude
    public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes =
                new ArrayList<>();
        JSONArray jRoutes = null;
        JSONArray jLegs = null;
        JSONArray jSteps = null;
        String totalDistance = "";
        String totalDuration = "";
        try {
            jRoutes = jObject.getJSONArray("routes");

			/*
             * * Traversing all routes
			 */
            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();

				/*
                 * * Traversing all legs
				 */
                JSONObject jLeg = (JSONObject) jLegs.get(0);
                // Only the first leg supplies the summary. A route with an empty legs array throws
                // at the get(0) above, which ends parsing.
                totalDistance = jLeg.getJSONObject("distance").getString("text");
                totalDuration = jLeg.getJSONObject("duration").getString("text");
                listener.onSummary(totalDistance, totalDuration);
                DebugLog.logDebug("DirectionJSONParser", "Total distance: " + totalDistance + " , total time: " + totalDuration);

                // Points from every leg and step of one route go into the same path, so each route
                // is a single continuous list.
                for (int j = 0; j < jLegs.length(); j++) {
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

					/*
                     * * Traversing all steps
					 */
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = "";
                        polyline = (String) ((JSONObject) ((JSONObject) jSteps
                                .get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePolyline(polyline);

						/*
                         * * Traversing all points
						 */
                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat",
                                    Double.toString((list.get(l)).latitude));
                            hm.put("lng",
                                    Double.toString((list.get(l)).longitude));
                            path.add(hm);
                        }
                    }
                }
                // A route is added only after all of its legs have parsed, so a failure partway
                // through a route drops that whole route.
                routes.add(path);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return routes;
    }

    /**
     * Method to decode polyline points through Google Directions API
     * Decodes an encoded path string into a sequence of LatLng.
     */
    private List<LatLng> decodePolyline(String encodedvalue) {

        int len = encodedvalue.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<>();
        int latitude = 0;
        int longitude = 0;

        while (index < len) {
            // extracting next latitude value from encoded substring
            int offset, shift = 0, result = 0;
            do {
                // Subtracting '?' (63) maps each character to a 6-bit chunk. The low five bits
                // carry data, least significant chunk first, and a value of 0x20 or more means
                // another chunk follows.
                offset = encodedvalue.charAt(index++) - '?';
                // Each chunk's data bits go above the bits already read, e.g. chunks 1 then 2 give
                // 1 | (2 << 5) = 65.
                result = result | ((offset & 0x1f) << shift);
                shift = shift + 5;
            } while (offset >= 0x20);

            // if the token below does not have sign extension above bit 0, it is positive,
            // otherwise it is negative
            latitude = latitude + (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));

            // extracting next longitude value from encoded substring
            shift = 0;
            result = 0;
            do {
                offset = encodedvalue.charAt(index++) - '?';
                result = result | ((offset & 0x1f) << shift);
                shift = shift + 5;
            } while (offset >= 0x20);

            // The low bit marks the sign, so result 4 gives +2 and result 3 gives ~1 = -2. The
            // value is a delta, so it is added to the previous point's total.
            longitude = longitude + ((((result & 1) != 0) ? ~(result >> 1) : (result >> 1)));

            // Totals are in units of 1e-5 degree, e.g. 3850000 becomes 38.5.
            decoded.add(new LatLng(latitude / 1E5, longitude / 1E5));
        }

        return decoded;
    }

    public void setListener(InfoCallback listener) {
        this.listener = listener;
    }
}
