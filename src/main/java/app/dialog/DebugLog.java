/*
 * Both methods pass a prefix joined to a message, with no separator, to the app log. They do so
 * only while the private flag holds its enabling value, which it has as written.
 */
package app.dialog;

import common.logging.AppLog;

public class DebugLog {

    private static String logFlag = "logTRUE";

    public static void logDebug(String className, String message) {
        if ("logTRUE".equals(logFlag)) {
            AppLog.log(className + message);
        }
    }

    public static void logInfo(String tagName, String message) {
        if ("logTRUE".equals(logFlag)) {
            AppLog.log(tagName + message);
        }
    }
}
