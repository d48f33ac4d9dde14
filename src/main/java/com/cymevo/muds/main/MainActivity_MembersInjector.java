/*
 * Fills MainActivity's two injected fields from providers. injectMembers sets both in one step
 * after rejecting a null instance, while the static helpers set one field each without that check.
 * Each call pulls a value from the provider again, so whether instances are shared depends on the
 * provider's scope.
 */
package com.cymevo.muds.main;

import com.cymevo.muds.data.DataManager;
import com.cymevo.muds.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DataManager> mDataManagerProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public MainActivity_MembersInjector(
      Provider<DataManager> mDataManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DataManager> mDataManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    return new MainActivity_MembersInjector(mDataManagerProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity fails here with a clear message before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct assignment needs these fields to be non-private in MainActivity; making them private
    // would stop this class from compiling.
    instance.mDataManager = mDataManagerProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static void injectMDataManager(
      MainActivity instance, Provider<DataManager> mDataManagerProvider) {
    instance.mDataManager = mDataManagerProvider.get();
  }

  public static void injectMPreferencesHelper(
      MainActivity instance, Provider<PreferencesHelper> mPreferencesHelperProvider) {
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }
}
