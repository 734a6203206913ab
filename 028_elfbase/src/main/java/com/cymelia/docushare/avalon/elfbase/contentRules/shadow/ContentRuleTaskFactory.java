/*
 * Assisted-inject factory that builds a ContentRuleTask for one event.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import org.jdom.Element;

public interface ContentRuleTaskFactory {
	public ContentRuleTask create(String token, Element event,
	    int walkerChunkSize);
}
