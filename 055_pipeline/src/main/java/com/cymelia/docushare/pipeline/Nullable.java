package com.cymelia.docushare.pipeline;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation to indicate that a method argument or method return value may be null.
 * Facilitates using the Guice's AssistedInject with a possible null value for some of the parameters
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {}
