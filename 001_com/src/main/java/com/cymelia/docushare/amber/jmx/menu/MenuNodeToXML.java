package com.cymelia.docushare.amber.jmx.menu;

import com.cymelia.docushare.amber.util.CharToEntityReference;
import com.cymelia.docushare.amber.util.XSLTMessage;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Converts MenuNode to various formats.
 */
public class MenuNodeToXML {

	/**
	 * Emits one applet param tag per node, keyed by node id, whose value is the localized label;
	 * labels are appended without escaping.
	 */
	public static String generateLabelHTML(ArrayList aMenuNodes, Locale theLocale) {
		// Return value is unused; the call only obtains the shared instance.
		CharToEntityReference.getInstance();

		StringBuffer buf = new StringBuffer();

		//iterate thru list of nodes generating the param tag for each node
		for (int x=0; x<aMenuNodes.size(); x++) {
			MenuNode node = (MenuNode)aMenuNodes.get(x);
			
			//generating the param tag
			buf.append("<param name=\"");
			buf.append(node.getId());
			buf.append("\" value=\"");
			buf.append(XSLTMessage.getMessage(node.getTextKey(), theLocale));
			buf.append("\">\n");
		}
		return buf.toString();
	}


	/**
	 * Builds the AdminMenu XML for the given locale; only the link goes through the entity parser,
	 * other fields are appended raw.
	 */
	public static String generateXML(ArrayList aMenuNodes, Locale theLocale) {
		//get instance of CharToEntityReference to used in generating link
		CharToEntityReference regex = CharToEntityReference.getInstance();

		StringBuffer buf = new StringBuffer();

		//begin the XML
		buf.append("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
		buf.append("<AdminMenu locale=\"");
		buf.append(theLocale);
		buf.append("\">\n");

		//iterate thru list of nodes generating the XML
		for (int x=0; x<aMenuNodes.size(); x++) {
			MenuNode node = (MenuNode)aMenuNodes.get(x);
			
			//generating the node xml
			buf.append("<MenuNode>\n");
			buf.append("<Id>");
			buf.append(node.getId());
			buf.append("</Id>\n");
			buf.append("<TextKey>");
			buf.append(node.getTextKey());
			buf.append("</TextKey>\n");
			buf.append("<Parent>");
			buf.append(node.getParentId());
			buf.append("</Parent>\n");
			buf.append("<Category>");
			buf.append(node.getCategory());
            // The leave attribute is written only when true, so absence means the link stays
            // inside the admin UI.
            if(node.getLinkLeave()){
                buf.append("</Category>\n<Link leave='true'>");
            }else{
                buf.append("</Category>\n<Link>");
            }
            // Every link is prefixed with the document base, so stored links are relative to it.
            buf.append(XSLTMessage.getDocumentBase());
			buf.append(regex.parse(node.getLink()));
			buf.append("</Link>\n");
			buf.append("<Position>");
			buf.append(node.getLevel());
			buf.append("</Position>\n");
			buf.append("</MenuNode>\n");
		}
		//end the XML
		buf.append("</AdminMenu>\n");
		return buf.toString();
	}
}
