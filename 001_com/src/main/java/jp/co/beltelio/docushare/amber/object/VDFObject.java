package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.object.attribute.VDFProperty;

/**
 * Web-layer view of a DocuShare object, adding display, permission, parent, owner, ACL and
 * sequence queries to VDFProxyObject. Most members declare DSException and often DSWebException,
 * so callers must handle both even for simple lookups.
 */
public interface VDFObject extends VDFProxyObject  {

	
    /**
     * Returns the handle of this object as a String.
     * This is calculated : "hclass,hid,docuShareWebHostName,docushareWebPort".
     * Or normally, "hclass,hid" if the handle is in the local server.
     * @return StringThe handle of this VirtualObject
     */
    public String handle();
    
    /**
     * Returns the handle as a DSHandle instead of the String form that handle() builds. Unlike
     * most members here it declares no checked exception.
     */
    public DSHandle dsHandle();

    /**
     *Returns the DSObject object of this VirtualObject.
     * @return The DSObject of this VirtualObject
     * @return The object that is represented
     */
     public DSObject dsObject();
    
    /**
     * Returns true if the hostnames of this handle and the hostname referenced by 
     * the handle can be determined to not equal, ie. when bothe refer to different servers.
     * Note : this function first normalized both hostnames before attempting to compare, ie. 
     * replace localhost with code pointing to the local host if needed and replace the alias with the real hostname if needed.
     * @return true if this is a handle on a different machine
     * @throws DSException
     */
    public boolean handleIsRemote() throws DSException;

    /**
     * Returns the classname of this object
     * @return the classname of this object
     * @throws DSException
     */
    public String classname() throws DSException;
    
    /**
     * Declared alongside classname() and throws DSException in the same way, so callers must not
     * assume the two return the same string.
     */
    public String original_classname() throws DSException;

    /**
     * Returns a label string for the type of object this is
     *
     * @return
     * @throws DSException
     */
    public String view_classname() throws DSWebException, DSException; 

    /**
     *Returns a label string for the list type of this object.  Typically this is the label string,
     * but with an S added to it, ie. collectionS.
     *
     * @return
     * @throws DSException
     */
    public String view_classname_plural() throws DSWebException, DSException; 
    
    /**
     * Returns true if the Object can be displayed as a standard_props_one page.
     * For the obtainMetaData case, the object is displayed as a record, and the contained doc
     * is ignored
     * @return true if the object can be displayed as a record
     * @throws DSException
     */
    public boolean canBeRecord() throws DSException;

    /**
     * Returns true if the user is able to edit the properties for this object
     *
     * @param params can contain the "truth" parameter. Empty map gets "truth" assumed to be true
     * @return boolean true if the object is editable
     * @throws DSException
     */
    public boolean canEditProp(Map params) throws DSException, DSWebException;

    /**
     * Returns a string of the date formatted to the specified size
     *
     * @param params contains various formatting string "mini","short","long" to do formatting
     * @return String of the date
     * @throws DSWebException
     * @throws DSException
     */
    public String date(Map params)  throws DSWebException, DSException ;

    /**
     *Returns a VdfObject of the owner of this object
     *
     * @return A VdfObject of the owner
     * @throws DSWebException
     * @throws DSException
     */
    public VDFProxyObject owner() throws DSWebException, DSException;

	/**
	 * Caches the given owner object for this object
	 * @param ownerObject
	 */
	public void setCachedOwner(DSObject ownerObject) throws DSWebException, DSException;
	
   
    /**
     * Accepts an already-fetched array of ACL entries for this object. The signature throws
     * DSWebException and DSException, so storing the entries can fail and callers must handle
     * that.
     */
    public void setCachedACLEntries(DSAclEntry[] entries) throws DSWebException, DSException;

	/**
	 * Returns the defaultAdmin
	 */
	public VDFProxyObject content_admin()throws DSWebException, DSException; 
    
