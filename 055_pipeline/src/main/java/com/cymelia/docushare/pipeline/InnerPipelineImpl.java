/*
 * Inner pipeline that shares Variables with its creator: the instance the provider gives at
 * construction is stored under the Variables key in this pipeline's attributes before the steps
 * run. As a result, scoped lookups of Variables inside it resolve to that same object. Its input
 * media type is never checked.
 */
package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;

import java.net.URL;

import org.jdom.Element;

public class InnerPipelineImpl extends BasePipelineImpl implements Pipeline, PipelineOps {
	private final Variables variables;
	private final String name;

	@Inject
	InnerPipelineImpl(@Assisted Element pipelineElement, @Assisted URL pipelineDir, @Assisted @Nullable String name,
			Provider<Variables> scopedVariablesProvider ) {
		super(pipelineElement, pipelineDir);

		this.variables = scopedVariablesProvider.get();
		this.name = name;
	}

	protected void initializeVariables() {
		setAttribute(PipelineScope.getName(Key.get(Variables.class)), variables);	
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
