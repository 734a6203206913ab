/*
 * Runs the first matching branch of a choose element as an inner pipeline over the current stuple
 * and makes its result the new current stuple. testWhen evaluates each when test in document order
 * against the current document and variables, and stops at the first true one. If none matches,
 * the first otherwise child runs instead. When neither exists, the element does nothing and the
 * stuple is left untouched.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.InnerPipelineFactory;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineCacheStatus;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.util.Map;

import net.sf.saxon.s9api.SaxonApiException;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class Choose implements PipelineElement {

    private final XPather xpather;
    private final StupleConvert stupleConvert;
    private final MutableProvider<Stuple> stupleProvider;
    private final InnerPipelineFactory pipelineFactory;
    private final CacheStatus cacheStatus;

    @Inject
    protected Choose(XPather xpather, StupleConvert stupleConvert, MutableProvider<Stuple> stupleProvider,
             InnerPipelineFactory pipelineFactory, PipelineCacheStatus cacheStatus) {
        this.xpather = xpather;
        this.stupleConvert = stupleConvert;
        this.stupleProvider = stupleProvider;
        this.pipelineFactory = pipelineFactory;
        this.cacheStatus = cacheStatus;
    }

    @Override
    public void handle(Element chooseElement, PipelineOps pipeline) throws ResourceException {
        String pipelineName;
        Element match = testWhen(chooseElement, pipeline);
        if (match == null) {
            // getChild returns null when there is no otherwise child, which skips the whole branch
            // below.
            match = chooseElement.getChild(PipelineConstants.OTHERWISE);
            pipelineName = "Choose/otherwise";
        } else {
            // The pipeline name carries the test expression for diagnostics.
            pipelineName = "Choose/when test = " + match.getAttributeValue(PipelineConstants.TEST);
        }
        if (match != null) {
            Stuple outerStuple = stupleProvider.get();
            Pipeline evalPipeline = pipelineFactory.create(match, pipeline.getPipelineDir(), pipelineName);
            // With no current stuple, the branch pipeline is fed a null representation.
            Stuple innerStuple = (outerStuple == null) ? evalPipeline.process((Representation)null)
                    : evalPipeline.process(outerStuple.representation);
            // The branch result replaces the current stuple and is recorded as a GET call in the
            // cache status.
            stupleProvider.set(innerStuple);
            cacheStatus.addRestCall(Method.GET, innerStuple);
        }
    }

    private Element testWhen(Element chooseElement, PipelineOps pipeline) throws ResourceException {
        try {
            // The context is built once before the loop, so every test sees the same document, or
            // none when the stuple has no document.
            Document context = stupleConvert.hasDocument() ? stupleConvert.toDocument() : null;
            Map<String, ?> variables = pipeline.getVariableMap();
            for (Element when : JDOMUtil.getElementChildren(chooseElement, PipelineConstants.WHEN)) {
                // Each test is evaluated to a single item that xpather judges true or false; later
                // when elements are never evaluated once one passes.
                if (xpather.isTrue(xpather.evaluateSingle(when, when.getAttributeValue(PipelineConstants.TEST),
                        context, variables))) {
                    return when;
                }
            }
            return null;
        } catch (SaxonApiException e) {
            // A Saxon failure in any test aborts the choose as a ResourceException.
            throw new ResourceException(e);
        }
    }
}
