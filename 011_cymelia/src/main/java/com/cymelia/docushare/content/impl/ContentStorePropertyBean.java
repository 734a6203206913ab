package com.cymelia.docushare.content.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * ContentStorePropertyBean set properties of a ContentStore in persistent
 * storage.
 */

public class ContentStorePropertyBean implements Serializable {
  static final long serialVersionUID = -8224989172772689254L;

  /**
   * The Property Map for the Content Store.
   */
  private Properties	valueMap = new	Properties ();

  /**
   * Query the root of the Content Store
   * @return the content store root directory
   */
   
  public String getContentStoreRoot() {
	
     String root = valueMap.getProperty("ContentStoreRoot");
     
     if(root == null || root.equals("")) {
		root = valueMap.getProperty("ContentStoreRoot0");
     }
     
     if(root.equals("/dev/null")) return root;
     
     else if(!(root.endsWith("/")||root.endsWith(File.separator)))
	     return root + File.separator;
     else
	     return root;
  }
  /**
   * Set the root for this Content Store
   */
  public  void setContentStoreRoot(String	contentStoreRoot) {
    valueMap.setProperty("ContentStoreRoot", contentStoreRoot);
  }

  /**
   * Query the number of directories in the Content Store
   * @return the number of directories
   */
   
  public int	getNumberOfDirectories() {
    return(Integer.parseInt(valueMap.getProperty("NumberOfDirectories"))); 
  }
  
  /**
   * Set the number of directories for this Content Store
   */
  public void setNumberOfDirectories(int	numberOfDirectories) {
	valueMap.setProperty("NumberOfDirectories", Integer.toString(numberOfDirectories));
  }

  /**
   * Query buffer size for transmitting content
   * @return the size
   */
   
  public int	getBufferSize() {
    return(Integer.parseInt(valueMap.getProperty("BufferSize"))); 
  }

  /**
   * Set the buffer size for transmitting content
   */
  public void setBufferSize(int	bufferSize) {
	valueMap.setProperty("BufferSize", Integer.toString(bufferSize));
  }     
  
  /**	
   * Query whether the Content Store is considered okay
   * to overwrite the directories.
   * @return the boolean
   */
  public boolean getOkayToOverwriteDirectories() {
	if (valueMap.getProperty ("okayToOverwriteDirectories") == null)
	    return false;
	return new Boolean(valueMap.getProperty("okayToOverwriteDirectories")).booleanValue();
  }

  /**
   * Specify whether  or not the Content Store is considered okay
   * to overwrite the directories
   */
  public  void setOkayToOverwriteDirectories(boolean	okayToOverwriteDirectories) {
	valueMap.setProperty("okayToOverwriteDirectories", new Boolean(okayToOverwriteDirectories).toString());
  }
  
  /**	
   * Query whether or not the Content Store is considered encrypted.
   * @return the boolean
   */
  public boolean getEnableCryptoContent() {
	if (valueMap.getProperty ("enableCryptoContent") == null)
	    return false;
	return new Boolean(valueMap.getProperty("enableCryptoContent")).booleanValue();
  }

  /**
   * Specify whether  or not the Content Store is considered encrypted
   */
  public  void setEnableCryptoContent(boolean	enableCryptoContent) {
	valueMap.setProperty("enableCryptoContent", new Boolean(enableCryptoContent).toString());
  }
  
  /**	
   * Query the alternate number of directories in the Content Store
   * @return int containing number of alternate directories
   */
  public int  getAlternateNumberOfDirectories() {
	if (valueMap.getProperty ("alternateNumberOfDirectories") == null)
	    return 64;
	return Integer.parseInt(valueMap.getProperty("alternateNumberOfDirectories"));
  }

  /**
   * Set the alternate number of directories to use for the Content Store
   */
  public  void setAlternateNumberOfDirectories(int alt) {
	valueMap.setProperty("alternateNumberOfDirectories", Integer.toString(alt));
  }
  
  /**	
   * Query whether to use the alternate number of directories or not.
   * @return the boolean
   */
  public boolean getEnableAlternateBucketCount() {
	if (valueMap.getProperty ("enableAlternateBucketCount") == null)
	    return false;
	return new Boolean(valueMap.getProperty("enableAlternateBucketCount")).booleanValue();
  }

