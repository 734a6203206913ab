package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.ScopedInnerPipelineFactory;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.jdom.Element;
import org.restlet.resource.ResourceException;

/**
 * Instantiates an inner pipeline.  Takes a stuple and passes to inner pipeline; updates the
 * stuple with output from inner pipeline.
 */
@PipelineScoped
public class InnerPipeline implements PipelineElement {
    private final MutableProvider<Stuple> stupleProvider;
    private final ScopedInnerPipelineFactory pipelineFactory;

    @Inject
    protected InnerPipeline(MutableProvider<Stuple> stupleProvider, ScopedInnerPipelineFactory pipelineFactory) {
        this.stupleProvider = stupleProvider;
        this.pipelineFactory = pipelineFactory;
    }

    /**
     *{@.wrap off}
     *  @param pipelineElement Used to create a sub-pipeline
     *  @param pipeline Supplies the pipeline directory for the sub-pipeline.
     */
    @Override
    public void handle(Element pipelineElement, PipelineOps pipeline) throws ResourceException {
        // The stuple must already be set, because its representation is read without a null check.
        Pipeline innerPipeline = pipelineFactory.create(pipelineElement, pipeline.getPipelineDir());
        Stuple innerStuple = innerPipeline.process(stupleProvider.get().representation);
        // The inner output becomes the stuple for later elements in the outer pipeline.
        stupleProvider.set(innerStuple);
    }
}
