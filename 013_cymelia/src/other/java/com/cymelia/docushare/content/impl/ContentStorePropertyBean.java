package com.cymelia.docushare.content.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * This Class is the Content Store Bean used for updating the Content Store Properties.
 */
public class ContentStorePropertyBean implements Serializable
{
    /** This Field is serialVersion Uid. */
    static final long serialVersionUID = -8224989172772689254L;
    /** This Field is the Properties map. */
    private Properties valueMap = new Properties();
    
    /**
     * This method returns the Content Store root directory.
     * 
     * @return the Content Store Root Directory String.
     */
    public String getContentStoreRoot()
    {
        String root = valueMap.getProperty("ContentStoreRoot");
        if (root.endsWith("/") == false && root.endsWith(File.separator) == false)
        {
            root = root + File.separator;
        }
        return root;
    }

    /**
     * This method sets the Content Store root directory.
     * 
     * @param    contentStoreRoot    Content Store Root Directory String to be set.
     */
    public void setContentStoreRoot(String contentStoreRoot)
    {
        valueMap.setProperty("ContentStoreRoot", contentStoreRoot);
    }

    /**
     * This method returns the Number of Directories.
     * 
     * @return the Number of Directories to be returned.
     */
    public int getNumberOfDirectories()
    {
        return Integer.parseInt(valueMap.getProperty("NumberOfDirectories"));
    }

    /**
     * This method sets the number of Directories.
     * 
     * @param    numberOfDirectories    the number of Directories to be set.
     */
    public void setNumberOfDirectories(int numberOfDirectories)
    {
        valueMap.setProperty("NumberOfDirectories", Integer.toString(numberOfDirectories));
    }

    /**
     * This method returns the Buffersize.
     * 
     * @return    the Buffersize to be returned.
     */
    public int getBufferSize()
    {
        return Integer.parseInt(valueMap.getProperty("BufferSize"));
    }

    /**
     * This method sets the Buffersize.
     * 
     * @param     bufferSize    the Buffersize to be set.
     */
    public void setBufferSize(int bufferSize)
    {
        valueMap.setProperty("BufferSize", Integer.toString(bufferSize));
    }

    /**
     * This method returns if it is okay to overwrite Directories.
     * 
     * @return    true if it is okay to overwrite directories, false otherwise.
     */
    public boolean getOkayToOverwriteDirectories()
    {
        if (valueMap.getProperty("okayToOverwriteDirectories") == null)
        {
            return false;
        }
        return new Boolean(valueMap.getProperty("okayToOverwriteDirectories")).booleanValue();
    }

    /**
     * This method sets whether or not it is okay to over write the Directories.
     * 
     * @param    okayToOverwriteDirectories    a boolean value which is true if it is 
     *                                         okay to over write the Directories
     *                                         or false if it does not allow
     */
    public void setOkayToOverwriteDirectories(boolean okayToOverwriteDirectories)
    {
        valueMap.setProperty("okayToOverwriteDirectories", new Boolean(okayToOverwriteDirectories).toString());
    }

    /**
     * This method stores a property file.
     * 
     * @param    fileName   String name of the file to be stored.
     * 
     * @throws   IOException      if an error occurs with file name specified.
     * @throws   FileNotFoundException  if file name cannot be found.
     */
    public void store(String fileName) throws IOException, FileNotFoundException
    {
        FileOutputStream os = new FileOutputStream(new File(fileName));
        try
        {
            valueMap.store(os, "Content Store Properties - DO NOT EDIT - PUT A TRAILING '/' ON THE CONTENT STORE ROOT if you do!!!");
        }
        finally
        {
            os.close();
        }
    }

    /**
     * This method loads a property file.
     * 
     * @param    fileName              String name of the file to be loaded.
     * @throws   IOException           if an error occurs with file name specified.
     * @throws   FileNotFoundException if file name cannot be found.
     */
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

}
