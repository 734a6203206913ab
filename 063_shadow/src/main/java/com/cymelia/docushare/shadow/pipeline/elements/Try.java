/*
 * Pipeline element giving try/catch behaviour. It runs the try element's children, minus the catch
 * child, as an inner pipeline over the current representation. On success it records the result as
 * a GET in the cache status and makes it the current stuple. On a RuntimeException it logs the
 * exception once, builds an error representation and runs the catch child's pipeline over it. That
 * pipeline's output then becomes the current stuple instead.
 */
package com.cymelia.docushare.shadow.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.InnerPipelineFactory;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineCacheStatus;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.StatusException;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.ExceptionUtility;
import com.cymelia.docushare.shadow.restlet.ExceptionLogged;
import com.cymelia.docushare.shadow.restlet.JDomRepresentationFactory;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class Try implements PipelineElement {
 
	private final MutableProvider<Stuple> stupleProvider;
	private final InnerPipelineFactory pipelineFactory;
	private final ExceptionUtility exceptionUtility;
	private final JDomRepresentationFactory jdomRepresentationFactory;
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	private final ExceptionLogged exceptionLogged;
	private final CacheStatus cacheStatus;

	@Inject
	protected Try(MutableProvider<Stuple> stupleProvider, 
			InnerPipelineFactory pipelineFactory, ExceptionUtility exceptionUtility,
			JDomRepresentationFactory jdomRepresentationFactory, 
			ExceptionLogged exceptionLogged, PipelineCacheStatus cacheStatus) {
		this.stupleProvider = stupleProvider;
		this.pipelineFactory = pipelineFactory;
		this.exceptionUtility = exceptionUtility;
		this.jdomRepresentationFactory = jdomRepresentationFactory;
		this.exceptionLogged = exceptionLogged;
		this.cacheStatus = cacheStatus;
	}

	@Override
	public void handle(Element tryElement,
			PipelineOps pipeline) throws ResourceException {

		try {
			Stuple outerStuple = stupleProvider.get();
			// Working on a clone keeps the catch child in the tryElement, which handleCatch later
			// searches for the catch pipeline.
			Element tryWithoutCatch = 
					Element.class.cast(tryElement.clone());
			// JDOM's removeChild(String) removes only the first child named "catch"; any further
			// catch children remain in the try pipeline.
			tryWithoutCatch.removeChild(PipelineConstants.CATCH);
			Pipeline innerPipeline = pipelineFactory.create(tryWithoutCatch, 
					pipeline.getPipelineDir());			
			// A null outer stuple starts the try pipeline from a null representation.
			Stuple innerStuple = (outerStuple==null) ?
					innerPipeline.process((Representation)null) :
						innerPipeline.process(outerStuple.representation);
			// The try result is recorded only on success, after processing returns, so a failing
			// body adds no cache entry here.
			cacheStatus.addRestCall(Method.GET, innerStuple);
			stupleProvider.set(innerStuple);

		} catch (RuntimeException e) {
			// The logged flag prevents the same exception from being logged again when nested
			// handlers catch it too.
			if (!exceptionLogged.getExceptionHasBeenLogged(e)) {
				logger.error("Unable to process request.  Caught by pipeline try/catch. ", e);
				exceptionLogged.setExceptionHasBeenLogged(e);
			}
			// Exceptions thrown while running the catch pipeline are not caught here and propagate
			// out of handle.
			handleCatch(tryElement, pipeline, e);
		}

	}

	private void handleCatch(Element tryElement, PipelineOps pipeline, 
				RuntimeException e) {
		
		Element catchElement = JDOMUtil.selectElement(tryElement,
				PipelineConstants.CATCH);

		// A root cause that is a StatusException supplies its own error document. For any other
		// failure, an XML document built from the caught exception itself, not its root cause, is
		// used.
		Throwable wrapped = exceptionUtility.getRootCause(e);
		Representation errorRep =
				(wrapped instanceof StatusException)	? 
						StatusException.class.cast(wrapped).getErrorDoc() :
						jdomRepresentationFactory.create(MediaType.APPLICATION_XML, 
								exceptionUtility.getDocument(e));

		Pipeline innerPipeline = pipelineFactory.create(catchElement, 
				pipeline.getPipelineDir());
		
		// The catch pipeline processes the error representation, not the outer stuple, so it sees
		// only the error details.
		Stuple innerStuple = innerPipeline.process(errorRep);
		stupleProvider.set(innerStuple);
		
	}
}
