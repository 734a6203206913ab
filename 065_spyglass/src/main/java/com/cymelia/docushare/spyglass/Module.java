package com.cymelia.docushare.spyglass;

/**
 * A {@code Module} implementation holds the bindings (or subclass of bindings)
 * for any object bindings uniquely associated with a particular application.
 * <p>
 * Bindings are to be implemented in classes extending {@code AbstractModule} or
 * {@code AbstractShadowModule} (if appropriate).
 * </p>
 * 
 */
public interface Module extends com.google.inject.Module {

}
