/*
 * Marker annotation with no members, retained at runtime for reflective checks.
 */
package com.cymelia.docushare.shadow;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {

}
