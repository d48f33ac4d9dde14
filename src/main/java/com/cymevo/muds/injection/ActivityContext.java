/*
 * Runtime-retained qualifier that separates activity-level Context bindings from other Context
 * bindings.
 */
package com.cymevo.muds.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME) public @interface ActivityContext {
}
