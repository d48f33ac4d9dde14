/*
 * Offers the wrapped Activity both as itself and as a Context marked ActivityContext.
 * DaggerActivityComponent accepts this module but uses neither binding.
 */
package com.cymevo.muds.injection.module;

import android.app.Activity;
import android.content.Context;

import com.cymevo.muds.injection.ActivityContext;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {

    private final Activity mActivity;

    public ActivityModule(Activity activity) {
        mActivity = activity;
    }

    @Provides
    Activity provideActivity() {
        return mActivity;
    }

    @Provides
    @ActivityContext
    Context providesContext() {
        return mActivity;
    }
}
