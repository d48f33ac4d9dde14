/*
 * Runtime-retained qualifier that separates application-level Context bindings, such as the one
 * ApplicationComponent exposes.
 */
package com.cymevo.muds.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME) public @interface ApplicationContext {
}
