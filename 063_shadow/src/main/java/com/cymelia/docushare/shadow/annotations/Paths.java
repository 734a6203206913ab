/*
 * Runtime annotation carrying several Path entries; PathAnnotationProcessor reads it only when a
 * class has no single Path annotation.
 */
package com.cymelia.docushare.shadow.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Wrapper for zero or more {@link Path Path}s. */
@Documented @Target({ElementType.TYPE,ElementType.METHOD}) @Retention(RetentionPolicy.RUNTIME)
public @interface Paths {
    Path[] paths();
}
