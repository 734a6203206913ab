/*
 * Wraps the OperationData element of a domain table row as text; the value is not parsed here, and
 * unmarshal fills a new instance through the shared text-element unmarshal.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class OperationData extends TextElement {
  /** The name of this XML element. */
  public static String _tagName = "OperationData";

  public OperationData() {
    super();
  }

  public OperationData(String stValue) {
    super(stValue);
  }

  public static OperationData unmarshal(Element elemThis) {
    OperationData objNew = (OperationData)TextElement.unmarshal(elemThis, new OperationData());
    return objNew;
  }
 public String get_TagName() {
    return _tagName;
  }
}
