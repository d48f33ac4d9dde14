/*
 * Defines the mud_sites table schema, its select-all query and the mapping between table rows and
 * MudSite values. MAPPER reads each cursor row into an AutoValue_MudSite for
 * RxDatabase.getMudSites. Builder collects column values into ContentValues for writing rows.
 * $AutoValue_MudSite implements the abstract accessors and checks the string fields for null.
 */
package com.cymevo.muds.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcelable;

import com.cymevo.muds.data.local.DBConsts;

import rx.functions.Func1;

public abstract class MudSite implements Parcelable {
  public static final String TABLE = "mud_sites";
  public static final String ID = "_id";
  public static final String TITLE = "title";
  public static final String HOST = "host";
  public static final String PORT = "port";
  public static final String CHARSET = "charset";
  public static final String BBS_URL = "bbs_url";
  public static final String READ_ONLY = "read_only";

  /**
   * Sorts by _id ascending, which sets the order of the list RxDatabase emits.
   */
  public static final String QUERY = " SELECT * FROM " + TABLE + " ORDER BY " + ID + " ASC";

  /**
   * bbs_url and read_only have no NOT NULL constraint; every other column requires a value.
   */
  public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + "("
      + ID + " INTEGER NOT NULL PRIMARY KEY,"
      + TITLE + " TEXT NOT NULL,"
      + HOST + " TEXT NOT NULL,"
      + PORT + " INTEGER NOT NULL,"
      + CHARSET + " TEXT NOT NULL,"
      + BBS_URL + " TEXT,"
      + READ_ONLY + " INTEGER "
      + ")";

  public static final Func1<Cursor, MudSite> MAPPER = new Func1<Cursor, MudSite>() {
    @Override public MudSite call(Cursor cursor) {
      // Reads each column by name through DBConsts, so these constants must match the column names
      // used in CREATE_TABLE.
      long id = DBConsts.getLong(cursor, ID);
      String title = DBConsts.getString(cursor, TITLE);
      String host = DBConsts.getString(cursor, HOST);
      int port = DBConsts.getInt(cursor, PORT);
      String charset = DBConsts.getString(cursor, CHARSET);
      String bbsUrl = DBConsts.getString(cursor, BBS_URL);
      boolean readonly = DBConsts.getBoolean(cursor, READ_ONLY);

      return new AutoValue_MudSite(id, title, host, port, charset, bbsUrl, readonly);
    }
  };

  public abstract long id();

  public abstract String title();

  public abstract String host();

  public abstract int port();

  public abstract String charset();

  public abstract String bbsUrl();

  public abstract boolean readonly();

  /**
   * Only the columns whose setters were called appear in the ContentValues it builds.
   */
  public static final class Builder {
    private final ContentValues values = new ContentValues();

    public Builder setId(long value) {
      values.put(ID, value);
      return this;
    }

    public Builder setTitle(String value) {
      values.put(TITLE, value);
      return this;
    }

    public Builder setHost(String value) {
      values.put(HOST, value);
      return this;
    }

    public Builder setPort(int value) {
      values.put(PORT, value);
      return this;
    }

    public Builder setCharset(String value) {
      values.put(CHARSET, value);
      return this;
    }

    public Builder setBbsUrl(String value) {
      values.put(BBS_URL, value);
      return this;
    }

    public Builder setReadOnly(boolean value) {
      // Stored as 1 or 0 in the INTEGER read_only column.
      values.put(READ_ONLY, value ? 1 : 0);
      return this;
    }

    public ContentValues build() {
      // Returns the same ContentValues each time, so setter calls made after build() also change
      // the object already returned.
      return values;
    }
  }

}
