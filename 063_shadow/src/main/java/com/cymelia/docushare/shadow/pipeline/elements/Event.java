/*
 * Pipeline element that fires a named event. It runs the event element's children as an inner
 * pipeline over the current representation, converts the output to a JDOM document and passes it
 * to Events under the name attribute. The outer pipeline's current stuple is left as it was, so
 * the inner output only feeds the event.
 */
package com.cymelia.docushare.shadow.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.InnerPipelineFactory;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class Event implements PipelineElement {
	
	private final MutableProvider<Stuple> stupleProvider;
	private final InnerPipelineFactory pipelineFactory;
	private final Events events;
	private final RepresentationConvert representationConvert;

	@Inject
	public Event(MutableProvider<Stuple> stupleProvider, 
			InnerPipelineFactory pipelineFactory, Events events, 
			RepresentationConvert representationConvert) {
		this.stupleProvider = stupleProvider;
		this.pipelineFactory = pipelineFactory;
		this.events = events;
		this.representationConvert = representationConvert;
	}

	@Override
	public void handle(Element eventElement,
			PipelineOps pipeline) throws ResourceException {

		// With no name attribute the default null is used, and the event is triggered with a null
		// name.
		String eventName = JDOMUtil.selectAttributeValue(eventElement, "@name", null);

		Stuple outerStuple = stupleProvider.get();
		// The inner pipeline shares the outer pipeline's directory, and the label is used to
		// identify it, for example "Event: name = saved".
		Pipeline evalPipeline = pipelineFactory.create(eventElement, 
				pipeline.getPipelineDir(),
				"Event: name = " + eventName);
		// When no outer stuple is set yet, the inner pipeline starts from a null representation
		// instead of dereferencing a missing stuple.
		Stuple innerStuple = (outerStuple==null) ?
				evalPipeline.process((Representation)null) :
					evalPipeline.process(outerStuple.representation);
		Document result = representationConvert.toDocument(innerStuple.representation);
		
		events.triggerEvent(eventName, result);
	}
}
