/*
 * Same pattern for the sqlserverbase driver: the static block registers an instance when the class
 * loads, and main reports that driver's details or the failure message.
 */
package com.cymelia.docushare.jdbc.sqlserver;

import com.cymelia.docushare.jdbc.sqlserverbase.BaseDriver;

public class SQLServerDriver extends BaseDriver 
{
  private static String footprint = "$Revision:   3.2.3.0  $";
  
  static 
  {
    SQLServerDriver rd = new SQLServerDriver();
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
      // main dumps a new instance, not the one registered by the static block.
      SQLServerDriver rd = new SQLServerDriver ();
      dumpDriverInfo (rd);
    }
    catch (Exception e) 
    { 
      System.err.println (e.getMessage ()); 
    }
  }
  
}