    /**
     * Returns the object that was responsible for modifying the object
     * @return VDFObject that was responsible for modifying the content
     * @throws DSWebException
     */
    public VDFProxyObject modified_by() throws DSWebException, DSException;

     
    /**
     *Returns a VDFArrayList of parent objects of this object This list can
     * contain only destination objects as VdfObjects. If the link
     * is deleted, it returns null.
     * @return
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList parents() throws DSWebException, DSException;
    
    /**
     * Adds one parent to the cached parent set instead of replacing it. A DSObject passed here is
     * expected to be a parent, so parents() and num_parents() may reflect what was added.
     */
    public void addCachedParent(DSObject dsobject) throws DSWebException, DSException;
    
    
    /**
     * Returns the number of parents for this docushare object
     * @return the number of parents for this object
     * @throws DSException
     */
    public int num_parents() throws DSException;

    
    /**
     *Returns a VdfArrayList of parent objects of this object. This list can contain
     * destination objects and + or - objects. it includes the links
     * which had been deleted.
     * @return
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList modified_parents()  throws DSWebException, DSException ;

    
    /**
     * Returns a VdfArrayList of the standard get_search based objects
     * passed in the params Map
     * @param params
     * @return a VdfArrayList of the standard get_search based objects passed in the params Map
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList possible_parents(Map params) throws DSWebException, DSException;
    
    /**
     * Returns possible parents defined by "parents_from_collection" or "parents_from_search" prop
     * @return  possible parents defined by "parents_from_collection" or "parents_from_search" prop
     * @throws DSWebException
     * @throws DSException
     */
    
    public VDFArrayList possible_parents() throws DSWebException, DSException;
    
    
    /**
     * Returns all parents defined by "parents_from_collection" or "parents_from_search" or "parents_from_container" prop
     * @return all parents defined by "parents_from_collection" or "parents_from_search" or "parents_from_container" prop
     * @throws DSWebException
     * @throws DSException
     */

    public VDFArrayList all_possible_parents(Map params) throws DSWebException, DSException;
    
    /**
     * Returns all parents defined by "parents_from_collection" or "parents_from_search" or "parents_from_container" prop
     * @return all parents defined by "parents_from_collection" or "parents_from_search" or "parents_from_container" prop
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList all_possible_parents() throws DSWebException, DSException;
	
	
    /**
     * Returns the owner as a VDFProxyObject, the same type that owner() returns. Both declare
     * DSWebException and DSException.
     */
    public VDFProxyObject owner_obj() throws DSWebException, DSException;

      /**
       * Gets the list of possible owners- from the "list_possible_owner" property in the params
       *
       * @param params
       * @return  VdfArrayList of possible owners
       * @throws DSWebException
       * @throws DSException
       */
      public VDFArrayList list_possible_owner(Map params) throws DSWebException, DSException ;
      
      /**
       * No-argument form of list_possible_owner(Map), for callers that have no params map to pass.
       */
      public VDFArrayList list_possible_owner() throws DSWebException, DSException ;

      /**
       * Takes a params map in the same way as list_possible_owner(Map). Both checked exceptions
       * are declared, so the lookup can fail.
       */
      public VDFArrayList list_possible_ACL(Map params) throws DSWebException, DSException ;
      /**
       * No-argument form of list_possible_ACL(Map).
       */
      public VDFArrayList list_possible_ACL() throws DSWebException, DSException ;

    /**
     * Returns the number of possible parents and if something goes wrong with
     * the querying, 0 is returned instead of throwing an exception
     *
     * @return number of possible parents
     * @throws DSWebException
     * @throws DSException
     */
    public int num_possible_parents() throws DSWebException, DSException;

    /**
     *Returns a string of the search criteria for possible parents and
     * an empty string used instead of an exception.
     * @return the search criteria for possible parents
     * @throws DSWebException
     * @throws DSException
     */
    public String parent_search_string() throws DSWebException, DSException;

    

