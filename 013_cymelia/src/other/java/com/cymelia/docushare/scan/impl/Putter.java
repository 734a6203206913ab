package com.cymelia.docushare.scan.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/*
 * A wrapper around a properties file.
 */
public class Putter
{
   private Properties valueMap = new Properties();  // Internal map of key-value pairs

   /**
    * getValue returns the value of the property.
    * @param keyName name of the property,
    */
   public String getValue(String keyName)
   {
      return valueMap.getProperty(keyName) ;
   }

   /**
    * setValue sets the value of the property.
    * @param keyName name of the property
    * @param value value of the property
    */
   public void setValue(String keyName, String value)
   {
      valueMap.setProperty( keyName, value) ;
   }

  /**
   * store properties to the file
   * @param filePathAndName path to the file
   */
   public void store(String filePathAndName)
                         throws IOException,FileNotFoundException
   {
      FileOutputStream file;

      file = new FileOutputStream(new File(filePathAndName));
      try
      {
         valueMap.store(file,"Property File Wrapper generated - DO NOT EDIT");
      }
      finally
      {
         file.close();
      }
   }


  /**
   * load properties from the file
   * @param filePathAndName path to the file
   */
   public void load(String filePathAndName)  throws IOException,FileNotFoundException
   {
      FileInputStream file;

      file = new FileInputStream(new File(filePathAndName));
      try
      {
         valueMap.load(file);
      }
      finally
      {
         file.close();
      }

   }
  public Enumeration propertyNames()
   {
      return( valueMap.propertyNames());
   }
  
  public boolean merge(Putter fromPutter, String[] exceptionList)
   {
      Enumeration tmpEnum = fromPutter.propertyNames();
      String      tmpKey  = null;
      boolean     exFound = false; 

      while(tmpEnum.hasMoreElements())
      {
         tmpKey  = (String)tmpEnum.nextElement();
         exFound = false;

         if( exceptionList!=null )
         {
            for(int i=0; i<exceptionList.length; i++)
            {
               if(tmpKey.equals(exceptionList[i]))
               {
                  exFound = true;
                  break;
               }
            }
         }
         if(!exFound) setValue(tmpKey, fromPutter.getValue(tmpKey));
      }
      return(true);
    }
}
