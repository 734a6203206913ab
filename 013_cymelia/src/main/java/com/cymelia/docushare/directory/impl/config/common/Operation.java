/*
 * Wraps the Operation element of a domain table row as text; unmarshal fills a new instance
 * through the shared text-element unmarshal and casts it back.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class Operation extends TextElement {
  /** The name of this XML element. */
  public static String _tagName = "Operation";

  public Operation() {
    super();
  }

  public Operation(String stValue) {
    super(stValue);
  }

  public static Operation unmarshal(Element elemThis) {
    Operation objNew = (Operation)TextElement.unmarshal(elemThis, new Operation());
    return objNew;
  }
 public String get_TagName() {
    return _tagName;
  }
}