	/**
	 * Returns the subscriptions.
	 * @return an array list of subscriptions to this object
	 * @throws DSWebException
	 * @throws DSException
	 */
	public VDFArrayList subscriptions() throws DSWebException, DSException;
	
	/**
	 * Returns the # of subscriptions for this object, or zero if there are none
	 * or if an error occurs; it's silleyr to raise an exception since subscriptions are not crucial.
	 * @return integer representing the number of subscriptions
	 * @throws DSException
	 */
	public int num_subscriptions() throws DSException;



    /**
     *Returns the get_url for this object
     * @return this get_url
     * @throws DSException
     */
    public String get_url() throws DSWebException, DSException;


    /**
     *Returns the get_url for this object passing the parameters in a Map
     * @param params to be appended
     * @return this object with the parameters appended at the end of the displayPage
     * @throws DSException
     */
    public String get_url(Map params) throws DSWebException, DSException;

           
    /**
     *Returns the getUrl for this object within a file picker context
     * @return the getUrl for this object within a file picker context
     * @throws DSException
     */
    public String get_url_filepicker() throws DSWebException, DSException;

    /**
     *Returns the description of this object
     * @return the description of this object
     * @throws DSException
     */
    public String get_description() throws DSException;
    
    /**
     * Declares only DSException, unlike the URL builders above that also declare DSWebException.
     */
    public String cgi() throws DSException;
    
    /**
     *Returns the icon for this object
     * @return String of the icon for this object
     * @throws DSWebException
     * @throws DSException
     */
    public String icon() throws DSWebException, DSException ;
    
    /**
     *Returns the large icon for this object
     * @return String of the large icon for this object
     * @throws DSWebException
     * @throws DSException
     */
    public String large_icon() throws DSWebException, DSException ;


    /**
     *Returns whether or not this object's content is readable or not
     * @return Whether or not this VdfObject has readable content
     * @throws DSWebException
     * @throws DSException
     */
    public boolean is_readable_content() throws DSWebException, DSException  ;


    /**
     *Returns whether or not this object's properties are readable or not
     * @return Whether or not this object's properties are readable or not
     * @throws DSWebException
     * @throws DSException
     */
    public boolean is_readable_properties() throws DSWebException, DSException;

    /**
     *Returns whether or not this object's history is readable or not
     * @return Whether or not this object's history is readable or not
     * @throws DSWebException
     * @throws DSException
     */
    public boolean is_readable_history() throws DSWebException, DSException;

    /**
     * Returns if this object's properties are writable
     * @return
     * @throws DSWebException
     * @throws DSException
     */
    public boolean is_writable_properties() throws DSWebException, DSException;

    /**
     * Returns if this VdfObject's content is writable
     * @return boolean indicating if this object's content is writable
     * @throws DSWebException
     * @throws DSException
     */
    public boolean is_writable_content() throws DSWebException, DSException;

    /**
     * Returns if DsObject has permission to write content
     * @return boolean indicating if ds has permission to write content
     * @throws DSException
     */
    public boolean is_writable_content_ignore_record() throws DSException;

    /**
     * Returns if the property has permission to change this object
     * @return boolean indicating if we have permission to change this object
     * @throws DSException
     */
    public boolean is_writable_properties_ignore_record() throws DSException;

    /**
     * Returns true if this object can be managed
     * @return true if this object can be managed
     * @throws DSWebException
     * @throws DSException
     */
    public boolean is_managable() throws DSWebException, DSException;

    /**
     * Returns true if this object can be managed, doesn't check for record
     * @return true if this object can be managed, doesn't check for record
     * @throws DSException
     */
    public boolean is_managable_ignore_record() throws DSException;
    

    /**
     * VirtualObject.  In other words, does the object's content type support outputting as reduced content.
     * @return Whether or not we support reduction
     */
    public boolean is_reducible();


    /**
     * Is container based on layout within the local_webhome.properties file
     * @return Whether this object is an element in the container_docs list or not
     * @throws DSException
     */
    public boolean is_container() throws DSException;


