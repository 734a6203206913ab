/*
 * Wraps the DomainType element of a domain table row as a text element; unmarshal fills a new
 * instance through the shared text-element unmarshal and casts it back.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class DomainType extends TextElement {
  /** The name of this XML element. */
  public static String _tagName = "DomainType";

  public DomainType() {
    super();
  }

  public DomainType(String stValue) {
    super(stValue);
  }

  public static DomainType unmarshal(Element elemThis) {
    DomainType objNew = (DomainType)TextElement.unmarshal(elemThis, new DomainType());
    return objNew;
  }
 public String get_TagName() {
    return _tagName;
  }
}
