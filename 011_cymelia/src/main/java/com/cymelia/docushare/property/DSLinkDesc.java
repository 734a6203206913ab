package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.Locale;

/**
 * A 'LinkDesc' is a description of a link in a single direction
 * between two classes, the 'source' and the 'destination' classes.
 *
 */
public interface DSLinkDesc {


    /**
     * Strings defining legal link types string literals.
     */
    static final String containment = "containment";
    /**
     * These constants are the link type names that getLinkType is expected to return. Code that
     * compares link types should use these literals rather than retyped strings.
     */
    static final String draftContainment = "draftContainment";
    static final String bulletin = "bulletin";
    static final String event = "event";
    static final String membership = "membership";
    static final String subscription = "subscription";
    static final String subscriber = "subscriber";
    static final String version = "version";
    static final String draftVersion = "draftVersion";
    static final String rendition = "rendition";
    static final String owner = "owner";
    static final String modifiedBy = "modifiedBy";
    static final String lockedBy = "lockedBy";
    static final String preferredVersion = "preferredVersion";
    static final String preferredRendition = "preferredRendition";
    static final String originalRendition = "originalRendition";
    static final String attachment = "attachment";
    static final String nativeMessage = "nativeMessage";
    static final String messageThread = "messageThread";
    static final String favorite     = "favorite";
    static final String associatedCollection   = "associatedCollection";
    static final String recordSuccessor   = "recordSuccessor";
    static final String jobTicket   = "jobTicket";
    static final String workspace = "workspace";
    static final String weblog      = "weblog";
    static final String annotation  = "annotation";
    static final String wikiPage = "wikiPage";
    static final String membershipGroup = "membershipGroup";
    static final String draftWeblog = "draftWeblog";
    /**
     * "attach" and "attachment" are separate link types. Code that matches on them must not treat
     * them as the same.
     */
    static final String attach = "attach";



    /**
     * Gets the name of the 'link type' that this linkDesc is
     * associated with.
     * @return String name of the link type that this linkDesc is
     * associated with.
     */
    public String getLinkType();

    /**
     * Gets the name of the type.
     * <p>
     * @return The name of the type.
     */
    public String getType();

   /**
    * Returns <code>true</code> if this link is a system link.
    *
    * @return <code>true</code> if the link is a system link; otherwise <code>false</code>.
    */
    public boolean isSystem();

   /**
    * Returns <code>true</code> if this link is read-only (for example,
    * draft leadership linkDesc can be read-only).
    *
    * @return <code>true</code> if the link  is read-only; otherwise <code>false</code>.
    */
    public boolean isReadOnly();

    /**
    * Returns <code>true</code> if this link is required. For example,
    * 'containment' link is required, but 'modifiedBy' link can be optional.
    *
    * @return <code>true</code> if the link must have at least one
    * destination; otherwise <code>false</code>.
    */
    public boolean isRequiredBySource();

    /**
     * Returns <code>true</code> if this link can have multiple
     * destinations.
     *
     * @return <code>true</code> if the link can have multiple
     * destinations; otherwise <code>false</code> (the link is a unary
     * link).
     */
    public boolean hasMultiDestinations();

    /**
     * Returns <code>true</code> if this link can have multiple
     * sources.
     *
     * @return <code>true</code> if the link can have multiple sources;
     * otherwise <code>false</code> (the link is a unary link).
     */
    public boolean hasMultiSources();


    /**
     * This method returns an String[] of
     * the Property Descriptors that are set as indexable properties for either the inbound or outbound links, or null if none.
     * <p>The names that come back have a prefix of source or dest appended to them to distinguish between links.</p>
     * @return the array of indexable prop descs, or null if none or if this prop desc is not (yet) in a permissions aware class.
     */
    public String[] getIndexablePropNames();


    /**
     * when true objects at one end of the link will be deleted when a link deletion is issued
     * @return boolean.
     */
    public boolean isAutoDeleteDestinations();

    /**
     * each bit in the return code corresponds to the corresponding permission returned by DSPermableObject.getPermissions
     * @return int.
     */
    public int getAutoInheritPermissions();

    /**
     * each bit in the return code corresponds to the corresponding permission returned by DSPermableObject.getPermissions
     * @return int.
     */
    public int getAddToSourceACL();

    /**
     * @return <code>true</code> if the link will be traversed in a cascade delete;
     * otherwise <code>false</code>
     */
    public boolean isCascadeTraverse();


    /**
     * Find out if the link will be exported during an export process.
     * @return <code>true</code> if the link will be exported; otherwise <code>false</code>
     */
    public boolean isExported();

    /**
     * @return <code>true</code> if the link will set the source object's modification date and user.
     */
    public boolean setsModified();


  /**
    * Permission table for 'source' object.
    * <p>
    * Each bit in the return code corresponds to the corresponding permission returned by DSPermable.getPermissions.
    * @return int.
     */
    public int getSourcePermissions();


    /**
    * Permission table for 'destination' object.
    * <p>
    * Each bit in the return code corresponds to the corresponding permission returned by DSPermable.getPermissions.
    * @return int.
     */
    public int getDestinationPermissions();

    /**
     * Permissions to be at this end of the link in order to be granted access to
     * the other end of the link.
     * <p>
     * The permissions are needed at this end in order to be granted the
     * destination permissions at the other end of the link.  Each bit in the
     * return integer corresponds to the corresponding permission returned by
     * DSPermable.getPermissions.
     * @return int.
     */
     public int getAccessDestPermissions();

     /**
      * @return <code>true</code> if this link will be included in the DocuShare Records implementation
      */
     public boolean getIncludeInRecord();

     /**
      * Get the UI levels enabled for this particular link.
      * @return enabled levels
      */
     public String[] getEnabledUserLevels();



     /**
      * This method checks if the link itself is an internal link.
     * @return a boolean that is <code>true</code> if the link is an internal link,
      * <code>false</code> otherwise.*/
     public boolean getIsInternalLink();


     /**
      * Return the localized label associated with this link.
      * @param session session that is used to get user's
      * locale on the server.
      * @return string containing the label.
    */
     public String getLinkTypeLabel(DSSession session)
     throws DSException;


     /**
      * Return the localized label associated with this link.
      * @param session session that is used to get user's locale on
      * the server.
      * @param locale locale of the label.
      * @return string containing the label.
    */
     public String getLinkTypeLabel(DSSession session, Locale locale)
     throws DSException;




     /**
      * Return the localized label associated with this links source.
      * @param session session that is used to get user's
      * locale on the server.
      * @return string containing the label.
    */
     public String getSourceLabel(DSSession session)
     throws DSException;


     /**
      * Return the localized label associated with this links source.
      * @param session session that is used to get user's locale on
      * the server.
      * @param locale locale of the label.
      * @return string containing the label.
    */
     public String getSourceLabel(DSSession session, Locale locale)
     throws DSException;



     /**
      * Return the localized label associated with this links destination.
      * @param session session that is used to get user's
      * locale on the server.
      * @return string containing the label.
    */
     public String getDestinationLabel(DSSession session)
     throws DSException;


     /**
      * Return the localized label associated with this links destination.
      * @param session session that is used to get user's locale on
      * the server.
      * @param locale locale of the label.
      * @return string containing the label.
    */
     public String getDestinationLabel(DSSession session, Locale locale)
     throws DSException;

     /**
      * Implementations are expected to override toString, hashCode and equals together so link
      * descriptions can be compared and used as map keys.
      */
     public String toString();

     /**
      * Objects that are equal under equals must return the same hash code.
      */
     public int hashCode();

     /**
      * Equality must agree with hashCode.
      */
     public boolean equals(Object obj);

}
