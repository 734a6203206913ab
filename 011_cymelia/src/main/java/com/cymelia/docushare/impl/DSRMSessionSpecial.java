package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.recordsmgmt.ACLAdvice;

import java.util.Map;

/**
 * Internal records management API's.
 */
public interface DSRMSessionSpecial {
       /**
       * Remove the entire record, and unlink it from its parent collection.
       * Undeclare the record - making application responsible for delete 
       * files. And remove all associations of this record with other records.  
       *
       * @param recordName Name of the record instance. If null, all are undeclared.
       * @param compliancePlanGUID GUID of compliance plan file to disassociate. If null, all are disassociated.
       * @param disposition disposition designation
       * @return true if record was found and disposition completed
       *
       * @throws DSAuthorizationException if record not found
       * @throws DSException for other errors
       */
       public boolean destroyRecord(String recordName,
                                 String compliancePlanGUID,
                                 ACLAdvice disposition)
                                 throws DSException, DSAuthorizationException;

	/**
	 * Undeclare the instances for the given record. This does not destroy the record.
	 *
	 * @param recordName Name of the record instance. If null, all are undeclared.
	 * @param compliancePlanGUID GUID of compliance plan file to disassociate. If null, all are disassociated.
	 * @param disposition disposition designation
	 *
	 * @throws DSAuthorizationException if record not found
	 * @throws DSException for other errors
	 */
	public void undeclareRecord(String recordName,
							 String compliancePlanGUID,
			  				 ACLAdvice disposition)
							 throws DSException, DSAuthorizationException;     
     
	/**
	 * Change one or more record properties.
	 *
	 * @param recordName Name of the record instance.
	 * @param key Record to modify.
	 * @param props Properties to change.
	 *
	 * @throws DSException
	 * @throws DSAuthorizationException
	 */
	public void recordPropertyChange(String recordName,
                              	     DSHandle key,
                                     Map props) 
                                     throws DSException, DSAuthorizationException;   
    
	/**                                   
	 * Change the entire ACL associated with the record.
	 *
	 * @param recordName Name of the record instance.
	 * @param key  Record to modify.
	 * @param acl ACL to apply to the record.
	 *
	 * @throws DSException
	 * @throws DSAuthorizationException
	 */
	public void replaceRecordACLEntries(String recordName,
                                 		DSHandle key,         
                                 		ACLAdvice acl) 
                                 		throws DSException, DSAuthorizationException;
}
