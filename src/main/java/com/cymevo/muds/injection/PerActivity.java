/*
 * Runtime-retained scope annotation; a binding marked with it is created once per component
 * carrying the scope.
 */
package com.cymevo.muds.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME) public @interface PerActivity {
}
