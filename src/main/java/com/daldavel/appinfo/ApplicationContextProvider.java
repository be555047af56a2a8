package com.daldavel.appinfo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Keeps the application's context for the module. */
public class ApplicationContextProvider {

    private static Context context = null;

    public static Context getContext() {
        return context;
    }

    /**
     * Registered in the manifest, so Android creates it when the app starts, before any Activity;
     * it only hands over the context and serves no data.
     */
    public static class Initializer extends ContentProvider {

        @Override
        public boolean onCreate() {
            context = getContext().getApplicationContext();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
