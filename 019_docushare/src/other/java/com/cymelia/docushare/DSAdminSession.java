package com.cymelia.docushare;

import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Date;
import java.util.Locale;

/**
 * Administrative operations on top of a normal session; most methods throw
 * DSAdminPrivilegeException when the user lacks admin rights.
 */
public interface DSAdminSession extends DSSession {

  // /////////////////////////////////////////////////////////////
  //
  // Administrator Only
  //
  // /////////////////////////////////////////////////////////////

  /**
   * Add an object to the root scope for all searches.
   */
  public void addRoot(DSObject root) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Remove an object from the root scope list.
   */
  public void removeRoot(DSObject root) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Change an object from one user to another.
   */
  public void changeUser(DSUser oldUser, DSUser newUser) throws DSException,
      DSAdminPrivilegeException;
  
  /**
   * Creates a change list to fill in and pass to modifySchema.
   */
  public DSSchemaChangeList makeSchemaChangeList() throws DSException;

  /**
   * Apply the changes to the schema contained in the given change list.
   */
  public DSModifySchemaReport modifySchema(DSSchemaChangeList changes)
      throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;
  
  /**
   * Full form of cloneDSClass: it also controls whether instances and their ACLs are copied, the
   * display sequences, and default locks.
   */
  public DSClass cloneDSClass(DSClass oldClass, String newClassName,
      DSPropDesc[] propDesc, DSPropDesc[] instPropDesc, String[] lockProps,
      String[] hiddenProps, String[] labels, String[] helpText,
      boolean cloneInstances, DSDisplaySequence[] displaySeqs,
      boolean cloneInstanceACLs, boolean defaultLocks) throws DSException,
      DSAdminPrivilegeException, DSInvalidLicenseException;

  /**
   * Create and return a DSClass which is a clone of the original.
   */
  public DSClass cloneDSClass(DSClass oldClass, String newClassName,
      DSPropDesc[] propDesc, DSPropDesc[] instPropDesc, String[] lockProps,
      String[] hiddenProps, String[] labels, String[] helpText)
      throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException;

  /**
   * Refresh the DSClass cache.
   */
  public void refreshDSClasses() throws DSException,
      DSAdminPrivilegeException;

  /**
   * Create a new link description.
   */
  public DSLinkDesc createLinkDesc(String defaultLabel,
      boolean defaultDirection, boolean leftToRightRequired,
      boolean deleteOrphans, String[] linkClassNames,
      boolean forwardRightToLeftHidden, int forwardMinLinkCardinality,
      boolean forwardRightToLeftLabeled, boolean reverseImportant,
      int forwardMaxLinkCardinality,
      int fwdRightToLeftThumbnailSequenceNumber,
      boolean forwardLeftToRightlabeled)
      throws DSException, DSAdminPrivilegeException,
      DSInvalidLicenseException;

  /**
   * Create a new link description.
   * 
   * @param inversePropertyNames The names of the properties that exist on a
   *         class to represent links of this type
   */
  public DSLinkDesc createLinkDesc(String defaultLabel,
      boolean defaultDirection, boolean leftToRightRequired,
      boolean deleteOrphans, String[] linkClassNames,
      boolean forwardRightToLeftHidden, int forwardMinLinkCardinality,
      boolean forwardRightToLeftLabeled, boolean reverseImportant,
      int forwardMaxLinkCardinality,
      int fwdRightToLeftThumbnailSequenceNumber,
      boolean forwardLeftToRightlabeled, String[] inversePropertyNames)
      throws DSException, DSAdminPrivilegeException,
      DSInvalidLicenseException;

  /**
   * Get the handles to users and groups that are privately using this property.
   * 
   * @param property
   *            The handle of the property to be tested
   * @return An array of handles to users and groups that use this property.
   */
  public DSHandle[] getPrivateInstancePropUsers(DSHandle property)
      throws DSAuthorizationException, DSException;

  /**
   * Change the label for a DSClass object
   */
  public void setClassLabel(String className, Locale locale, String label)
      throws DSException, DSAdminPrivilegeException;

  /**
   * Change the plural label for a DSClass object
   */
  public void setClassLabelPlural(String className, Locale locale, String label)
      throws DSException, DSAdminPrivilegeException;

  /**
   * Change the label for a DSPropertyName object
   */
  public void setPropLabel(String propName, Locale locale, String label)
      throws DSException, DSAdminPrivilegeException;

  /**
   * Set the label that will appear for the true value of a yes/no menu.
   * 
   * @param propertyName
   *            The name of the property.
   * @param locale
   *            The locale of the label.
   * @param label
   *            The label to display for the true value returned by the property.
   */
  public void setTrueLabel(String propertyName, Locale locale,
      String label) throws DSException, DSAdminPrivilegeException;

  /**
   * Set the label that will appear for the false value of a yes/no menu.
   * 
   * @param propertyName
   *            The name of the property.
   * @param locale
   *            The locale of the label.
   * @param label
   *            The label to display for the false value returned by the property.
   */
  public void setFalseLabel(String propertyName, Locale locale,
      String label) throws DSException, DSAdminPrivilegeException;

  /**
   * Set the label for an additional menu value.
   * 
   * @param propertyName
   *            The name of the property.
   * @param menuValue
   *            The value returned by the property.
   * @param locale
   *            The locale of the label.
   * @param label
   *            The label to display for the value returned by the property.
   */
  public void setMenuDescLabel(String propertyName, String menuValue,
      Locale locale, String label) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Change the help text for a DSPropertyName object
   */
  public void setPropHelp(String propName, Locale locale, String label)
      throws DSException, DSAdminPrivilegeException;

