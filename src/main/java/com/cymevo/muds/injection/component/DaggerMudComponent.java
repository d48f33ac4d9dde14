/*
 * Wires MudActivity. DataManager and PreferencesHelper come from the parent ApplicationComponent,
 * the view comes from the supplied MudModule, and a MudPresenter factory combines the three. The
 * members injector gives the activity a presenter and a PreferencesHelper when inject runs, and
 * building needs both the module and the parent component.
 */
package com.cymevo.muds.injection.component;

import com.cymevo.muds.data.DataManager;
import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.injection.module.MudModule;
import com.cymevo.muds.injection.module.MudModule_ProvideMudContractViewFactory;
import com.cymevo.muds.mud.MudActivity;
import com.cymevo.muds.mud.MudActivity_MembersInjector;
import com.cymevo.muds.mud.MudContract;
import com.cymevo.muds.mud.MudPresenter;
import com.cymevo.muds.mud.MudPresenter_Factory;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * MudActivity's graph: a new MudPresenter for the view that MudModule carries.
 */
public final class DaggerMudComponent implements MudComponent {
  private Provider<DataManager> dataManagerProvider;

  private Provider<PreferencesHelper> preferencesHelperProvider;

  private Provider<MudContract.View> provideMudContractViewProvider;

  private Provider<MudPresenter> mudPresenterProvider;

  private MembersInjector<MudActivity> mudActivityMembersInjector;

  private DaggerMudComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Delegates to the parent, so the presenter always receives the parent's single DataManager.
    this.dataManagerProvider =
        new Factory<DataManager>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public DataManager get() {
            return Preconditions.checkNotNull(
                applicationComponent.dataManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Each get yields whatever the parent returns, which is a new helper per call.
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

    // Unscoped, so MudModule is asked for the view each time a presenter is built.
    this.provideMudContractViewProvider =
        MudModule_ProvideMudContractViewFactory.create(builder.mudModule);

    // Unscoped, so each get builds a new MudPresenter. The presenter and the activity's own
    // PreferencesHelper field end up with separate helper instances.
    this.mudPresenterProvider =
        MudPresenter_Factory.create(
            dataManagerProvider, preferencesHelperProvider, provideMudContractViewProvider);

    // Must come after the presenter provider, which it captures.
    this.mudActivityMembersInjector =
        MudActivity_MembersInjector.create(mudPresenterProvider, preferencesHelperProvider);
  }

  @Override
  public void inject(MudActivity mudActivity) {
    // Calling inject a second time gives the activity a second, new presenter.
    mudActivityMembersInjector.injectMembers(mudActivity);
  }

  public static final class Builder {
    private MudModule mudModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    public MudComponent build() {
      // Both checks run before construction, so initialize never sees a null module or parent.
      if (mudModule == null) {
        throw new IllegalStateException(MudModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerMudComponent(this);
    }

    public Builder mudModule(MudModule mudModule) {
      this.mudModule = Preconditions.checkNotNull(mudModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
