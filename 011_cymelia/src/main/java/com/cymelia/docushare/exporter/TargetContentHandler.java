package com.cymelia.docushare.exporter;

import com.cymelia.docushare.impl.server.encodeUtility;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * TargetContentHandler reads the export target configuration xml and creates
 * the needed objects
 *
 */

class TargetContentHandler extends DefaultHandler {

	private DSContentExporterConfigBean configBean = null;
	/** JavaBean objects. */
	private ArrayList exportTargetBeans = null;
	private ExportTargetBean currentTargetBean = null;
	/**
	 * Text of the element being read. It is reset at each start tag.
	 */
	String text = "";
	
	public TargetContentHandler() {
	}
	
	
	public DSContentExporterConfigBean getConfigBean() {
		return configBean;
	}
	
	/**
	 Called at start of element tag. Resets the collected text and creates the
	 config bean or a new target bean.
	 @param uri name space.
	 @param localName element name.
	 @param qName qualified element name.
	 @param atts element attributes.
	 @exception SAXException on parse errors.
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Reset so that text between sibling elements does not leak into the next value.
		text = "";
		String element = localName;
		// localName is empty when the parser is not namespace-aware, so qName is used instead.
		if ("".equals(element)) {
			element = qName;
		}
		if (element.equals("DSContentExporterTargets")) {
			// The root element starts a fresh config and list, and the list is attached only when
			// the root closes.
			configBean = new DSContentExporterConfigBean();
			exportTargetBeans = new ArrayList();
		} else if (element.equals("ExportTarget")) {
			currentTargetBean = new ExportTargetBean();
		}
	}

	/**
	 Called when characters of element is encountered. This method stores the
	 characters of the current element in a buffer.
	 @param buf character input buffer.
	 @param offset offset.
	 @param len number of characters.
	 @exception SAXException on parse errors.
	 */
	public void characters(char buf[],int offset, int len) throws SAXException {
		// SAX may deliver one element's text in several chunks, so they are appended.
		text += new String(buf,offset,len);
	}

	/**
	 Called at end of element tag. Stores the collected text in the matching
	 property of the current target bean.
	 @param uri name space.
	 @param localName element name.
	 @param qName qualified element name.
	 @exception SAXException if the value cannot be stored.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		String element = localName;
		if ("".equals(element)) {
			element = qName;
		}
		try {
			if (element.equals("DSContentExporterTargets")) {
			configBean.setExportTargetBeans(exportTargetBeans);
		} else if (element.equals("ExportTarget")) {
			// A target joins the list only when its closing tag is reached.
			exportTargetBeans.add(currentTargetBean);
		} else if (element.equals("TargetName")) {
			// Property elements must sit inside an ExportTarget. Otherwise the null current bean
			// fails and is reported as a SAXException.
			currentTargetBean.setTargetName(text);
		} else if (element.equals("TransferProtocol")) {
			currentTargetBean.setTransferProtocol(text);
		} else if (element.equals("TargetHost")) {
			currentTargetBean.setTargetHost(text);
		} else if (element.equals("TargetPort")) {
			// A non-numeric port throws here and is wrapped with the element name and text.
			currentTargetBean.setTargetPort(Integer.parseInt(text));
		} else if (element.equals("ControlEncoding")) {
			currentTargetBean.setControlEncoding(text);
		} else if (element.equals("StartFolder")) {
			currentTargetBean.setStartFolder(text);
		} else if (element.equals("URI")) {
			currentTargetBean.setURI(text);
		} else if (element.equals("FilePartName")) {
			currentTargetBean.setFilePartName(text);
		} else if (element.equals("LoginUser")) {
			currentTargetBean.setLoginUser(text);
		} else if (element.equals("Password")) {
			currentTargetBean.setPassword(decodeThis(text));
		} else if (element.equals("RenditionType")) {
			currentTargetBean.setRenditionType(text);
		} else {
		    //for boolean values:
			boolean value = text.toLowerCase().equals("true");
			if (element.equals("ZipMultipleFiles")) {
				currentTargetBean.setZipMultipleFiles(value);
			} else if (element.equals("ZipMultipleDocuments")) {
				currentTargetBean.setZipMultipleDocuments(value);
			} else if (element.equals("SendMetadata")) {
				currentTargetBean.setSendMetadata(value);
			} else if (element.equals("SendComments")) {
				currentTargetBean.setSendComments(value);
			} else if (element.equals("UsePassiveFTP")) {
				currentTargetBean.setUsePassiveFTP(value);
			}
		}
		}
		catch (Exception e) {
			throw new SAXException("element = " + element + ", text = " + text, e);
		}
	}

	// returns the text unchanged if it cannot be decoded
	private static String decodeThis(String maybeEncoded) {
		try {
			encodeUtility crypto = new encodeUtility();
			return crypto.decodeThis(maybeEncoded);
		} catch (Exception e) {
			return maybeEncoded;
		}
	}

}
