package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

/**
 * Manages named property sets, either global or scoped to a class name, including the default set
 * for each scope. Every operation reports failure through DSException.
 */
public interface DSPropSetHelper {
	
	/**
	 * Gets the property set class names from this DocuShare system.
	 * 
	 * @return a <code>String[]</code> containing property set class name strings
	 * 
	 * @throws DSException
	 */
	public String[] getPropSetClassNames() throws DSException;
	
	/**
	 * Gets the property set names for a specified class.
	 * 
	 * @param theClassName -- a <code>String</code> containing a class to search for property
	 *                        set names
	 * 
	 * @return a <code>String[]</code> containing the property set names 
	 * 
	 * @throws DSException
	 */	
	public String[] getPropSetNames(String theClassName) throws DSException;
	
	/**
	 * Gets the property set names from this DocuShare system.
	 * 
	 * @return a <code>String[]</code> containing all property set names
	 * 
	 * @throws DSException
	 */
	
	public String[] getPropSetNames() throws DSException;
    
    /**
     * Gets a global property set specified by name.
     * 
     * @param theName -- a <code>String</code> containing a property set name 
     * 
     * @return a <code>DSPropSet</code> corresponding to this name
     * 
     * @throws DSException
     */
    
	public DSPropSet getPropSet(String theName) throws DSException;  
	
	/**
	 * Gets a class-specific property set specified by name.
	 * 
	 * @param theClassName -- a <code>String</code> containing the class name of the property 
	 *                        set to search for
	 * @param theName -- a <code>String</code> containing a property set name 
	 * 
	 * @return a <code>DSPropSet</code> corresponding to this name
	 * 
	 * @throws DSException
	 */
    
	public DSPropSet getPropSet(String theClassName, String theName) throws DSException;  
	
	/** 
	 * Gets the global default property set for this DocuShare system
	 * 
	 * @return a <code>DSPropSet</code> corresponding to this name
	 * 
	 * @throws DSException
	 */
	
	public DSPropSet getDefaultPropSet() throws DSException; 
    
	/**
	 * Sets a global default property set to the specified property set name.
	 * 
	 * @param theName -- the name of the property set to set as the default
	 * 
	 * @throws DSException
	 */
    
	public void setDefaultPropSet(String theName) throws DSException;  
	
	/**
	 * Sets a class-specific default property set to the specified property set name.
	 * 
	 * @param theClassName -- the class name of the property set to search for 
	 * @param theName -- the name of the property set to set as the default
	 * 
	 * @throws DSException
	 */
	
	public void setDefaultPropSet(String theClassName, String theName) throws DSException;    

	/**
	 * Change the name of a global PropSet.
	 * 
	 * @param theCurrentName -- The current name of the PropSet. 
     * @param theNewName -- The new name of the PropSet.
	 * 
	 * @throws DSException
	 */
	public void changePropSetName(String theCurrentName, String theNewName) throws DSException;    
	   
    /**
     * Change the name of a DSPropSet.
     * 
     * @param theCurrentClassName -- The current class name
     * @param theCurrentName -- The current name of the PropSet. 
     * @param theNewClassName -- The new class name
     * @param theNewName -- The new name of the PropSet
     * 
     * @throws DSException
     */
    public void changePropSetName(String theCurrentClassName, String theCurrentName, String theNewClassName, String theNewName) throws DSException;  
	
    /**
     * Save a global property set in this DocuShare system under the supplied name.
     * 
     * @param thePropSet the PropSet that will be saved under the supplied name.
     * @param theName -- The name to save the PropSet under.
     * @param theOverWriteFlag -- The overwrite flag: 
     *    <code>True</code> to overwrite an existing PropSet, <code>False</code> otherwise.
     * 
     * @throws DSException
     */
	public void savePropSet(DSPropSet thePropSet, String theName, boolean theOverWriteFlag) throws DSException;   
	
    /** 
     * Save a class-specific property set in this DocuShare system under the supplied name.
     * 
     * @param thePropSet the PropSet that will be saved under the supplied name.
     * @param theClassName -- The class name to save the PropSet under.
     * @param theName -- The name to save the PropSet under.
     * @param theOverWriteFlag -- The overwrite flag: 
     *    <code>True</code> to overwrite an existing PropSet, <code>False</code> otherwise.
     * 
     * @throws DSException
     */
    public void savePropSet(DSPropSet thePropSet, String theClassName, String theName, boolean theOverWriteFlag) throws DSException;  
	
	/**
	 * Destroys a global property set with the specified name.
	 * 
	 * @param theName -- The name of the property set to be destroyed 
	 * 
	 * @throws DSException
	 */
    
	public void destroyPropSet(String theName) throws DSException; 
	
    /**
     * Destroys a a class-specific property set with the specified name.
     * 
     * @param theClassName -- The class name to search for the PropSet to be destroyed 
     * @param theName -- The name of the property set to be destroyed 
     * 
     * @throws DSException
     */
    public void destroyPropSet(String theClassName, String theName) throws DSException; 	
 
 
}