  /**
   * Specify whether to use the alternate number of directories or not
   */
  public  void setEnableAlternateBucketCount(boolean enableAlternateBucketCount) {
	valueMap.setProperty("enableAlternateBucketCount", new Boolean(enableAlternateBucketCount).toString());
  }
  
  /**	
   * Query whether to use additional content store roots or not.
   * @return the boolean
   */
  public boolean getEnableAdditionalRoots() {
	if (valueMap.getProperty ("enableAdditionalRoots") == null)
	    return false;
	return new Boolean(valueMap.getProperty("enableAdditionalRoots")).booleanValue();
  }

  /**
   * Specify whether to use additional content store roots or not
   */
  public  void setEnableAdditionalRoots(boolean enableAdditionalRoots) {
	valueMap.setProperty("enableAdditionalRoots", new Boolean(enableAdditionalRoots).toString());
  }

  /**	
   * Query whether to use the RM shred routine or not (defaults to true).
   * @return the boolean
   */
  public boolean getDoRMShred() {
	if (valueMap.getProperty ("doRMShred") == null)
	    return true;
	return new Boolean(valueMap.getProperty("doRMShred")).booleanValue();
  }

  /**
   * Specify whether to use the RM shred routine or not
   */
  public  void setDoRMShred(boolean doRMShred) {
	valueMap.setProperty("doRMShred", new Boolean(doRMShred).toString());
  }

  /*************************************
  * ADD A SPECIFIC ROOT FOR DOCUMENTS
  * The size is given in bytes and stored in Kbytes. Properties:
  *
  * ContentStoreRoot<n>	      file location
  * ContentStoreLimit<n>	      max number of Kbytes
  *
  ************************************/
  public void setAdditionalRoot (String sLocation, String sSize, String sCount){
	  String sLocationKey = "ContentStoreRoot" + sCount;
	  String sSizeKey = "ContentStoreLimit" + sCount;
	  Long lValue = Long.valueOf(sSize);
	  lValue = lValue / 1024;
	  String sValue = Long.toString(lValue.longValue());
	  valueMap.setProperty(sLocationKey, sLocation);
	  valueMap.setProperty(sSizeKey, sValue);
  } /* setAdditionalRoot */

  public String getRepoPath(int repoID) {
  	if (this.getEnableAdditionalRoots() == false) {
		/* Default content store provided */
		return (this.getContentStoreRoot());
	}
	else {
		String s = "ContentStoreRoot" + Integer.toString(repoID);
	    return (valueMap.getProperty(s));
	}
  } /* getRepoPath */

  public long getRepoLimit (int repoID) {
  	if (this.getEnableAdditionalRoots() == false) {
		   // No limit without additional roots
		   return Long.MAX_VALUE;
		}		   
	else {
		String s = "ContentStoreLimit" + Integer.toString(repoID);
	    return(Long.parseLong(valueMap.getProperty(s)) * 1024);
	}
  } /* getRepoLimit */

  /**
   * Store the current contents of this ContentStorePropertyBean to the requested file.
   * @param	fileName	file to write to.
   * @exception	java.io.FileNotFoundException if the file does not exist
   * @exception	java.io.IOException return some other IOException
   */

  public void	store(String fileName) throws IOException, FileNotFoundException {
	FileOutputStream os = new FileOutputStream (new File (fileName));
	valueMap.store(os, "Content Store Properties - DO NOT EDIT - PUT A TRAILING '/' ON THE CONTENT STORE ROOT if you do!!!");
	os.close();
  }

  /**
   * Load the requested properties file int this ContentStorePropertyBean.
   * @param	fileName	file to read from.
   * @exception	java.io.FileNotFoundException if the file does not exist
   * @exception	java.io.IOException return some other IOException
   */

  public void	load(String fileName) throws IOException, FileNotFoundException {
    FileInputStream  is = new FileInputStream(new File(fileName));
    valueMap.load(is);
    is.close();
  }

}
