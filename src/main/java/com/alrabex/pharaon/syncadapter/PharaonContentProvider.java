/*
 * Exposes the app's data units through a ContentProvider backed by the DataDao that onCreate takes
 * from AppDatabase. The UriMatcher tells the whole table (code 1) apart from a single-row path
 * (code 2). Queries, inserts and updates succeed only on the table URI, and deletes only on a row
 * URI whose last segment is a numeric id. Each successful change calls notifyChange on the request
 * URI, and query registers that URI on its cursor, so resolver observers are told to reload.
 */
package com.alrabex.pharaon.syncadapter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.models.DataUnit;

import app.data.DataDao;

public class PharaonContentProvider extends ContentProvider {
    public static final String logTag = PharaonContentProvider.class.getName();
    /**
     * Built once in the static block. Code 1 is the bare data_units path; code 2 is any single
     * segment after it, since '*' matches any text.
     */
    public static final UriMatcher uriMatcher;

    public DataDao dao;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.alrabex.pharaon.syncadapter.provider",
                "data_units",
                1);
        uriMatcher.addURI("com.alrabex.pharaon.syncadapter.provider",
                "data_units/*",
                2);
    }

    @Override
    public boolean onCreate() {
        // Fetched once here and reused by every operation below.
        dao = AppDatabase.getDatabaseWithContext(getContext())
                .getDataUnitDao();
        System.out.println("PharaonContentProvider: onCreate");
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(logTag, "query");
        System.out.println("PharaonContentProvider: query");
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case 1: // data_units
                cursor = dao.queryCursor();
                // Without a context the cursor cannot be tied to the resolver, so a table query
                // then fails with the same exception as an unmatched URI.
                if(getContext() != null){
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                }
                throw new IllegalArgumentException("Unknown URI: " + uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        System.out.println("PharaonContentProvider: getType");
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(logTag, "insert");
        System.out.println("PharaonContentProvider: insert");
        Uri insertUri = null;
        switch (uriMatcher.match(uri)) {
            case 1: // data_units
                if(getContext() != null){
                    // A returned id of 0 counts as failure: no notification is sent and no URI is
                    // built, so the check below throws.
                    long result = dao.insert(DataUnit.fromContentValues(values));
                    if (result != 0) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        // An insert that returns id 42 on .../data_units yields .../data_units/42.
                        insertUri = ContentUris.withAppendedId(uri, result);
                    }
                }
                break;
            // Row URIs leave insertUri null, so they too end in the exception below.
            case 2: // data_units/*
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if(insertUri == null)
            throw new IllegalArgumentException("Invalid URI: Insert failed" + uri);

        return insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(logTag, "delete");
        System.out.println("PharaonContentProvider: delete");
        int rowsDeleted = 0;
        switch (uriMatcher.match(uri)) {
            case 2: // data_units/*
                if(getContext() != null){
                    // parseId reads the last path segment as a long; a non-numeric segment throws
                    // NumberFormatException.
                    long id = ContentUris.parseId(uri);
                    rowsDeleted = dao.deleteById(id);
                    // Observers are notified even when no row matched the id.
                    getContext().getContentResolver().notifyChange(uri, null);
                } else {
                    throw new IllegalArgumentException("Unknown URI:" + uri);
                }
                break;
            // The table URI is refused, so no single call can delete every row.
            case 1: // data_units
                //should not DELETE ALL
                throw new IllegalArgumentException("Invalid uri: cannot delete");
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(logTag, "update");
        System.out.println("PharaonContentProvider: update");
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case 1: // data_units
                if(getContext() != null){
                    // The row to change is identified from the values themselves; selection and
                    // selectionArgs are not used.
                    count = dao.update(DataUnit.fromContentValues(values));
                    if(count != 0) {
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                }
                break;
            case 2: // data_units/*
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Every path that changed nothing, including row URIs and a missing context, ends here in
        // an exception instead of returning 0.
        if(count == 0)
        throw new IllegalArgumentException("Invalid URI:  cannot update");

        return count;
    }
}
