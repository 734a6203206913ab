/*
 * Validates a preference element against the RNC schema addressed by the application and
 * preference names. Each outcome and its elapsed time is recorded in a Statistics instance taken
 * from the provider. The Document overload delegates to the Element overload. That overload builds
 * the schema URI and runs RNCSchemaValidator, then either records success or records the error
 * messages and throws InvalidEntityContentException.
 */
package com.cymelia.docushare.shadow.preferences.validator;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.jdom.RNCSchemaValidator;
import com.cymelia.docushare.shadow.resource.InvalidEntityContentException;
import com.cymelia.docushare.shadow.restlet.Statistics;

import java.net.URI;
import java.net.URISyntaxException;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

/**
 * Validate the XML resource against a RNC schema resource.
 * 
 * @see RNCSchemaValidator
 */
public class RNCSchemaPreferencesValidator implements PreferencesValidator
{

	private final RNCSchemaValidator rncSchemaValidator;

	private final Provider<Statistics> statisticsProvider;

	private final String applicationName;

	private final String preferenceName;

	@Inject
	public RNCSchemaPreferencesValidator(RNCSchemaValidator rncSchemaValidator, Provider<Statistics> statisticsProvider,
			@Assisted("preferenceName") String preferenceName, @Assisted("applicationName") String applicationName)
	{
		super();
		this.statisticsProvider = statisticsProvider;
		this.applicationName = applicationName;
		this.preferenceName = preferenceName;
		this.rncSchemaValidator = rncSchemaValidator;
	}

	@Override
	public void validate(Document preferences) throws ResourceException
	{
		validate(preferences.getRootElement());
	}

	@Override
	public void validate(Element preferencesElement)
	{
		long start = System.currentTimeMillis();
		URI schemaURI = getRNCSchemaURI();
		// Fetched on each call rather than stored, so each validation records into whatever
		// Statistics instance the provider supplies at that moment.
		Statistics statistics = statisticsProvider.get();
		// On failure the error messages are read from rncSchemaValidator only after validate
		// returns, so these calls must keep this order.
		if (!rncSchemaValidator.validate(preferencesElement, schemaURI))
		{
			statistics.addValidation(schemaURI, false, rncSchemaValidator.getErrorMessages(), null, System
					.currentTimeMillis()
					- start);
			throw new InvalidEntityContentException(String.format("Invalid preference %s/%s: %s",
					applicationName, preferenceName, rncSchemaValidator.getErrorMessages()), preferencesElement);
		}
		statistics.addValidation(schemaURI, true, null, null, System.currentTimeMillis() - start);
	}

	protected URI getRNCSchemaURI()
	{
		try
		{
			// Example: application docs and preference layout give
			// /elf/schema/rnc/preferences/docs/layout; a name with a character not allowed in a
			// URI, such as a space, raises URISyntaxException, rethrown as WebSystemException.
			return new URI(String.format("/elf/schema/rnc/preferences/%s/%s", applicationName,
					preferenceName));
		} catch (URISyntaxException e)
		{
			throw new WebSystemException(e);
		}
	}

}
