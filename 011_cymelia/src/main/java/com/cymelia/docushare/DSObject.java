package com.cymelia.docushare;

import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.Date;
import java.util.Map;

/**
 * An interface representing a runtime instance of a DocuShare Object.
 * <p>
 * Interface methods operate on DocuShare Objects and their properties and links.
 * The methods <code>get</code> and <code>set</code> and the <code>toProperties</code>
 * method are used to access and manipulate an Object's property values.
 * The <code>getXXX</code> and <code>setXXX</code> methods for commonly used
 * properties are provided for convenience.
 * The <code>addSource</code> and <code>removeSource</code> methods and their
 * variants operate on the internal links between Objects.
 * The <code>addDestination</code> and <code>removeDestination</code> methods and their
 * variants operate on the external links between Objects.
 * @see DSProperties
 */
public interface DSObject extends DSSessionObject, DSAcl {

	/** The name of the Object class. */
	public static final String classname = "Object";

	/** Metadata property of "Title" */
	public static final String title = "title";

	/** Metadata property of "Summary" */
	public static final String summary = "summary";
	/** Metadata property of "Description" */
	public static final String description = "description";
	/** Metadata property of "Keywords" */
	public static final String keywords = "keywords";
	/** Metadata property of "Isroot" */
	public static final String isRoot  = "isRoot";
	/** Metadata property of "isRecord" */
	public static final String isRecord  = "isRecord";
	/** Metadata property of "RMInstanceHandle" */
	public static final String rm_instance_handle  = "rm_instance_handle";
	/** Metadata property of "readyForDeclare" */
	public static final String readyForDeclare  = "readyForDeclare";
	/** Metadata property of "Create Date" */
	public static final String create_date = "create_date";
	/** Metadata property of "Modified Date" */
	public static final String modified_date = "modified_date";
	/** Metadata property of "Locale" */
	public static final String object_locale = "locale";
	/** Metadata property of "Expiration Date" */
	public static final String expiration_date = "expiration_date";
	/** Metadata property of "Client Data" */
	public static final String client_data = "client_data";
	/** Metadata property of "Routing Template Id" */
	public static final String routing_template_id = "routing_template_id";
	/** Metadata property of "Original Object Of" */
	public static final String copiedFrom = "copiedFrom";
	/** Metadata property of "LastSynchronizedDate" */
	public static final String lastSynchronized = "lastSynchronized";
	/** Metadata property of "Space" */
	public static final String space = "space";

	// Protocol

	/**
	 * Returns this DocuShare Object's <code>DSHandle</code>.
	 */
	public DSHandle getHandle();

	/**
	 * Returns this DocuShare Object's class <code>DSClass</code> object.
	 * @see DSClass
	 */
	public DSClass getDSClass() throws DSException;

	/**
	 * Checks whether the class of this DocuShare Object is the <code>DSClass</code>
	 * object specified or a subclass of the specified class.
	 * @return <code>true</code> if <code>theClass</code> is this Object's class or superclass
	 * @param theClass The <code>DSClass</code> object to check
	 */
	public boolean isInstanceOf(DSClass theClass) throws DSException;

	/**
	 * Checks whether the class of this DocuShare Object is the <code>DSClass</code>
	 * object specified by name or a subclass of the specified class.
	 * @return <code>true</code> if <code>className</code> is this Object's class or superclass
	 * @param className The name of the class to check
	 */
	public boolean isInstanceOf(String className) throws DSException;

	/**
	 * Checks whether this DocuShare Object is an instance of or a subclass of the
	 * class specified.
	 * @return <code>true</code> if <code>theClass</code> is this Object's class or superclass
	 * @param theClass The <code>DSClass</code> object to check
	 */
	public boolean isTypeOf(DSClass theClass) throws DSException;

	/**
	 * Checks whether this DocuShare Object is an instance of or a subclass of the
	 * class specified by name.
	 * @return <code>true</code> if <code>className</code> is this Object's class or superclass
	 * @param className The name of the class to check
	 */
	public boolean isTypeOf(String className) throws DSException;

	/**
	 * Returns the string representation of this DocuShare Object.
	 * @return The string representation of this DocuShare Object.
	 */
	@Override
	public String toString();

