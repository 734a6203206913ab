/*
 * Runtime-retained Guice scope annotation that can be placed only on methods and declares no
 * members.
 */
package com.cymelia.docushare.spyglass.servlet;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@ScopeAnnotation
public @interface ServletContextWrapper {}
