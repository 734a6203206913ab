/*
 * Marker type joining application modules to Guice's Module, adding nothing.
 */
package com.cymelia.docushare.common;

public interface Module extends com.google.inject.Module {}
