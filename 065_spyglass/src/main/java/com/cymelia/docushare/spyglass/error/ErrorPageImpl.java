/*
 * Pathway resource manager for error pages that answers the ErrorPageManager queries from two
 * elements. init() runs the base init, then keeps the exception child of the config root and the
 * pathway element itself. The getters read only these stored elements, so init() must run before
 * any of them.
 */
package com.cymelia.docushare.spyglass.error;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.pathway.AbstractPathwayResourceManager;
import com.cymelia.docushare.spyglass.page.PageConstants;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Specialized handler for Spyglass error Pages.
 * 
 */
public class ErrorPageImpl extends AbstractPathwayResourceManager implements ErrorPageManager {

    private Element exceptionElement = null;
    private Element pathwayElement = null;

    @Inject
    ErrorPageImpl() {
    }

    @Override
    public void init(String name, URL baseDir, String pathwayFile,
            Document config, Element pathwayElement) {
        super.init(name, baseDir, pathwayFile, config, pathwayElement);
        exceptionElement = getConfig().getRootElement().getChild(PageConstants.ERROR_PAGE_EXCEPTION);
        this.pathwayElement = pathwayElement;
    }

    @Override
    public String getExceptionClass() {
        return JDOMUtil.ref(exceptionElement, PageConstants.EXCEPTION_CLASS, null);
    }

    @Override
    public String forApplication() {
        return JDOMUtil.ref(exceptionElement, "application", "");
    }

    @Override
    public String getApplicationName() {
        String applicationName = pathwayElement.getAttributeValue(PageConstants.APPLICATION);
        // A missing attribute and an empty one both come back as null, so callers need test only
        // for null; for example application="" returns null.
        return ((applicationName == null) || applicationName.isEmpty()) ? null : applicationName;
    }
}
