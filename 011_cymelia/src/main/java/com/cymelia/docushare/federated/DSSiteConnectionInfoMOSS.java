/*
 * Holds connection settings for a site of the second DSSiteType, read once at construction from an
 * XML blob whose site_connection root holds url, proxy and port elements. toString writes the same
 * three elements back out in that shape. Lookups go through selectSingleNode and the JDOM helpers
 * inherited from JDOMUtil; a parse failure is printed and leaves the unset fields null.
 */
package com.cymelia.docushare.federated;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class DSSiteConnectionInfoMOSS extends JDOMUtil implements DSSiteConnectionInfo, Serializable {

	String serverIDString;
	private String url;
	private String proxy;
	private String port;
	
	/**
	 * A null serverID is filled in later from the parsed url, so parseBlob must run after this
	 * assignment.
	 */
	public DSSiteConnectionInfoMOSS(String serverID, String xmlBlob) {
		if ( serverID != null ) 
			this.serverIDString = serverID;
		parseBlob(xmlBlob);
	}

	public String getServerIDString() {
		return serverIDString;
	}
	
	public String getURL() {
		return url;
	}
	
	public String getProxy() {
		return proxy;
	}
	
	public String getPort() {
		return port;
	}

	public DSSiteType getSiteType() {
		return DSSiteType.MOSS;
	}
	
	/**
	 * Gives the XML form of the connection settings, not the server ID.
	 */
	public String toString() {
		return toXmlString( url, proxy, port );
	}
	
	

	private void parseBlob( String xmlString ) {
		try {
			Document doc = jdomParse(xmlString);
			Element node = selectSingleNode(doc, "/site_connection/url");
			if ( node != null ) {
				this.url = node.getTextTrim();
			}
			node = selectSingleNode(doc, "/site_connection/proxy");
			if ( node != null ) {
				this.proxy = node.getTextTrim();
			}
			node = selectSingleNode(doc, "/site_connection/port");
			if ( node != null ) {
				this.port = node.getTextTrim();
			}
			
			// Falls back to the url as the ID; if the blob has no url element, the ID stays null.
			if ( serverIDString == null  ) serverIDString = url;

		}
		catch (Exception e) {
			System.out.println("Error in " + e.getClass() + " with message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first Element among the XPath results and skips any other node kinds; returns
	 * null when nothing matches.
	 */
	public Element selectSingleNode(Object document, String path) throws JDOMException {
		XPath x = XPath.newInstance(path);
		List list = x.selectNodes(document); 
		Iterator i = list.iterator();
		while(i.hasNext()) {
			Object next = i.next();
			if (next instanceof Element) {
				return (Element)next;
			}
		}
		return null;	// Not Found
	}
	
	
	//
	//	Creates the following Document for JDOM output:
	//	<site_connection>
	//		<url>...</url>
	//		<proxy>...</proxy>
	//		<port>...</port>
	//	</site_connection>
	//
	private String toXmlString( String url, String proxy, String port) {
		Element root = new Element("site_connection");
		Document document = new Document(root);
		
		root.addContent(new Element("url").addContent(url));
		root.addContent(new Element("proxy").addContent(proxy));
		root.addContent(new Element("port").addContent(port));
		
		return jdomToString(document);
	}
}
