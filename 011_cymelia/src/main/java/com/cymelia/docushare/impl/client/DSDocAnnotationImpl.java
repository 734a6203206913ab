package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSDocAnnotation;

/**
 * A thin wrapper that keeps the annotation XML in the "annotationBody" property of the underlying
 * object.
 */
public class DSDocAnnotationImpl extends DSObjectImpl implements DSDocAnnotation
	{
	/**
	 * Constructor to create a DSDocAnnotationImpl for a given handle.
	 *
	 * @param sess Session
	 * @param handle DSHandle
	 * @throws DSException
	 */
	public DSDocAnnotationImpl(DSSessionImpl sess, DSHandle handle) throws DSException
		{
		super(sess,handle);
		} // end DSDocAnnotationImpl()

	
	/**
	 * Constructor to create a DSDocAnnotationImpl for a given database object.
	 *
	 * @param sess Session
	 * @param dbobj the database object for this annotation
	 * @throws DSException
	 */
	public DSDocAnnotationImpl(DSSessionImpl sess, DbResultItem dbobj) throws DSException
		{
		super(sess,dbobj);
		} // end DSDocAnnotationImpl()
	
	/**
	 * Returns the XML definition in a string for this annotation object.
	 * 
	 * @return String annotation's body OR null if none
	 * @throws DSException
	 * @throws DSAuthorizationException
	 */
	public String getAnnotationBody() throws DSException, DSAuthorizationException
		{
		// The stored value is cast to String, so a non-String value throws ClassCastException. A
		// missing value comes back as null.
		String value = (String)get("annotationBody");
		
		return value;
		} // end getAnnotationBody()
	
	/**
	 * Sets the XML definition for this annotation. 
	 * 
	 * @param annotationBodyXML the annotation definition
	 * @exception DSException General DS exception
	 * @exception DSAuthorizationException Privileges are insufficient
	 */
	public void setAnnotationBody(String annotationBodyXML) throws DSException, DSAuthorizationException
		{
		// Writes through the superclass set, so that method's authorization check applies.
		super.set("annotationBody", annotationBodyXML);
		} // end setAnnotationBody()
	
	} // end DSDocAnnotationImpl class
