/*
 * Runs the steps held inside a pipeline element over and over while its XPath test attribute holds
 * true. On each pass a new inner pipeline is built from the element and fed the current
 * representation. Its result is stored as the new current stuple. The test context is then read
 * again through StupleConvert. Saxon errors are logged and rethrown unchecked.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.ScopedInnerPipelineFactory;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.guice.MutableProvider;

import net.sf.saxon.s9api.SaxonApiException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class While implements PipelineElement {
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.pipeline");
	private final XPather xpather;
	private final StupleConvert stupleConvert;
	private final MutableProvider<Stuple> stupleProvider;
	private final ScopedInnerPipelineFactory pipelineFactory;

	@Inject
	protected While(XPather xpather, StupleConvert stupleConvert,
	        MutableProvider<Stuple> stupleProvider,
	        ScopedInnerPipelineFactory pipelineFactory) {
		this.xpather = xpather;
		this.stupleConvert = stupleConvert;
		this.stupleProvider = stupleProvider;
		this.pipelineFactory = pipelineFactory;
	}

    @Override
    public void handle(Element whileElement, PipelineOps pipeline)
            throws ResourceException {
        try {
            // The context is read before the loop and again after each pass, so the test is
            // evaluated against the output of the latest iteration.
            Document context = stupleConvert.hasDocument()?stupleConvert.toDocument():null;
            // The test is evaluated again on each pass with the current document and variable
            // map; if inner steps never make it false, it never stops.
            while (xpather.isTrue(xpather.evaluateSingle(whileElement, whileElement.getAttributeValue(PipelineConstants.TEST),
                    context, pipeline.getVariableMap()))) {
                // The outer stuple can be null when no earlier step produced one; the inner
                // pipeline then receives a null representation instead of failing on a
                // dereference.
                Stuple outerStuple = stupleProvider.get();
                // A new inner pipeline is created on every pass, using the outer pipeline's
                // directory, so no pipeline state carries over between iterations except the
                // stuple.
                Pipeline evalPipeline = pipelineFactory.create(whileElement, pipeline.getPipelineDir());
                Stuple innerStuple = (outerStuple == null)?evalPipeline.process((Representation)null):evalPipeline.process(outerStuple.representation);
                // This must happen before the context is read again, or the next test would see
                // the previous pass's document.
                stupleProvider.set(innerStuple);
                context = stupleConvert.hasDocument()?stupleConvert.toDocument():null;
            }

        } catch (SaxonApiException e) {
           // The Saxon error is logged here and then wrapped unchecked, because handle only
           // declares ResourceException.
           logger.error(e);
           throw new RuntimeException(e);
        }
    }
}
