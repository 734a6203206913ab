/*
 * Holds a ProviderClass element as a text element; unmarshal gives the shared text-element
 * unmarshal a new instance to fill, and get_TagName returns the static tag name.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

/**
 * Class of the provider
 */
public class ProviderClass extends TextElement {
  /** The name of this XML element. */
  public static String _tagName = "ProviderClass";

  public ProviderClass() {
    super();
  }

  public ProviderClass(String stValue) {
    super(stValue);
  }

  public static ProviderClass unmarshal(Element elemThis) {
    ProviderClass objNew = (ProviderClass)TextElement.unmarshal(elemThis, new ProviderClass());
    return objNew;
  }
 public String get_TagName() {
    return _tagName;
  }
}
