/*
 * Records the given title as an analytics event with no parameters, through the application's
 * shared analytics object.
 */
package app.dialog;

import com.jalnenor.MSC.application.App;

public class AppLogger {
    public void log(String title) {
        App.analytics.logEvent(title, null);
    }
}
