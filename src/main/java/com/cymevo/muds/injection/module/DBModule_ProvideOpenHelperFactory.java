/*
 * Supplies SQLiteOpenHelper instances by passing the Context from its provider into
 * DBModule.provideOpenHelper on every get() call. Nothing is cached here, so any sharing comes
 * from the scope of whoever wraps this factory.
 */
package com.cymevo.muds.injection.module;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DBModule_ProvideOpenHelperFactory implements Factory<SQLiteOpenHelper> {
  private final DBModule module;
  private final Provider<Context> contextProvider;

  public DBModule_ProvideOpenHelperFactory(
      DBModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SQLiteOpenHelper get() {
    // A null helper from the module is rejected with a NullPointerException rather than handed to
    // the database factory.
    return Preconditions.checkNotNull(
        module.provideOpenHelper(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SQLiteOpenHelper> create(
      DBModule module, Provider<Context> contextProvider) {
    return new DBModule_ProvideOpenHelperFactory(module, contextProvider);
  }
}
