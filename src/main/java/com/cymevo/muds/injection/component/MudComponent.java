/*
 * Per-activity component for MudActivity that combines the application component's exposed
 * bindings with ActivityModule and MudModule, the latter supplying the screen's view.
 */
package com.cymevo.muds.injection.component;

import com.cymevo.muds.injection.PerActivity;
import com.cymevo.muds.injection.module.ActivityModule;
import com.cymevo.muds.injection.module.MudModule;
import com.cymevo.muds.mud.MudActivity;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, MudModule.class})
public interface MudComponent {

    void inject(MudActivity mudActivity);
}
