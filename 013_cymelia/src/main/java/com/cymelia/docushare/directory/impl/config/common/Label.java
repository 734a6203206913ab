/*
 * Represents a Label element as a text element; unmarshal hands a fresh instance to the shared
 * text-element unmarshal, and get_TagName reports its tag.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class Label extends TextElement {
  /** The name of this XML element. */
  public static String _tagName = "Label";

  public Label() {
    super();
  }

  public Label(String stValue) {
    super(stValue);
  }

  public static Label unmarshal(Element elemThis) {
    Label objNew = (Label)TextElement.unmarshal(elemThis, new Label());
    return objNew;
  }
 public String get_TagName() {
    return _tagName;
  }
}
