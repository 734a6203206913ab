/*
 * Turns variable names into strings for Restlet templates by looking them up in the Variables the
 * provider yields at each call, which also searches outer scopes. A missing variable gives null. A
 * Saxon value is cut down to its first item and unwrapped. The result is then converted like any
 * other value: documents are serialized, JDOM content and attributes give their text, and anything
 * else uses toString.
 */
package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;
import com.cymelia.docushare.pipeline.transforms.saxonpe.XdmValueUnwrapper;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Iterator;

import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmValue;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.restlet.util.Resolver;

/**
 * resolver for variables
 */
public class VariableResolver extends Resolver<String>
{
	private final XdmValueUnwrapper xdmValueUnwrapper;
	private Provider<Variables> variablesProvider;

	@Inject
	public VariableResolver(Provider<Variables> variablesProvider, XdmValueUnwrapper xdmValueUnwrapper)
	{
		this.xdmValueUnwrapper = xdmValueUnwrapper;
		this.variablesProvider = variablesProvider;
	}

	@Override
	public String resolve(String variableName)
	{
		// The provider is read on every call, so the resolver follows whichever Variables is
		// current in the scope.
		return getFirstValueAsString(variablesProvider.get().getValue(variableName));
	}

	private String getFirstValueAsString(Object value)
	{
		if (value== null)
		{
			return null;
		}
		
		if (value instanceof XdmValue)
		{
			// Only the first item counts; with items x and y the variable resolves as x.
			Iterator<XdmItem> xdmItems = ((XdmValue)value).iterator();
			if (xdmItems.hasNext())
			{
				value = xdmValueUnwrapper.unwrap(xdmItems.next());
			}
			else
			{
				// An empty sequence gives an empty string, not null.
				value = "";	
			}
		}
		if (value instanceof String) 
		{
			return (String)value;
		}
		if (value instanceof Document) 
		{
			return JDOMUtil.jdomToString((Document)value);
		}
		if (value instanceof Content) 
		{
			return ((Content)value).getValue();
		}
		if (value instanceof Attribute) 
		{
			return ((Attribute)value).getValue();
		}
		if (value instanceof BaseJDomRepresentation) 
		{
			return JDOMUtil.jdomToString(((BaseJDomRepresentation)value).getDocument());
		}

		return value.toString();
	}

}
