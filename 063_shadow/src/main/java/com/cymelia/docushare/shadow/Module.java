package com.cymelia.docushare.shadow;

/**
 * Items that need to be bound for guice injection should extend this
 * module.
 */
public interface Module extends com.google.inject.Module {

}
