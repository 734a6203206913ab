/*
 * Carries a validation failure message and, optionally, the offending JDOM element, which it
 * appends under an invalidElement node of the web error report. The Document constructor keeps
 * only the root element. The element is cloned when reported, because JDOM will not add content
 * that already has a parent.
 */
package com.cymelia.docushare.shadow.resource;

import com.cymelia.docushare.shadow.error.WebSystemException;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

public class InvalidEntityContentException extends WebSystemException {

    private static final long serialVersionUID = -1L;

    private final Element element;

    public InvalidEntityContentException(String message) {
        super(message);
        this.element = null;
    }

    public InvalidEntityContentException(String message, Element element) {
        super(message);
        this.element = element;
    }

    public InvalidEntityContentException(String message, Document document) {
        super(message);
        this.element = document.getRootElement();

    }

    @Override
    public void addWebExceptionInfo(Element root) {
        super.addWebExceptionInfo(root);
        if (this.element != null) {
            root.addContent(new Element("invalidElement")
                .addContent((Content) Element.class.cast(this.element.clone()))
            );
        }
    }
}
