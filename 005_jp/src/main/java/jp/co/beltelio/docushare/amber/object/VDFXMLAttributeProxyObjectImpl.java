/*
 * Wraps one JDOM attribute as an XML proxy object: the JDOM object and the context both resolve to
 * that same attribute, and its external form is the attribute's value alone, without its name.
 */
package jp.co.beltelio.docushare.amber.object;

import org.jdom.Attribute;

/**
 * VDFXMLAttributeProxyObject implementation.
 * 
 *
 */
public class VDFXMLAttributeProxyObjectImpl extends VDFXMLProxyObjectImpl implements VDFXMLProxyObject {

	private Attribute attribute;
	
	/**
	 * Constructor.
	 * @param attribute
	 */
	public VDFXMLAttributeProxyObjectImpl(Attribute attribute) {
		super();
		this.attribute=attribute;
	}

	/**
	 * @return Returns the attribute.
	 */
	public Attribute getAttribute() {
		return attribute;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFXMLProxyObjectImpl#getJDOMObject()
	 */
	public Object getJDOMObject()
	{
		return this.getAttribute();
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFXMLProxyObjectImpl#getContext()
	 */
	public Object getContext() {
		return this.getAttribute();
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFXMLProxyObjectImpl#toExternalForm()
	 */
	public String toExternalForm() {
		// Only the value text is returned, so an attribute written as name="a" yields a, with no
		// name, equals sign or quotes.
		return getAttribute().getValue();
	}
	
	
}
