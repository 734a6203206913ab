/*
 * Offers XSLT a function that takes an XML fragment as text, strips element namespaces and returns
 * the fragment as text again. The fragment is wrapped in a temporary rteRoot element so that
 * several top-level nodes or bare text still parse as one document. The tree is then walked from
 * that root and serialized with JDOMUtil, and the text between the wrapper tags is cut back out.
 * Parse and read errors surface as WebSystemException.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.util.List;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A string containing xml data where all namespaces are removed and returned as a string
 *
 */
public class RemoveNamespaces extends TransformFunctionCall implements
			ExtensionFunctionDefinition {
	private static final long serialVersionUID = -1;
	private static final String START_ROOT = "<rteRoot>";
	private static final String END_ROOT = "</rteRoot>";

	@Inject
	RemoveNamespaces() {
		super("",
				"http://www.cymelia.com/2011/docushare/extensions/resources",
				"removeNamespaces");
	}

	@Override
	public int getMinimumNumberOfArguments() {
		return 1;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 1;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(
			SequenceIterator<? extends Item>[] arguments,
			XPathContext xPathContext) throws XPathException {
		String xmlString = StringValue.class
				.cast(arguments[0].next()).getStringValue();
		return Value.asIterator(new StringValue(call(xmlString)));
	}

	private String call(String xmlString) throws WebSystemException {
        	try {
			// Because the fragment is wrapped before parsing, it cannot carry its own XML
			// declaration; that declaration would then sit inside an element, which is not
			// well-formed XML.
			Document d = JDOMUtil.jdomParse(START_ROOT+xmlString+END_ROOT);
			removeNamespaces(d.getRootElement());
			return removeRoot(JDOMUtil.jdomToString(d));
		} catch (JDOMException | IOException e) {
			throw new WebSystemException(e);
		}
	}

	/**
	 * Clears the namespace on every descendant element, depth first. The element passed in keeps
	 * its own namespace, which is why the wrapper root is the starting point. Namespaces on
	 * attributes are not changed.
	 */
	private void removeNamespaces(Element e) {
		List<Element> children = JDOMUtil.getElementChildren(e);
		for (Element c : children) {
			c.setNamespace(null);
			this.removeNamespaces(c);
		}
	}

	/**
	 * Takes the text between the first opening wrapper tag and the first closing one. Anything the
	 * serializer writes before the opening tag, such as a declaration, is dropped.
	 */
	private String removeRoot(String xmlString) {
      	int start = xmlString.indexOf(START_ROOT);
        int end = xmlString.indexOf(END_ROOT);
        return xmlString.substring(start+START_ROOT.length(),end);
	}
}
