package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import org.jdom.Element;

/**
 * Factory for creating top level pipelines.
 */
@Singleton
public class PipelineFactory {
    /**
     * Shared empty list; it is only iterated, never changed.
     */
    private static final Collection<VariableEntry> noInitialVariables = Collections.emptyList();
    private final PipelineImplFactory pipelineImplFactory;

    @Inject
    PipelineFactory(PipelineImplFactory pipelineImplFactory){
        this.pipelineImplFactory = pipelineImplFactory;
    }

    /** Create a pipeline with the given initial variables.
     * @param pipelineElement
     * @param pipelineDir
     * @param name
     * @param initialVariables
     * @return A pipeline
     */
    public Pipeline create(Element pipelineElement,
                           URL pipelineDir,
                           String name,
                           Collection<VariableEntry> initialVariables) {
        // The initial variables are added to scope at the start of each process call, not at
        // creation.
        return pipelineImplFactory.create(pipelineElement, pipelineDir, name, initialVariables);
    }

    /**Creates a pipeline without any initial variables.
     * @param pipelineElement
     * @param pipelineDir
     * @param name
     * @return A pipeline
     */
    public Pipeline create(Element pipelineElement, URL pipelineDir, String name) {
        // Passes an empty collection rather than null because initializeVariables iterates it.
        return pipelineImplFactory.create(pipelineElement, pipelineDir, name, noInitialVariables);
    }

    /**
     * Creates an unnamed pipeline without any initial variables.
     * @param pipelineElement
     * @param pipelineDir
     * @return A pipeline
     */
    public Pipeline create(Element pipelineElement, URL pipelineDir) {
        // An unnamed pipeline has no name in debug logs or the error trace.
        return pipelineImplFactory.create(pipelineElement, pipelineDir, null, noInitialVariables);
    }
}
