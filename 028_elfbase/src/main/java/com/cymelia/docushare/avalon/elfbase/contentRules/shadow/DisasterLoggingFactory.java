/*
 * Guice assisted factory for DisasterLogging: callers pass the token and the exception, and Guice
 * supplies both providers.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.assistedinject.Assisted;

/**
 * Interface to generate DisasterLogging tasks
 */
public interface DisasterLoggingFactory {

	public DisasterLogging create(@Assisted("token") String token, Exception ex);

}
