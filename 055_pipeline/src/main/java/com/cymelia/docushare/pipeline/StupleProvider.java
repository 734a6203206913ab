/*
 * Per-pipeline-scope holder for the current Stuple. set replaces it; get returns the last value
 * set, or null before any set.
 */
package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.guice.MutableProvider;

/**
 * holds the current {@link Stuple} of the pipeline
 */
@PipelineScoped
public class StupleProvider implements MutableProvider<Stuple> {

	private Stuple stuple;

	@Inject
	public StupleProvider() {
	}

	@Override
	public void set(Stuple stuple) {
		this.stuple = stuple;
	}

	@Override
	public Stuple get() {
		return stuple;
	}

}
