package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;

/**
* An interface for the Group class.
*/
public interface DSGroup extends DSPrincipal 
{
    /**
     * The group classname 
     */
    static public final String  classname       = "Group"; 

    /**
     * The group metadata handle for the site administrator group.  It is used in creating 
     * handles to the class metadata.
     */
    static public final DSHandle site_admin_handle          = new DSHandle("Group", 1L);    

    /**
     * The group metadata handle for the content administrator group.  It is used in creating 
     * handles to the class metadata.
     */
    static public final DSHandle content_admin_handle       = new DSHandle("Group", 2L);    

    /**
     * The group metadata handle for the account administrator group.  It is used in creating 
     * handles to the class metadata.
     */
    static public final DSHandle account_admin_handle       = new DSHandle("Group", 3L);    

    /**
     * The group metadata handle for the all user group.  It is used in creating 
     * handles to the class metadata.
     */
    static public final DSHandle all_users_handle           = new DSHandle("Group", 4L);    

    /**
     * The group metadata handle for the registered users group.  It is used in creating 
     * handles to the class metadata.
     */
    static public final DSHandle registered_users_handle    = new DSHandle("Group", 5L);    

    /**
     * The domain property tag 
     */
    static public final String domain    = "domain";     
    
    /**
     * The remote distinguished name property tag 
     */
    static public final String remote_DN = "remote_DN";     
    
    /**
     * The emailAlias property tag 
     */
    static public final String emailAlias = "emailAlias"; 

   /**
     * The replyToGroup property tag 
     */
    static public final String replyToGroup = "replyToGroup"; 

   /**
     * The confirmEmailReceipt property tag 
     */
    static public final String confirmEmailReceipt = "confirmEmailReceipt"; 



/** 
* This method reports whether a group contains a particular principal. 
*
*
* @param prin - The principal in question.
*
* @return - True if the principal is a member of the current level of the group
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean  containsMember(DSPrincipal prin) 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the size of a group.  
*
*
* @return - The size of the group. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
int  getMemberCount() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns an iterator over the principals of the group.
*
*
* @param  selectList - The properties and custom properties to be 
* retrieved in order to instantiate the objects. 
*
* @return - An iterator over the top level principals in the group. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSObjectIterator  getMembers(DSSelectSet selectList) 
	throws DSException, DSAuthorizationException;


/** 
* This method adds a principal to a group.
*
*
* @param principal - The principal to be added
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  addMember(DSPrincipal principal) 
	throws DSException, DSAuthorizationException;


/** 
* This method removes a principal from a group. 
*
*
* @param principal - The principal to be removed.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  removeMember(DSPrincipal principal) 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the associated collection in the domain of the group.
*
*
* @param selectList - The properties and custom properties to be 
* retrieved in order to instantiate the object. 
*
* @return - The associated collection in the domain of the group.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSCollection  getAssociatedCollection(DSSelectSet selectList) 
	throws DSException, DSAuthorizationException;


/** 
* This method adds an associated collection in the domain of the group.
*
*
* @param folder - The associated collection in the domain of the group. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  addAssociatedCollection(DSCollection folder) 
	throws DSException, DSAuthorizationException;


/** 
* This method removes an associated collection in the domain of the group.
*
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  removeAssociatedCollection() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the name of the domain for the group.
* 
*
* @return - The name of the  domain.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getDomain() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the domain property, exactly as with user. 
*
*
* @param  domval - The value for the domain property.  
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  setDomain(String domval)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the distinguished name exactly as with the user class. 
*
*
* @return - The fully qualified name associated with the group. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getRemoteDistinguishedName() 
	throws DSException, DSAuthorizationException;

/** 
* This method returns the email alias for the group. 
*  
*
* @return - The email alias for the group. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getEmailAlias() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the email alias for the group. 
*  
*
* @param aliass - The email alias for the group, such as "salesreps". 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  setEmailAlias(String aliass)
	throws DSException, DSAuthorizationException;


/** 
* This method returns true if user emails sent to the group display the
* group in the Reply To field.
*   
* 
*
* @return - true if user emails sent to the group display the group in
* the Reply To field.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getReplyToGroup() 
	throws DSException, DSAuthorizationException;

/** 
* This method configures the group for displaying the group in the Reply To 
* field for user emails.
*   
* 
*
* @param replyval - If true, then when a user sends an email to this group
* and that user's ReplyToUser property is set to true, the email will display
* the group in the Reply To field. If false, then even if the user's 
* ReplyToUser property is set to true, and this group is set to display in 
* the Reply To field for email, the user will still be displayed.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* rights to the group.
*/ 
void  setReplyToGroup(boolean replyval)
	throws DSException, DSAuthorizationException;

/** 
* This method returns true if the group is configured to generate a 
* confirmation email that is sent back to the recipient as an email
* "receipt of delivery."
*   
* 
*
* @return - true if the group is configured to generate a recipient 
* receipt email.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getConfirmEmailReceipt() 
	throws DSException, DSAuthorizationException;

/** 
* This method configures the group for generating a recipient receipt email
* upon delivery via email of the group as a recipient of a document.
*   
* 
*
* @param confval - If true, then when a user sends an email with a document
* attachment to this group recipient, a confirmation email will be sent back
* to the recipient that sent the document. If false, there will be no such
* "recipient receipt."
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* rights to the group.
*/ 
void  setConfirmEmailReceipt(boolean confval)
	throws DSException, DSAuthorizationException;


}
