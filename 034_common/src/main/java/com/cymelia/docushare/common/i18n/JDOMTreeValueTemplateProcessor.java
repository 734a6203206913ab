package com.cymelia.docushare.common.i18n;

import org.jdom.Element;

/**
 * A <code>JDOMTreeValueTemplateProcessor</code> is a <code>JDOMTreeProcessor</code>
 * that processes the JDOM tree by processing each StringType encountered using a
 * <code>ValueTemplateFormatter</code>.
 */
public class JDOMTreeValueTemplateProcessor extends JDOMTreeProcessor {

	/**
	 * Applied to every text, CDATA and attribute value in the tree.
	 */
	private final ValueTemplateFormatter formatter;

	/**
	 * Allocate a <code>JDOMTreeValueTemplateProcessor</code>.
	 *
	 * @param element the Element to process
	 * @param formatter the ValueTemplateFormatter to apply.
	 */
	public JDOMTreeValueTemplateProcessor(Element element, ValueTemplateFormatter formatter) {
		super(element);
		this.formatter = formatter;
	}

	/**
	 * Process the specified String. Invoked by the <code>JDOMTreeProcessor</code> with each
	 * String value in the JDOM tree.
	 *
	 * @param string a StringType to process
	 * @return the formatted string
	 */
	@Override
    protected String process(String string) {
		// The whole rewrite is delegated to the formatter given at construction.
		return formatter.format(string);
	}
}
