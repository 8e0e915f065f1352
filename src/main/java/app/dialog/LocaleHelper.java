/*
 * Saves a language code in the default shared preferences and returns a Context whose resources
 * use that language. wrap reads the saved code, or the caller's default, and passes it to
 * setLocale, which saves it and then applies it. Callers must use the returned Context. From API
 * 24 it is a new configuration context, while on older versions the given context's resources are
 * changed in place and that same context is returned.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Persists the selected language and applies it to a Context.
 */
public class LocaleHelper {
    //Returns the persisted language, or the given default
    private static String getPersistedLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This key must match the one persistLanguage writes, or wrap always falls back to the
        // default.
        return preferences.getString("Locale.Helper.Selected.Language", defaultLanguage);
    }

    //Applies the persisted language to the context
    public static Context wrap(Context context, String defaultLanguage) {
        String language = getPersistedLanguage(context, defaultLanguage);
        context = setLocale(context, language);
        return context;
    }

    //Stores the selected language
    private static void persistLanguage(Context c, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Locale.Helper.Selected.Language", language);
        editor.apply();
    }

    public static Context setLocale(Context context, String language) {
        // Saving before applying means a later wrap restores this same language.
        persistLanguage(context, language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesApi24(context, language);
        } else {
            return updateResourcesLegacy(context, language);
        }
    }

    //Provides the Locale for context
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResourcesApi24(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the process-wide default Locale, so any formatting that uses
        // Locale.getDefault() follows it.
        Locale.setDefault(locale);
        // The configuration is copied so the source context's own resources stay unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private static Context updateResourcesLegacy(Context c, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = c.getResources();
        Configuration configuration = resources.getConfiguration();
        // The shared Resources object itself is updated, so every holder of these resources sees
        // the new locale.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return c;
    }
}
