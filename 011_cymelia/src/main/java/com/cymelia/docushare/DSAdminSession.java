package com.cymelia.docushare;

import com.cymelia.docushare.event.DSEventInfo;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.event.DSReceiverStatus;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSIndexRecoveryData;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Session that adds administrative calls. Most of them declare DSAdminPrivilegeException for
 * callers that lack admin rights.
 */
public interface DSAdminSession extends DSSession {

public void addRoot(DSObject obj) throws DSException, DSAdminPrivilegeException;

/**
 * Changes are collected in the returned list and take effect only when it is passed to
 * modifySchema.
 */
DSSchemaChangeList makeSchemaChangeList()
throws DSException;

public void removeRoot(DSObject obj) throws DSException, DSAdminPrivilegeException;

public void changeUser(DSUser from, DSUser to)
throws DSException, DSAdminPrivilegeException;
public void refreshDSClasses()
throws DSException, DSAdminPrivilegeException;


/**
 * The schema is changed in one call, and the returned report describes the result. It may fail on
 * licensing as well as on privilege.
 */
DSModifySchemaReport modifySchema(DSSchemaChangeList changes)
throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException; 

/**
 * Builds a new class from an original. The old* arrays hold the property descriptions, link types
 * and container classes to carry over. The flags set how the clone behaves.
 */
public DSClass cloneDSClass(DSClass original, 
                            String name,
                            DSPropDesc[] oldPropDescs,
                            DSPropDesc[] oldClassPropDescs,
                            String[] oldSourceLinkTypes, 
                            String[] oldDestinationLinkTypes,
                            String[] oldContainerDestinationClass,
                            String[] oldContainerSourceClass,
                            boolean cloneable,
                            DSDisplaySequence[] order,
                            boolean instantiable,
                            boolean contentIndexable,
                            boolean isbaseClass)
throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;

/**
 * Shorter form of cloneDSClass that leaves out the behaviour flags and the display order.
 */
public DSClass cloneDSClass(DSClass original, 
                            String name,
                            DSPropDesc[] oldPropDescs,
                            DSPropDesc[] oldClassPropDescs,
                            String[] oldSourceLinkTypes, 
                            String[] oldDestinationLinkTypes,
                            String[] oldContainerDestinationClass,
                            String[] oldContainerSourceClass)
throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;

/**
 * minLinks and maxLinks bound how many links of this kind one object may have. displayOrder places
 * the link in the UI.
 */
public DSLinkDesc createLinkDesc(String linkName, 
                                        boolean isSource, 
                                        boolean isDestination,
                                        boolean isContainer,
                                        String[] linkTypes,
                                        boolean isRequired,
										int maxLinks,
										boolean isVisibleInUI,
										boolean isSearchable,
										int minLinks,
										int displayOrder,
                                        boolean isCascadable)
throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;

public DSLinkDesc createLinkDesc(String linkName, 
                                        boolean isSource, 
                                        boolean isDestination,
                                        boolean isContainer,
                                        String[] linkTypes,
                                        boolean isRequired,
                                        int maxLinks,
                                        boolean isVisibleInUI,
                                        boolean isSearchable,
                                        int minLinks,
                                        int displayOrder,
                                        boolean isCascadable,
                                        String[] countingOrder)
throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;

/**
 * This overload adds displaySortOrder to the overload above, which also takes countingOrder.
 */
DSLinkDesc createLinkDesc(String linkName, 
                boolean isSource, 
                boolean isDestination,
                boolean isContainer,
                String[] linkTypes,
                boolean isRequired,
                int maxLinks,
                boolean isVisibleInUI,
                boolean isSearchable,
                int minLinks,
                int displayOrder,
                int displaySortOrder,
                boolean isCascadable,
                String[] countingOrder)
throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;
            
/**
 * Returns the handles of users of a private instance property, so that it can be found before the
 * property is removed or changed.
 */
DSHandle[] getPrivateInstancePropUsers(DSHandle propHandle)
throws DSAuthorizationException, DSException;

public void setClassLabel(String className, Locale l, String label)
throws DSException, DSAdminPrivilegeException;

public void setClassLabelPlural(String className, Locale l, String label)
throws DSException, DSAdminPrivilegeException;

public void setPropLabel(String propName, Locale l, String label)
throws DSException, DSAdminPrivilegeException;

public void setTrueLabel(String propName, Locale l, String label)
throws DSException, DSAdminPrivilegeException;

public void setFalseLabel(String propName, Locale l, String label)
throws DSException, DSAdminPrivilegeException;

public void setMenuDescLabel(String propName, String menuName, Locale l,
							 String label)
throws DSException, DSAdminPrivilegeException;
public void setPropHelp(String linkName, Locale l, String label)
throws DSException, DSAdminPrivilegeException;
public void setLinkLabel(String typeOfLink, boolean isSource, Locale l, 
						 String label)
throws DSException, DSAdminPrivilegeException;

public void setLinkHelp(String typeOfLink, boolean isSource, Locale l,
						String label)
throws DSException, DSAdminPrivilegeException;
public void setLinkTypeLabel(String linkType, Locale l, String label)
throws DSException, DSAdminPrivilegeException;

/**
 * Tells the server that the named configuration file has changed.
 */
public void configChanged(String configFileName)
throws DSException, DSAdminPrivilegeException;
DSClassLabels makeEmptyClassLabels(Locale language)
throws DSException, DSAdminPrivilegeException;
void setClassLabels(DSClassLabels labels)
throws DSException, DSAdminPrivilegeException;
void classificationChanged(DSHandle category)
throws DSException, DSAdminPrivilegeException;

public void rebuildSearchIndex() throws DSException, DSAdminPrivilegeException;

public DSReindexAllStatus rebuildSearchIndexStatus() 
throws DSException, DSAdminPrivilegeException;

/**
 * Add the handle for future reindexing.
 * This has the same effect as changing objectProps, but without changing them.
 * @param theHandle Takes in a Handle.
 * @param jobIdentifier takes in a string which, provides information on the reason for queing.
 * @param reason the error message from the exception.
 * @param dateQueued date of addition to the queue.
 * @throws DSException
 */
void indexRecoveryAdd(DSHandle theHandle, String jobIdentifier, String reason, Date dateQueued)
		throws DSException;

/**
 * Retrieve a list of handles to reindex.
 * This will retrieve all handles that have been queued via indexRecoveryAdd().
 * @return a list of handles to complete indexing after Exceptions.
 * @throws DSException
 */
List<DSIndexRecoveryData> indexRecoveryGet() throws DSException;

/**
 * Remove handles from the list of handles to reindex.
 * @throws DSException
 */
void indexRecoveryRemove(List<DSHandle> theHandles) throws DSException;

/**
 * Remove all handles from the list of handles to reindex.
 * @throws DSException
 */
void indexRecoveryRemoveAll() throws DSException;

/**
 * Check if handle is part of indexRecovery.
 * @param theHandle the handle to check
 * @return True if handle Exists in the queue.
 * @throws DSException
 */
boolean indexRecoveryContainsHandle(DSHandle theHandle) throws DSException;

/**
 * saveRate sets how often progress is saved while the XML index is rebuilt.
 */
public void rebuildXMLIndex(int saveRate) 
throws DSException, DSAdminPrivilegeException;

public void rebuildXMLIndexByHandle(DSHandle[] handles, int saveRate) 
throws DSException, DSAdminPrivilegeException;


public DSXMLIndexStatus rebuildXMLStatus() 
throws DSException, DSAdminPrivilegeException;


/**
 * The overload with parameters narrows the count to className and leaves out the names listed in
 * exceptions.
 */
public int getOrphanObjectCount() throws DSException;
public int getOrphanObjectCount(String className, String[] exceptions)
throws DSException;
public DSObjectIterator getOrphanObjects(DSSelectSet selectSet) 
throws DSException;
public DSObjectIterator getOrphanObjects(String className, 
				String[] exceptions,
				DSSelectSet selectSet)
throws DSException;


public String getLicenseKey() throws DSException;
public void setLicenseKey(String licenseKey) 
throws DSException, DSAdminPrivilegeException;

public DSCredential getCredential(DSHandle prinHandle) throws DSException;

/**
 * changeTo is an int mode code; the allowed values are not defined in this interface.
 */
public void setSystemMode(int changeTo) 
throws DSException, DSAdminPrivilegeException;

/**
 * Access records dated before the given Date are removed.
 */
public void trimAccessBefore(Date before) 
throws DSException, DSAdminPrivilegeException;

//DSBulkAdmin methods
public void setRMEnable(DSHandle[] userHandles, boolean value) 
throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException;
public void setInteractEnable(DSHandle[] userHandles, boolean value) 
throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException;
/**
 * qLimit is a long limit passed together with the seat-license flag.
 */
public void setUserSeatLicenseEnable(DSHandle[] userHandles, long qLimit, 
	 boolean value) 
throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException;
public void setUserContributorDeclareEnable(DSHandle[] userHandles, 
	 boolean value) 
throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException;
public void setUserLevel(DSHandle[] userHandles, String level) 
throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException;
public void setIsActive(DSHandle[] userHandles, boolean value) 
throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException;
public void setChangePasswordAtLogin(DSHandle[] userHandles, boolean value) 
throws DSException, DSAdminPrivilegeException;
public void setPasswordExpiration(DSHandle[] userHandles, Date expiration) 
throws DSException, DSInvalidLicenseException,DSAdminPrivilegeException;
//END DSBulkAdmin Methods
public void setDocCountQuota(DSHandle[] userHandles, int quota) 
throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException;
/**
 * The quota is given in megabytes of content.
 */
public void setContentSizeMBQuota(DSHandle[] userHandles, int quota) 
throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException;

public int getActiveGuestCount() throws DSException;
public int getGuestLimitExceededCount() throws DSException;
public long getConnectionRequestCount() throws DSException;
/**
 * @return array of memory usage info
 * [0] - total memory
 * [1] - max memory
 * [2] - free memory
 */
public double[] getMemoryReport() throws DSException;
public void scheduleGC() throws DSException;

/**
 * justLoggedInUser and userToLookFor decide whose jobs are listed.
 */
public DSBackgroundJobID[] getBackgroundJobIDs(boolean justLoggedInUser, 
	DSHandle userToLookFor)
throws DSException;

public void destroyUserBackgroundJob(DSBackgroundJobID id) 
throws DSException;

/**
 * Get information on all queues in the distributed event mechanism.
 * @return all queue information objects.
 * @throws DSException 
 */
DSEventInfo[] getQueueInfo() throws DSException;

/**
 * Get a list of the events queued in the named queue.
 * @param queueName identifies the target queue.
 * @return events in the queue.
 * @throws DSException 
 */
DSEventObj[] getQueuedEvents(String queueName) throws DSException;

/**
 * Get information on the named event queue.
 * @param queueName identifies the target queue.
 * @return queue information object.
 * @throws DSException 
 */
DSReceiverStatus getReceiverStatus(String queueName) throws DSException;

/**
 * Remove events from a queue, either by entry index or by event ID.
 * If the entryIndexes parameter is non-null, entries are removed from the
 * queue based on their entry index.
 * If the entryIndexes parameter is null, entries are selected based on
 * their event IDs.
 * If the eventIDs parameter is null, all events are removed from the queue.
 * Note that certain queues (such as the SMTP receiver queue) do not have
 * event types or IDs, so this parameter can be null.
 * @param queueName identifies the target queue.
 * @param eventIDs array of event IDs to remove.
 * @param entryIndexes array of entry indexes to remove.
 * @throws DSException 
 */
void removeEvents(String queueName, String[] eventIDs, int[] entryIndexes)
		throws DSException;

/**
 * Get information on the remaining capacity of all existing queues in the
 * distributed event mechanism.
 * @return information object for each queue.
 * @throws DSException 
 */
DSEventRemainingCapacity[] getEventRemainingCapacity() throws DSException;

/**
 * Get information on the remaining capacity of a given queue.
 * @param queueName identifies the target queue.
 * @return information object.
 * @throws DSException 
 */
DSEventRemainingCapacity getEventRemainingCapacity(String queueName)
		throws DSException;

/**
 * Filters the principals list down to those that hold the given permission mask on the listed
 * objects.
 */
List<DSHandle> getPrincipalsWithPermission(List<DSHandle> principals, List<DSHandle> objects, int permissions)
		throws DSException;
/**
 * Returns the name of the index service that this server uses.
 */
String getIndexServiceName() throws DSException;

/**
 * Queues the given objects for re-indexing; when suppressContent is true only their properties are
 * indexed again.
 */
void reIndexHandles(DSHandle[] handles, Boolean suppressContent) throws DSException;
/**
 * Builds a new class from an original, like the 13-argument form, and gives the new class the
 * enabled user levels.
 */
public DSClass cloneDSClass(DSClass original,
                            String name,
                            DSPropDesc[] oldPropDescs,
                            DSPropDesc[] oldClassPropDescs,
                            String[] oldSourceLinkTypes,
                            String[] oldDestinationLinkTypes,
                            String[] oldContainerDestinationClass,
                            String[] oldContainerSourceClass,
                            boolean cloneable,
                            DSDisplaySequence[] order,
                            boolean instantiable,
                            boolean contentIndexable,
                            boolean isbaseClass,
                            String[] enabledUserLevels)
throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;
}
