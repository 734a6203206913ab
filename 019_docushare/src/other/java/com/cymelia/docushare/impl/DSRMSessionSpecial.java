package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.recordsmgmt.ACLAdvice;

import java.util.Map;

/**
 * Special session methods for records management.
 */

public interface DSRMSessionSpecial {

	/**
	 * Destroy a record.
	 */
	void destroyRecord(String recKey, String catCode, ACLAdvice aclAdvice)
 		throws DSException, DSAuthorizationException;

	/**
	 * Make a record not a record.
	 */
	void undeclareRecord(String recKey, String catCode, ACLAdvice aclAdvice)
		throws DSException, DSAuthorizationException; 
		
	/**
	 * Special record method that allows for changing of record properties.
	 */
	void recordPropertyChange(String recKey, DSHandle handle, Map params)
		throws DSException, DSAuthorizationException;
		
	/**
	 * Replace ACLEntries for a record with the {@link ACLAdvice} provided.
	 */
	void replaceRecordACLEntries(String recKey, DSHandle handle, ACLAdvice aclAdv)
   		throws DSException, DSAuthorizationException;
   		
}