    /**
     *Returns whether or not this object is a new object. If neither the attributes
     * "handle" nor "is_view" has been set specifically to false, then it is assumed to be
     * a new object
     * @return  Whether or not this is a new object
     * @throws DSException
     */
    public boolean is_new() throws DSException;



    /**
     * Checks to see if this item has been deleted already.  If it has, it really
     * doesn't make sense to show the actions choice box.
     * @return Whether or not the object has been deleted
     * @throws DSWebException
     * @throws DSException
     */
    public boolean is_deleted() throws DSWebException, DSException;

    /**
     *Returns an array list of ACL entries for this object
     * @return an array list of ACL entries
     */
    public VDFArrayList acl() throws DSWebException, DSException;

    /**
     *Returns a list of ACL entries for this object, containing only modifiable links (eg.
     * links which might have been removed)
     * @return an array list of ACL entries
     */
    public VDFArrayList modified_acl() throws DSWebException, DSException;

    /**
     *Returns an array list for possible ACL entries for this object
     * @return an array list of possible ACL entries
     */
    public VDFArrayList possible_acl(Map params) throws DSWebException, DSException;


    /**
     * Returns the number of possible_acl values and if something goes wrong with
     * the querying, 0 is returned instead of throwing an exception
     * @return number of possible ACL values
     * @throws DSWebException
     * @throws DSException
     */
    public int num_possible_acl() throws DSWebException, DSException ;

    /**
     *Returns the search criteria to use for possible values of the ACL property
     *
     * @return search criteria to use for possible values of the ACL property
     * @throws DSWebException
     * @throws DSException
     */
    public String acl_search_string() throws DSWebException, DSException ;

  
    /**
     * Returns a list of (age--value pairs) of the list of possible owner that the current
     * user is allowed to grant ownership of the passed object to
     * @param params specifies either the paramlist containg "parents" property
     * to get from DSObject, or from the criteria parameter as a search filter
     * @return VdfArrayList of possible owners
     * or null if something fails within the procedure
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList possible_owner(Map params) throws DSWebException, DSException;

    /**
     * Returns the number of possible_owner values and if something goes wrong with
     * the querying, 0 is returned instead of throwing an exception
     * @return number of possible owner values
     * @throws DSWebException
     * @throws DSException
     */
    public int num_possible_owner() throws DSWebException, DSException;

    /**
     *Returns the search criteria to use for possible values of the Owner property
     * @return
     * @throws DSWebException
     * @throws DSException
     */
    public String owner_search_string() throws DSWebException, DSException;

    /**
     *Returns whether or not this object has a meaningful representation of size.
     * This should be adapted for those objects which support a size property. In the
     * instance, that this method return FALSE, the size method should return 0.
     * @return Whether or not this object has a size property
     * @throws DSWebException 
     * @throws DSException
     */
    public boolean has_size() throws DSWebException, DSException;


    /**
     *Returns the DSObject representation of this object's size. This should be
     * adapted for those objects which support a size property. In the instance, that the
     * has_size is false, this method should return a 0.
     * @return size of this object
     * @throws DSWebException
     * @throws DSException
     */
    public long size() throws DSWebException, DSException;


    /**
     *Returns a string representation of the size of this object
     * @return string representation of the size of this object
     */
    public String size_string() throws DSWebException, DSException;
    
    
    /**
     *Returns the default value, read value or debug value of the specified property of this object.
     *
     * @param param  Names the property to query
     * @return result_value The value of the property
     */
    public VDFProperty prop(Map param) throws DSWebException, DSException;


    /**
     * Returns a VdfArrayList of VDFProperty for this object, prop_raw, which are suitable for display like prop_edit
     * @return a VdfArrayList of VDFProperty for this object, prop_raw, which are suitable for display like prop_edit
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList props() throws DSWebException, DSException;

    
    /**
     * Returns a vdfCollection of bindings, created from prop
     * @return a vdf arraylist of bindings
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList props(Map params) throws DSWebException, DSException;
    

    /**
     *Returns the title of this object.  This bypasses the typical ds.getTitle() call which truncates the
     * title of an object.  For all non-document objects we don't want to see truncated objects.
     * @return Title of this Object
     * @throws DSException
     */
    public String getTitle() throws DSException;