	/**
	 * Returns the hash code for this object.
	 * @return The hash code for this object.
	 */
	@Override
	public int hashCode();

	/**
	 * Returns whether an object is equal to this DocuShare Object.  Two Objects
	 * are equal if they represent the same DocuShare Object -- they have the
	 * same DSHandle -- and they came from the same server.
	 * @param obj The object to be compared to this DocuShare Object.
	 * @return true if obj is the same object.
	 */
	@Override
	public boolean equals(Object obj);

	//protocol

	/**
	 * Returns the value of the specified property.
	 */
	public Object get(String propName) throws DSException, DSAuthorizationException;

	/**
	 * Sets the value of the specified property.
	 * No update is sent to the server
	 * <P>Iterator properties and link properties cannot be set.</P>
	 */
	public Object set(String propName, Object data) throws DSException, DSAuthorizationException;

	/**
	 * Returns a <code>DSProperties</code> structure containing all the non iterator property values of this DocuShare Object.
	 */
	public DSProperties toProperties() throws DSException, DSAuthorizationException;

	/**
	 * Returns a <code>DSProperties</code> structure containing either all the property values of this DocuShare Object or
	 * only the property values whose data has been modified, depending upon the <code>modifiedPropsOnly</code>
	 * flag set.
	 * @param modifiedPropsOnly Flag set to <code>true</code> to get just the modified properties
	 */
	public DSProperties toProperties(boolean modifiedPropsOnly) throws DSException, DSAuthorizationException;

	/**
	 * Returns an array of <code>DSPropDesc</code> property descriptions for this DocuShare Object.
	 */
	public DSPropDesc[] getPropDescs() throws DSException;

	/**
	 * Returns the <code>DSPropDesc</code> property description for specified property.
	 */
	public DSPropDesc getPropDesc(String propName) throws DSException;

	/**
	 * Adds a property to this DocuShare Object.
	 * @param propDesc the <code>DSPropDesc</code> property description of property to add
	 * @param value the default value of the property, may be <code>null</code>
	 * @param replaceExistingProp flag to indicate if an existing property can be replaced
	 * @throws  DSException if property already exists
	 */
	public void addInstanceProperty(DSPropDesc propDesc, Object value, boolean replaceExistingProp)
			throws DSException;

	/**
	 * Adds a property to this DocuShare Object.
	 * @param name the Property name, never <code>null</code>
	 * @param dataType the Property datatype
	 * @param defaultValue the default value of the property, may be <code>null</code>
	 * @param names the constraint name of the property, never <code>null</code>
	 * @param values the constraint value of the property, never <code>null</code>
	 * @exception DSException if property already exists
	 */
	public void addInstanceProperty(String name, int dataType, Object defaultValue,
			Map names, Map values) throws DSException;

	/**
	 * Adds a property to this DocuShare Object.
	 * @param name the Property name, never <code>null</code>
	 * @param dataType the Property datatype
	 * @param defaultValue the default value of the property, may be <code>null</code>
	 * @exception DSException if property already exists
	 */
	public void addInstancePropertyPrivate(String name, int dataType, Object defaultValue)
			throws DSException;

	/**
	 * Remove specified property instance from this DocuShare Object.
	 * @param name The name of the instance property to remove
	 * @exception DSException if property instance not found
	 */
	public void removeInstanceProperty(String name) throws DSException;

	/**
	 * Returns an iterator over instances of the DSKSite.AccessRAK object
	 * representing the Access metadata edit history for this object.
	 * <p>
	 * <i>Note: the server feature <i>Maintain Access AttributeHistory</i> must be
	 * enabled in order to save the metadata edit history information.
	 * </i>
	 * </p>
	 * @see DSKSite.AccessRAK
	 */
	public DSAccessIterator getMetadataHistory() throws DSException;

	/**
	 * Returns an iterator over DSKSite.AccessRAK object representing
	 * the Access metadata edit history for this object. The iterator is generated
	 * based on one or more user IDs, user role or (Null means All) during the
	 * date range
	 * <p>
	 * <i>Note: the server feature <i>Maintain Access AttributeHistory</i> must be
	 * enabled in order to save the metadata edit history information.
	 * </i>
	 * </p>
	 * @see DSKSite.AccessRAK
	 */
	public DSAccessIterator getMetadataHistoryWithin(DSHandle[] user,Date begin,Date end) throws DSException;


