/*
 * Base for the XSLT and XQuery transforms: keeps the input stream, transform URL and variables map
 * given at construction, and converts map values to Saxon XdmValue objects so subclasses can bind
 * them. Subclasses supply four output forms from the same inputs.
 */
package com.cymelia.raptor.kite.transform;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Map;

import net.sf.saxon.Configuration;
import net.sf.saxon.option.jdom.DocumentWrapper;
import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

public abstract class Transformer {

	protected final static Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");

	protected final InputStream input;
	protected final URL transform;
	protected final Map<String, ?> variables;

	/**
	 * One Configuration shared by all instances, used only when wrapping JDOM trees as Saxon
	 * nodes.
	 */
	private static final Configuration saxonConfig = new Configuration();

	public Transformer(InputStream input, URL transform, Map<String, ?> variables) {
		this.input = input;
		this.transform = transform;
		this.variables = variables;
	}

	public XdmValue getVariableValue(String name) throws SaxonApiException {

		Object value = variables.get(name);
		// Both a missing key and a null value give null.
		if (value == null) {
			return null;
		}

		if (value instanceof XdmValue) {
			return (XdmValue) value;
		} else if (value instanceof Document) { // JDOM
			return new XdmNode(new DocumentWrapper((Document) value, null, saxonConfig));
		} else if (value instanceof Element) {
			Document document = ((Element) value).getDocument();
			// An element with no owning document is made the root of a new Document so it can be
			// wrapped, which attaches it to that document.
			if (document == null) {
				document = new Document((Element) value);
			}
			return new XdmNode(new DocumentWrapper(document, null, saxonConfig).wrap(value));
		} else if (value instanceof Content) {
			return new XdmAtomicValue(((Content) value).getValue());
		} else if (value instanceof Attribute) {
			return new XdmAtomicValue(((Attribute) value).getValue());
		} else if (value instanceof String) {
			return new XdmAtomicValue((String) value, ItemType.STRING);
		} else if (value instanceof Integer) {
			// Numbers and booleans pass through toString into a typed atomic value: Integer 42
			// becomes xs:integer 42, Boolean true becomes xs:boolean true.
			return new XdmAtomicValue(value.toString(), ItemType.INTEGER);
		} else if (value instanceof Float) {
			return new XdmAtomicValue(value.toString(), ItemType.FLOAT);
		} else if (value instanceof Double) {
			return new XdmAtomicValue(value.toString(), ItemType.DOUBLE);
		} else if (value instanceof Boolean) {
			return new XdmAtomicValue(value.toString(), ItemType.BOOLEAN);
		} else if (value instanceof BigDecimal) {
			return new XdmAtomicValue(value.toString(), ItemType.DECIMAL);
		} else if (value instanceof BigInteger) {
			return new XdmAtomicValue(value.toString(), ItemType.INTEGER);
		} else
			throw new IllegalArgumentException(
					String.format("Cannot convert %s (%s) to XdmValue", value, value.getClass().getName()));
	}

	public abstract Document toDocument();

	public abstract boolean toFile(String filename);

	public abstract StringBuffer toStringBuffer();

	public abstract StringBuilder toStringBuilder();

}
