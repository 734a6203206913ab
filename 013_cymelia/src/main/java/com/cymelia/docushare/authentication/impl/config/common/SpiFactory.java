/*
 * Wraps the text of an XML element tagged SpiFactory. Unmarshal builds an instance from a parsed
 * element, and get_TagName reports the tag that identifies it.
 */
package com.cymelia.docushare.authentication.impl.config.common;

/**
 * Class SpiFactory.
 */

public class SpiFactory extends com.borland.xml.toolkit.TextElement
{

   public static java.lang.String _tagName = "SpiFactory";


    public SpiFactory() {
        super();
    }

    public SpiFactory(String text) {
		super(text);
    }

	public static  SpiFactory unmarshal(com.borland.xml.toolkit.Element obj) 
	{
		// The fresh instance is handed to the base unmarshal, so the cast back to SpiFactory
		// depends on what that call returns.
		SpiFactory t = (SpiFactory) com.borland.xml.toolkit.TextElement.unmarshal(obj, new SpiFactory());
		return t;
	}

    public String get_TagName() {
        return this._tagName;
    }
}
