package com.cymelia.docushare.shadow.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the base or primary route that will be used for the class.
 * A base or primary route does not specify a mount point and is instead used to group related resources.
 */
@Documented @Target({ElementType.TYPE,ElementType.METHOD}) @Retention(RetentionPolicy.RUNTIME)
public @interface BaseRoute {
    
    /**
     * This field holds the primary route that is used by this class.
     * 
     * @return Base route name.
     */
    String value();
}