	/**
	 * Returns an iterator over DSKSite.AccessRAK object representing
	 * the Access metadata edit history for this object. The iterator is generated
	 * based on one or more user IDs, user role or (Null means All) during the
	 * date range
	 * <p>
	 * <i>Note: the server feature <i>Maintain Access AttributeHistory</i> must be
	 * enabled in order to save the metadata edit history information.
	 * </i>
	 * </p>
	 * @param limit maximum number of history items to return
	 * @see DSKSite.AccessRAK
	 */
	public DSAccessIterator getMetadataHistoryWithin(DSHandle[] user, Date begin, Date end, int limit) throws DSException;

	/**
	 * Predicate method to determine whether this DocuShare Object has local,
	 * modified values that have not yet been saved, i.e., flushed, to the
	 * server database.
	 */
	public boolean isDirty();

	/**
	 * Loads the DocuShare Object from the server.
	 */
	public void load() throws DSException, DSAuthorizationException;

	/**
	 * Loads the DocuShare Object from the server.  Same as load, but a select
	 * set is passed to allow only a subset of data to be returned.
	 */
	public void load(DSSelectSet select) throws DSException, DSAuthorizationException;

	/**
	 * Saves changes made locally to this DocuShare Object to the server.
	 */
	public void save() throws DSException, DSAuthorizationException;
	/**
	 * Saves changes made locally to this DocuShare Object to the server.
	 */
	public void save(Date serverModifiedDate) throws DSException, DSAuthorizationException;

	/**
	 * Returns the value of the DocuShare Object Title property.
	 */
	public String getTitle() throws DSException, DSAuthorizationException;
	/**
	 * Returns the value of the DocuShare Object Summary property.
	 */
	public String getSummary() throws DSException, DSAuthorizationException;
	/**
	 * Returns the value of the DocuShare Object Description property.
	 */
	public String getDescription() throws DSException, DSAuthorizationException;
	/**
	 * Returns the value of the DocuShare Object Keywords property.
	 */
	public String getKeywords() throws DSException, DSAuthorizationException;
	/**
	 * Returns the value of the DocuShare Object Create Date property.
	 */
	public Date getCreateDate() throws DSException, DSAuthorizationException;
	/**
	 * Returns the value of the DocuShare Object Modified Date property.
	 */
	public Date getModifiedDate() throws DSException, DSAuthorizationException;

	/**
	 * Returns the value of the Isroot property.
	 * Returns <code>true</code> if this Object is a root Object.
	 */
	public boolean getIsRoot() throws DSException, DSAuthorizationException;

	/**
	 * Returns the value of the isRecord property.
	 * Returns <code>true</code> if this Object is a record.
	 */
	public boolean getIsRecord() throws DSException, DSAuthorizationException;

	/**
	 * Returns the value of the readyForDeclare property.
	 * Returns <code>true</code> if this Object is ready for declaration.
	 */
	public boolean getReadyForDeclare() throws DSException, DSAuthorizationException;

	/**
	 * Returns the value of the rm_instance_handle property.
	 */
	public String[] getRMInstanceHandle() throws DSException, DSAuthorizationException;

	/**
	 * Returns the value of the DocuShare Object Locale property.
	 */
	public String getObjectLocale() throws DSException, DSAuthorizationException;
	/**
	 * Returns the value of the DocuShare Object Expiration Date property.
	 */
	public Date getExpirationDate() throws DSException, DSAuthorizationException;

	/**
	 * Returns the value of the DocuShare copiedFrom property.
	 */
	public String getCopiedFrom() throws DSException, DSAuthorizationException;

	/**
	 * Returns the value of the DocuShare lastSynchronized property.
	 */
	public Date getLastSynchronized() throws DSException, DSAuthorizationException;

	/**
	 * Returns the value of the DocuShare Object Space property.
	 */
	public String getSpace() throws DSException, DSAuthorizationException;


