/*
 * Assisted-inject factory: callers supply the Document, and the injector fills in the other
 * constructor dependencies.
 */
package com.cymelia.docushare.spyglass.xsltforms;

import com.google.inject.assistedinject.Assisted;

import org.jdom.Document;

public interface XFormsHTMLRepresentationFactory {
	
	public XFormsHTMLRepresentation create(@Assisted final Document document);
	
}
