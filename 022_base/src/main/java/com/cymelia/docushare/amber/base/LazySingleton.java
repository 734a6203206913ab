package com.cymelia.docushare.amber.base;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies a type that is to be scoped as a lazily-initialized singleton.
 * `LazySingleton`: the same instance of the object will be returned for every injection.  In short, like `Singleton`, but
 * the instance is created only when it is first needed.
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@ScopeAnnotation
public @interface LazySingleton {}