	/**
	 * Sets the value of the DocuShare Object Title property.
	 * No update is sent to the server.
	 */
	public void setTitle(String value) throws DSException, DSAuthorizationException;
	/**
	 * Sets the value of the DocuShare Object Summary property.
	 * No update is sent to the server.
	 */
	public void setSummary(String value) throws DSException, DSAuthorizationException;
	/**
	 * Sets the value of the DocuShare Object Description property.
	 * No update is sent to the server.
	 */
	public void setDescription(String value) throws DSException, DSAuthorizationException;
	/**
	 * Sets the value of the DocuShare Object Keywords property.
	 * No update is sent to the server.
	 */
	public void setKeywords(String value) throws DSException, DSAuthorizationException;

	/**
	 * Sets the value of the DocuShare Object Expiration Date property.
	 * No update is sent to the server.
	 */
	public void setExpirationDate(Date value) throws DSException, DSAuthorizationException;

	/**
	 * Returns whether this DocuShare Object is a source of a specific internal link
	 * to another {@link DSObject}.
	 * @param linkName The link name of the specific internal link.
	 * @param destination The {@link DSObject} to test for as the destination.
	 * @return <code>true</code> if there is a link of <code>linkName</code> from
	 * this DocuShare Object to <code>destination</code>, otherwise <code>false</code>.
	 */
	public boolean isSourceTo(String linkName, DSObject destination)
		throws DSException, DSAuthorizationException;

	/**
	 * Returns whether this DocuShare Object is a destination of a specific internal link
	 * from another {@link DSObject}.
	 * @param linkName The link name of the specific internal link.
	 * @param source The {@link DSObject} to test for as the source.
	 * @return <code>true</code> if there is a link of <code>linkName</code> from
	 * <code>source</code> to this DocuShare Object, otherwise <code>false</code>.
	 */
	public boolean isDestinationFrom(String linkName, DSObject source)
		throws DSException, DSAuthorizationException;

	/**
	 * Returns the number of source {@link DSObject}s of a specific internal link.
	 * @param linkName The link name of the specific internal link.
	 * @param flag recursive
	 */
	public int getSourceCount(String linkName, boolean flag)
		throws DSException, DSAuthorizationException;

	/**
	 * Returns the number of destinations of an external link having the specified set
	 * of permissions.
	 * @param linkName The external link name.
	 * @param permissions The permissions on the destination objects.
	 */
	public int getDestinationCount(String linkName, int permissions)
		throws DSException, DSAuthorizationException;

	/**
	 * Returns the number of destinations of the group of external links specified which
	 * match the optional property name and value filters.
	 * @param linkNameList The list of external links.
	 * @param filterList A list of <code>String</code>s of the form <code>propertyName=value</code>
	 * for filtering the destination {@link DSObject}s to count.
	 */
	public int getDestinationCount(String[] linkNameList, String[] filterList)
		throws DSException, DSAuthorizationException;

	/**
	 * Returns a page of destinations of the group of external links specified, based on the
	 * search criteria provided.
	 *
	 * @param fromLinks list of external link names to traverse to discover the returned objects
	 * @param firstHit index of the first object considered of the total set of objects found
	 * @param maxHits maximum number of objects found starting at <code>firstHit</code>
	 * @param sortSpecs sorted by these fields, empty = no sorting
	 * @param classes prune result by these object classes, empty = no pruning
	 * @param selects return only these properties; if this parameter is null then
	 * 		the standard list of properties (name,class,handle) are returned
	 * @return iterator over instances of {@link DSObject}
	 */
	public DSObjectIterator getDestinationsPaged(String[] fromLinks, int firstHit, int maxHits,
			DSSortSpec[] sortSpecs, String[] classes, DSCompoundSelectSet selects)
					throws DSException, DSAuthorizationException;

	/**
	 * Quickly discovers if a specified linked object exists.
	 *
	 * @param fromLink list of external link names to traverse to discover the existence of a linked object
	 * @param filterProperty name of property for comparison
	 * @param filterValue value to be checked for in the property
	 * @return DSExistence
	 */
	public DSExistence getDestinationExistence(String[] fromLink, String filterProperty,
			Object[] filterValue) throws DSException;

