/*
 * Supplies MudPresenter instances for Dagger: each get() pulls a DataManager, PreferencesHelper
 * and view from the three providers and passes them to the constructor, so every call builds a new
 * presenter.
 */
package com.cymevo.muds.mud;

import com.cymevo.muds.data.DataManager;
import com.cymevo.muds.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MudPresenter_Factory implements Factory<MudPresenter> {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<MudContract.View> viewProvider;

  public MudPresenter_Factory(
      Provider<DataManager> dataManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<MudContract.View> viewProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, in get().
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public MudPresenter get() {
    return new MudPresenter(
        dataManagerProvider.get(), preferencesHelperProvider.get(), viewProvider.get());
  }

  /**
   * Static entry point equal to the constructor, returned as the Factory interface.
   */
  public static Factory<MudPresenter> create(
      Provider<DataManager> dataManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<MudContract.View> viewProvider) {
    return new MudPresenter_Factory(dataManagerProvider, preferencesHelperProvider, viewProvider);
  }
}
