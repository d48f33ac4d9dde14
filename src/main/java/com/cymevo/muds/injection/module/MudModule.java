/*
 * Hands the view given at construction to the graph as the MudContract.View binding.
 */
package com.cymevo.muds.injection.module;

import com.cymevo.muds.mud.MudContract;

import dagger.Provides;

@dagger.Module
public class MudModule {
    private final MudContract.View mView;

    public MudModule(MudContract.View view) {
        mView = view;
    }

    @Provides
    MudContract.View provideMudContractView() {
        return mView;
    }
}