	/**
	 * Returns an iterator over instances of source {@link DSObject}s for a specific internal link.
	 * @param linkName The link name of the specific internal link.
	 * @param recurse flag
	 * @param selects the fields to be returned.  If this parameter is <code>null</code> then
	 * the standard list of properties: (name,class,handle) are returned.
	 * @return iterator over instances of {@link DSObject}
	 * @see #getSources(String[], boolean, DSSelectSet)
	 */
	public DSObjectIterator getSources(String linkName, boolean recurse, DSSelectSet selects)
		throws DSException, DSAuthorizationException;

	/**
	 * Returns an iterator over the source {@link DSObject}s joined along the
	 * specified link types in a single iterator. This method performs a series
	 * of joins on the specified links. (The order of the names of the links
	 * is significant when obtaining a join.)
	 * <p>
	 * Duplicates are eliminated by matching object handles. If an Object has same
	 * object handles but different server IDs, both the Objects will be retrieved.
	 * </p>
	 * If the recursive flag is <code>true</code> then all sources are found recursively.
	 * The DSObjectIterator is returned immediately and objects are retrieved
	 * incrementally at each call to {@link DSObjectIterator#nextObject}.
	 * @param linkNameList The list of link names used to follow and join links.
	 * @param recurse flag
	 * @param selects the fields to be returned.  If this parameter is <code>null</code> then
	 * the standard list of properties: (name,class,handle) are returned.
	 */
	public DSObjectIterator getSources(String[] linkNameList, boolean recurse, DSSelectSet selects)
		throws DSException, DSAuthorizationException;

	/**
	 * Returns an iterator over the LinkPair{sourceObject, link & property maps}
	 * joined along the specified link types into a single iterator.
	 * If recurse is set to true then it will find sources of sources and so on.
	 * @param linkName The link name used to follow and join links.
	 * @param recurse flag if set to true then recurses through the specified link
	 * @param property list of link properties names or propertyName=value pairs.
	 * @param selectSet the fields to be returned.  If this parameter is <code>null</code> then
	 * the standard list of properties: (name,class,handle) are returned.
	 */
	public DSLinkIterator getSourcesLinkPairs(String linkName,boolean recurse,
			String[] property, DSSelectSet selectSet) throws DSException, DSAuthorizationException;

	/**
	 * Traverses ancestor sources over the specified link and returns them.
	 * The DSObjectIterator is returned immediately and objects are retrieved
	 * incrementally at each call to {@link DSObjectIterator#nextObject}.
	 * @param linkName The link name used to follow and join links.
	 * @param selects the fields to be returned.  If this parameter is <code>null</code> then
	 * the standard list of properties: (name,class,handle) are returned.
	 */
	public DSObjectIterator getAncestorSources(String linkName,DSSelectSet selects)
		throws DSException, DSAuthorizationException;

	/**
	 * Returns an iterator over the destination {@link DSObject}s for a specific external link
	 * name and permission set.
	 * The DSObjectIterator is returned immediately and objects are retrieved
	 * incrementally at each call to {@link DSObjectIterator#nextObject}.
	 * @param linkName An external link name.
	 * @param permissions Permissions on the destination objects.
	 * @param selects the fields to be returned.  If this parameter is <code>null</code> then
	 * the standard list of properties: (name,class,handle) are returned.
	 * @see #getDestinations(String[], int, DSSelectSet)
	 */
	public DSObjectIterator getDestinations(String linkName, int permissions, DSSelectSet selects)
		throws DSException, DSAuthorizationException;

	/**
	 * Returns an iterator over the destination {@link DSObject}s joined along the
	 * specified external link names, with the specified object permissions, in a single iterator.
	 * The DSObjectIterator is returned immediately and objects are retrieved
	 * incrementally at each call to {@link DSObjectIterator#nextObject}.
	 * <p>
	 * Duplicate objects encountered during the join are not returned.
	 * </p>
	 *<p>
	 * <b>Note:</b>  The order of the names of the links in the destination list
	 * is significant when obtaining joins.
	 *</P>
	 * @param linkNameList The list of link names used to follow and join links.
	 * @param permissions Permissions on the destination objects.
	 * @param selects the fields to be returned.  If this parameter is <code>null</code> then
	 * the standard list of properties: (name,class,handle) are returned.
	 */
	public DSObjectIterator getDestinations(String[] linkNameList,
			int permissions, DSSelectSet selects) throws DSException, DSAuthorizationException;

