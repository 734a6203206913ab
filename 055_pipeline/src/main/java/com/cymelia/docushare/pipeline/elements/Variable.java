package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;

/**
 * Pipeline element that adds a variable with its value and type to the pipeline.
 */
@PipelineScoped
public class Variable  extends BaseVariable implements PipelineElement {
    @Inject
	protected Variable() { }

	/**
	 * The parsed name, value and type are handed straight to the pipeline, which takes ownership
	 * of them.
	 */
	@Override
	public void handleVariable(PipelineOps pipeline, String name,
			Object value, String type) {
		pipeline.addVariable(name, value, type);
	}
}
