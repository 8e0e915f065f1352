/*
 * reset closes the database if one is open, clears AppDatabaseHolder's static instance by
 * reflection and deletes msc.db. The next getInstance then creates a new, empty file.
 */
package com.jalnenor.MSC.database;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test helper: the app keeps one database for its whole process, so a test that needs an empty
 * one closes it, deletes the file and lets the app open a new one.
 */
public final class Databases {

    public static void reset() throws Exception {
        Field field = AppDatabaseHolder.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabaseHolder holder = (AppDatabaseHolder) field.get(null);
        if (holder != null) {
            holder.getDatabase().close();
        }
        field.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("msc.db");
    }
}
