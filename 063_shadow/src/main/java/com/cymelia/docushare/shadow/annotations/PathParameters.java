/*
 * Runtime annotation holding an array of PathParameter entries, which PathAnnotationProcessor
 * reads to type the URI template variables of each route.
 */
package com.cymelia.docushare.shadow.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Wrapper for zero or more {@link PathParameter PathParameter}s. */
@Documented @Target({ElementType.TYPE,ElementType.METHOD}) @Retention(RetentionPolicy.RUNTIME)
public @interface PathParameters {
    PathParameter[] parameters();
}
