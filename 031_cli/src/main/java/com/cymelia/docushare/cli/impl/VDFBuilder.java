/*
 * SAX builder fixed to the Xerces parser without validation, handing content to
 * CDATASectionHandler.
 */
package com.cymelia.docushare.cli.impl;

import org.jdom.input.SAXBuilder;
import org.jdom.input.SAXHandler;

class VDFBuilder extends SAXBuilder {

	public VDFBuilder() {
		super("org.apache.xerces.parsers.SAXParser",false);
	}
    
    protected SAXHandler createContentHandler() {
        return new CDATASectionHandler();
    }
}
