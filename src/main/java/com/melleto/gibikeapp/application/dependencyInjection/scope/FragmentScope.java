/*
 * Scope annotation, kept at runtime, that Dagger uses to hold one instance per matching component.
 */
package com.melleto.gibikeapp.application.dependencyInjection.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentScope {
}
