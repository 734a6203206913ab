/*
 * Sets the response status of the current stuple from a status element's numeric code. With child
 * elements, those run as an inner pipeline over the current stuple, and its representation and
 * caching data are kept. A 204 code without children replaces the content with an empty
 * representation, and any other code keeps the current representation. Error codes attach a
 * StatusException wrapping the kept representation. In the child branch, reason phrase,
 * description and URI are carried over from the outer status when there is one.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.InnerPipelineFactory;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.StatusException;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * Processes &lt;status&gt; element.
 * 
 */
@PipelineScoped
public class ErrorStatus implements PipelineElement {

    private final MutableProvider<Stuple> stupleProvider;
    private final StupleConvert stupleConvert;
    private final RepresentationConvert representationConvert;
    private final XPather xpather;
    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

    @Inject
    private InnerPipelineFactory pipelineFactory;

    @Inject
    protected ErrorStatus(MutableProvider<Stuple> stupleProvider, StupleConvert stupleConvert, XPather xpather,
            RepresentationConvert representationConvert) {
        this.xpather = xpather;
        this.stupleProvider = stupleProvider;
        this.stupleConvert = stupleConvert;
        this.representationConvert = representationConvert;
    }

    @Override
    public void handle(Element statusElement, PipelineOps pipeline) throws ResourceException {
        Stuple outerStuple = stupleProvider.get();
        String newCodeStr = statusElement.getAttributeValue(PipelineConstants.CODE);
        // A missing or non-numeric code throws NumberFormatException before anything changes.
        int newCode = Integer.parseInt(newCodeStr);
        if(hasChild(statusElement)){
            Pipeline evalPipeline = pipelineFactory.create(statusElement, pipeline.getPipelineDir(), "Inner document name");
            //process
            Stuple innerStuple = (outerStuple == null) ? evalPipeline.process((Representation)null)
                    : evalPipeline.process(outerStuple.representation);
            innerStuple.status.getCode();
            Status status = null;
            // Status.isError covers the client and server error codes, 400 to 599.
            if(Status.isError(newCode)){
                // Without an outer stuple, only the code and the exception are set.
                status = (outerStuple == null) ? new Status(newCode, new StatusException(innerStuple.representation))
                        : new Status(newCode, new StatusException(innerStuple.representation), outerStuple.status.getReasonPhrase(),
                                    outerStuple.status.getDescription(), outerStuple.status.getUri());
            } else {
                // Non-error codes keep the outer reason, description and URI but carry no
                // exception.
                status = (outerStuple == null) ? new Status(newCode) : new Status(newCode, outerStuple.status.getReasonPhrase(),
                        outerStuple.status.getDescription(), outerStuple.status.getUri());
            }
            // Cache control and max age come from the inner result, not from the outer stuple.
            stupleProvider.set(new Stuple(innerStuple.representation, status, innerStuple.cacheControl, innerStuple.maxAge));
        } else if(Status.SUCCESS_NO_CONTENT.getCode() == newCode) {
            // A 204 discards the content and caching data, setting null cache control and a max
            // age of -1.
            stupleProvider.set(new Stuple(new EmptyRepresentation(), new Status(newCode), null, -1));
        } else {
            Status status = null;
            if(Status.isError(newCode)){
                // The outer representation becomes the error body through StatusException; only
                // the code is set, not the outer reason or description.
                status = new Status(newCode, new StatusException(outerStuple.representation));
            } else {
                status = new Status(newCode);
            }
            // The outer representation and caching data are kept; only the status changes.
            stupleProvider.set(new Stuple(outerStuple.representation, status, outerStuple.cacheControl, outerStuple.maxAge));
        }
    }

    private boolean hasChild(Element e) {
        return !JDOMUtil.getElementChildren(e).isEmpty();
    }
}