	/**
	 * Returns an iterator over the LinkPair{destinationObject, link & property maps}
	 * joined along the specified link types into a single iterator.
	 * @param linkName The link name used to follow and join links.
	 * @param permissions The set of permissions that must apply to an object in output set
	 * @param property list of link properties names or propertyName=value pairs.
	 * @param selectSet the fields to be returned.  If this parameter is <code>null</code> then
	 * the standard list of properties: (name,class,handle) are returned.
	 */
	public DSLinkIterator getDestinationsLinkPairs(String linkName, int permissions, String[] property,
			DSSelectSet selectSet) throws DSException, DSAuthorizationException;

	/**
	 * Adds this DocuShare Object as a destination of a specific internal link from the
	 * source object passed.
	 * @param linkName The link name of the specific internal link
	 */
	public void addSource(String linkName, DSObject source)
		throws DSException, DSAuthorizationException;

	/**
	 * Adds this DocuShare Object as a destination of a specific internal link from the
	 * source object passed.
	 * @param linkName The link name of the specific internal link
	 */
	public void addSource(String linkName, DSHandle source)
		throws DSException, DSAuthorizationException;

	/**
	 * Adds this DocuShare Object as a destination of a specific internal link from the
	 * source objects passed.
	 * @param linkName The link name of the specific internal link
	 */
	public void addSources(String linkName, DSObject[] sources)
		throws DSException, DSAuthorizationException;

	/**
	 * Adds this DocuShare Object as a destination of a specific internal link from the
	 * source objects passed.
	 * @param linkName The link name of the specific internal link
	 */
	public void addSources(String linkName, DSHandle[] sources)
		throws DSException, DSAuthorizationException;

	/**
	 * Adds the destination object passed as a destination of a specific internal
	 * link from this DocuShare Object.
	 * @param linkName The link name of the specific internal link
	 */
	public void addDestination(String linkName, DSObject dest)
		throws DSException, DSAuthorizationException;

	/**
	 * Adds the destination object passed as a destination of a specific internal
	 * link from this DocuShare Object.
	 * @param linkName The link name of the specific internal link
	 */
	public void addDestination(String linkName, DSHandle dest)
		throws DSException, DSAuthorizationException;

	/**
	 * Adds the destination objects passed as a destination of a specific internal
	 * link from this DocuShare Object.
	 * @param linkName The link name of the specific internal link
	 */
	public void addDestinations(String linkName, DSObject[] dests)
		throws DSException, DSAuthorizationException;

	/**
	 * Adds the destination objects passed as a destination of a specific internal
	 * link from this DocuShare Object.
	 * @param linkName The link name of the specific internal link
	 */
	public void addDestinations(String linkName, DSHandle[] dests)
		throws DSException, DSAuthorizationException;

	/**
	 * Removes this DocuShare Object as a destination of a specific internal link from the
	 * source object passed.
	 * @param linkName The link name of the specific internal link
	 */
	public void removeSource(String linkName, DSObject source)
		throws DSException, DSAuthorizationException;

	/**
	 * Removes this DocuShare Object as a destination of a specific internal link from the
	 * source object passed.
	 * @param linkName The link name of the specific internal link
	 */
	public void removeSource(String linkName, DSHandle source)
		throws DSException, DSAuthorizationException;

	/**
	 * Removes this DocuShare Object as a destination of a specific internal link from the
	 * source objects passed.
	 * @param linkName The link name of the specific internal link
	 */
	public void removeSources(String linkName, DSObject[] sources)
		throws DSException, DSAuthorizationException;

	/**
	 * Removes this DocuShare Object as a destination of a specific internal link from the
	 * source objects passed.
	 * @param linkName The link name of the specific internal link
	 */
	public void removeSources(String linkName, DSHandle[] sources)
		throws DSException, DSAuthorizationException;

	/**
	 * Removes the destination object passed as a destination of a specific internal
	 * link from this DocuShare Object.
	 * @param linkName The link name of the specific internal link
	 */
	public void removeDestination(String linkName, DSObject dest)
		throws DSException, DSAuthorizationException;