    /**
     *Returns possibily truncated title of an object (based on the size parameter passed in) for display in a view page.
     * @return possibly truncated title of an object
     */
    public String getTitleTruncated() throws DSException;
    
    /**
     * Returns possibly truncated title of an object (based on the size value passed in) for display in a view page.
     * @param params
     * @return possibly truncatd title of this object
     * @throws DSException
     */
    public String getTitleTruncated(Map params) throws DSException ;

    /**
     *Returns the title of this Object, minus the truncation
     * @return Title of this Object, minus the truncation
     * @throws DSException
     */
    public String getTitleRaw() throws DSException;

    /**
     *Returns the property for the object, such that the title is wrapped in a NotDirectProperty
     * and a locked property is given a PropertyUnknownException
     *
     * @param propdescs
     * @return a VDFArrayList of Attribute properties
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList createPropertyList(DSPropDesc[] propdescs) throws DSWebException, DSException;

  
    /**
     *Returns the number of children that this object has. Tried
     * "iterator" and "get_documentHandles" and get_default_children
     * but they all had their shortcomings such as looping or not
     * being able to determine whether the object was a collection
     * or not or not throwing the right exception
     * @return The number of children this object has.
     * @throws DSException
     */
    public int num_children() throws DSException;


    /**
     * Returns the number of classes in the legal classes array that are either Document or a Document subclass.
     * @return number of document class values in the legal children
     * @throws DSException
     */
    public int legal_document_class_count() throws DSException;


    /**
     * legal_children() Returns a VdfArrayList through the DsClass object
     * @return get "legal_children" supported in list_member form
     * @throws DSException
     */
    public VDFArrayList legal_children() throws DSException;

    /**
     * Returns a legal_children - style list as a set
     * @return the legal_children as a set
     * @throws DSException
     */
    public Set<String> legalChildrenSet() throws DSException;

    

    /**
     *Returns essentially a check to see if the user has the "Add"
     * permission to this type of container.  The "ADD" command itself
     * checks the permissions of any additional objects selected for inclusion
     * @return Whether  ornot we support this object's "Add" command
     * @throws DSWebException
     * @throws DSException
     */
    public boolean canIAdd() throws DSWebException, DSException;

    /**
     * marks a collection as a designated favorite; only works for collection handles
     * 
     */
    public void setIsFavorite();

    /**
     * Returns true if the collection has been marked as a designated favorite
     * @return true if the collection has been marked as a designed favorite
     */
    public boolean isAlreadyFavorite();
    
    
	/**
	 * Returns true if this item is private
	 * This must be treated as a parent function of the owner, since stock boolean is always false.
	 * Do a little digging on clause examination to verify
     * @return Returns true if this item is private
	 * @throws DSWebException
	 */
	public boolean is_private() throws DSWebException;

    /**
     * Returns if a doc is in the acceptable list of types defined as viewable in the docushare_properties file
     * if a doc is not viewable, then it must be viewed through get_url of its children; the view option is then disabled
     * <p>
     * NOTE: handle must already be set on the proxy object prior to calling this property
     * @return
     * @throws DSException
     */
    public boolean is_viewable() throws DSException;

    /**
     * Returns boolean representing whether the given mime-type is ocnvertible into text using the get_text directive
     * Two additional params that can be passed are the doctype or content_type parameters representing VDF types
     * @param params
     * @return
     * @throws DSException
     */
     public boolean is_convertable(Map params) throws DSException;

    /**
     * Returns boolean representing whether the mimetype string is convertable to text using the get_text method
     * This is a candidate for caching or calculating with a cached list
     * @param mimetype
     * @return boolean
     * @throws DSException
     */
    public boolean is_convertable(String mimetype) throws DSException;

