/*
 * Builds a new DataManager on each get from the three providers it holds, pulling a Context, an
 * RxDatabase and a PreferencesHelper at that moment. The single shared instance comes from the
 * DoubleCheck wrapper in DaggerApplicationComponent, not from this class.
 */
package com.cymevo.muds.data;

import android.content.Context;

import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.data.local.RxDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManager_Factory implements Factory<DataManager> {
  private final Provider<Context> contextProvider;

  private final Provider<RxDatabase> rxDatabaseProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public DataManager_Factory(
      Provider<Context> contextProvider,
      Provider<RxDatabase> rxDatabaseProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // Asserts only run when assertions are enabled; otherwise a null provider surfaces later, as a
    // NullPointerException in get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert rxDatabaseProvider != null;
    this.rxDatabaseProvider = rxDatabaseProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public DataManager get() {
    // Every provider is asked anew on each call, so each DataManager built here gets its own
    // PreferencesHelper from the unscoped binding.
    return new DataManager(
        contextProvider.get(), rxDatabaseProvider.get(), preferencesHelperProvider.get());
  }

  public static Factory<DataManager> create(
      Provider<Context> contextProvider,
      Provider<RxDatabase> rxDatabaseProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // Static entry point used by DaggerApplicationComponent; it does the same as the constructor.
    return new DataManager_Factory(contextProvider, rxDatabaseProvider, preferencesHelperProvider);
  }
}
