/*
 * Subclasses the db2base driver; loading the class registers one instance, and main prints driver
 * details through the inherited dumpDriverInfo.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.jdbc.db2base.BaseDriver;

public class DB2Driver extends BaseDriver 
{
  private static String footprint = "$Revision:   3.1.3.0  $";
  
  static 
  {
    DB2Driver rd = new DB2Driver();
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
      DB2Driver rd = new DB2Driver ();
      dumpDriverInfo (rd);
    }
    catch (Exception e) 
    { 
      // Only the exception message reaches stderr; main then returns normally.
      System.err.println (e.getMessage ()); 
    }
  }
  
}
