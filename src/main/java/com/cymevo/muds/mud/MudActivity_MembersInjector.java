/*
 * Fills MudActivity's two @Inject fields, the presenter and the preferences helper, by calling
 * get() on the matching Provider. The constructor asserts that both providers are non-null.
 * injectMembers rejects a null activity with NullPointerException. The static inject methods set
 * one field each, with no null check on the activity.
 */
package com.cymevo.muds.mud;

import com.cymevo.muds.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MudActivity_MembersInjector implements MembersInjector<MudActivity> {
  private final Provider<MudPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public MudActivity_MembersInjector(Provider<MudPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<MudActivity> create(Provider<MudPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new MudActivity_MembersInjector(mPresenterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(MudActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static void injectMPresenter(MudActivity instance, Provider<MudPresenter> mPresenterProvider) {  
    instance.mPresenter = mPresenterProvider.get();
  }

  public static void injectMPreferencesHelper(MudActivity instance, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }
}
