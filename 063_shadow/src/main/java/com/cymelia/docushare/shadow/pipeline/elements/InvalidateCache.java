/*
 * Pipeline element that invalidates every injected cache whose name equals the element's name
 * attribute.
 */
package com.cymelia.docushare.shadow.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.shadow.features.Cache;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Set;

import org.jdom.Element;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class InvalidateCache implements PipelineElement {
	private final Set<Cache> allCaches;

	@Inject
	public InvalidateCache(Set<Cache> allCaches) {
		this.allCaches = allCaches;
	}

	@Override
	public void handle(Element cacheElement, PipelineOps pipeline)
			throws ResourceException {
		
		String invalidateMe = JDOMUtil.ref(cacheElement, "@"+PipelineConstants.NAME, null);
		
		// Without a name attribute nothing is invalidated.
		if (invalidateMe == null) {
			return;
		}
		
		// All caches are scanned, so several caches sharing one name are all invalidated, and an
		// unmatched name does nothing.
		for (Cache c: allCaches) {
			if (invalidateMe.equals(c.getName())) {
				c.invalidate();
			}
		}
	}
}
