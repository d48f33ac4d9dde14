/*
 * Singleton-scoped root component built from ApplicationModule. Besides injecting MainApplication,
 * its provision methods expose the application Context, Application, DataManager and
 * PreferencesHelper, which is how dependent components such as ActivityComponent and MudComponent
 * reach those bindings.
 */
package com.cymevo.muds.injection.component;

import android.app.Application;
import android.content.Context;

import com.cymevo.muds.MainApplication;
import com.cymevo.muds.data.DataManager;
import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.injection.ApplicationContext;
import com.cymevo.muds.injection.module.ApplicationModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    void inject(MainApplication mainApplication);

    /**
     * The qualifier is required here; without it this method would not match a Context binding
     * marked with ApplicationContext.
     */
    @ApplicationContext
    Context context();

    Application application();

    DataManager dataManager();

    PreferencesHelper preferencesHelper();
}
