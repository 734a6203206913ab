package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;

/**
 * The DSGroup interface represents DSPrincipal objects which are groups of users.
 * 
 * @see DSPrincipal
 * @see DSUser
 * @see DSCollection
 */
public interface DSGroup extends DSPrincipal
{
  /**
   * The name of the DocuShare class that DSGroup represents.
   */
  public static final String classname = "Group";

  /** 
   * Handle for site administration group.
   */
  public static final DSHandle site_admin_handle = new DSHandle(classname, 1L);

  /** 
   * Handle for content administration group.
   */
  public static final DSHandle content_admin_handle = new DSHandle(classname, 2L);

  /** 
   * Handle for account administration group.
   */
  public static final DSHandle account_admin_handle = new DSHandle(classname, 3L);

  /** 
   * Handle for the group of all users.
   */
  public static final DSHandle all_users_handle = new DSHandle(classname, 4L);

  /** 
   * Handle for the group of all registered users.
   */
  public static final DSHandle registered_users_handle = new DSHandle(classname, 5L);

  /** 
   * Handle for the group with the minimal permissions.
   */
  public static final DSHandle minimum_users_handle = new DSHandle(classname, 6L);

  /** 
   * Handle for the group representing all users except those that are
   * read only.
   */
  public static final DSHandle all_but_readonly_users_handle = new DSHandle(classname, 7L);

  /**
   * The name of the
   * <em>domain</em>
   * property.
   * <p>
   *
   * @see #getDomain
   */
  public static final String domain = "domain";

  /**
   * The name of the
   * <em>remote_DN</em>
   * property. Returns the Distinguished Name of an external LDAP group
   * to which this group is externally bound, or <code>null</code>.
   * <p>
   *
   * @see #getRemoteDistinguishedName
   */
  public static final String remote_DN = "remote_DN";

  /**
   * The name of the
   * <em>emailAlias</em>
   * property.  This property defines an alias, alternate email address, for the group.
   * <p>
   *
   * @see DSGroup#getEmailAlias
   * @see DSGroup#setEmailAlias
   */
  public static final String emailAlias = "emailAlias";

  /**
   * The name of the
   * <em>replyToGroup</em>
   * property.  Group property which indicates whether emails sent to the group
   * should use the group as the "default Reply To" recipient.
   * <p>
   *
   * @see DSGroup#getReplyToGroup
   * @see DSGroup#setReplyToGroup
   */
  final static public String replyToGroup = "replyToGroup";
    
  /**
   * The name of the
   * <em>confirmEmailReceipt</em>
   * property.  Group property which indicates whether a message should be sent
   * to the group if an email is received by that group.
   * <p>
   *
   * @see DSGroup#getConfirmEmailReceipt
   * @see DSGroup#setConfirmEmailReceipt
   */
  final static public String confirmEmailReceipt = "confirmEmailReceipt";
    
  /**
   * The name of the
   * <em>external_recipients</em>
   * property.  Group property which stores an array of email addresses to
   * which an email received by this group is to be copied.
   * <p>
   *
   * @see DSGroup#getExternalRecipients
   * @see DSGroup#setExternalRecipients
   */
  final static public String external_recipients = "external_recipients";
    
  /**
   * The name of the
   * <em>spamControl</em>
   * property.  Group property which stores what should be done with spam mail.
   * <p>
   *
   * @see DSGroup#getSpamControl
   * @see DSGroup#setSpamControl
   */
  final static public String spamControl = "spamControl";
    
  /**
   * The name of the
   * <em>docCountQuota</em>
   * property.  Returns this group's document count quota.
   * <p>The value -1 indicates that this quota is unlimited. </p>
   *       -2 indicates that no quota is to be enforced.<p>
   * @see DSGroup#getDocCountQuota
   */
  final static public String docCountQuota = "docCountQuota";
    
  /**
   * The name of the
   * <em>contentSizeMBQuota</em>
   * property.  Returns this group's content size quota in megabytes.  
   * <p>The value -1 indicates that this quota is unlimited.</p>
   *       -2 indicates that  no quota is to be enforced.<p>
   * @see DSGroup#getContentSizeMBQuota
   */
  final static public String contentSizeMBQuota = "contentSizeMBQuota";

  /** The value -1 indicates that this quota is unlimited. */
  final static public int UNLIMITED_QUOTA = -1;

  /** The value -2 indicates that no quota is to be enforced. */
  final static public int NO_QUOTA = -2;


  /**
   * @param obj A DSPrincipal to check for membership of this group.
   * @return <code>true</code> if the input DSPrincipal (user or group) is in
   * this group.
   */
  public boolean containsMember(DSPrincipal obj)
    throws DSException, DSAuthorizationException;

  /**
   * @return The number of members of this group.
   */
  public int getMemberCount()
    throws DSException, DSAuthorizationException;

