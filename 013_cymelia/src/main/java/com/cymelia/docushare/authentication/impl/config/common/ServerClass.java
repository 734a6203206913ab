/*
 * Holds the text of a ServerClass XML element, one of the six children that ProviderTableRow
 * reads, writes and validates.
 */
package com.cymelia.docushare.authentication.impl.config.common;

/**
 * Class ServerClass.
 */

public class ServerClass extends com.borland.xml.toolkit.TextElement
{
   public static java.lang.String _tagName = "ServerClass";


    public ServerClass() {
        super();
    }

    public ServerClass(String text) {
		super(text);
    }

	public static  ServerClass unmarshal(com.borland.xml.toolkit.Element obj) 
	{
		// Passes a new ServerClass to the shared TextElement.unmarshal to fill from the element,
		// then casts the result back to this type.
		ServerClass t = (ServerClass) com.borland.xml.toolkit.TextElement.unmarshal(obj, new ServerClass());
		return t;
	}

    public String get_TagName() {
        return this._tagName;
    }
}