    /**
     * Returns true if this is a type of mimetype indicated, over and beyond what the mime-type
     * of whether the type of object is
     * Note - the DSObject must be properly defined for the type of object that is involved
     * @param params
     * @return
     * @throws DSException
     */
    public boolean is_type_of(Map params) throws DSException, VDFInvalidArgumentException;

    /**
     * Returns true if this is an interactive object
     * @return
     * @throws DSException
     */
    public boolean is_interact() throws DSException;


    /**
     * Returns true if this is an space which has its own logo associated with it (beyond the standard DS css)
     * @return
     * @throws DSException
     */
    public boolean has_logo()   throws DSException;

    /**
     * Returns the relative path of the cgi to pull the logo data file from
     * @return  the relative path of the cgi to pull the logo data file from
     * @throws DSException
     */
    public String get_logo() throws  DSException, DSWebException;

    /**
     * Clears ACL data held for this object. Since setCachedACLEntries stores entries, acl-related
     * reads made after this call may need to fetch them again.
     */
    public void removeAclDataSet() throws DSWebException, DSException;

    /**
     * Boolean check that declares both DSException and DSWebException, so a failure is reported as
     * an exception instead of a false result.
     */
    public boolean is_guest()  throws  DSException, DSWebException;

    /**
     * Paired with get_bg_image(), in the same way has_logo() is paired with get_logo(). Check this
     * before asking for the image.
     */
    public boolean has_bg_image() throws DSException;
    
    /**
     * Companion to has_bg_image(). Unlike that method it may also throw DSWebException.
     */
    public String get_bg_image() throws DSException,  DSWebException;
    
    /**
     * Boolean check that may throw DSException or DSWebException instead of returning false on
     * error.
     */
    public boolean is_owner_logged_on() throws DSException, DSWebException;
    
    /**
     * Takes its arguments in a Map, like the other template-facing members. It declares no checked
     * exception.
     */
    public String getAttribute(Map params);
    
    /**
     * Returns the ds object proxy when the handle is not yet set
     * @return the ds object proxy
     */
    public DSObject getDSObject();
    
    /**
     * Returns a String rather than a boolean, so callers receive display text and not a flag.
     */
    public String displayIsRootObject(Map param) throws DSException, DSWebException;

    /**
     * Read side of setPrefix(String).
     */
    public String getPrefix();
    
    /**
     * Stores the value that getPrefix() returns.
     */
    public void setPrefix(String prefix);
    
    /**
     * Read side of setDisplayState(String).
     */
    public String getDisplayState();
    
    /**
     * Stores the value that getDisplayState() returns.
     */
    public void setDisplayState(String displayState);
    
    /**
     * Stores the value that getSnippet() returns. This method uses "put" rather than "set" naming.
     */
    public void putSnippet(String snippet);
    
    /**
     * Returns the value stored by putSnippet(String).
     */
    public String getSnippet();
    
    /**
     * Sets the flag that isFromExternalServer() reads. It is separate from handleIsRemote(), which
     * works out remoteness from the handle's hostnames.
     */
    public void setFromExternalServer(boolean state);
    
    /**
     * Returns the flag stored by setFromExternalServer(boolean). It does not recompute the value
     * from the handle.
     */
    public boolean isFromExternalServer();
 
    
    /**
     * Returns an array list of the links that point to the current object in question (based on current parameters of offset, count, save_context
     * @return VDFArrayList of links that point to this object
     */
    public VDFArrayList getLinkedObjects(Map params) throws DSException, DSWebException;
    
    
    /**
     * Returns the count (ie total list) of linked objects for this particular object	
     * @return count of linkced objects
     * @throws DSException
     */
    public int getLinkedObjectsCount(Map params) throws DSException, DSWebException;

