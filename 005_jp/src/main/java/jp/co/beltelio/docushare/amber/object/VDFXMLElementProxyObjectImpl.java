package jp.co.beltelio.docushare.amber.object;

import org.jdom.Element;

public class VDFXMLElementProxyObjectImpl extends VDFXMLProxyObjectImpl implements VDFXMLProxyObject {

	/**
	 * This proxy wraps a single JDOM element, which serves both as the context and as the JDOM
	 * object.
	 */
	private Element element;
	
	/**
	 * Constructor for VDFXMLElementProxyObjectImpl.
	 * @param element
	 */
	public VDFXMLElementProxyObjectImpl(Element element) {
		super();
		this.element=element;
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFXMLProxyObjectImpl#getJDOMObject()
	 */
	public Object getJDOMObject()
	{
		return this.getElement();
	}
	
	/**
	 * @return Returns the element.
	 */
	public Element getElement() {
		return element;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFXMLProxyObjectImpl#getContext()
	 */
	public Object getContext() {
		return this.getElement();
	}
}
