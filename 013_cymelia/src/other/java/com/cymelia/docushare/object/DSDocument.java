package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSProperties;

/**
* An interface for documents.  The methods allow for all manner of
* modification, creation, and deletion of
* document versions and their contents.  Draft content may be created
* and then published for view, and document versions' previous contents can be 
* removed or dropped (when the maximum number of document versions is reached,
* the lowest numbered version is automatically dropped).  
*/
public interface DSDocument extends DSObject 
{
//! This constant returns the metadata class name.
static public final String  classname = "Document";    

//! This constant sets or returns the content type metadata field.
static public final String  content_type        = "content_type";

//! This constant sets or returns the author metadata field.
static public final String  author              = "author";

//! This constant returns the size metadata field.
static public final String  size                = "size";

//! This constant returns the original file name metadata field.
static public final String  original_file_name  = "original_file_name";

//! This constant sets or returns the maximum number of versions metadata field.
static public final String  max_versions        = "max_versions";

//! The abstract_property property tag
static public final String abstract_property = "abstract";

//! The add_as_draft property tag
static public final String add_as_draft   = "add_as_draft";

//! The canAddVersions property tag
static public final String canAddVersions = "canAddVersions";

//! The isInteract property tag
static public final String isInteract = "isInteract";

//! The autoMovePreferredVersion property tag
static public final String autoMovePreferredVersion = "autoMovePreferredVersion";

/**
* This method returns the preferred version for the document. 
*
* The preferred version is to be used by Repository Access when
* determining which version of the document to display for viewing.
*
*
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSVersion  getPreferredVersion(DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the number of versions associated with this
* document.  The count will not (unless coincidentally) match the 
*  counts stored in any of the max_version fields present in the collection. 
*
*
* @return - The number of versions in the document. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
int  getVersionCount() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the number of draft versions associated with this
* document. 
*
*
* @return - The number of unpublished, draft versions in 
* the document. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
int  getDraftVersionCount() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns an iterator over the versions associated with this
* document.
*
*
* @param  selectdefs - The properties and custom properties to be retrieved.
*
* @return - An iterator over the versions of this document. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSObjectIterator  getVersions(DSSelectSet selectdefs)
	throws DSException, DSAuthorizationException;


/** 
* This method returns an iterator over the draft versions associated with this
* document. 
*
*
* @param  selectdefs - The properties and custom properties to be retrieved.
*
* @return - An iterator over the versions of this document. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have ReadContent
* permission for the data being accessed. 
*/ 
DSObjectIterator  getDraftVersions(DSSelectSet selectdefs)
	throws DSException, DSAuthorizationException;


/** 
* This method adds a version to the document.  The version number and
* creation date will be set at the version's creation. 
*
*
* @param  values - The values for the new version.  Note that Generated
* will automatically be set to false and the property is ignored.
* @param docItemValues - Values for document-item properties on the
* new version.  These property values will automatically be added to the 
* document item referred to by values.documentrefitem.
*
* @param contentElements - The content elements to be added to the version. 
*
* @return The handle of the newly created version. 
* 
* @exception DSException - on general failures not explicitly named below.
* 
* @exception DSAuthorizationException - If the user does not have PubDeposit
* permission for the current document. 
*
* @exception DSLockException - If an exclusive version creation lock is held
* by another user or another method in the same session tree as this method.
*/ 
DSHandle  addVersion(DSProperties values, 
                            DSProperties docItemValues, 
                            DSContentElement[] contentElements)
	throws DSException, DSAuthorizationException, 
            DSLockException, DSInvalidLicenseException;


/** 
* This method adds a draft  version to the document.  The version number and
* creation date will be set at the version's creation. 
*
*
* @param  values - The values for the new version.  Note that Generated
* will automatically be set to false and the property is ignored.
* @param docItemValues - Values for document-item properties on the
* new version.  These property values will automatically be added to the 
* document item referred to by values.documentrefitem.
*
* @param contentElements - The content elements to be added to the version.
* 
* @param principalList - The list of principals to be given 
* Read on this version.
*
* @return The handle of the newly created version. 
* 
* @exception DSException - on general failures not explicitly named below.
* 
* @exception DSAuthorizationException - If the user does not have PubDeposit
* permission for the current document. 
*
* @exception DSLockException - If an exclusive version creation lock is held
* by another user or another method in the same session tree as this method.
*/ 
DSHandle  addDraftVersion(DSProperties values, 
                            DSProperties docItemValues, 
                            DSContentElement[] contentElements,
                            DSAclEntry[] principalList)
	throws DSException, DSAuthorizationException, DSLockException, 
            DSInvalidLicenseException;



/** 
* This method publishes a draft version to the document.
*
*
* @param  versions - The array of draft versions to be published.  If this
* parameter is null, all draft versions for this document will be published.
*
* @param principalList - The principals to receive Read access on the newly
* published version.  If null, all those with ReadContent on the version will be 
* given Read. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PubDeposit
* permission for the current document. 
*/ 
void  publish(DSVersion[] versions, DSAclEntry[] principalList)
	throws DSException, DSAuthorizationException;


/** 
* This method returns a boolean value that indicates whether the document is a
* draft version. 
*
*
* @return - True if the document is a draft version. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean  isDraft() 
	throws DSException, DSAuthorizationException;


/** 
* Returns a Boolean indication of the lock status of the document.  
* A document can be locked when a version is being added or the document is
* in the process of being moved, copied, or deleted.  
* {@link #unlock unlock()} may be used to force an unlock.
*
*
* @return A Boolean indicating whether the document is locked.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean  isLocked() 
	throws DSException, DSAuthorizationException;


/**
* This method locks the document for version creation.
*
* @throws DSException - on general failures not explicitly named below.
* 
* @throws DSAuthorizationException - Only the user that locked the document or 
* the a member of the admin group can unlock the document.
*/
void  lock()
    throws DSException, DSAuthorizationException;


/**
* This method resets a document to the unlocked state.
*
* @return True if the document was locked and was successfully
* unlocked, and false if the document was not locked.
*
* @throws DSException - on general failures not explicitly named below.
*
* @throws DSAuthorizationException - Only the user that locked the document or 
* the a member of the admin group can unlock the document.
*/
boolean  unlock()
    throws DSException, DSAuthorizationException;


/**
* This method returns the user who has locked the document.
*
* @param selectList - The selected properties for the login principal 
* that locked the document.
*
* @return The login principal that locked the document.  Returns null if 
* the document is not locked.
*
* @throws DSException - on general failures not explicitly named below.
*
* @throws DSAuthorizationException - If the current user setting does not 
* have PrsRead permission to the document. 
*/
DSLoginPrincipal  getLockedBy(DSSelectSet selectList)
    throws DSException, DSAuthorizationException;


/** 
* This method returns the content type for all versions of the document.
*
*
* @return - The content type for the versions of this document (i.e. Word, Excel, 
* Text, etc).
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getContentType() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the author when the document was published.
*
*
* @return - The author when the document was published.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getAuthor() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the author property.
*
*
* @param  authorval - The author of the document.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setAuthor(String authorval)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the size in bytes of the preferred version.
* 
*
* @return - The size in bytes of the preferred version.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
int  getSize() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the name of the file from which the document was loaded.
*  
*
* @return - The name of the file from which the document was loaded.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getOriginalFileName() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the maximum number of document versions to be retained.
*
*
* @return - The maximum number of document versions that should be retained. 
* -1 means that all versions are to be retained. 0 means to retain 
* only the current version. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
int  getMaxVersions() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the property for the maximum number of versions to retain.
*
*
* @param  maxversion - The maximum number of document versions that should be 
* retained. 
* -1 means that all versions are to be retained. 0 means to retain 
* only the current version.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setMaxVersions(int maxversion)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the abstract for the document.
*
*
* @return - The abstract for this document, preferably devoid of formatting.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getAbstract() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the preferred version.
*
*
* @param  preferedver - The version to be flagged as the preferred version.  
* Its preferred property will also be set to true. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the current version. 
*/ 
void  setPreferredVersion(DSVersion  preferedver)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the array of content elements for the current version
* of the document
*   
*
* @return  The array of content elements for the current version
* of the document
*
* @exception DSException - on general failures not explicitly named below.
*/ 
DSContentElement[] getContentElements()
	throws DSException;


/** 
* This method returns the add_as_draft property setting.
*
*
* @return - the add as draft setting. If true, new
* versions default to be draft content.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getAddAsDraft() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the add_as_draft property.
*
*
* @param add_as_draftval - the add as draft setting. If true, new
* versions default to be draft content.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void setAddAsDraft(boolean add_as_draftval)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the canAddVersions property setting.
*
*
* @return - the can add versions setting. If true, new
* versions can be added by users with PubDeposit and ReadContent rights.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getCanAddVersions() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the canAddVersions property.
*
*
* @param canAddVersionsVal - If true, new
* versions can be added by users with PubDeposit and ReadContent rights.
* If false, users with the Editor role will be prevented from adding versions.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void setCanAddVersions(boolean canAddVersionsVal)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the isInteract property setting.
*
*
* @return - the isInteract setting. If true, access to 
* the document will be disallowed over protocols other than HTTP (e.g. WebDAV). 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getIsInteract() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the isInteract property.
*
*
* @param isInteractVal - the isInteract. If true, access to the document will be 
* disallowed over protocols other than HTTP (e.g. WebDAV). If false, a
* tooltip confirmation message will appear when a user attempts to set
* this property from the official HTTP client.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/
void setIsInteract(boolean isInteractVal)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the autoMovePreferredVersion property setting.
*
*
* @return - the autoMovePreferredVersion setting. If true, newly added 
* versions automatically become the preferred version in the document. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/
boolean getAutoMovePreferredVersion() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the autoMovePreferredVersion property.
*
*
* @param autoMoveVal - If true, newly added versions automatically become the 
* preferred version in the document. If false, preferred version must be set
* explicitly. (Default is true.)
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/
void setAutoMovePreferredVersion(boolean autoMoveVal)
	throws DSException, DSAuthorizationException;


}
