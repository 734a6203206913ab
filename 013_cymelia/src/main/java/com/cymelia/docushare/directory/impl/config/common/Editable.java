/*
 * Wraps the Editable element of a domain table row as text; unmarshal passes a fresh instance to
 * the shared text-element unmarshal and casts the result.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class Editable extends TextElement {
  /** The name of this XML element. */
  public static String _tagName = "Editable";

  public Editable() {
    super();
  }

  public Editable(String stValue) {
    super(stValue);
  }

  public static Editable unmarshal(Element elemThis) {
    Editable objNew = (Editable)TextElement.unmarshal(elemThis, new Editable());
    return objNew;
  }
 public String get_TagName() {
    return _tagName;
  }
}
