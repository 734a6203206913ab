/*
 * Maps the SpiFactory XML element to a text-only object: unmarshal fills a fresh instance through
 * TextElement.unmarshal, and get_TagName supplies the element name used when writing.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class SpiFactory extends TextElement {
	public SpiFactory() {
		super();
	}
	public SpiFactory(String text) {
		super(text);
	}
	public static String _tagName = "SpiFactory";
	public static SpiFactory unmarshal(final Element elem)
	{
		final SpiFactory __objSpiFactory = (SpiFactory)TextElement.unmarshal(elem, new SpiFactory());
		return __objSpiFactory;
	}
	public String get_TagName()
	{
		return _tagName;
	}
}
