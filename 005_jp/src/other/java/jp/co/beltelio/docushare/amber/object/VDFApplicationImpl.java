/*
 * Bridges a FormsApplication into the VDF proxy layer. Each call reads its arguments from a map,
 * asks the forms application for an XML document about the DS object named by the optional handle,
 * and wraps the result in a VDFXMLDocumentProxyObjectImpl. Instance XML sent by the caller is
 * parsed with createInstanceBuilder before create and post. get and post also run doTransform, an
 * XSLT pass that points submission, cancel and help links at URLs under the session's command
 * base. Messages come from ApplicationMessageDB, keyed by the forms class name and the locale.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.ApplicationMessageDB;
import com.cymelia.docushare.common.ApplicationException;
import com.cymelia.docushare.common.FormsApplication;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.XSLTransformException;
import org.jdom.transform.XSLTransformer;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class VDFApplicationImpl extends VDFBaseProxyObject implements
		VDFApplication {

	private static DSLogger mLogger = DSLogger
			.getInstance("jp.co.beltelio.docushare.amber");
	private DSSession dsSession;
	
	/**
	 * Optional; when it is null, dsObject is never set and every forms call receives null as its
	 * object.
	 */
	private DSHandle handle = null;
	private FormsApplication forms = null;
	/**
	 * Replaced by a fresh empty object made from handle at the start of each create and post.
	 */
	private DSObject dsObject = null;
	
	/**
	 * The DS session is resolved once here, and an empty object is made only when a handle is
	 * given.
	 */
	public VDFApplicationImpl(VDFSession session, DSHandle handle, FormsApplication forms)
			throws DSWebException, DSException
	{
		super(session);
		dsSession = session.getDSSession();
		this.handle = handle;
		if (handle != null) {
			dsObject = dsSession.makeEmptyObject(handle);
		}
		this.forms = forms;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFApplication#get(java.util.Map)
	 */
	public VDFProxyObject get(Map argmap) throws ApplicationException, DSException {
		// vdfName plays no part in the forms call; doTransform uses it only to build the
		// submission action URL.
		String vdfName = (String)argmap.get("vdfName");
		Document document = forms.get(session.getHttpRequest(), dsSession,dsObject, session.getLocale());
		document = doTransform(document, forms.getClass().getName(), vdfName);
		return new VDFXMLDocumentProxyObjectImpl(document);
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFApplication#getInstance(java.util.Map)
	 */
	public VDFProxyObject getInstance(Map argmap) throws ApplicationException {
		String instanceId = (String)argmap.get("instanceId");
		String args = (String)argmap.get("args");
		// Unlike get and post, this result is returned without the link-rewriting transform.
		Document document = forms.getInstance(dsSession, dsObject, instanceId, args, session.getLocale());
		return new VDFXMLDocumentProxyObjectImpl(document);
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFApplication#create(java.util.Map)
	 */
	public VDFProxyObject create(Map argmap) throws ApplicationException, DSException {
		String instance = (String)argmap.get("instance");
		StringReader reader = null;
		Document instanceDocument;
		try {
			// The instance text is parsed before the forms application is called, so malformed XML
			// surfaces as an ApplicationException wrapping the JDOM or I/O error.
			reader = new StringReader(instance);
			SAXBuilder builder = createInstanceBuilder();
			instanceDocument = builder.build(reader);
		} catch (JDOMException je) {
			throw new ApplicationException(je);
		} catch (IOException ioe) {
			throw new ApplicationException(ioe);
		} finally {
			reader.close();
		}
		// Making a fresh empty object on each call keeps create from reusing the object built at
		// construction or by an earlier call.
		if (handle != null) {
			dsObject = dsSession.makeEmptyObject(handle);
		}
		Document document = forms.create(dsSession, dsObject, instanceDocument, session.getLocale());
		return new VDFXMLDocumentProxyObjectImpl(document);
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFApplication#post(java.util.Map)
	 */
	public VDFProxyObject post(Map argmap) throws ApplicationException, DSException {
		String instance = (String)argmap.get("instance");
		String vdfName = (String)argmap.get("vdfName");
		StringReader reader = null;
		Document instanceDocument;
		try {
			reader = new StringReader(instance);
			SAXBuilder builder = createInstanceBuilder();
			// Parsed the same way as in create; the forms result is then transformed as in get.
			instanceDocument = builder.build(reader);
		} catch (JDOMException je) {
			throw new ApplicationException(je);
		} catch (IOException ioe) {
			throw new ApplicationException(ioe);
		} finally {
			reader.close();
		}
		if (handle != null) {
			dsObject = dsSession.makeEmptyObject(handle);
		}
		Document document = forms.post(dsSession, dsObject, instanceDocument, session.getLocale());
		document = doTransform(document, forms.getClass().getName(), vdfName);
		return new VDFXMLDocumentProxyObjectImpl(document);
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFApplication#getMessage(java.util.Map)
	 */
	public String getMessage(Map argmap) throws ApplicationException {
		String message=null;
		try {
			String key = (String)argmap.get("key");
			// Looked up by the forms application's class name, the session locale and the key
			// argument.
			message = ApplicationMessageDB.getInstance().getMessage(forms.getClass().getName(), session.getLocale(), key);
		} catch (JDOMException je) {
			throw new ApplicationException(je);
		} catch (IOException ioe) {
			throw new ApplicationException(ioe);
		}
		return message;
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFApplication#getHelpMessage(java.util.Map)
	 */
	public String getHelpMessage(Map argmap) throws ApplicationException {
		String message=null;
		try {
			String key = (String)argmap.get("key");
			// Help text sits under the key with "_help" appended, so key "title" reads the message
			// "title_help".
			message = ApplicationMessageDB.getInstance().getMessage(forms.getClass().getName(), session.getLocale(), key + "_help");
		} catch (JDOMException je) {
			throw new ApplicationException(je);
		} catch (IOException ioe) {
			throw new ApplicationException(ioe);
		}
		return message;
	}
	
	/**
	 * Turns off external general and parameter entities and answers any entity the parser still
	 * resolves with empty input. References in an instance's DOCTYPE therefore yield no content
	 * instead of being read from files or URLs.
	 */
	private static SAXBuilder createInstanceBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	/**
	 * Writes the document to standard output in raw format, without reindenting, using a newline
	 * as the line separator.
	 */
	private void debugPrintDocument(Document d) throws IOException {
		Format format =  Format.getRawFormat();
		format.setLineSeparator("\n");
		XMLOutputter outputter = new XMLOutputter(format);
		outputter.output(d, System.out);
	}
	
	public java.lang.String toExternalForm() {
		return "Application";
	}

	
	/**
	 * The submission action is base + vdfName + "/" + applName, plus "/" and the handle when one
	 * is present. With base "cmd/", vdfName "Edit", applName "p.Form" and a handle printing as H,
	 * the action is "cmd/Edit/p.Form/H".
	 */
	private Document doTransform(Document sourceDocument, String applName, String vdfName) throws ApplicationException {
		StringReader transformReader = null;
		
		String base = session.getCommandBase();
		String action = base + vdfName + "/" + applName;
		if (handle != null) {
			action = action + "/" + handle.toString();
		}
		String cancel = getCancelURLString();

		// The stylesheet copies the document node by node through the node() template, with four
		// exceptions. A submission whose id is applName + ".done" gets the action URL, and a load
		// whose id is applName + ".cancel" gets the cancel URL. Help elements with ds:propName get
		// an xlink:href of base + "PropHelp/" + propName, and those with ds:applicationKey get
		// base + "ApplicationHelp/" + applName + "/" + key. In the submission and load templates
		// the new attribute is written first and the old one is left out of the following copy-of,
		// since a copied attribute of the same name would replace it. Action and cancel go through
		// escapeXml because they are pasted into the stylesheet markup, and children of matched
		// elements are copied without further template matching.
		String tString= 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<xsl:stylesheet version=\"1.0\"" +
			" xmlns:xhtml=\"http://www.w3.org/1999/xhtml\"" +
			" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"" +
			" xmlns:xforms=\"http://www.w3.org/2002/xforms\"" +
			" xmlns:ds=\"http://www.cymelia.com/2006/dsbu/docushare\"" +
			" xmlns:xlink=\"http://www.w3.org/1999/xlink\">" +

			"<xsl:template match=\"xforms:submission[@id='" + applName + ".done']\">" +
				"<xsl:copy>" +
					"<xsl:attribute name=\"action\">" +
						"<xsl:text>" + escapeXml(action) + "</xsl:text>" +
					"</xsl:attribute>" +
					"<xsl:copy-of select=\"@*[not(name()='action')] | child::node()\" />" +
				"</xsl:copy>" +
			"</xsl:template>" +
			
			"<xsl:template match=\"xforms:load[@id='" + applName + ".cancel']\">" +
				"<xsl:copy>" +
					"<xsl:attribute name=\"resource\">" +
						"<xsl:text>" + escapeXml(cancel) + "</xsl:text>" +
					"</xsl:attribute>" +
					"<xsl:copy-of select=\"@*[not(name()='resource')] | child::node()\" />" +
				"</xsl:copy>" +
			"</xsl:template>" +
			
			"<xsl:template match=\"xforms:help[@ds:propName]\">" +
				"<xsl:copy>" +
					"<xsl:attribute name=\"xlink:href\">" +
						"<xsl:value-of select=\"concat('" + base + "', 'PropHelp/', @ds:propName)\" />" +
					"</xsl:attribute>" +
					"<xsl:copy-of select=\"@*[local-name() != 'propName' or namespace-uri() != 'http://www.cymelia.com/2006/dsbu/docushare']\" />" +
				"</xsl:copy>" +
			"</xsl:template>" +
			
			"<xsl:template match=\"xforms:help[@ds:applicationKey]\">" +
				"<xsl:copy>" +
					"<xsl:attribute name=\"xlink:href\">" +
						"<xsl:value-of select=\"concat('" + base + "', 'ApplicationHelp/', '" + applName + "/', @ds:applicationKey)\" />" +
					"</xsl:attribute>" +
					"<xsl:copy-of select=\"@*[local-name() != 'applicationKey' and namespace-uri() != 'http://www.cymelia.com/2006/dsbu/docushare']\" />" +
				"</xsl:copy>" +
			"</xsl:template>" +
		
			"<xsl:template match=\"node()\">" +
				"<xsl:copy>" +
					"<xsl:copy-of select=\"@*\" />" +
					"<xsl:apply-templates />" +
				"</xsl:copy>" +
			"</xsl:template>" +
		
			"</xsl:stylesheet>";
		
		// A new transformer is compiled from the stylesheet text on each call. Transform failures
		// are rethrown as ApplicationException, and the reader is closed either way.
		try {
			transformReader = new StringReader(tString);
			XSLTransformer t = new XSLTransformer(transformReader);
			return t.transform(sourceDocument);
		} catch (XSLTransformException te) {
			throw new ApplicationException(te);
		} finally {
			if (transformReader != null) transformReader.close();
		}
	}

	// Escapes markup characters so the text can be embedded as XML character data
	private static String escapeXml(String text) {
		// A null input comes back as null; apostrophes pass through unchanged.
		if (text == null) return null;
		StringBuffer buffer = new StringBuffer(text.length());
		// Example: a&b<c becomes a&amp;b&lt;c.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': buffer.append("&amp;"); break;
			case '<': buffer.append("&lt;"); break;
			case '>': buffer.append("&gt;"); break;
			case '"': buffer.append("&quot;"); break;
			default: buffer.append(c);
			}
		}
		return buffer.toString();
	}
	
	private String getCancelURLString() {
		HttpSession httpSession = session.getHttpSession();

	    // The history queue kept in the HTTP session decides the target: its most recent entry,
	    // cut at the first newline, so an entry "U\nT" yields "U". With no queue, or an empty or
	    // null list, the command base is used.
	    Queue historyQueue = (Queue)httpSession.getAttribute("docushare.historyCircularQueue");
	    if (historyQueue != null) {
            ArrayList handleArrayList = historyQueue.getQueueMostRecentFirst();
            if (handleArrayList != null && !handleArrayList.isEmpty()) {
                String[] latest = ((String)handleArrayList.get(0)).split("\n");
                return latest[0];
            } else {
            	return session.getCommandBase();
            }
	    } else {
	    	// Default
	    	return session.getCommandBase();
	    }					
	}
	
}
