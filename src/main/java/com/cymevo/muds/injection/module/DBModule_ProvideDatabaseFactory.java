/*
 * Supplies an RxDatabase by calling DBModule.provideDatabase with a SqlBrite and a
 * SQLiteOpenHelper pulled from the two providers on every get(). Nothing is cached here, so
 * whether the same database is reused depends on the scope of the providers passed in. A null from
 * the module method becomes a NullPointerException with a fixed message instead of reaching the
 * caller.
 */
package com.cymevo.muds.injection.module;

import android.database.sqlite.SQLiteOpenHelper;

import com.cymevo.muds.data.local.RxDatabase;
import com.squareup.sqlbrite.SqlBrite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DBModule_ProvideDatabaseFactory implements Factory<RxDatabase> {
  private final DBModule module;
  private final Provider<SqlBrite> sqlBriteProvider;
  private final Provider<SQLiteOpenHelper> helperProvider;

  public DBModule_ProvideDatabaseFactory(
      DBModule module,
      Provider<SqlBrite> sqlBriteProvider,
      Provider<SQLiteOpenHelper> helperProvider) {
    assert module != null;
    this.module = module;
    assert sqlBriteProvider != null;
    this.sqlBriteProvider = sqlBriteProvider;
    assert helperProvider != null;
    this.helperProvider = helperProvider;
  }

  @Override
  public RxDatabase get() {
    return Preconditions.checkNotNull(
        module.provideDatabase(sqlBriteProvider.get(), helperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, returning the factory typed as
   * Factory<RxDatabase>.
   */
  public static Factory<RxDatabase> create(
      DBModule module,
      Provider<SqlBrite> sqlBriteProvider,
      Provider<SQLiteOpenHelper> helperProvider) {
    return new DBModule_ProvideDatabaseFactory(module, sqlBriteProvider, helperProvider);
  }
}
