/*
 * Supplies RxDatabase instances through Dagger's Factory interface, pulling a SqlBrite and a
 * SQLiteOpenHelper from its two providers at each get().
 */
package com.cymevo.muds.data.local;

import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.sqlbrite.SqlBrite;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RxDatabase_Factory implements Factory<RxDatabase> {
  private final Provider<SqlBrite> sqlBriteProvider;

  private final Provider<SQLiteOpenHelper> dbOpenHelperProvider;

  public RxDatabase_Factory(
      Provider<SqlBrite> sqlBriteProvider, Provider<SQLiteOpenHelper> dbOpenHelperProvider) {
    // These asserts only run when assertions are enabled; otherwise a null provider fails later,
    // when get() calls it.
    assert sqlBriteProvider != null;
    this.sqlBriteProvider = sqlBriteProvider;
    assert dbOpenHelperProvider != null;
    this.dbOpenHelperProvider = dbOpenHelperProvider;
  }

  @Override
  public RxDatabase get() {
    // Builds a new RxDatabase, and so a new BriteDatabase wrapper, on every call.
    return new RxDatabase(sqlBriteProvider.get(), dbOpenHelperProvider.get());
  }

  public static Factory<RxDatabase> create(
      Provider<SqlBrite> sqlBriteProvider, Provider<SQLiteOpenHelper> dbOpenHelperProvider) {
    return new RxDatabase_Factory(sqlBriteProvider, dbOpenHelperProvider);
  }
}
