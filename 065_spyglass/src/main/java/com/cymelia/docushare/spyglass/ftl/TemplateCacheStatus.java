package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.BaseCacheStatus;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;

/**
 * This records a union of all pipeline cacheStatus's encountered during the template processing.
 * 
 */
@TemplateScoped
public class TemplateCacheStatus extends BaseCacheStatus implements CacheStatus {
	/**
	 * One instance per template processing, gathering every pipeline cache status met while
	 * rendering.
	 */
	@Inject
	public TemplateCacheStatus() {}
}