	/**
	 * Removes the destination object passed as a destination of a specific internal
	 * link from this DocuShare Object.
	 * @param linkName The link name of the specific internal link
	 */
	public void removeDestination(String linkName, DSHandle dest)
		throws DSException, DSAuthorizationException;

	/**
	 * Removes the destination objects passed as a destination of a specific internal
	 * link from this DocuShare Object.
	 * @param linkName The link name of the specific internal link
	 */
	public void removeDestinations(String linkName, DSObject[] dests)
		throws DSException, DSAuthorizationException;

	/**
	 * Removes the destination objects passed as a destination of a specific internal
	 * link from this DocuShare Object.
	 * @param linkName The link name of the specific internal link
	 */
	public void removeDestinations(String linkName, DSHandle[] dests)
		throws DSException, DSAuthorizationException;

	/**
	 * Replaces the set of destinations for the specific internal link from this DocuShare Object.
	 * @param linkName The link name of the specific internal link
	 * @param dests The destination DocuShare objects
	 */
	public void replaceDestinations(String linkName, DSObject[] dests)
		throws DSException, DSAuthorizationException;

	/**
	 * Replaces the set of destinations for the specific internal link from this DocuShare Object.
	 * @param linkName The link name of the specific internal link
	 * @param dests The destination DocuShare objects' <code>DSHandle</code>s
	 */
	public void replaceDestinations(String linkName, DSHandle[] dests)
		throws DSException, DSAuthorizationException;

	/**
	 * Returns the principal that owns this DocuShare Object.
	 */
	@Override
	public DSLoginPrincipal getOwner() throws DSException;

	/**
	 * Returns the principal that owns this DocuShare Object.
	 */
	public DSLoginPrincipal getOwner(DSSelectSet selects) throws DSException, DSAuthorizationException;

	/**
	 *  Returns the LoginPrincipal property of this Object that contains
	 *  the principal of the user who last modified the Object.
	 */
	public DSLoginPrincipal getModifiedBy(DSSelectSet selects)
			throws DSException, DSAuthorizationException;

	/**
	 * Returns the number of parents (containers) of this DocuShare Object.
	 */
	public int getParentCount() throws DSException, DSAuthorizationException;

	/**
	 * Returns an iterator over the collections containing this DocuShare Object.
	 */
	public DSObjectIterator getParents(DSSelectSet selects) throws DSException, DSAuthorizationException;

	/**
	 * Returns the number of subscriptions on this DocuShare Object.
	 */
	public int getSubscriptionCount() throws DSException, DSAuthorizationException;

	/**
	 * Returns an iterator over DocuShare Objects representing the subscriptions
	 * on this DocuShare Object.
	 */
	public DSObjectIterator getSubscriptions(DSSelectSet selects) throws DSException, DSAuthorizationException;

	/**
	 * Returns an iterator over DocuShare Object representing the notes on this DocuShare Object.
	 * @see DSKSite.DocuShareNote
	 */
	public DSObjectIterator getAnnotations(DSSelectSet selects) throws DSException, DSAuthorizationException;

	/**
	 * Adds a note to this shared Object.
	 * @param note the Note object
	 * or Object to be linked to this shared object
	 */
	public void addAnnotation(DSObject note) throws DSException, DSAuthorizationException;

	/**
	 * Adds a note to this shared Object.
	 * @param note the <code>DSHandle</code> to a Note object
	 * or Object to be linked to this shared object
	 */
	public void addAnnotation(DSHandle note) throws DSException, DSAuthorizationException;

	/**
	 * Returns an iterator over Object representing the shortcut on this shared Object.
	 * @see DSKLink.Shortcut
	 */
	public DSObjectIterator getShortcut(DSSelectSet selects) throws DSException, DSAuthorizationException;

	/**
	 * Adds a shortcut to this shared Object.
	 * @param shortcut the Shortcut object or Object link to this shared object
	 */
	public void addShortcut(DSObject shortcut) throws DSException, DSAuthorizationException;
	/**
	 * Adds a shortcut to this shared Object.
	 * @param shortcut the <code>DSHandle</code> to a Shortcut object or Object link to this shared object
	 */
	public void addShortcut(DSHandle shortcut) throws DSException, DSAuthorizationException;

}
