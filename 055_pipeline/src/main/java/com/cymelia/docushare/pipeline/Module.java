package com.cymelia.docushare.pipeline;

/**
 * Marker interface for a pipeline module.
 */
public interface Module extends com.google.inject.Module { };
