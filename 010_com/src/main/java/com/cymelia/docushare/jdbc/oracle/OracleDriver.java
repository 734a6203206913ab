package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.db2base.BaseDriver;

public class OracleDriver extends BaseDriver
{
   private static String footprint = "$Revision:   3.0.11.0  $";

   /**
    * Loading the class registers one driver instance with the driver manager.
    */
   static
   {
      //register an instance of the driver
      registerDriver(new OracleDriver());
   }

   /**
    * Prints a descriptive text about the driver.
    * @param args arguments (ignored)
    */
   public static void main(String[] args) {
       try {
           dumpDriverInfo(new OracleDriver());
       } catch (Exception e) {
           System.err.println(e.getMessage());
       }
   }


}
