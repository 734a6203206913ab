/*
 * Guice assisted-inject factory. create supplies the Properties, and the conversion set is
 * injected.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow;

import com.google.inject.assistedinject.Assisted;

import java.util.Properties;

public interface ConversionServiceFactory
{
	public ConversionService create(@Assisted Properties prop);
}
