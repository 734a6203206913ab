package com.cymelia.docushare.pipeline;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marker annotation for the objects that are request scoped.
 * @see com.cymelia.docushare.pipeline.PipelineScope 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
@ScopeAnnotation
public @interface PipelineScoped {}
