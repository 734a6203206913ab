package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

import java.util.Date;

/**
* An interface for users.
*/
public interface DSUser extends DSLoginPrincipal 
{
    /**
     * The user classname
     */
    static public final String  classname              = "User"; 

    /**
     * The user metadata object handle for the guest user.  It is used in 
     * creating handles to the class metadata.
     */
    static public final DSHandle guest_handle          = new DSHandle("User", 1L);    

    /**
     * The user metadata object handle for the administrator user.  It is used 
     * in creating handles to the class metadata.
     */
    static public final DSHandle admin_handle          = new DSHandle("User", 2L);    

    /**
     * The domain property tag 
     */
    static public final String domain                  = "domain";     
    
    /**
     * The username property tag 
     */
    static public final String username                = "username";

    /**
     * The password property tag 
     */
    static public final String password                = "password";

    /**
     * The last_name property tag 
     */
    static public final String last_name               = "last_name";

    /**
     * The first_name property tag 
     */
    static public final String first_name              = "first_name";

    /**
     * The email property tag 
     */
    static public final String email                   = "email";

    /**
     * The emailFormat property tag 
     */
    static public final String email_format            = "email_format";

    /**
     * The last_login property tag 
     */
    static public final String last_login              = "last_login";

    /**
     * The last_whats_new property tag 
     */
    static public final String last_whats_new          = "last_whats_new";

    /**
     * The isActive property tag 
     */
    static public final String isActive                = "isActive";

    /**
     * The remote distinguished name property tag 
     */
    static public final String remote_DN               = "remote_DN";

    /**
     * The routing_choice property tag 
     */
    static public final String routing_choice          = "routing_choice";

    /**
     * The attachmentAsURL property tag 
     */
    static public final String attachmentAsURL         = "attachmentAsURL";

    /**
     * The isInteractEnabled property tag 
     */
    static public final String isInteractEnabled       = "isInteractEnabled";