    /**
     * Returns the security level of this object, between 0...9
     * @return the security level of this object, between 0...9
     * @throws DSWebException
     * @throws DSException
     */
    public int securityLevel() throws DSWebException, DSException;

    /**
     * Returns the array list of change properties of this current_day
     * @return the array list of change properties for today
     */
    public VDFArrayList getPropertyChangeHistory() throws DSException, DSWebException;
    
    
    /**
     * Returns if this object can have a sequence or can be a member of one whether
     * it is in a seq_dir or is one
     * @return boolean indicating that this object has a relationship with a seq_dir
     * @throws DSException
     */
    public boolean display_sequence_enabled() throws DSException ;

    /**
     * Returns the object that is associated with this object.	If it is in a seqdir, then it returns its parent object and if it is in a seqobj, then it returns itself
     * @return seqobj; the seqobj this object is associated with
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList display_sequence() throws DSWebException, DSException;

    /**
     * Returns the object that is associated with this object.	If it is in a seqdir, then it returns its parent object and if it is in a seqobj, then it returns itself
     * @param params
     * @return
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList display_sequence(Map params) throws DSWebException, DSException;


    /**
     * Returns whether the current object is a link or not
     * @param link
     * @return true if the current object is a link
     */
    public boolean is_link(Map link);

    /**
     * Returns true if this object is a prop map
     * @param prop
     * @return true if this is a prop map
     */
    public boolean is_prop(Map prop);

    /**
     * Returns whether the specificed property string requested returns a non-null value
     * @param propertyName
     * @return  true the the property request returns a non-null value
     */
    public boolean has_prop(Map propertyName);


    /**
     * Gets the (first) of the specified properties and returns the value in the form of the specified type.
     *
     * @param prop_vars A single property name or an array of property names
     * @return A VdfProperty class identifying the property result.
     */
    public VDFProperty get_prop(Map prop_vars) throws  DSException, DSWebException;

    /**
     * Gets the (first/last) of the specified properties and returns the value in the form of the specified type.
     * @param prop_vars An array of property names, and an optional parameter \"ORDER=ASC\" or ORDER=DESC\" to indicate ascending or descending (default asc)
     * @return A VdfProperty class identifying the property result.
     */

    public VDFProperty get_prop_pref(Map prop_vars) throws  DSException, DSWebException;


    /**
     *
     * @param prop_vars A hash of values with the following keys or defaults (seq, sort, draw, original, nostop, nofirst, nolast)
     * @return
     * @throws DSException
     * @throws DSWebException
     */
    public VDFArrayList seq_get_links(Map prop_vars)  throws DSException, DSWebException;

    /**
     * Returns a hyperlink to the get_url page for this DocuShare object
     * @param params Contains max value (integer), label string, and parent doc_space
     * @return html string of the hyperlink to this object
     * @throws DSException
     * @throws DSWebException
     */
    public String html_view_link_label( Map params )  throws DSException, DSWebException;
    
   
    /**
     *Returns the hyperlink for this path
     * @return  the hyperlink of this Object
     * @throws DSException
     * @throws DSWebException
     */
    public String html_view_link() throws DSException, DSWebException;

    /**
     *Sets the linkpropname
     * @param linkpropname
     */
    public void setLinkPropName(String linkpropname);
    
 
    /**
     * Returns whether or not theis objects has the specified classification
     *
     * @param classificationHandle
     * @return true if the classification handle is found in this objects list
     * @throws DSWebException
     * @throws DSException
     */
    public boolean hasClassification(DSHandle classificationHandle) throws DSWebException, DSException;


    /**
     *Returns whether the object can support scanner coversheets or not.
     * The only requirement for the object to support scanner coversheets
     * is for the user to have writable properties.
     * @return true if the user can support scanner coversheets; false otherwise
     * @throws DSWebException
     * @throws DSException
     */
    public boolean can_support_scan_coversheet() throws DSWebException, DSException ;


