/*
 * Holds the app-wide bindings. initialize chains factories so that the Context feeds the open
 * helper, the open helper and SqlBrite feed RxDatabase, and Context, RxDatabase and
 * PreferencesHelper feed DataManager. The provision methods hand these out to MainApplication and
 * to the activity-level components that depend on this one. The builder needs an ApplicationModule
 * and supplies its own DBModule.
 */
package com.cymevo.muds.injection.component;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymevo.muds.MainApplication;
import com.cymevo.muds.data.DataManager;
import com.cymevo.muds.data.DataManager_Factory;
import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.data.local.PreferencesHelper_Factory;
import com.cymevo.muds.data.local.RxDatabase;
import com.cymevo.muds.injection.module.ApplicationModule;
import com.cymevo.muds.injection.module.ApplicationModule_ProvideApplicationFactory;
import com.cymevo.muds.injection.module.ApplicationModule_ProvideContextFactory;
import com.cymevo.muds.injection.module.DBModule;
import com.cymevo.muds.injection.module.DBModule_ProvideDatabaseFactory;
import com.cymevo.muds.injection.module.DBModule_ProvideOpenHelperFactory;
import com.cymevo.muds.injection.module.DBModule_ProvideSqlBriteFactory;
import com.squareup.sqlbrite.SqlBrite;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The singleton graph: the database bindings and DataManager are made once, PreferencesHelper
 * anew for every request, as their declarations ask.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * The Context and Application providers are not wrapped, so each get calls the module, which
   * returns its one stored Application.
   */
  private Provider<Context> provideContextProvider;

  private Provider<Application> provideApplicationProvider;

  private Provider<SqlBrite> provideSqlBriteProvider;

  private Provider<SQLiteOpenHelper> provideOpenHelperProvider;

  private Provider<RxDatabase> provideDatabaseProvider;

  private Provider<PreferencesHelper> preferencesHelperProvider;

  private Provider<DataManager> dataManagerProvider;

  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Providers are assigned in dependency order, because a factory created from a provider that
    // is still null would keep that null.
    this.provideContextProvider =
        ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

    this.provideApplicationProvider =
        ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule);

    // DoubleCheck caches the first result, so SqlBrite, the open helper, RxDatabase and
    // DataManager are each created once per component, lazily on their first get.
    this.provideSqlBriteProvider =
        DoubleCheck.provider(DBModule_ProvideSqlBriteFactory.create(builder.dBModule));

    this.provideOpenHelperProvider =
        DoubleCheck.provider(
            DBModule_ProvideOpenHelperFactory.create(builder.dBModule, provideContextProvider));

    this.provideDatabaseProvider =
        DoubleCheck.provider(
            DBModule_ProvideDatabaseFactory.create(
                builder.dBModule, provideSqlBriteProvider, provideOpenHelperProvider));

    // Not wrapped, so every preferencesHelper call returns a separate instance; the single
    // DataManager receives one of its own when it is built.
    this.preferencesHelperProvider = PreferencesHelper_Factory.create(provideContextProvider);

    this.dataManagerProvider =
        DoubleCheck.provider(
            DataManager_Factory.create(
                provideContextProvider, provideDatabaseProvider, preferencesHelperProvider));
  }

  @Override
  public void inject(MainApplication mainApplication) {
    // MainApplication has no injected fields, so this does nothing.
    MembersInjectors.<MainApplication>noOp().injectMembers(mainApplication);
  }

  @Override
  public Context context() {
    return provideContextProvider.get();
  }

  @Override
  public Application application() {
    return provideApplicationProvider.get();
  }

  @Override
  public DataManager dataManager() {
    // The first call builds the whole database chain; later calls return the cached DataManager.
    return dataManagerProvider.get();
  }

  @Override
  public PreferencesHelper preferencesHelper() {
    return preferencesHelperProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private DBModule dBModule;

    private Builder() {}

    public ApplicationComponent build() {
      // ApplicationModule has no default here because it needs the Application instance.
      if (applicationModule == null) {
        throw new IllegalStateException(
            ApplicationModule.class.getCanonicalName() + " must be set");
      }
      // The builder has no setter for DBModule, so this branch always creates one.
      if (dBModule == null) {
        this.dBModule = new DBModule();
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
