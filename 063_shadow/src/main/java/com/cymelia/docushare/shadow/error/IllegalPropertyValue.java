/*
 * Conflict (409) user error for a property value that was rejected. The propertyName message
 * argument is filled from the label the schema holds for the property.
 */
package com.cymelia.docushare.shadow.error;

import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;

import org.jdom.Document;
import org.restlet.data.Status;

/**
 * Signals a Restlet user exception.
 *
 */
public class IllegalPropertyValue extends WebUserException 
{
	private static final long serialVersionUID = -1L;
	private static final String LABEL_XPATH_FORMAT = "/classes/*[@name='%s']/property[@name='%s']/label";
	
	public IllegalPropertyValue(Exception ex, String propertyName, Document schema)
	{
		super(
			"shadow/error", 
			"messages.xml", 
			"illegalPropertyValue",
			Collections.singletonMap(
				"propertyName", 
				JDOMUtil.ref(
					schema, 
					String.format(
						LABEL_XPATH_FORMAT, 
						getClassOrMixin(propertyName), 
						getShortProperty(propertyName)
					), 
					propertyName
				)
			),
			ex,
			Status.CLIENT_ERROR_CONFLICT
		);
	}

	/**
	 * Text before the first slash. A name without a slash is returned whole, so "title" is used as
	 * both class and property.
	 */
	private static String getClassOrMixin(String longPropertyName)
	{
		return longPropertyName.indexOf("/") == -1 
			? longPropertyName 
			: longPropertyName.substring(0, longPropertyName.indexOf("/"));
	}
	
	private static String getShortProperty(String longPropertyName)
	{
		return longPropertyName.indexOf("/") == -1 
			? longPropertyName 
			: longPropertyName.substring(longPropertyName.indexOf("/")+1);
	}
}
