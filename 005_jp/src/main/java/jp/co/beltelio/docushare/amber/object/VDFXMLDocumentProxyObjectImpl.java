package jp.co.beltelio.docushare.amber.object;

import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

import org.jdom.Document;
import org.jdom.input.DOMBuilder;

/**
 * This class is the implementation interface of the rep_xml.
 * 
 *
 */
public class VDFXMLDocumentProxyObjectImpl extends VDFXMLProxyObjectImpl implements VDFXMLProxyObject {

	/**
	 * This field is set only by the String constructor and stays null for the other two.
	 */
	private String xmlString;
	private Document document;

	/**
	 * Constructor for VDFXMLDocumentProxyObjectImpl.
	 * 
	 * @param xmlString - xml string.
	 * @throws VDFInvalidArgumentException
	 */
	public VDFXMLDocumentProxyObjectImpl(String xmlString)
			throws VDFInvalidArgumentException {

		init(xmlString);
	}

	/**
	 * Initialize this new class with an xml string.
	 * @param xmlString - xml string.
	 * @throws VDFInvalidArgumentException
	 */
	private void init(String xmlString) throws VDFInvalidArgumentException {

		this.xmlString = xmlString;
		document = Utils.parseXML(xmlString);
	}

	/**
	 * Constructor for a impl class with an instance of org.jdom.Document.
	 * @param doc - JDOM document.
	 */
	public VDFXMLDocumentProxyObjectImpl(Document doc) {

		init(doc);
	}

	private void init(Document doc) {

		this.document = doc;
	}

	/**
	 * Constructor for a impl class with an instance of org.w3c.dom.Document.
	 * @param dom - DOM document.
	 */
	public VDFXMLDocumentProxyObjectImpl(org.w3c.dom.Document dom) {

		init(dom);
	}

	private void init(org.w3c.dom.Document dom) {

		DOMBuilder builder = new DOMBuilder();
		document = builder.build(dom);
	}

	/**
	 * Dynamic constructor for a given parameter.
	 * @param context - one of String, org.jdom.Document and org.w3c.dom.Document.
	 */
	public VDFXMLDocumentProxyObjectImpl(Object context) {
		if (context instanceof Document) {
			init((Document) context);
		} else if (context instanceof String) {
			try {
				init((String) context);
			} catch (VDFInvalidArgumentException e) {
				// The parse failure is wrapped because this constructor declares no checked
				// exceptions.
				throw new RuntimeException(e);
			}
		} else if (context instanceof org.w3c.dom.Document) {
			init((org.w3c.dom.Document) context);
		} else {
			// A null argument also ends up here, and the message names it as null.
			throw new RuntimeException(
					"VDFXMLDocumentProxyObjectImpl: Can only proxy for for String, org.jdom.Document,"
							+ " and org.w3c.dom.Document, not "
							+ (context == null ? null : context.getClass().getName()));
		}
	}

	/**
	 * @return org.jdom.Document
	 */
	public Document getDocument() {
		return document;
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFXMLProxyObjectImpl#getJDOMObject()
	 */
	public Object getJDOMObject() {
		return this.getDocument();
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFXMLProxyObjectImpl#getContext()
	 */
	public Object getContext() {
		Document d = this.getDocument();

		try {
			// JDOM throws IllegalStateException when a document has no root element. In that case
			// the whole document becomes the context.
			return d.getRootElement();
		} catch (IllegalStateException iex) {
			return d;
		}
	}

}
