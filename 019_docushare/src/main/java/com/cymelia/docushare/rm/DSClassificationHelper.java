package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;

/**
 *  DSClassificationHelper allows one to get and set classification information for a 
 *  DSObject. DSClassificationHelper objects are generally created through 
 *  use of DSRMSession.makeClassificationHelper().
 *  <p>
 *  Use getClassificationNames() to return a list of names for classification data. 
 *  This list is relative to the DSObject passed in to DSRMSession.makeClassificationHelper().
 *  A saved name may be made the default with setDefaultClassification().
 *  <p>
 *  A DSClassificationData object for a given name may be acquired through getData().
 *  Once the classification information is populated into the object it is saved using
 *  the saveClassificationData() method, which also takes a boolean isDefault argument.
 */
public interface DSClassificationHelper
{
  /**
   * Returns an array of the classification class names for which
   * DSClassificationData objects are saved within the
   * DSObject from which the helper was created.
   * @return An array of classification class names for which
   * classifiction data is associated with the object.
   * @throws DSException  Error occurred while calling
   * back to the server.
   */
  public String[] getClassificationClassNames () throws DSException;
  
  /**
   * Returns an array of classification names for which
   * DSClassificationData objects are saved within the
   * classification class name passed in.
   * @param classificationClassName A classification class name for which
   * classifiction data is filtered.
   * @return An array of classification names for which
   * classifiction data is associated with the classification class name passed in.
   * @throws DSException  Error occurred while calling
   * back to the server.
   */
  public String[] getClassificationNames (String classificationClassName) throws DSException;
  
  /**
   * Returns an array of classification names for which
   * DSClassificationData objects are saved within the
   * DSObject from which the helper was created.
   * @return An array of classification names for which
   * classifiction data is associated with the object.
   * @throws DSException  Error occurred while calling
   * back to the server.
   */
  public String[] getClassificationNames() throws DSException;
    
  /**
   * Returns the default DSClassificationData.
   * @return The default data.
   * @throws DSException A failure occurred in retrieving data or
   * no default value is set.
   * @see #setDefaultClassification(String)
   */
  public DSClassificationData getDefaultClassification() throws DSException;
      
  /**
   * Gets the DSClassificationData using the saved name.
   * @param name The data's name.
   * @return The data itself.
   * @throws DSException A failure occurred in retrieving data.
   * @see #getClassificationNames()
   */
  public DSClassificationData getData(String name) throws DSException;
      
  /**
   * Gets the DSClassificationData using the saved name.
   * @param classificationClassName The data's classification class name.
   * @param name The data's name.
   * @return The data itself.
   * @throws DSException A failure occurred in retrieving data.
   * @see #getClassificationNames()
   */
  public DSClassificationData getData( String classificationClassName, String name) throws DSException;
  
  /**
   * Gets an array of populated DSClassificationData, if any, classified to the 
   * DSRMComponentID and using the DSRecordType.
   * @param component The DSRMComponentID to search for.
   * @param type The DSRecordType to search for.
   * @return An array containing zero or more classification data elements.
   * @throws DSException A failure occurred in retrieving data.
   * @see #getAllData()
   */
  public DSClassificationData[] getDataByID(DSRMComponentID component, DSRMRecordType type) throws DSException;
  
  /**
   * Gets an array of populated DSClassificationData.
   * Use getDataByID to retrieve data by DSRMComponentID and DSRMRecordType 
   * combination.
   * @return An array containing the class data objects.
   * @throws DSException A failure occurred in retrieving data.
   * @see #getDataByID(DSRMComponentID, DSRMRecordType)
   */
  public DSClassificationData[] getAllData()
    throws DSException;
      
  /**
   * Sets a saved name as the default classification data.
   * @param name The saved name for the default classification data.
   * @see #getDefaultClassification()
   * @see #getClassificationNames()
   * @throws DSException Classification name for the object does not exist or
   * an unknown error occurred.
   */
  public void setDefaultClassification(String name) throws DSException;
      
  /**
   * Sets a saved name as the default classification data.
   * @param classificationClassName The saved classification class name for the default classification data.
   * @param name The saved name for the default classification data.
   * @see #getDefaultClassification()
   * @see #getClassificationNames()
   * @throws DSException Classification name for the object does not exist or
   * an unknown error occurred.
   */
  public void setDefaultClassification( String classificationClassName, String name) throws DSException;
  
  /**
   * Changes the name of a new DSClassificationData that we haven't saved yet to another name.
   * @param newClassificationName The new name you want to save the classification data under.
   * @param oldClassificationName The current name of the classification you want to 
   * change the name of that you have not used yet.
   */
  public void changeClassificationName(String newClassificationName, String oldClassificationName );

  /**
   * Changes the name of a new DSClassificationData that we haven't saved yet to another name.
   * If the new classification class name and the old classification class name are the same,
   * then that implies no change and only the classification name is changed.
   * @param newClassificationClassName The new classification class name you want to save the classification data under.
   * @param newClassificationName The new name you want to save the classification data under.
   * @param oldClassificationClassName The current classification class name of the classification you want to 
   * change the name of that you have not used yet.
   * @param oldClassificationName The current classification name of the classification you want to 
   * change the name of that you have not used yet.
   */
  public void changeClassificationName( String newClassificationClassName, String newClassificationName, 
                                        String oldClassificationClassName, String oldClassificationName );

  /**
   * Saves the DSClassificationData to the server and sets it to default if 
   * wanted.
   * @param data The classification data.
   * @param classificationClassName The classification class name.
   * @param isDefault Tells whether to make the saved data default.
   * @throws DSException A failure occurred in saving the data.
   */
  public void saveClassificationData(DSClassificationData data, String classificationClassName, boolean isDefault) throws DSException;

  /**
   * Saves the DSClassificationData to the server under the given name and sets it to
   * default if wanted.
   * @param data The classification data.
   * @param classificationClassName The classification class name.
   * @param name The classification name.
   * @param isDefault Tells whether to make the saved data default.
   * @throws DSException A failure occurred in saving the data.
   */
  public void saveClassificationData(DSClassificationData data, String classificationClassName, String name, boolean isDefault) throws DSException;

  /**
   * Deletes a DSClassificationData from the server by name.
   * @param name The name of the classification data to delete.
   * @throws DSException A failure occurred in deleting the data.
   * @see #getClassificationNames()
   */
  public void destroyClassificationData(String name) throws DSException;  
  
  /**
   * Deletes a DSClassificationData from the server by name.
   * @param classificationClassName The name of the classification class to delete.
   * @param name The name of the classification data to delete.
   * @throws DSException A failure occurred in deleting the data.
   * @see #getClassificationNames()
   */
  public void destroyClassificationData(String classificationClassName, String name) throws DSException;  
}
