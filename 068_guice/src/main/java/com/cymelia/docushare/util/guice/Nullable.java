package com.cymelia.docushare.util.guice;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that a value may be null.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {
}
