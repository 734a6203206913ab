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
 * This interface provides method and constant definitions for use with a DSObject
 * that has a document classname.
 * <P>
 *
 * @see DSObject
 * 
 */
public interface DSDocument extends DSObject {

    /**
     * Class name string used to identify this object type.
     */
    public static final String classname = "Document";

    public static final String content_type = "content_type";
    public static final String author = "author";
    public static final String size = "size";
    public static final String original_file_name = "original_file_name";
    public static final String max_versions = "max_versions";
    /**
     * The constant is called abstract_property because abstract is a reserved word in Java; the
     * property string itself is "abstract".
     */
    public static final String abstract_property = "abstract";
    /**
     * Also declared on DSCollection, so the same property name appears on both types.
     */
    public static final String add_as_draft = "add_as_draft";
    public static final String canAddVersions = "canAddVersions";
    public static final String isInteract = "isInteract";
    public static final String autoMovePreferredVersion = "autoMovePreferredVersion";
    public static final String isPlaceholder = "isPlaceholder";
    public static final String cfSpecialWords = "cfSpecialWords";
    /**
     * Documents that share this value are the ones returned by getDuplicates.
     */
    public static final String cfCopyID = "cfCopyID";

    /**
     * Get the DSVersion object representing the preferred version.
     *
     * @param ss the DSSelectSet to use
     * @return the DSVersion object
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public DSVersion getPreferredVersion ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Get the number of versions in this document.
     * <pre>
     * e.g. int count = doc.getVersionCount();
     * </pre>
     *
     * @return the count
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public int getVersionCount ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the number of draft versions of this document.
     *
     * @return the count
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public int getDraftVersionCount ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the versions of this document.
     * <pre>
     * e.g. com.cymelia.docushare.DSObjectIterator iter = doc.getVersions( new com.cymelia.docushare.DSSelectSet("name", "title", "titles") );
     * </pre>
     *
     * @param ss the DSSelectSet to use
     * @return the DSObjectIterator
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public DSObjectIterator getVersions ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the draft versions of this document.
     *
     * @param ss the DSSelectSet to use
     * @return the DSObjectIterator
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public DSObjectIterator getDraftVersions ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Add a version to this document.
     *
     * @param props the DSProperties for the version
     * @param mtags the DSProperties for the mtags
     * @param ces the content elements for the version
     * @return the handle of the version
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     * @exception com.cymelia.docushare.DSLockException if locked
     * @exception com.cymelia.docushare.DSInvalidLicenseException if license required/invalid
     */
    public DSHandle addVersion ( DSProperties props,
                                 DSProperties mtags,
                                 DSContentElement[] ces )
                        throws DSException,
                        DSAuthorizationException,
                        DSLockException,
                        DSInvalidLicenseException;


    /**
     * Add a version to this document, making it a draft version.
     *
     * @param props the DSProperties for the version
     * @param mtags the DSProperties for the mtags
     * @param ces the content elements for the version
     * @param acl the ACL to apply to the new version
     * @return the handle of the version
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     * @exception com.cymelia.docushare.DSLockException if locked
     * @exception com.cymelia.docushare.DSInvalidLicenseException if license required/invalid
     */
    public DSHandle addDraftVersion ( DSProperties props,
                                      DSProperties mtags,
                                      DSContentElement[] ces,
                                      DSAclEntry[] acl )
                        throws DSException,
                        DSAuthorizationException,
                        DSLockException,
                        DSInvalidLicenseException;

    /**
     * Publish the given versions of this document.
     *
     * @param vers the "source" version
     * @param acl the ACL to apply
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void publish ( DSVersion[] vers, DSAclEntry[] acl )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Return true if this document is a draft document.
     *
     * @return true if draft
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public boolean isDraft ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Return true if this document is locked.
     *
     * @return true if locked
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public boolean isLocked ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Lock this document.
     *
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void lock ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Unlock this document.
     *
     * @return true on success
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public boolean unlock ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Return the user who currently has this document locked.
     *
     * @param ss the DSSelectSet to use in getting the user
     * @return the user
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public DSLoginPrincipal getLockedBy ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Get the <b>content_type</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getContentType ( )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Get the <b>author</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getAuthor ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>author</b> property.
     *
     * @param s the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setAuthor ( String s )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>size</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public int getSize ( )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Get the <b>original_file_name</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getOriginalFileName ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>max_versions</b> property, the maximum number of versions.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public int getMaxVersions ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>max_versions</b> property, the maximum number of versions.
     *
     * @param i the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setMaxVersions ( int i )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>abstract</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getAbstract ( )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Make the specified version the "preferred" version.
     *
     * @param version the DSVersion object to make the preferred version
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setPreferredVersion ( DSVersion version )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Get the content elements of this document.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     */
    public DSContentElement[] getContentElements ( )
                        throws DSException;


    /**
     * Get the <b>add_as_draft</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public boolean getAddAsDraft()
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>add_as_draft</b> property.
     *
     * @param v the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setAddAsDraft( boolean v )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>canAddVersions</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public boolean getCanAddVersions()
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>canAddVersions</b> property.
     *
     * @param v the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setCanAddVersions( boolean v )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>isInteract</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public boolean getIsInteract()
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>isInteract</b> property.
     *
     * @param v the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setIsInteract( boolean v )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>autoMovePreferredVersion</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public boolean getAutoMovePreferredVersion()
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>autoMovePreferredVersion</b> property.
     *
     * @param v the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setAutoMovePreferredVersion( boolean v )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>isPlaceholder</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public boolean getIsPlaceholder()
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>isPlaceholder</b> property.
     *
     * @param v the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setIsPlaceholder( boolean v )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>cfSpecialWords</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getCfSpecialWords()
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>cfCopyID</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getCfCopyID()
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get an iterator over other documents that have the same
     * cfCopyID.
     *
     * @param select the DSSelectSet to use
     * @return an iterator over documents
     * @exception com.cymelia.docushare.DSException on error
     */
    public DSObjectIterator getDuplicates( DSSelectSet select )
                        throws DSException;

}
