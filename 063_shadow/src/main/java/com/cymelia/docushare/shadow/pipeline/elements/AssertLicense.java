/*
 * Assertion handler that checks a license. It reads a license name and an XPath from the assertion
 * element, fetches the named license document and evaluates the XPath against it. Unless the
 * selected text parses as true, it logs the pair and throws WebUserException carrying a localized
 * "assertFailed" message. When the check passes, it returns without touching the pipeline.
 */
package com.cymelia.docushare.shadow.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.elements.AssertionHandler;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.servlet.LicenseImpl;
import com.cymelia.docushare.util.JDOMUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

/**
 * Determine licensing.
 */
@PipelineScoped
public class AssertLicense implements AssertionHandler {

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	private final LicenseImpl licenseImpl;
	private final MessageFileUtil messageFileUtil;
	
	@Inject
	protected AssertLicense(LicenseImpl licenseImpl,
		MessageFileUtil messageFileUtil) {
		this.licenseImpl = licenseImpl;
		this.messageFileUtil = messageFileUtil;
	}
	
	@Override
	public void handle(Element authorizationElement, PipelineOps pipeline)
		throws ResourceException
	{
		// The "select" attribute holds the XPath evaluated against the license, and the "name"
		// attribute picks which license document to load.
		String licenseXPath = authorizationElement.getAttributeValue("select");
		String name = authorizationElement.getAttributeValue("name");
		if (logger.isDebugEnabled()) {
			logger.debug("Authorizing pipeline for " + licenseXPath + 
					" in license " + name);
		}
		check(name, licenseXPath);
	}
	
	private void check(String name, String licenseXPath) {
		 
		Document license = licenseImpl.getLicense(name);
		
		// TODO: is it okay that this silently returns false if the value isn't found?
		boolean lic = Boolean.parseBoolean(
						JDOMUtil.ref(license, licenseXPath, "false"));
		
		// Boolean.parseBoolean accepts only "true", ignoring case, so "TRUE" passes while "yes" or
		// "1" deny. A missing node falls back to the default "false" passed to JDOMUtil.ref and so
		// denies as well.
		if (!lic) {
			logger.info(String.format("%s not licensed in %s", licenseXPath, name));
			throw new WebUserException(messageFileUtil.getXMLMessage("shadow/pipeline/elements", 
					"messages.xml", "assertFailed"));
		}
	}
}
