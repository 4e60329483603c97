/*
 * Keeps one process-wide Room database named "PharaonDB" in a static field and builds it on first
 * use through either synchronized getter. getDatabase uses the application instance as its
 * context, and getDatabaseWithContext uses the caller's.
 */
package com.alrabex.pharaon.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.alrabex.pharaon.PharaonApplication;

import app.data.DataDao;

public abstract class AppDatabase extends RoomDatabase {
    public static AppDatabase instance = null;

    public abstract DataDao getDataUnitDao();

    public static synchronized AppDatabase getDatabase() {
        if (instance == null) {
            RoomDatabase.Builder builder = Room.databaseBuilder(
                    PharaonApplication.instance,
                    AppDatabase.class, "PharaonDB");
            // Room's main-thread check is switched off, so DAO calls made on the UI thread do not
            // throw.
            builder.allowMainThreadQueries();
            instance = (AppDatabase)builder.build();
        }

        return instance;
    }

    /**
     * Whichever getter runs first fixes the context. After that, both getters return the same
     * instance and this argument is ignored.
     */
    public static synchronized AppDatabase getDatabaseWithContext(Context context) {
        if (instance == null) {
            RoomDatabase.Builder builder = Room.databaseBuilder(
                    context,
                    AppDatabase.class, "PharaonDB");
            builder.allowMainThreadQueries();
            instance = (AppDatabase)builder.build();
        }

        return instance;
    }
}
