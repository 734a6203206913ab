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
 * DSDocument represents an DocuShare "Document" class object, which
 * contains one or more versions.
 *
 * @see DSVersion
 * @see DSContentElement
 */
public interface DSDocument extends DSObject
{
  /**
   * The name of the DocuShare class that DSDocument represents.
   */
  public static final String classname = "Document";

  /**
   * The name of the
   * <em>content_signature</em>
   * property of DSDocument.
   */
  final static public String content_signature = "content_signature";
    
  /**
   * The name of the
   * <em>content_type</em>
   * property of DSDocument.
   * <p>
   *
   * @see #getContentType
   */
  final static public String content_type = "content_type";
    
  /**
   * The name of the
   * <em>author</em>
   * property of DSDocument.
   * <p>
   *
   * @see #getAuthor
   * @see #setAuthor
   */
  final static public String author = "author";
    
  /**
   * The name of the
   * <em>size</em>
   * property of DSDocument.
   * <p>
   *
   * @see #getSize
   */
  final static public String size = "size";
    
  /**
   * The name of the
   * <em>original_file_name</em>
   * property of DSDocument.
   * <p>
   *
   * @see #getOriginalFileName
   */
  final static public String original_file_name = "original_file_name";
    
  /**
   * The name of the
   * <em>max_versions</em>
   * property of DSDocument.
   * <p>
   *
   * @see #getMaxVersions
   * @see #setMaxVersions
   */
  final static public String max_versions = "max_versions";

  /**
   * The name of the
   * <em>abstract</em>
   * property of DSDocument.
   * <p>
   *
   * @see #getAbstract
   */
  final static public String abstract_property = "abstract";

  /**
   * The name of the
   * <em>add_as_draft</em>
   * property of DSDocument.
   * <p>
   *
   * @see #getAddAsDraft
   * @see #setAddAsDraft
   */
  final static public String add_as_draft = "add_as_draft";
    
  /** 
   * Name of canAddVersions property.
   */
  final static public String canAddVersions = "canAddVersions";

  /** 
   * Name of isInteract property.
   */
  final static public String isInteract = "isInteract";

  /** 
   * Name of autoMovePreferredVersion property.
   */
  final static public String autoMovePreferredVersion = "autoMovePreferredVersion";

  /** 
   * Name of isPlaceholder property.
   */
  final static public String isPlaceholder = "isPlaceholder";

  /** 
   * Name of cfSpecialWords property.
   */
  final static public String cfSpecialWords = "cfSpecialWords";

  /** 
   * Name of cfCopyID property.
   */
  final static public String cfCopyID = "cfCopyID";


  /**
   * Get the preferred DSVersion for this document.
   * 
   * @param selects a select set for filtering fetched properties.
   * @return The preferred DSVersion
   */
  public DSVersion getPreferredVersion(DSSelectSet selects)
    throws DSException, DSAuthorizationException;

  /**
   * Return the number of DSVersions of this DSDocument.
   * 
   * @return The number of DSVersions of this DSDocument.
   */
  public int getVersionCount()
    throws DSException, DSAuthorizationException;

  /**
   * Return the number of draft DSVersions of this DSDocument.
   * 
   * @return The number of draft DSVersions of this DSDocument.
   */
  public int getDraftVersionCount()
    throws DSException, DSAuthorizationException;

  /**
   * Return an iterator of the different versions of the current document.
   * 
   * @return An iterator for the versions of this document.
   */
  public DSObjectIterator getVersions(DSSelectSet ss)
    throws DSException, DSAuthorizationException;

  /**
   * Return an iterator of the draft versions of the current document.
   * 
   * @param ss the select set to request return of properties
   * 
   * @return An iterator for the draft versions of this document.
   */
  public DSObjectIterator getDraftVersions(DSSelectSet ss)
    throws DSException, DSAuthorizationException;
    
  /**
   * Add a new version to this document
   *
   * @param version Properties of the version.
   * @param member_properties Properties for the DSMember
   * @param ce an array of DSContentElements to insert.
   * @return DSHandle of the newly created version
   */
  public DSHandle addVersion(DSProperties version,
                             DSProperties member_properties, 
                             DSContentElement[] ce)
    throws DSException, DSAuthorizationException, DSLockException, DSInvalidLicenseException;
    
  /**
   * Add a new version of this document in draft mode.
   * 
   * @param version Properties of the version.
   * @param member_properties Properties for the DSMember
   * @param ce an array of DSContentElements to insert.
   * @param acl an array of access control entries to set on the new version.
   * @return DSHandle of the newly created version
   */
  public DSHandle addDraftVersion(DSProperties version,
                                  DSProperties member_properties,
                                  DSContentElement[] ce,
                                  DSAclEntry[] acl)
    throws DSException, DSAuthorizationException, DSLockException, DSInvalidLicenseException;
    
  /**
   * Move draft versions of this document from draft mode to normal mode.
   * 
   * @param versions the draft versions to publish.
   * @param acl an array of access control entries to set.
   */
  public void publish(DSVersion[] versions, DSAclEntry[] acl)
    throws DSException, DSAuthorizationException;
    
  /**
   * See whether the document is in draft mode.
   * 
   * @return true if the document is in draft mode, false otherwise
   */
  public boolean isDraft()
    throws DSException, DSAuthorizationException;    

  /**
   * See whether the document is locked.
   *
   * @return true if the document is locked, false otherwise
   */
  public boolean isLocked()
    throws DSException, DSAuthorizationException;
    
