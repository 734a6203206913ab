/*
 * Text-only element tagged ServerClass; ProviderTableRow reads it, writes it and requires it.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

//-----------------------------------------------------------------------------
// Class ServerClass
//----------------------------------------------------------------------------
public class ServerClass extends TextElement {

  public static String _tagName = "ServerClass";

  public ServerClass() { }
  public ServerClass(String text) { super(text); }

  public static ServerClass unmarshal(Element elem) {

    ServerClass __objServerClass;
    
    // Unmarshalling is delegated to TextElement with a fresh ServerClass as the target, and the
    // result is cast back to this type.
    __objServerClass = (ServerClass)TextElement.unmarshal(elem, new ServerClass());

    return __objServerClass;
  }

    public String get_TagName() { return _tagName; }

}
