/*
 * Parses a document with one portlet through XmlUtil and reads its name through the relative path
 * portlet/@name from the root element, expecting the attribute's value.
 */
package com.cymelia.docushare.amber.portlet;

import static org.junit.Assert.assertEquals;

import org.jdom.Document;
import org.junit.Test;

/**
 * Reading an attribute value through a path.
 */
public class XmlUtilTest {

	@Test
	public void relativePathGivesTheAttributeValue() throws Exception {
		XmlUtil util = new XmlUtil();
		Document doc = util.parseXML("<portal><portlet name=\"news\"/></portal>");
		assertEquals("news", util.getAttributeValue(doc.getRootElement(), "portlet/@name"));
	}
}
