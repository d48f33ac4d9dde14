package com.cymevo.muds.data.local;

import android.database.Cursor;

/**
 * Reads a column of the cursor's current row by its name; a boolean is stored as 1 or 0.
 */
public final class DBConsts {

    private DBConsts() {
    }

    public static String getString(Cursor cursor, String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException for an absent column instead of
        // returning -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    public static long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    public static int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    public static boolean getBoolean(Cursor cursor, String columnName) {
        // Any value other than 1, such as 2 or -1, reads as false.
        return getInt(cursor, columnName) == 1;
    }
}
