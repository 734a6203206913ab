package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAPIUsageItem;
import com.cymelia.docushare.DSAPIUsageReport;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.content.ContentStoreStats;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSSubscribedBatch;
import com.cymelia.docushare.impl.client.DSForwardedEventReceiver;
import com.cymelia.docushare.property.DSProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Session operations beyond the admin API: recreating objects with given handles, internal
 * property updates, event forwarding and content-store queries. Each recreate method returns the
 * handle of what it rebuilt.
 */
public interface DSSessionSpecial extends DSAdminSession {

  /**
   * Recreate the object.
   */
  public DSHandle recreateObject(DSHandle handle,
                                 DSProperties properties,
                                 String modificationComment,
                                 DSHandle parentHandle,
                                 DSHandle ownerHandle,
                                 DSAclEntry aclEntry[]) 
    throws DSException,
           DSAuthorizationException,
           DSInvalidLicenseException;
    
  /**
   * Recreate a group in DocuShare.
   * 
   * @return A handle of the recreated group.
   */
  public DSHandle recreateGroup(DSHandle handle,
                                DSProperties properties,
                                DSHandle ownerHandle,
                                DSAclEntry aclEntry[]) 
    throws DSException,
           DSAuthorizationException,
           DSInvalidLicenseException;

  /**
   * Recreate a user in DocuShare.
   * 
   * @return A handle of the recreated user.
   */
  public DSHandle recreateUser(DSHandle handle, 
                               DSProperties properties) 
    throws DSException, 
           DSAuthenticationException, 
           DSAuthorizationException,
           DSInvalidLicenseException;

  /**
   * Recreate a document in DocuShare.
   * 
   * @return A handle of the recreated document.
   */
  public DSHandle recreateDocument(DSHandle handle,
                                   DSHandle primaryVersionHandle,
                                   DSHandle parentHandle,
                                   DSProperties properties,
                                   DSProperties metaProperties,
                                   DSProperties systemProperties,
                                   DSContentElement ce[],
                                   String modificationComment,
                                   DSHandle authorHandle,
                                   DSDocumentPrincipalsBundle principalsBundle) 
    throws DSException,
           DSAuthorizationException,
           DSInvalidLicenseException;

  /**
   * Recreate a version.
   * 
   * @return The handle of the modified document.
   */
  public DSHandle recreateVersion(DSHandle handle,
                                  DSHandle recreateAfter,
                                  DSHandle documentHandle,
                                  DSProperties properties,
                                  DSProperties metaProperties,
                                  DSContentElement[] ce, 
                                  String comment,
                                  DSDocumentPrincipalsBundle principalsBundle) 
    throws DSException,
           DSAuthorizationException,
           DSInvalidLicenseException;


  /**
   * Recreate a rendition.
   */
  public DSHandle recreateRendition(DSHandle renditionHandle,
                                    DSHandle documentHandle,
                                    DSProperties pProp,
                                    DSContentElement ce[],
                                    DSDocumentPrincipalsBundle principalsBundle) 
    throws DSException,
           DSAuthorizationException,
           DSInvalidLicenseException;

  
  /**
   * Recreate a workspace in DocuShare
   */
  public DSHandle recreateWorkspace(DSHandle handle,
                                    DSProperties properties,
                                    String userName,
                                    DSHandle ownerHandle,
                                    DSHandle sourceHandle,
                                    DSHandle rootHandle,
                                    DSAclEntry aclEntry[])
    throws DSException,
           DSAuthorizationException,
           DSInvalidLicenseException;


  /**
   * This method is used to modify the modified
   * date and modified user.
   */
  public void recreateModifyData(DSHandle handle, 
                                 Date modifiedDate, 
                                 DSHandle modifyUser) 
    throws DSException,DSAuthorizationException;
    

  /**
   * Updates a property of the given object, but it is not
   * on the public API.
   */
  public void updatePropertyInternal(DSHandle dh, 
                                        String name, 
                                        Object newValue) 
    throws DSException, DSAuthorizationException;
  
    
  /**
   * Specify the domain for the members for each user level.
   * This sets the domain for the specified user levels.
   */
  public void setDomainPrincipals(Map forUserLevels, String domain) 
      throws DSException,DSAuthorizationException;

  /**
   * Specify that the domain for the specified 
   * user levels should no longer be restricted/specified.
   */
  public void unsetDomainPrincipals(String forUserLevels) 
      throws DSException,DSAuthorizationException;

    
  /**
   * Passes an arbitrary Serializable object as client data
   * for content rules.
   */
  public void setContentRuleClientData(Serializable data) throws DSException;


  /**
   * Return a report on usage of private API objects.
   */
  public DSAPIUsageReport getAPIUsageReport() throws DSException;


  /**
   * Information about usage of private API items.
   */
  public DSAPIUsageItem[] getAPIUsageItems() throws DSException;


  /**
   * Enable or disable API usage items.
   */
  public void enableAPIUsageItems(boolean enable) throws DSException;

  /**
   * Determine if the licensing code considers the licenses sufficient.
   */
  public String[] checkSufficientSeats(String previousError) throws DSException;

  /**
   * Forward the event requested.
   */
  public void forwardEvent(String eventName, DSEventObj event) throws DSException;

  /**
   * Forward the batches received
   */
  public void forwardSubscribedBatches(String batchName, List<DSSubscribedBatch> batches, boolean eventsExtendedInC2S ) throws DSException;

  	
	/**
	 * Returns an interface to the DSForwardedEventReceiver with the given name.
	 */
	public DSForwardedEventReceiver getForwardedEventReceiver(String eventReceiverName) throws DSException;
	

  /**
   * Return the working directory for content.
   */
  public String getContentWorkingDir() throws DSException;


  /**
   * Finds a user by remote distinguished name and returns its handle.
   */
  public DSHandle lookupUserRemoteDN(String dn) throws DSException;
  /**
   * Finds a group by remote distinguished name and returns its handle.
   */
  public DSHandle lookupGroupRemoteDN(String dn) throws DSException;

	/**
	 * Returns the file cabinet roots, with the properties named in the select set loaded.
	 */
	public DSObjectIterator getFileCabinetRoots(DSSelectSet select) throws DSException;
	
	/**
	 * Returns statistics on the content store.
	 */
	public ContentStoreStats getContentStoreStats() throws DSException;
	
	/**
	 * Returns the content store sizes as a single string.
	 */
	public String getContentStoreSizes() throws DSException;

	
	/**
	 * Tells whether the property with the given full name can be used as a sort key.
	 */
	public boolean isPropSortable(String fullPropName) throws DSException;

	
	/**
	 * Returns the subscriptions that apply to the objects of the given events.
	 */
	public List<DSSubscription> getApplicableSubscriptions(List<DSEventObj> events, DSSelectSet selectSet)
		throws DSException;

}
