/*
 * Holds the text of a Type XML element, one child of ProviderTableRow.
 */
package com.cymelia.docushare.authentication.impl.config.common;

/**
 * Class Type.
 */

public class Type extends com.borland.xml.toolkit.TextElement
{

   /**
    * ProviderTableRow.unmarshal finds the child element by this exact value, so changing it
    * changes which element is read.
    */
   public static java.lang.String _tagName = "Type";


    public Type() {
        super();
    }

    public Type(String text) {
		super(text);
    }

	public static  Type unmarshal(com.borland.xml.toolkit.Element obj) 
	{
		Type t = (Type) com.borland.xml.toolkit.TextElement.unmarshal(obj, new Type());
		return t;
	}

    public String get_TagName() {
        return this._tagName;
    }
}
