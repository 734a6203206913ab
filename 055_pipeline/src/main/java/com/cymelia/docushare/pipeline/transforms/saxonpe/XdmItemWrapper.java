/*
 * Wraps a Java object as a single XDM item by delegating to XdmValueWrapper; null stays null.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmItem;

public class XdmItemWrapper {
	private final XdmValueWrapper xdmValueWrapper;

	@Inject
	public XdmItemWrapper(XdmValueWrapper xdmValueWrapper) {
		this.xdmValueWrapper = xdmValueWrapper;
	}

	public XdmItem wrap(Object object) throws SaxonApiException {
		if (object == null) return null;
		// An XdmValue passed in that is not a single item fails this cast.
		return (XdmItem) xdmValueWrapper.wrap(object);
	}
}
