/*
 * Holds the app-wide dependency component. onCreate builds it from an ApplicationModule that wraps
 * this Application, and callers reach it by casting the application context back.
 */
package com.cymevo.muds;

import android.app.Application;
import android.content.Context;

import com.cymevo.muds.injection.component.ApplicationComponent;
import com.cymevo.muds.injection.component.DaggerApplicationComponent;
import com.cymevo.muds.injection.module.ApplicationModule;

/**
 * Builds the app-wide component once, when the process starts; activities reach it through
 * get(context).
 */
public class MainApplication extends Application {

    private ApplicationComponent mApplicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
        // The component's inject for MainApplication uses a no-op injector, so this call fills no
        // fields.
        mApplicationComponent.inject(this);
    }

    public static MainApplication get(Context context) {
        // Works from any Context because it goes through getApplicationContext; the cast throws
        // ClassCastException if the application is not a MainApplication.
        return (MainApplication) context.getApplicationContext();
    }

    public ApplicationComponent getComponent() {
        // Returns null if called before onCreate has run.
        return mApplicationComponent;
    }
}
