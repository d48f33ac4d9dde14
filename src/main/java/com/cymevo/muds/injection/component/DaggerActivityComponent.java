/*
 * Wires MainActivity's injection. Each field provider delegates to the parent
 * ApplicationComponent, and a members injector built from those two providers fills the activity's
 * fields when inject is called. Nothing is cached here, so scoping follows the parent: DataManager
 * comes back as the parent's single instance, and PreferencesHelper as a new one each time.
 */
package com.cymevo.muds.injection.component;

import com.cymevo.muds.data.DataManager;
import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.injection.module.ActivityModule;
import com.cymevo.muds.main.MainActivity;
import com.cymevo.muds.main.MainActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * MainActivity's graph: both of its fields come through the ApplicationComponent's provision
 * methods.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  private Provider<DataManager> dataManagerProvider;

  private Provider<PreferencesHelper> preferencesHelperProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private DaggerActivityComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The anonymous factory copies the parent component out of the builder during initialize, so
    // it keeps that reference for the component's life.
    this.dataManagerProvider =
        new Factory<DataManager>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public DataManager get() {
            // A null from the parent's provision method is rejected here with this message instead
            // of reaching the activity.
            return Preconditions.checkNotNull(
                applicationComponent.dataManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.preferencesHelperProvider =
        new Factory<PreferencesHelper>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public PreferencesHelper get() {
            return Preconditions.checkNotNull(
                applicationComponent.preferencesHelper(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Both providers must be assigned before this line, because the injector captures them as they
    // are at this point.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(dataManagerProvider, preferencesHelperProvider);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    // Each call pulls both values from the parent again.
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public ActivityComponent build() {
      // Fails at build time instead of producing a component whose providers would fail on their
      // first get.
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This
     *     method is a no-op. For more, see https://google.github.io/dagger/unused-modules.
     */
    @Deprecated
    public Builder activityModule(ActivityModule activityModule) {
      // A null module still throws, although the argument is otherwise discarded.
      Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // Null is rejected here, at the setter, rather than at build.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
