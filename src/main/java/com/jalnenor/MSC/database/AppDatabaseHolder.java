/*
 * Lazily builds one process-wide AppDatabase on the file "msc.db" and hands it out. getInstance is
 * synchronized, so two threads making the first call at the same time still build only once.
 */
package com.jalnenor.MSC.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public class AppDatabaseHolder {
    private static AppDatabaseHolder instance;
    private AppDatabase database;

    private AppDatabaseHolder(Context context) {
        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "msc.db");
        builder.addMigrations(
                AppDatabase.MIGRATION_1_2,
                AppDatabase.MIGRATION_2_3
        );
        // Lets DAO calls run on the UI thread without Room throwing. This also makes
        // assertNotMainThread in clearAllTables pass on the main thread.
        builder.allowMainThreadQueries();
        database = builder.build();
    }

    public static synchronized AppDatabaseHolder getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHolder(context);
        }
        // After the first call, the context argument is ignored.
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }
}
