package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;

/**
 * {@.wrap off}
 * Set a named variable for use by later elements.
 *
 * @see PipelineOps#setVariable(String, Object, String)
 *
 * <set variable="part:container" select="number(990)"/>
 * {@.wrap}
 *
 */
@PipelineScoped
public class Set extends BaseVariable implements PipelineElement {
    @Inject
    protected Set() {
    }

    /**
     * Overwrites the named variable, so the value is visible to later elements in this pipeline.
     */
    @Override
    public void handleVariable(PipelineOps pipeline, String name,
            Object value, String type) {
        pipeline.setVariable(name, value, type);
    }
}
