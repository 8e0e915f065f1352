/*
 * One static Logger serves the whole process. DefaultLogger writes Log.d under the tag MSC until
 * install swaps it.
 */
package common.logging;

import android.util.Log;

/**
 * App-wide log: every message goes to the installed logger.
 */
public class AppLog {

    public interface Logger {
        void log(String message);
    }

    /** Writes to the Android log. */
    public static class DefaultLogger implements Logger {
        @Override
        public void log(String message) {
            Log.d("MSC", message);
        }
    }

    private static Logger logger = new DefaultLogger();

    /**
     * Replaces the logger for all later calls from any class. Installing null makes the next log
     * call throw NullPointerException.
     */
    public static void install(Logger newLogger) {
        logger = newLogger;
    }

    public static void log(String message) {
        logger.log(message);
    }
}
