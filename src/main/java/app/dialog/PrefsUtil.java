/*
 * Static helpers that share no state besides the date pattern. They read and write strings in
 * private SharedPreferences files, check and register location providers, read the payload and
 * roles claim of a JWT ID token, and count days between a stored dd/MM/yyyy date and today. The
 * two location getters register the listener before they return the manager. A caller that gets a
 * non-null manager therefore already receives updates, and must remove the listener through that
 * manager to stop them. A date stored from currentDate reads back through dateDifference as 0 on
 * the same day.
 */
package app.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Stored preferences, location managers, the ID token's claims and the session date.
 */
public class PrefsUtil {

    /**
     * currentDate and dateDifference share this pattern, so stored dates and today are written and
     * read alike. Each call makes a new SimpleDateFormat.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    //Returns the stored value, or "0" when nothing is stored
    public static String getString(String file, String key, Context context) {
        // Same file and key as getPref, but a missing key yields "0". A non-string value stored
        // under the key makes SharedPreferences throw ClassCastException.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "0");
    }

    //Returns the stored value, or "" when nothing is stored
    public static String getPref(String file, String key, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(String file, String key, String value, Context context) {
        // apply writes to disk later, but the in-memory value changes at once, so a read right
        // after a put sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either provider is on. Permission is not checked here; the getters check it
        // separately.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    //Registers the listener on GPS; null without fine location permission or an enabled provider
    public static LocationManager getGpsManager(Context context, LocationListener listener) {
        return getManager(context, LocationManager.GPS_PROVIDER, listener,
                isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    //Registers the listener on the network provider; null without location permission or an enabled provider
    public static LocationManager getNetworkManager(Context context, LocationListener listener) {
        // The network provider accepts coarse permission, so either grant is enough; GPS needs
        // fine permission.
        return getManager(context, LocationManager.NETWORK_PROVIDER, listener,
                isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static LocationManager getManager(Context context, String provider, LocationListener listener, boolean granted) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both checks run before registering, so no listener is added when permission is missing
        // or the provider is off, and both cases give null.
        if (!granted || !manager.isProviderEnabled(provider)) {
            return null;
        }
        // A minimum time of 0 ms and a minimum distance of 0 m call the listener as often as the
        // provider reports.
        manager.requestLocationUpdates(provider, 0, 0, listener);
        return manager;
    }

    //Returns the JSON payload of a JWT
    public static String decodeToken(String idToken) {
        // Takes the middle segment of header.payload.signature. A token with no dot throws
        // ArrayIndexOutOfBoundsException here, which hasRole catches.
        String payload = idToken.split("\\.")[1];
        // JWT segments are base64url without padding, hence these flags. Characters outside that
        // alphabet make Base64.decode throw IllegalArgumentException.
        byte[] bytes = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    //True when the token's roles claim holds the role; a token that cannot be read has no role
    public static boolean hasRole(String idToken, String role) {
        try {
            JSONArray roles = new JSONObject(decodeToken(idToken)).optJSONArray("roles");
            // A missing or non-array roles claim gives null and ends the loop at once. Entries are
            // compared as the strings optString returns.
            for (int i = 0; roles != null && i < roles.length(); i++) {
                if (role.equals(roles.optString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    //Today's date in dd/MM/yyyy form
    public static String currentDate() {
        // Formats in the device's default time zone, so "today" is the local calendar day.
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    /**
     * Days passed from the stored date to today, or -1 once more than maxDays have passed (also
     * when the stored date cannot be read).
     */
    public static Long dateDifference(String storedDate, int maxDays) {
        // Both dates are read as UTC midnights, so a daylight saving change gives no partial day.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        // Only the parsing uses UTC. The text from currentDate is already the local day, so both
        // strings become midnights of their calendar days and their difference is a whole number
        // of days.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long days = TimeUnit.MILLISECONDS.toDays(format.parse(currentDate()).getTime() - format.parse(storedDate).getTime());
            // Example: with stored 01/02/2024 and today 04/02/2024, days is 3. With maxDays 3 it
            // returns 3; with maxDays 2 it returns -1.
            return days > maxDays ? -1L : days;
        } catch (ParseException e) {
            return -1L;
        }
    }
}
