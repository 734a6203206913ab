/*
 * Converts Java objects into Saxon XdmValues, chiefly for stylesheet parameters, and hands out
 * QNames by local name. JDOM documents and elements become nodes through Saxon's JDOM
 * DocumentWrapper under the injected configuration; other JDOM content, attributes and boxed Java
 * scalars become atomic values of a matching schema type. Anything else throws
 * IllegalArgumentException.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;
import com.saxonica.config.ProfessionalConfiguration;
import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import net.sf.saxon.option.jdom.DocumentWrapper;
import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

public class XdmValueWrapper {
	private final ProfessionalConfiguration professionalConfiguration;
	/**
	 * Grows by one entry per distinct name; the QNames it holds have no namespace.
	 */
	private Map<String, QName> qnameCache = new HashMap<String, QName>();
	
	@Inject
	public XdmValueWrapper(ProfessionalConfiguration professionalConfiguration) {
		this.professionalConfiguration = professionalConfiguration;
	}
	
	/**
	 * Repeated calls with the same name return the same QName instance.
	 */
	public QName qnameFor(String localname) {
		QName result = qnameCache.get(localname);
		if (result == null) {
			result = new QName(localname);
			qnameCache.put(localname, result);
		}
		return result;
	}

	public XdmValue wrap(Object object) throws SaxonApiException {
		if (object == null) {
			return null;
		}
		// XDM values pass through unchanged, so sequences can be supplied directly.
		if (object instanceof XdmValue) {
			return (XdmValue) object;
		}
		if (object instanceof Document) {
			return new XdmNode(new DocumentWrapper((Document) object, null, professionalConfiguration));
		}
		if (object instanceof Element) {
			Document document = ((Element) object).getDocument();
			// A detached element is made the root of a new Document so it can be wrapped.
			if (document == null) document = new Document((Element) object);
			// The result is the element's own node inside the wrapped document, not the document
			// node.
			return new XdmNode(new DocumentWrapper(document, null, professionalConfiguration).wrap(object));
		}
		if (object instanceof BaseJDomRepresentation) {
			// Represents are unwrapped to their JDOM document and wrapped as above.
			return wrap(((BaseJDomRepresentation) object).getDocument());
		}
		// Element is tested first, so only other content such as text or comments reaches here and
		// becomes its string value.
		if (object instanceof Content) {
			return new XdmAtomicValue(((Content) object).getValue());
		}
		if (object instanceof Attribute) {
			return new XdmAtomicValue(((Attribute) object).getValue());
		}
		if (object instanceof String) {
			return new XdmAtomicValue((String) object, ItemType.STRING);
		}
		// Numbers and booleans go through their string form; Integer 42 becomes "42" as
		// xs:integer, and types not listed, such as Long, reach the exception.
		if (object instanceof Integer) {
			return new XdmAtomicValue(object.toString(), ItemType.INTEGER);
		}
		if (object instanceof Float) {
			return new XdmAtomicValue(object.toString(), ItemType.FLOAT);
		}
		if (object instanceof Double) {
			return new XdmAtomicValue(object.toString(), ItemType.DOUBLE);
		}
		if (object instanceof Boolean) {
			return new XdmAtomicValue(object.toString(), ItemType.BOOLEAN);
		}
		if (object instanceof BigDecimal) {
			return new XdmAtomicValue(object.toString(), ItemType.DECIMAL);
		}
		if (object instanceof BigInteger) {
			return new XdmAtomicValue(object.toString(), ItemType.INTEGER); // could be xs:integer or xs:negativeInteger or xs:positiveInteger or xs:nonNegativeInteger or xs:nonPositiveInteger
		}			
		throw new IllegalArgumentException(String.format("Cannot convert %s (%s) to XdmValue", object, object.getClass().getName()));
	}
}