  /**
   * Cause the DSDocument to be locked. After this method, the <code>getLockedBy
   * </code> method may be used to see who locked the object.
   * 
   * @see #unlock
   * @see #isLocked
   * @see #getLockedBy
   */
  public void lock()
    throws DSException, DSAuthorizationException;
    
  /**
   * Cause the DSDocument to be unlocked.
   *
   * @return true if the object was unlocked, false otherwise
   */
  public boolean unlock()
    throws DSException, DSAuthorizationException;

  /**
   * Returns the principal that locked the DSDocument.
   * 
   * @param ss The select set of properties to return.
   * @return The principal which has locked the object.
   *
   * @see #lock
   * @see #unlock
   * @see #isLocked
   */
  public DSLoginPrincipal getLockedBy(DSSelectSet ss)
    throws DSException, DSAuthorizationException;
           
  /**
   * get the content type of the document
   * 
   * @return returns the content type string
   */
  public String getContentType()
    throws DSException, DSAuthorizationException;

  /**
   * get the repository name of the author to attribute the document to
   * 
   * @return author's repository name
   */
  public String getAuthor()
    throws DSException, DSAuthorizationException;

  /**
   * assign the repository name of an author to attribute the document to
   * 
   * @param s author's repository name
   */
  public void setAuthor(String s)
    throws DSException, DSAuthorizationException;

  /**
   * get the file size of the document
   * 
   * @return file size in bytes
   */
  public long getSize()
    throws DSException, DSAuthorizationException;

  /**
   * get the original name of the document at insertion
   * 
   * @return file name of document at insertion
   */
  public String getOriginalFileName()
    throws DSException, DSAuthorizationException;
    
  /**
   * Get the maximum allowed number of versions.
   * 
   * @return max version limit
   */
  public int getMaxVersions()
    throws DSException, DSAuthorizationException;

  /**
   * Sets the maximum allowed number of versions.
   */
  public void setMaxVersions(int vs)
    throws DSException, DSAuthorizationException;
     
  /**
   * indicates whether to allow adding multiple versions to the same document.
   *
   * @return true if multiple versions can be added, false otherwise.
   */
  public boolean getCanAddVersions()
    throws DSException, DSAuthorizationException;

  /**
   * Sets canAddVersions property value.
   *
   * @param caVers indicates whether to allow adding multiple versions to
   * the same document.
   */
  public void setCanAddVersions(boolean caVers)
    throws DSException, DSAuthorizationException;

  /**
   * get whether document is part of "interact"
   *
   * @return true if document is part of "interact", false otherwise.
   */
  public boolean getIsInteract()
    throws DSException, DSAuthorizationException;

  /**
   * set whether document is part of "interact"
   *
   * @param interact indicates whether document is part of "interact"
   */
  public void setIsInteract(boolean interact)
    throws DSException, DSAuthorizationException;
  /**
   * indicates whether the document's preferred version moves automatically to 
   * a different version when new versions get added.
   *
   * @return true if preferred version can be modified automatically, false otherwise.
   */
  public boolean getAutoMovePreferredVersion()
    throws DSException, DSAuthorizationException;

  /**
   * indicates whether the document's preferred version moves automatically to 
   * a different version when new versions get added.
   *
   * @param maPrefVers indicates setting for autoMovePreferredVersion property
   */
  public void setAutoMovePreferredVersion(boolean maPrefVers)
    throws DSException, DSAuthorizationException;

  /**
   * indicates whether the document is a placeholder object.
   *
   * @return true if the document is a placeholder object, false otherwise.
   */
  public boolean getIsPlaceholder()
    throws DSException, DSAuthorizationException;

  /**
   * indicates whether the document is a placeholder object.
   *
   * @param isPlaceholder indicates setting for isPlaceholder property
   */
  public void setIsPlaceholder(boolean isPlaceholder)
    throws DSException, DSAuthorizationException;

  /**
   * Return the Abstract of the current document.
   * 
   * @return the abstract of the current document.
   */
  public String getAbstract()
    throws DSException, DSAuthorizationException;

  /**
   * Set the preferred version of the document.
   *
   * @param v the version to use as preferred version.
   */
  public void setPreferredVersion(DSVersion v)
    throws DSException, DSAuthorizationException;

  /**
   * Returns the cfSpecialWords property value.
   * 
   * @return a string of special words.
   */
  public String getCfSpecialWords()
    throws DSException, DSAuthorizationException;

  /**
   * Returns the cfCopyID property value.
   * 
   * @return the copy id.
   */
  public String getCfCopyID()
    throws DSException, DSAuthorizationException;

  /** 
   * Returns list of duplicate documents.
   *
   * @param ss A select set to declare requested properties.
   * @return the list of documents.
   */
  public DSObjectIterator getDuplicates(DSSelectSet ss) throws DSException;
   
    
  /**
   * Returns the list of contentElements associated with this document.
   *
   * @return An array of DSContentElement objects.
   */
  public DSContentElement[] getContentElements() throws DSException;

  /**
   * @return the value of the add_as_draft property.
   */
  public boolean getAddAsDraft()
    throws DSException, DSAuthorizationException;

  /**
   * Sets the add_as_draft property.
   *
   * @param addAsDraft the new value.
   */
  public void setAddAsDraft(boolean addAsDraft)
    throws DSException, DSAuthorizationException;

}
