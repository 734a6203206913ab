package com.cymelia.docushare.amber.base;

/**
 * A marker interface for the platform's Guice modules.
 */
public interface Module extends com.google.inject.Module {}
