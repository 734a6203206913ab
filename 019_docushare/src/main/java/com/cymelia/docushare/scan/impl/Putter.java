package com.cymelia.docushare.scan.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class Putter
{
    private Properties valueMap = new Properties();

    public Putter(){ }

    public String getValue(String sKey)
    {
        return (valueMap.getProperty(sKey));
    }

    public void setValue(String sKey, String sValue)
    {
       valueMap.setProperty(sKey, sValue);
    }

    public void store(String fileName) throws IOException, FileNotFoundException
    {
        FileOutputStream os = new FileOutputStream(new File(fileName));

        try
        {
            valueMap.store(os, "Property File Wrapper generated - DO NOT EDIT");
        }
        finally
        {
            os.close();
        }
    }

    public void load(String fileName) throws IOException, FileNotFoundException
    {
        FileInputStream is = new FileInputStream(new File(fileName));

        try
        {
            valueMap.load(is);
        }
        finally
        {
            is.close();
        }
    }

    public Enumeration propertyNames()
    {
       return( valueMap.propertyNames() );
    }

    public boolean merge( Putter putter, String[] sExceptionKeys )
    {
        Enumeration eEnum = putter.propertyNames();

        String  sKey = null;
        boolean bFound = false;

        while ( eEnum.hasMoreElements() )
        {
            sKey = (String)eEnum.nextElement();

            bFound = false;

            if (sExceptionKeys!=null)
            {
                for (int i=0; i < sExceptionKeys.length; i++)
                {
                   if (sKey.equals(sExceptionKeys[i]))
                   {
                      bFound = true;
                      break;
                   }
                }
            }

            if (!bFound)
            {
                setValue(sKey, putter.getValue(sKey));
            }
        }

        return true;
    }

}
