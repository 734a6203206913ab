/*
 * Evaluates the test expression against the current document and the pipeline variables. When the
 * result is true, the enclosed elements run as an inner pipeline, and their result replaces the
 * current stuple. That result is also recorded in the cache status as a GET call. When the result
 * is false, the stuple and the cache status are left as they were.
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
import com.cymelia.docushare.util.guice.MutableProvider;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmItem;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * {@.wrap off}
 * Conditionally execute the enclosed elements, e.g.
 *
 * <if test="count($forms//field[@type = 'email' and @name='updateRecipient']) > 0">
 *     <!-- enclosed elements run only when the test is true -->
 * </if>
 * {@.wrap }
 *
 */
@PipelineScoped
public class If implements PipelineElement {

    private final XPather xpather;
    private final StupleConvert stupleConvert;
    private final MutableProvider<Stuple> stupleProvider;
    private final InnerPipelineFactory pipelineFactory;
    /**
     * Collects each inner result as a GET call; it is injected as the PipelineCacheStatus
     * implementation.
     */
    private final CacheStatus cacheStatus;

    @Inject
    protected If(XPather xpather, StupleConvert stupleConvert,
            MutableProvider<Stuple> stupleProvider, InnerPipelineFactory pipelineFactory,
            PipelineCacheStatus cacheStatus) {
        this.xpather = xpather;
        this.stupleConvert = stupleConvert;
        this.stupleProvider = stupleProvider;
        this.pipelineFactory = pipelineFactory;
        this.cacheStatus = cacheStatus;
    }

    @Override
    public void handle(Element ifElement, PipelineOps pipeline) throws ResourceException {
        try {
            // A null context lets the test run on variables alone when the current stuple has no
            // document.
            Document context = stupleConvert.hasDocument() ? stupleConvert.toDocument() : null;
            // Only the first item of the test result is examined.
            XdmItem testResult = xpather.evaluateSingle(ifElement, ifElement.getAttributeValue(PipelineConstants.TEST), 
                    context, pipeline.getVariableMap());
            
            // XPather decides what counts as true for the returned item.
            if (xpather.isTrue(testResult)) {
                Stuple outerStuple = stupleProvider.get();
                Pipeline evalPipeline = pipelineFactory.create(ifElement, pipeline.getPipelineDir());
                Stuple innerStuple = (outerStuple == null)
                        ? evalPipeline.process((Representation) null) // cast picks the Representation overload
                        : evalPipeline.process(outerStuple.representation);
                // Storing the inner result makes it the input of the elements that follow the if
                // element.
                stupleProvider.set(innerStuple);
                cacheStatus.addRestCall(Method.GET, innerStuple);
            }
        } catch (SaxonApiException e) {
            // Saxon evaluation errors are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
