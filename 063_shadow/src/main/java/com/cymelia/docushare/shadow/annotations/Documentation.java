package com.cymelia.docushare.shadow.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The documentation field is a String corresponding to the path, relative to the annotated class,
 * of its documentation resource.
 */
@Documented @Target({ElementType.TYPE,ElementType.METHOD}) @Retention(RetentionPolicy.RUNTIME)
public @interface Documentation {
    /**
     * @return
     *     Class relative path to the documentation resource.
     */
    String value();
}
