/*
 * Contract for checking preference XML, given as a whole document or as a root element, which
 * reports invalid content by throwing ResourceException.
 */
package com.cymelia.docushare.shadow.preferences.validator;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

public interface PreferencesValidator
{

	public void validate(Document preferences) throws ResourceException;

	public void validate(Element preferencesElement) throws ResourceException;

}