    /**
     * The isRMEnabled property tag 
     */
    static public final String isRMEnabled             = "isRMEnabled";


/** 
* This method changes the username for a local user.
*
*
* @param newusername - The desired username 
* @param oldpassword - The old password 
*
* @exception DSException - on general failures not explicitly named below.
* @exception DSAuthenticationException - If password checking fails. 
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  changeLocalUsername(String newusername, String oldpassword) 
	throws DSException, DSAuthenticationException, DSAuthorizationException;


/** 
* This method changes the password for a local user.
*
*
* @param newpassword - The desired password 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  changeLocalPassword(String newpassword)
	throws DSException, DSAuthorizationException;


/** 
* This conveniences method updates the last whats_new value of a user. 
* It has the equivalent effect as calling addProperty with last_whats_new
* and then modifyWithConfirmation.
* Necessary only to allow other servlets to update a user's last whats_new
* activity time.  The internal parameter checking prevents the modified time
* from being set to an earlier value, and silently returns if this is attempted.
* Also returns silently if there is no last whats new value.
*
*
* @param last_whats_newval - The new last whats new activity value 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  updateLastWhatsNew(Date last_whats_newval)
	throws DSException, DSAuthorizationException;


/** 
* This method retrieves a special session root representing owned content. 
*
*
* @return The DSOwnedContentItem object. 
*
* @exception DSException - on general failures not explicitly named below.
*/ 
DSOwnedContentItem  ownedContent() 
	throws DSException;


/** 
* This method returns an iterator over the object owned by a user. 
* It is for proto administrative use only. 
*
*
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @return - An iterator over the objects owned by a user. 
*
* @exception DSException - on general failures not explicitly named below.
*/ 
DSObjectIterator  getOwnedObjects(DSSelectSet selectList)
	throws DSException;


/** 
* This method returns an iterator over a user's favorites. 
*
*
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @return - An iterator over the favorites of this user. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSObjectIterator  getFavorites(DSSelectSet selectList) 
	throws DSException, DSAuthorizationException;


/** 
* This method adds an object to a user's favorites.
*
*
* @param  obj - The object to be favorites of this user. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  addFavorite(DSObject obj)
	throws DSException, DSAuthorizationException;


/** 
* This method removes an object from favorites for a given user.
*
*
* @param  obj - The object to be removed to the favorites for this user. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  removeFavorite(DSObject obj)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the associated collection of associated collection for
* a user. 
*
*
* @param selectList - The properties and custom properties to be 
* retrieved in order to instantiate the object. 
*
* @return - The associated collection in the domain of the user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSCollection  getAssociatedCollection(DSSelectSet selectList) 
	throws DSException, DSAuthorizationException;


/** 
* This method adds an associated collection in the domain of the user.
*
*
* @param collection - The associated collection for this user 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  addAssociatedCollection(DSCollection collection) 
	throws DSException, DSAuthorizationException;


/** 
* This method removes an associated collection  for a user. 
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
* This method returns the name of the domain for the user.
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
* This method returns the name of a user.
*
*
* @return - The username of the user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getUserName() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the last name for the user.
* 
*
* @return - The last name for the user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getLastName() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the first name for the user.
* 
*
* @return - The first name for the user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getFirstName() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the email address for the user.
* 
*
* @return - The email address for the user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String getEmail() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the user's email format preference.  
*
*
* @return - True if the user wants to use rich text email formatting. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getEmailFormat() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the date/time of a user's last login activity.
*
*
* @return - The Date value of the last login activity.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
Date getLastLogin() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns a user's last_whats_new metadata field.
*
*
* @return The Date of the last activity in the Docushare Whats New panel.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
Date getLastWhatsNew() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns a user's active metadata field.
*
*
* @return - True if the user has an active account.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean  getIsActive() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the user's distinguished name field from the external
* authentication server configured for external authentication.
*
*
* @return - The distinguished name of the user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getRemoteDistinguishedName() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the routing_choice property setting for external 
* authentication users.  
*
*
* @return - The value of the user's routing_choice property.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getRoutingChoice() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns attachmentAsURL metadata field.
*
*
* @return - True if a document is to be delivered by default as an URL
* in an email.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getAttachmentAsURL() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns isInteractEnabled metadata field.
*
*
* @return - True if a user by default has the isInteract property
* set to true on his or her content.  (If true, the isInteract property
* is initially set hidden in the client user interface.)
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getIsInteractEnabled() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns isRMEnabled metadata field.
*
*
* @return - True if a user by default has rights to set
* disposition schedule information on his or her content.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getIsRMEnabled() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the domain property for a given user.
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
* This method sets the last name for the user.
* 
*
* @param  last_nameval - The last name for the user 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  setLastName(String last_nameval)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the first name for the user.
* 
*
* @param  first_nameVal - The first name for the user 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  setFirstName(String first_nameVal)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the email address for the user.
* 
*
* @param  emailVal - The email address for the user 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  setEmail(String emailVal)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the user's email format preference.
*
*
* @param emailFormatVal - True if the user wants to use rich text (HTML) 
* format as default for email. If false, then the plain text format is the
* default.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  setEmailFormat(boolean emailFormatVal)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the active metadata field.
*
*
* @param  valueVal - The value for active for the user
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void setIsActive(boolean valueVal)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the routing_choice property for a user.
*
*
* @param  routing_choiceVal - The value for the routing_choice property.  
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  setRoutingChoice(String routing_choiceVal)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the attachmentAsURL metadata field.
*
*
* @param values - If true, then deliver document as URL by default 
* to user in email notification.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void setAttachmentAsURL(boolean values)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the user level of this user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String getUserLevel()
	throws DSException, DSAuthorizationException;


/** 
* This method returns the preferred language of this user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String getLanguage()
	throws DSException, DSAuthorizationException;


/** 
* This method returns whether this user edits text with the rich text editor.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getUseRichTextEdit()
	throws DSException, DSAuthorizationException;


/** 
* This method returns the layout defaults of this user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String getLayoutDefaults()
	throws DSException, DSAuthorizationException;


/** 
* This method sets the layout defaults of this user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
void setLayoutDefaults(String layoutDefaults)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the home space of this user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String getHomeSpace()
	throws DSException, DSAuthorizationException;


/** 
* This method sets the home space of this user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
void setHomeSpace(String homeSpace)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the number of items this user sees on a page.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
int getPagingIncrement()
	throws DSException, DSAuthorizationException;


/** 
* This method returns the subscription notifications this user does not want.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String[] getNoSubscriptionNotifyFor()
	throws DSException, DSAuthorizationException;


/** 
* This method returns the mail agent notifications this user does not want.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String[] getNoEmailAgentNotifyFor()
	throws DSException, DSAuthorizationException;


/** 
* This method returns the alternate email addresses of this user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String[] getAlternateEmail()
	throws DSException, DSAuthorizationException;


/** 
* This method returns the collections associated with this user.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSObjectIterator getAssociatedCollections(DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method returns whether this user is a records management contributor.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getIsRMContributorEnabled()
	throws DSException, DSAuthorizationException;


/** 
* This method returns whether this user is a records management coordinator.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getIsRMCoordinatorEnabled()
	throws DSException, DSAuthorizationException;


/** 
* This method returns whether this user is a records management administrator.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getIsRMAdminEnabled()
	throws DSException, DSAuthorizationException;


/** 
* This method returns whether this user may declare records as a contributor.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getCanDeclareIfContributor()
	throws DSException, DSAuthorizationException;


/** 
* This method returns the number of objects this user owns.
*
* @exception DSException - on general failures.
*/ 
long getOwnedObjectCount()
	throws DSException;


}
