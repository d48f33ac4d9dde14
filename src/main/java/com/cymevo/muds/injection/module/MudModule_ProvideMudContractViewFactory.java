/*
 * Factory that returns the view held by MudModule on every get() call. Because the module keeps a
 * single reference, every call yields the same object, and a null view given to MudModule fails
 * here with a NullPointerException.
 */
package com.cymevo.muds.injection.module;

import com.cymevo.muds.mud.MudContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MudModule_ProvideMudContractViewFactory
    implements Factory<MudContract.View> {
  private final MudModule module;

  public MudModule_ProvideMudContractViewFactory(MudModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MudContract.View get() {
    return Preconditions.checkNotNull(
        module.provideMudContractView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MudContract.View> create(MudModule module) {
    return new MudModule_ProvideMudContractViewFactory(module);
  }
}
