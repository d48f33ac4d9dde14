/*
 * Opens muds.db at version 1. Only when the database is first created does it make the site table
 * and seed it from five parallel resource arrays, one row per title.
 */
package com.cymevo.muds.data.local;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymevo.muds.R;
import com.cymevo.muds.data.model.MudSite;

/**
 * Creates the mud_sites table and fills it with the sites shipped in res/values/arrays.xml.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "muds.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Taken at construction so that onCreate, which runs later when the database is first created,
     * can read the arrays.
     */
    private final Resources mResources;

    public DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mResources = context.getResources();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table must exist before the inserts below.
        db.execSQL(MudSite.CREATE_TABLE);

        final String[] titles = mResources.getStringArray(R.array.mud_site_titles);
        final String[] hosts = mResources.getStringArray(R.array.mud_site_hosts);
        final int[] ports = mResources.getIntArray(R.array.mud_site_ports);
        final String[] charsets = mResources.getStringArray(R.array.mud_site_charsets);
        final String[] bbsUrls = mResources.getStringArray(R.array.mud_site_bbs_urls);
        // The title array drives the loop, so every other array must hold at least as many entries
        // or indexing throws ArrayIndexOutOfBoundsException. Ids start at 1, so the third title
        // gets id 3.
        for (int i = 0; i < titles.length; i++) {
            // The built MudSite values are passed straight to insert, and every seeded row is
            // marked read-only.
            db.insert(MudSite.TABLE, null, new MudSite.Builder()
                    .setId(i + 1)
                    .setTitle(titles[i])
                    .setHost(hosts[i])
                    .setPort(ports[i])
                    .setCharset(charsets[i])
                    .setBbsUrl(bbsUrls[i])
                    .setReadOnly(true)
                    .build());
        }
    }

    /**
     * Version 1 is the only version, so raising DATABASE_VERSION would call this and leave the
     * existing table and rows untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
