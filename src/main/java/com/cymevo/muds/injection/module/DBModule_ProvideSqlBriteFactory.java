/*
 * Wraps DBModule.provideSqlBrite() as a Factory: each get() calls the module method again and
 * rejects a null result with a NullPointerException.
 */
package com.cymevo.muds.injection.module;

import com.squareup.sqlbrite.SqlBrite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DBModule_ProvideSqlBriteFactory implements Factory<SqlBrite> {
  private final DBModule module;

  public DBModule_ProvideSqlBriteFactory(DBModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SqlBrite get() {
    return Preconditions.checkNotNull(
        module.provideSqlBrite(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SqlBrite> create(DBModule module) {
    return new DBModule_ProvideSqlBriteFactory(module);
  }
}