  /**
   * Get an iterator that contains the members of this group. These
   * can either be users or groups.
   * 
   * @param selectset the properties to be returned for each sub-group/user.
   * @return An iterator over the members.
   */
  public DSObjectIterator getMembers(DSSelectSet selectset)
    throws DSException, DSAuthorizationException;

  /**
   * Add a DSPrincipal to this group. The DSPrincipal may either be a user or
   * group.
   *
   * @param obj The DSPrincipal to add to this group.
   * 
   * @see DSPrincipal
   */
  public void addMember(DSPrincipal obj)
    throws DSException, DSAuthorizationException;


  /**
   * Remove the input member from this group.
   *
   * @param obj The DSPrincipal to remove from this group.
   * 
   * @see DSPrincipal
   */
  public void removeMember(DSPrincipal obj)
    throws DSException, DSAuthorizationException;

  /**
   * Get the collection that is "attached" to this group.
   *
   * @param selectset a select set for filtering which properties
   *                           to return.
   * @return The attached collection.
   */
  public DSCollection getAssociatedCollection(DSSelectSet selectset)
    throws DSException, DSAuthorizationException;


  /**
   * Set the attached collection for this group.
   *
   * @param coll The collection to associate with this group.
   */
  public void addAssociatedCollection(DSCollection coll)
    throws DSException, DSAuthorizationException;
 
 
  /**
   * Remove the current associated collection (if any) from this group.  
   */
  public void removeAssociatedCollection()
    throws DSException, DSAuthorizationException;

  /**
   * Get the domain that this group belongs to.
   * 
   * @return The domain that this group belongs to.
   */
  public String getDomain()
    throws DSException, DSAuthorizationException;

  /**
  * Sets the group's domain property.
  * 
  * The input value is contained in the property
  * named <em>domain</em>.
  *
  * @param domainName The name of the domain of the group.
  * 
  */
  public void setDomain(String domainName)
    throws DSException, DSAuthorizationException;
  
  /**
   * @return The Distinguished Name of the LDAP Directory Server or null
   * if this group is not associated with an external server.
   */
  public String getRemoteDistinguishedName()
    throws DSException, DSAuthorizationException;

  /**
   * Get the groups's email Alias.
   * 
   * @return The group's email alias.
   * 
   */
  public String getEmailAlias()
    throws DSException, DSAuthorizationException;

  /**
  * Sets the group's emailAlias property.
  * 
  * The input value is contained in the property
  * named <em>emailAlias</em>.
  *
  * @param locName The group's email Alias.
  * 
  */
  public void setEmailAlias(String locName)
    throws DSException, DSAuthorizationException;

  /**
   * @return Whether this group is the replyTo group.
   */
  public boolean getReplyToGroup()
    throws DSException, DSAuthorizationException;

  /**
   * Sets the 'Reply to group' property
   *
   * @param reply_to_group Value of Reply to group: yes/no:
   * 
   */
  public void setReplyToGroup(boolean reply_to_group)
    throws DSException, DSAuthorizationException;
    
  /**
   * @return Whether a confirm email receipt should be sent
   *         when an email is received.
   */
  public boolean getConfirmEmailReceipt()
    throws DSException, DSAuthorizationException;

  /**
   * Sets the 'Confirm Email Receipt' property
   *
   * @param confirmECR Value of 'Confirm Email Recipt': yes/no:
   * 
   */
  public void setConfirmEmailReceipt(boolean confirmECR)
    throws DSException, DSAuthorizationException;
    
  /**
   * @return An array of external email recipients
   *         to 'copy' any email sent to this group
   */
  public String[] getExternalRecipients()
    throws DSException, DSAuthorizationException;

  /**
   * Sets the external recipients who should
   * be copied in emails received by this group.
   *
   * @param externalRecipients The external email recipients
   * 
   */
  public void setExternalRecipients(String[] externalRecipients)
    throws DSException, DSAuthorizationException;  

  /**
   * @return how the group wants to handle spam
   */
  public String getSpamControl()
    throws DSException, DSAuthorizationException;

  /**
   * Sets the 'spam control' property
   *
   * @param spamControl How the group wants to handle spam
   * 
   */
  public void setSpamControl(String spamControl)
    throws DSException, DSAuthorizationException;
    
  /**
   * @return 'Quota' property which indicates this group's quota for new document count.
   *   -1 indicates that this quota is unlimited. -2 that no quota is enforced.
   */
  public int getDocCountQuota()
    throws DSException, DSAuthorizationException;

  /**
   * @return 'Quota' property which indicates this group's quota for content size in megabytes. 
   *   -1 indicates that this quota is unlimited. -2 that no quota is enforced.
   */
  public int getContentSizeMBQuota()
    throws DSException, DSAuthorizationException;
}
