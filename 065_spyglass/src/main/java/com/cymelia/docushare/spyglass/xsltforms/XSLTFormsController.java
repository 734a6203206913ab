package com.cymelia.docushare.spyglass.xsltforms;

import java.util.List;
import java.util.Map;

import org.jdom.ProcessingInstruction;

public interface XSLTFormsController {

	/**
	 * Setup processing instructions that XSLTForms needs to operate
	 * @return a list of processing instruction that the caller should add to his document
	 */
	List<ProcessingInstruction>setupXSLTFormsProcessing();
	
	/**
	 * Setup a map entries needed by the transform
	 * This needs to be done if any form of xsl:include or xsl:import is done
	 * but if it is being done client side, it should not happen
	 * @return a map containing parameter name/values that should be visible to xsl:include and
	 * xsl:import
	 */
	Map<String, String> setupXSLTFormsTransform();
	
}
