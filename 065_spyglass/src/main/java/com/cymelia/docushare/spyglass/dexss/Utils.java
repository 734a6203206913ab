package com.cymelia.docushare.spyglass.dexss;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Helpers shared by the DeXSS filters.
 */
public class Utils {

  private Utils() {}

  /**
   * Returns a copy of the attributes without the one at the index; the attributes after it move
   * down by one. The list handed in is left as it is, since a parser may reuse it.
   */
  public static Attributes removeAttribute(Attributes atts, int index) {
    AttributesImpl copy = new AttributesImpl(atts);
    copy.removeAttribute(index);
    return copy;
  }
}
