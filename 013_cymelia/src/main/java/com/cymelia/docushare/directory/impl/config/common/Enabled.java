/*
 * Represents an Enabled element as a text element, with unmarshal delegating to the shared
 * text-element unmarshal on a new instance and get_TagName naming it.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class Enabled extends TextElement {
  /** The name of this XML element. */
  public static String _tagName = "Enabled";

  public Enabled() {
    super();
  }

  public Enabled(String stValue) {
    super(stValue);
  }

  public static Enabled unmarshal(Element elemThis) {
    Enabled objNew = (Enabled)TextElement.unmarshal(elemThis, new Enabled());
    return objNew;
  }
 public String get_TagName() {
    return _tagName;
  }
}
