/*
 * Passes an assert element to the handler registered for its type attribute in an injected map of
 * handler providers. A missing type or an unregistered one raises IllegalArgumentException.
 * Otherwise a handler is obtained from the provider and handles the element with the same
 * pipeline.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;

import java.util.Map;

import org.jdom.Element;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class Assert implements PipelineElement
{

	private final Map<String, Provider<AssertionHandler>> assertionHandlerProviders;

	@Inject
	protected Assert(Map<String, Provider<AssertionHandler>> assertionHandlerProviders)
	{
		this.assertionHandlerProviders = assertionHandlerProviders;
	}

	@Override
	public void handle(Element assertElement, PipelineOps pipeline) throws ResourceException
	{
		String type = assertElement.getAttributeValue("type");
		if (type == null)
		{
			throw new IllegalArgumentException("pipline: element 'assert' missing attribute 'type'");
		}

		Provider<AssertionHandler> assertionHandlerProvider = assertionHandlerProviders.get(type);
		if (assertionHandlerProvider == null)
		{
			throw new IllegalArgumentException("pipline: element 'assert' with unknown attribute 'type' value=" + type);
		}
		// A handler is requested on each assertion; the provider's binding decides whether
		// instances are shared.
		assertionHandlerProvider.get().handle(assertElement, pipeline);
	}

}
