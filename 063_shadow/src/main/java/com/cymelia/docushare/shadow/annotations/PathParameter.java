package com.cymelia.docushare.shadow.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Provides parameter type information for a <em>name</em> parameter within a URI template.
 */
@Documented @Target({ElementType.TYPE,ElementType.METHOD}) @Retention(RetentionPolicy.RUNTIME)
public @interface PathParameter {
    /**
     * {@code org.restlet.routing.Variable} parameter name.
     * <p>
     * @return Parameter name used in URI template.
     */
    String name();
    
    /**
     * Variable type constant of {@link org.restlet.routing.Variable org.restlet.routing.Variable}.
     * <p>
     * @return Variable type.
     */
    int type();
}
