/*
 * Top-level pipeline: it checks the input media type against its accept attribute, and at the
 * start of every process call it adds the given initial variables to its own scoped Variables. The
 * name may be null, in which case getName falls back to an enclosing pipeline's name.
 */
package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.net.URL;
import java.util.Collection;

import org.jdom.Element;

public class PipelineImpl extends BasePipelineImpl implements Pipeline, PipelineOps {
    private final String name;
    private Collection<VariableEntry> initialVariables;

    @Inject
    public PipelineImpl(@Assisted Element pipelineElement, @Assisted URL pipelineDir, @Assisted @Nullable String name,
                        @Assisted Collection<VariableEntry> initialVariables) {
        super(pipelineElement, pipelineDir);
        this.name = name;
        this.initialVariables = initialVariables;
    }

    protected String getPipelineName() {
        return name;
    }

    @Override
    protected boolean shouldCheckMediaType() {
        return true;
    }

    /**
     * Runs after the pipeline is current, so getVariables yields this pipeline's scoped instance;
     * entries are added again on every process call.
     */
    protected void initializeVariables() {
        Variables variables = getVariables();
        for(VariableEntry entry : initialVariables) {
            variables.addVariable(entry);
        }
    }
}
