/*
 * Inner pipeline built from an element, a directory URL and an optional name, whose variables
 * chain to those of the enclosing pipeline. The constructor keeps the Variables the provider
 * yields at that moment as the outer scope. initializeVariables later sets it as the outer of the
 * Variables the provider yields then, so lookups missing locally fall through to it. Media type
 * checking is switched off.
 */
package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;

import java.net.URL;

import javax.annotation.Nullable;

import org.jdom.Element;

/**
 * inner pipeline whose variables are chained to the variables of the enclosing pipeline
 */
public class ScopedInnerPipelineImpl extends BasePipelineImpl implements Pipeline, PipelineOps {

	private final Variables outerVariables;
	private final Provider<Variables> scopedVariablesProvider;
	private final String name; 

	@Inject
	ScopedInnerPipelineImpl(@Assisted Element pipelineElement, @Assisted URL pipelineDir, @Assisted @Nullable String name, Provider<Variables> scopedVariablesProvider) {
		super(pipelineElement, pipelineDir);
		this.name = name;
		this.scopedVariablesProvider = scopedVariablesProvider;
		// Fetched once at construction; initializeVariables later links the provider's
		// then-current Variables to this instance.
		this.outerVariables = scopedVariablesProvider.get();
	}

	@Override
	protected void initializeVariables() {
		scopedVariablesProvider.get().setOuterVariables(outerVariables);
	}

	@Override
	protected String getPipelineName() {
		return name;
	}

	@Override
	protected boolean shouldCheckMediaType() {
		return false;
	}

}
