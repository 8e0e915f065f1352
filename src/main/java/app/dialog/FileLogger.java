/*
 * Echoes each message to the app log and appends it, with a timestamp, to a text file at a fixed
 * relative path. When that file is missing, writeLog creates it and first writes a one-time header
 * with the build label, device model and OS release. logWithPermission is a gated entry point that
 * writes only when logging is enabled and storage permission allows it.
 */
package app.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import common.logging.AppLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class FileLogger {

    private static Context context;
    /**
     * Set only when the file is found missing and cleared once the header is written, so each new
     * file gets one header.
     */
    private static boolean headerPending;
    private static boolean loggingEnabled;

    private static String s_BuildInfo = "test" ;

    public static void init(Context ctx) {
    }

    public static void writeLog(String message)
    {
        BufferedWriter writer = null;
        try {
            AppLog.log("MSC" + message);

            String s_DeviceName = "";
            String s_DeviceOS   = "";
            Date dt = new Date();

            File logFile = new File("sdcard/MSC_Logs.txt");
            if (!logFile.exists())
            {
                headerPending = true;
                createFile("sdcard/MSC_Logs.txt");
            }

            // Append mode keeps earlier entries; each entry is preceded by a blank line.
            writer = new BufferedWriter(new FileWriter(logFile,true));
            writer.newLine();

            if (headerPending) {
                s_DeviceName = Build.MODEL;
                s_DeviceOS   = Build.VERSION.RELEASE;
                writer.newLine();
                writer.newLine();
                writer.newLine();
                writer.newLine();
                writer.newLine();
                writer.append("***************************************************   The Build Info is ==> " + s_BuildInfo + "  Device Name :" + s_DeviceName +  "  Device OS:" + s_DeviceOS + "   ***************************************************");
                headerPending = false;
                writer.newLine();
                writer.newLine();
            }

            // Each entry is day-month-year and 24-hour time, then " >> " and the message.
            writer.append(DateFormat.format("dd-MM-yyyy HH:mm:ss >> ", dt.getTime()) + message + '\n');
            writer.close();
        }
        catch(IOException e)
        {
            // The message has already reached the app log before a file failure lands here.
            e.printStackTrace();
            try {
                if (writer != null) writer.close();
            } catch (IOException ignored) { }
        }
    }

    private static void createFile(String logFile){
        File file = new File(logFile);
        if(!file.exists()){
            try{
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Below API 23 there is no run-time permission check. From API 23 on, the write happens only
     * if storage write permission is granted to the stored context.
     */
    public static void logWithPermission(String message) {
        if(loggingEnabled && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {
            writeLog(message);
        }
    }

    }
