/*
 * Oracle counterpart of the same pattern: loading the class registers a single instance through
 * the oraclebase registerDriver, while main dumps its details.
 */
package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.oraclebase.BaseDriver;

public class OracleDriver extends BaseDriver 
{
  private static String footprint = "$Revision:   3.0.11.0  $";
  
  static 
  {
    // The static block runs once, when the class is first initialized.
    OracleDriver rd = new OracleDriver();
    registerDriver (rd);
  }
  
  /*============================================================*/
  
  /**
   ** Main method, using code in base class.
   */
  
  public static void main (String[] argv)
  {
    try 
    { 
      OracleDriver rd = new OracleDriver ();
      dumpDriverInfo (rd);
    }
    catch (Exception e) 
    { 
      System.err.println (e.getMessage ()); 
    }
  }
  
}
