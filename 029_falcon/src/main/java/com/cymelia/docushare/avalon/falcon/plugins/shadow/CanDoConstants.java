/*
 * Holds element names and XPath strings for canDo configuration documents. THE_CLASS_XPATH is a
 * String.format pattern: formatting it with "doc" gives classes/class[. = 'doc'].
 */
package com.cymelia.docushare.avalon.falcon.plugins.shadow;

public abstract class CanDoConstants {
  public static final String CLASSES = k("classes");
  public static final String CLASS = k("class");
  public static final String RESOURCE = k("resource");
  public static final String PERMISSIONS = k("permissions");
  public static final String allowable = k("allowable");
  public static final String permit = k("permit");

  public static final String NO = k("no");
  public static final String YES = k("yes");

  public static final String CLASS_XPATH = k(CLASSES + "/" + CLASS);
  public static final String THE_CLASS_XPATH = k(CLASSES + "/" + CLASS + "[. = '%s']");

  /**
   * Returns its argument unchanged, so each constant equals the literal or concatenation passed
   * in.
   */
  private static String k(String x) {
    return x;
  }

}
