package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A type annotated with @TemplateScoped has one instance for the duration
 * of a template's processing.
 *
 * @see TemplateScope
 */


@Target({ ElementType.TYPE, ElementType.METHOD })
@ScopeAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface TemplateScoped {}
