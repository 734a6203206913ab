/*
 * Holds one token's text and its type code in public fields.
 */
package com.cymelia.docushare.jdbc.db2base;

public class BaseSQLToken {
  private static String footprint = "$Revision:   3.0.10.0  $";

  public String value;
  public int type;
}
