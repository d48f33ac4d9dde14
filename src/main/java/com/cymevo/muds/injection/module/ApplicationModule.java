package com.cymevo.muds.injection.module;

import android.app.Application;
import android.content.Context;

import com.cymevo.muds.injection.ApplicationContext;

import dagger.Module;
import dagger.Provides;

/**
 * Hands the Application into the graph, as itself and as the application Context; the database
 * bindings come along from DBModule.
 */
@Module(includes = DBModule.class)
public class ApplicationModule {
    protected final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    @Provides
    Application provideApplication() {
        return mApplication;
    }

    @Provides
    @ApplicationContext
    Context provideContext() {
        return mApplication;
    }
}