    /**
     *Returns true if the object has scanner coversheet or not.
     * If the object has coversheet, the reason is docs_has_coversheet is
     * not empty.
     * @return Returns true if the object has scanner coversheet or not
     * @throws DSWebException
     * @throws DSException
     */
    public boolean has_scan_coversheet() throws DSWebException, DSException;


    /**
     * Deletes the coversheet for this object
     *
     * @throws DSWebException
     * @throws DSException
     */
    public void delete_scan_coversheet() throws DSWebException, DSException ;

    /**
     * Returns the date of the scanner coversheet for this object
     * @return the date of the scanner coversheet
     * @throws DSWebException
     * @throws DSException
     */
    public String get_scan_coversheet_date() throws DSWebException, DSException;

    
    /**
     *Return the DSAccessIterator of this object's AccessTracking
     * @param params replicate get_search parameters
     * @return the DSAccessIterator of this Object's AccessTracking
     * @throws DSException
     * @throws DSWebException
     */
    public DSAccessIterator getAccessTrackingIterator(Map params) throws DSException, DSWebException;


    /**
     * Returns a boolean indicating whether or not the DSObject meets the qualifications
     * @param params Either "permission" or "permission_list" containing either a single permission or array of permissions
     * @return boolean true if this object meets the permissions stated
     * @throws DSException
     * @throws DSWebException
     */
     public boolean canDo(Map params) throws DSException, DSWebException;

    /**
     * Returns a string indicating whether an object meets a boolean true indication
     * of a particular property and if so returns what the value of that object is on a compound object
     * @param params Either "permission" or "permission_list" containing either a single permission or array of permissions
     * @return string indiciating whethether the param's stated property is true
     * @throws DSException
     * @throws DSWebException
     */
    public String canDoWithReturn(Map params) throws DSException, DSWebException;
      
    /**
     * Returns a boolean true if the present docushare object can spawn a child type associated
     * with the objectname passed through the params
     * @param params
     * @return
     * @throws DSException
     * @throws DSWebException
     */
	public boolean canCreate(Map params) throws DSException, DSWebException;
	
	/**
	 * Returns true if this object can create draft documents
	 * @return true if this object can create draft documents
	 * @throws DSException
	 * @throws DSWebException
	 */
    public boolean canCreateDraft(Map params) throws DSException, DSWebException;

    /**
     * For buddy spaces, returns true if this user can only search on this object,
     * but not much else
     * @return true if this user can only search on this object, but not much else
     * @throws DSException
     * @throws DSWebException
     */
    public boolean canSearchOnly() throws DSException, DSWebException;
    
    /**
     * Returns true if one can link
     * @param params
     * @return
     * @throws DSException
     */
    
    public boolean canLink(Map<String,?> params) throws DSException;
    
    /**
     * Returns the container link type for this parent/child combination
     * @param containerClass
     * @param childClass
     * @return the container link type for this parent/child combination
     * @throws DSException
     */
    
    public String getContainerLinkTypeForThisParentChild(DSClass containerClass, DSClass childClass,  boolean secondTry) throws DSException;

	/**
	 * Returns true if this object lies within a space
	 */
	public boolean within_space();
    
    /**
     * Returns the title of a parent space for this displayed object
     * @return title of the parent space
     * @throws DSException
     */
    
    public String space_title() throws DSException;

    /**
     * Returns the title of the parent space, possibly truncated to the maxchar
     * @param params
     * @return the title of the parent space, possibly truncated to the maxchar
     * @throws DSException
     */
    public String space_title(Map params) throws DSException;
   
    /**
	 * Returns the name of the parent space, if it exists within a space
	 * @return the name of the parent space
	 */
    
    public String space_name() throws DSException;


    /**
     * Flags this object as cut or not from the site
     * @param state boolean is this true
     */
    public void setObjectCutFromSite(boolean state);
    
	
	
	/**
	 * Returns if the state value has been set to true indicating cut
	 * @return boolean indicating value
	 */
    public boolean isObjectCutFromSite();
 

}