  /**
   * Change the label for a DSLinkDesc object
   */
  public void setLinkLabel(String inform_label, boolean direction,
      Locale locale, String label) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Change the help text for a DSLinkDesc object
   */
  public void setLinkHelp(String inform_label, boolean direction,
      Locale locale, String help) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Change the label for a DSLinkType object
   */
  public void setLinkTypeLabel(String type, Locale locale, String label)
      throws DSException, DSAdminPrivilegeException;

  /**
   * Notify the server that the configuration information of the given file
   * has changed.
   */
  public void configChanged(String fileName) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Notify the server that a classification change has been made for the
   * given object.
   */
  public void classificationChanged(DSHandle objectHandle)
      throws DSException, DSAdminPrivilegeException;

  /**
   * Rebuild the search index.
   */

  public void rebuildSearchIndex() throws DSException,
      DSAdminPrivilegeException;

  /**
   * Get the status of a current rebuild search index operation.
   * <P>
   * Admin only
   */
  public DSReindexAllStatus rebuildSearchIndexStatus()
      throws DSException, DSAdminPrivilegeException;

  /**
   * Perform a rebuild of all of the XML index information.
   * <P>
   * Admin only
   */
  public void rebuildXMLIndex(int numberOfVersions)
      throws DSException, DSAdminPrivilegeException;

  /**
   * Rebuild the XML index for the specified objects.
   * <P>
   * Admin only
   */
  public void rebuildXMLIndexByHandle(DSHandle[] objectHandles,
      int numberOfVersions) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Get the status of a current rebuild XML operation.
   * <P>
   * Admin only
   */
  public DSXMLIndexStatus rebuildXMLStatus() throws DSException,
      DSAdminPrivilegeException;

  /**
   * Get the count of orphan objects in the system
   * <P>
   * Admin only
   */
  public int getOrphanObjectCount() throws DSException;

  /**
   * Get the count of orphan objects of the given class and set of properties
   * <P>
   * Admin only
   */
  public int getOrphanObjectCount(String className,
      String[] extantProperties) throws DSException;

  /**
   * Get an iterator over the orphan objects in the system
   * <P>
   * Admin only
   */
  public DSObjectIterator getOrphanObjects(DSSelectSet pselect)
      throws DSException;

  /**
   * Get an iterator over the orphan objects with the given class and
   * set of properties
   * <P>
   * Admin only
   */
  public DSObjectIterator getOrphanObjects(String className,
      String[] extantProperties, DSSelectSet pselect)
      throws DSException;

  /**
   * Get the license key in place for the server.
   */
  public String getLicenseKey() throws DSException;

  /**
   * Set the license key for the server.
   */
  public void setLicenseKey(String licenseBuffer) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Get the password credentials for a local principal.
   * <p>
   * (ADMIN Only).
   */
  public DSCredential getCredential(DSHandle localPrincipal)
      throws DSException;

  /**
   * Set the operation mode for the server.
   */
  public void setSystemMode(int operationMode) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Trim the access data stored for all objects. All accesses before this date
   * will be removed from the output lists.
   */
  public void trimAccessBefore(Date start) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Enable RM for a user.
   */
  public void setRMEnable(DSHandle[] users, boolean enable)
      throws DSInvalidLicenseException, DSAdminPrivilegeException,
      DSException;

  /**
   * Enable interact for a user.
   */
  public void setInteractEnable(DSHandle[] users, boolean enable)
      throws DSInvalidLicenseException, DSAdminPrivilegeException,
      DSException;

  /**
   * Enable user.seat_license for a user.
   * 
   */
  public void setUserSeatLicenseEnable(DSHandle[] users, long level,
      boolean enable) throws DSInvalidLicenseException,
      DSAdminPrivilegeException, DSException;

  /**
   * Enable user.contributor for a user.
   */
  public void setUserContributorDeclareEnable(DSHandle[] users,
      boolean enable) throws DSInvalidLicenseException,
      DSAdminPrivilegeException, DSException;

  /**
   * Set an administration level for the given users or groups.
   * 
   * @param user
   *            User or UserGroup handles to assign the level to.
   * @param levelLabel
   *            The level to assign.
   */
  public void setUserLevel(DSHandle[] user, String levelLabel)
      throws DSInvalidLicenseException, DSAdminPrivilegeException,
      DSException;

  /**
   * Set the active state for a user.
   */
  public void setIsActive(DSHandle[] user, boolean active)
      throws DSInvalidLicenseException, DSAdminPrivilegeException,
      DSException;

  /**
   * Set changePasswordAtLogin state for a user.
   */
  public void setChangePasswordAtLogin(DSHandle[] users,
      boolean changePasswordAtLogin) throws DSException,
      DSAdminPrivilegeException;

  /**
   * Set or update the expiration date for users.
   * 
   * @param users
   *            Handles to users whose expirations are to be set.
   * @param expirationDate
   *            Date after which those users will be disabled.
   * 
   */
  public void setPasswordExpiration(DSHandle[] users, Date expirationDate)
      throws DSException, DSInvalidLicenseException,
      DSAdminPrivilegeException;

  /**
   * get the current number of active guest users.
   */
  public int getActiveGuestCount() throws DSException;

  /**
   * get the number of times a guest user sign-in has been denied.
   */
  public int getGuestLimitExceededCount() throws DSException;
  
  /**
   * Number of connection requests.
  */
  public long getConnectionRequestCount() throws DSException;
  
  /**
   * Get the background job IDs for the given user
   */
  public DSBackgroundJobID[] getBackgroundJobIDs(boolean includeArchive,
      DSHandle userHandle) throws DSException;
  
  /**
  * Destroy the background job and any history associated with the job
  */
  public void destroyUserBackgroundJob(DSBackgroundJobID idIn)
      throws DSException;
}
