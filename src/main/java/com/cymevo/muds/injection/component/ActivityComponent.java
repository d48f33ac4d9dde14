/*
 * Dagger component that combines the application component's exposed bindings with ActivityModule
 * and uses them to fill MainActivity's injected fields.
 */
package com.cymevo.muds.injection.component;

import com.cymevo.muds.injection.PerActivity;
import com.cymevo.muds.injection.module.ActivityModule;
import com.cymevo.muds.main.MainActivity;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(MainActivity mainActivity);
}
