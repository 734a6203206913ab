package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

/**
 * Administrative interface for a DSM.  Extends DSMSession. 
 */
public interface DSMAdminSession extends DSMSession {

   // create a new federation with no members
   public void createFederation() throws DSException, DSAdminPrivilegeException;

   // destroy a federation entirely
   public void deleteFederation() throws DSException, DSAdminPrivilegeException;

   // call on source server (DS1) to map originalUser (on DS1) to mappedUser (on server specified as parameter)
   public void mapUserTo(DSHandle originalUserHandle, DSHandle mappedUserHandle, DSServerID serverID) throws DSException, DSAdminPrivilegeException;

   // call on source server (DS1) to unmap originalUser (on DS1) from mappedUser (on server specified as parameter)
   public void unmapUserFrom(DSHandle originalUserHandle, DSHandle mappedUserHandle, DSServerID serverID) throws DSException, DSAdminPrivilegeException;

   // allow specified applicant to apply to join the federation
   public void enableJoinFederation(DSServerID applicantID, String applicantInvitationCode) throws DSException, DSAdminPrivilegeException;
   
   // returns an array of all pending applicants in the order in which they applied 
   public DSServerID[] getApplicants() throws DSException, DSAdminPrivilegeException;
   
   // let this applicant know that he is no longer eligible to join
   public void removeApplicant(DSServerID applicantID) throws DSException, DSAdminPrivilegeException;
   
   // call on new server (DS2) to join serverID (DS1) to serverID (DS2) to federation identified by serverID (DS1). 
   public void joinFederation(DSServerID federationID, String federationInvitationCode)  throws DSException, DSAdminPrivilegeException; 

   // add non DS member to federation
   public void addForeignMemberSite( DSSiteInfo site ) throws DSException, DSAdminPrivilegeException;

   
   // remove non DS member from federation
   public void removeForeignMemberSite( String serverIDString ) throws DSException, DSAdminPrivilegeException;

   
   
   
   // remove this server from federation - only call on new server (DS2) after enableJoinFederation
   public void leaveFederation()  throws DSException, DSAdminPrivilegeException; 
   
   // server (DS1) removes new server (DS2) from federation
   public void removeFederationMember(DSServerID serverID) throws DSException, DSAdminPrivilegeException;

	/**
	 * Stores a collection of EditableProperty Maps that map local properties to remote ones.
	 */
	public void setPropertyMappings(DSEditablePropertyMapping map, String forServerIDString) throws DSException;

	/**
	 * Returns the property mappings for a specific classname as seen by the user.
	 */
	public DSEditablePropertyMapping getEditablePropertyMappings(String remoteClassName) throws DSException;
	/**
	 * Makes an empty EditableProperty Map that maps local properties to remote ones.
	 */
	public DSEditablePropertyMapping makeEditablePropertyMap() throws DSException;

}
