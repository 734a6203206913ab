/*
 * Cache status created once per pipeline instance scope; process reads it to set or clear
 * representation dates.
 */
package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.BaseCacheStatus;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;

@PipelineScoped
public class PipelineCacheStatus extends BaseCacheStatus implements CacheStatus {
	@Inject
	public PipelineCacheStatus() {
	}
}
