/*
 * Stores the last login token, login type, viberToken, magic value and save time in a private
 * preferences file, and serves them back through a read-only content provider so other packages
 * can query them by URI. fillInfo writes the values, and query returns them as a cursor with at
 * most one row. The columns always come in a fixed order (token, type, viberToken, date, magic),
 * which HWUtils reads by index. Subclasses decide which URIs get an answer through isUri, and they
 * must supply getType.
 */
package com.valtavik.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;

public abstract class CasinoContentProvider extends ContentProvider {
    /**
     * query and fillInfo both open this file, so renaming it would leave the reader looking in a
     * different file from the writer.
     */
    private static final String PREFS_FILE_NAME = "casino.logintokenviber";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_TYPE = "type";
    private static final String PREF_VIBER_TOKEN = "viberToken";
    private static final String PREF_DATE = "date";
    private static final String PREF_MAGIC = "magic";

    public CasinoContentProvider() {
    }

    @Override
    public abstract String getType(@NonNull Uri uri);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues cv) {
        // Writes are never accepted through the provider; values only arrive through fillInfo.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        // Returns null, not an empty cursor, when the subclass rejects the URI or the provider has
        // no context yet, so callers must null-check.
        if (isUri(uri) && getContext() != null) {
            SharedPreferences sp = getContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

            // The column order is a contract: HWUtils reads index 0 as token, 1 as type, 2 as
            // viberToken, 3 as date and 4 as magic.
            MatrixCursor mc = new MatrixCursor(new String[] {PREF_TOKEN, PREF_TYPE, PREF_VIBER_TOKEN, PREF_DATE, PREF_MAGIC});
            // Only the token key decides whether a row exists; if it was never saved, the cursor
            // has columns but zero rows. Missing fields read as null, and a missing date reads as
            // 0.
            if (sp.contains(PREF_TOKEN)) {
                mc.addRow(new Object[] {sp.getString(PREF_TOKEN, null), sp.getString(PREF_TYPE, null), sp.getString(PREF_VIBER_TOKEN, null), sp.getLong(PREF_DATE, 0), sp.getString(PREF_MAGIC, null)});
            }

            cursor = mc;
        }

        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues cv, String s, String[] strings) {
        return 0;
    }

    public static void fillInfo(Context ctx, String lastLoginToken, String lastLoginType, String viberToken, String magic) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        // Saves all five values in one edit and stamps the date with the current epoch
        // milliseconds. apply updates the in-memory values at once and writes to disk in the
        // background.
        sp.edit()
            .putString(PREF_TOKEN, lastLoginToken)
            .putString(PREF_TYPE, lastLoginType)
            .putString(PREF_VIBER_TOKEN, viberToken)
            .putLong(PREF_DATE, System.currentTimeMillis())
            .putString(PREF_MAGIC, magic)
            .apply();
    }

    //methods to be overriden
    protected abstract Boolean isUri(Uri uri);
}
