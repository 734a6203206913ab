package com.cymelia.docushare;

import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Date;
import java.util.Map;

/**
 * This class represents an object (for example, a box or document). It is the
 * superclass for all DocuShare classes. This class is abstract and has no
 * directly instantiable classes.
 */
public interface DSObject extends DSSessionObject, DSAcl {

    // DocuShare identification
    /**
     * <code>classname</code> is the name of the object's class.
     */
    public static final String classname = "Object";

    /**
     * <code>title</code> is the object's title as a <code>String</code>.
     */
    public static final String title = "title";

    /**
     * <code>summary</code> contains information about the object as a
     * <code>String</code>.
     */
    public static final String summary = "summary";

    /**
     * <code>description</code> is an HTML description of the object's
     * appearance.
     */
    public static final String description = "description";

    /**
     * <code>keywords</code> is a <code>String</code> of data that you can
     * associate with the object to retrieve the object in the future. For
     * example, you can search for the keywords.
     */
    public static final String keywords = "keywords";

    /**
     * {@webdocushare.ro}
     *
     * <code>isRoot</code> indicates whether the object is a root object in
     * DocuShare.
     */
    public static final String isRoot = "isRoot";

    /**
     * {@webdocushare.ro}
     *
     * <code>isRecord</code> indicates whether the object is a record.
     */
    public static final String isRecord = "isRecord";

    /**
     * {@webdocushare.ro}
     *
     * <code>create_date</code> is the date that the object was first created.
     */
    public static final String create_date = "create_date";

    /**
     * {@webdocushare.ro}
     *
     * <code>modified_date</code> is the date that the object was last modified.
     */
    public static final String modified_date = "modified_date";

    /**
     * {@webdocushare.ro}
     *
     * <code>object_locale</code> is the object's locale.
     */
    public static final String object_locale = "locale";

    /**
     * {@webdocushare.ro}
     *
     * <code>expiration_date</code> is the date that the object expires.
     */
    public static final String expiration_date = "expiration_date";

    /**
     * <code>client_data</code> is a property that clients can use to cache
     * information with the object.
     */
    public static final String client_data = "client_data";

    /**
     * Returns the handle to this object.
     *
     * @return the handle to this object.
     */
    DSHandle getHandle();

    /**
     * Returns the current class of this object.
     *
     * @return the current class of this object.
     * @throws DSException if a DocuShare error occurs.
     */
    DSClass getDSClass() throws DSException;

    /**
     * Determines if this object is an instance of a class and its subclasses.
     * This method is provided as a convenience, and is more efficient than
     * <code>obj.getDSClass().isInstanceOf(dsClass)</code>.
     *
     * @param dsClass class to compare with this object.
     * @return <code>true</code> if the object is an instance of the class or
     *         any of its subclasses; <code>false</code> otherwise.
     * @throws DSException if a DocuShare error occurs.
     */
    boolean isInstanceOf(DSClass dsClass) throws DSException;

    /**
     * Determines if this object is an instance of a named class and its
     * subclasses. This method is provided as a convenience, and is more
     * efficient than <code>obj.getDSClass().isInstanceOf(className)</code>.
     *
     * @param className the name of the class to compare with this object (such
     *                  as <code>Collection</code> or <code>Document</code>).
     * @return <code>true</code> if the object is an instance of the class or
     *         any of its subclasses; <code>false</code> otherwise.
     * @throws DSException if a DocuShare error occurs.
     */
    boolean isInstanceOf(String className) throws DSException;

    /**
     * Determines if this object is of exactly the same class specified by
     * <code>dsClass</code>. This method is provided as a convenience, and is 
     * more efficient than <code>obj.getDSClass().isTypeOf(dsClass)</code>.
     * 
     * @param dsClass class to compare with this object.
     * @return <code>true</code> if this object is of the same class as 
     *         <code>dsClass</code>; <code>false</code> otherwise.
     * @throws DSException if a DocuShare error occurs.
     */
    boolean isTypeOf(DSClass dsClass) throws DSException;


    /**
     * Determines if this object is of exactly the same class specified by
     * <code>className</code>. This method is provided as a convenience, and is 
     * more efficient than <code>obj.getDSClass().isTypeOf(className)</code>.
     * 
     * @param className the name of the class to compare with this object (such
     *                  as <code>Collection</code> or <code>Document</code>).
     * @return <code>true</code> if this object is of the same class with the 
     *         <code>className</code>; <code>false</code> otherwise.
     * @throws DSException if a DocuShare error occurs.
     */
    boolean isTypeOf(String className) throws DSException;


    /**
     * Generates a human-readable description of this object. This method is
     * intended for debugging purposes only.
     *
     * @return a human-readable description of this object, including its handle
     *         and selected properties.
     */
    String toString();

    /**
     * Declared here so that implementations keep it consistent with equals: two objects with the
     * same handle are equal, so they must return the same hash code. This is required wherever a
     * DSObject is used as a key in a hash-based collection.
     */
    public int hashCode();

    /**
     * Compares this <code>DSObject</code> with another <code>DSObject</code>.
     * The objects are the same if and only if both of them have the same
     * handle.
     *
     * @param obj the object to be compared with this object.
     * @return <code>true</code> if both objects have the same handle;
     *         <code>false</code> otherwise.
     */
    public boolean equals(Object obj);

    /**
     * Retrieves the value of the named property. If the property value is not
     * cached, this method issues a call or calls to the server to fetch it. You
     * can call this method repeatedly to get the value of different properties,
     * rather than using the <code>DSObject.load()</code> method. However,
     * <code>DSObject.load()</code> can retrieve more than one property with a
     * single server call, while each property retrieved by a successive
     * <code>DSObject.get()</code> call adds a slight delay.
     * <p>
     * As with the <code>DSObject.load()</code> methods, the value of the
     * property remains cached in the object.
     *
     * @param name is the name of the property to fetch.
     * @return the value of the property as an <code>Object</code>.
     * @throws DSAuthorizationException if you do not have permission to read
     *                                  the property.
     * @throws DSException              if a DocuShare error occurs.
     */
    Object get(String name) throws DSException, DSAuthorizationException;

    /**
     * Sets the value of the named property. If the new value is different from
     * the previous value, the object is considered dirty. If the new value is
     * the same as the old value, no modification is made to the property. You
     * can call this method repeatedly to set the value of different
     * properties.
     *
     * @param name  is the name of the property to set.
     * @param value is the new value of the property. The type should be set
     *              appropriately (for example, <code>Integer</code>,
     *              <code>String</code>).
     * @return an <code>Object</code> that contains the previous value of the
     *         property. If the property was <code>null</code>, this method
     *         returns null.
     * @throws DSAuthorizationException if you do not have permission to modify
     *                                  the property.
     * @throws DSException              if a DocuShare error occurs.
     */
    Object set(String name, Object value) throws DSException, DSAuthorizationException;

    /**
     * Returns the current properties of the object. If the properties are not
     * cached, this method reads the properties from the server.
     *
     * @return the object's properties stored in a <code>DSProperties</code>
     *         object.
     * @throws DSAuthorizationException if you have no permission to view the
     *                                  object.
     * @throws DSException              if a DocuShare error occurs.
     * @see #load(DSSelectSet)
     */
    DSProperties toProperties() throws DSException, DSAuthorizationException;

    /**
     * Returns cached properties of the object, if cached, or returns current
     * properties of the object from server.
     *
     * @param cachedOnly true will cause this method to return only the property
     *                   values that are already cached; properties not cached
     *                   will not be returned. A false value will cause this
     *                   method to return all properties, loading them from the
     *                   server if necessary.
     * @return properties of object.
     * @throws DSAuthorizationException if you have no permission to view the
     *                                  object.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSProperties toProperties(boolean cachedOnly) throws DSException, DSAuthorizationException;

    /**
     * Returns the property descriptions for instance properties that are
     * defined only for this object. This is different from the property
     * descriptions that are defined for the class of this object.
     *
     * @return the property descriptions for instance properties that are
     *         defined only for this object.
     * @throws DSException if a DocuShare error occurs.
     */
    DSPropDesc[] getPropDescs() throws DSException;

    /**
     * Creates a new instance property for this object. The property,
     * <code>propName</code>, is created and initialized to the
     * <code>initialValue</code> with type <code>type</code> and flags.
     * Instance properties are similar to class properties except that they are
     * defined for a particular object only and not for all objects of that
     * class. Instance properties can only be added to an object that exists on
     * the server.
     *
     * @param propName     is the name of the instance property to add.
     * @param type         is the type of the instance property to add (for
     *                     example, <code>String</code>, <code>Long</code>,
     *                     <code>Date</code>).
     * @param initialValue is the value to assign to a new instance property.
     * @param labels       is a map of strings to support internationalization.
     * @param flagList     is the list of flags that define the property. For
     *                     example, a flag could be read-only.
     * @throws DSException if a DocuShare error occurs.
     */
    void addInstanceProperty(String propName, int type, Object initialValue, Map labels, Map flagList)
            throws DSException;

    /**
     * Creates a new private instance property for this object, initialized to
     * <code>initialValue</code> with type <code>type</code>.
     *
     * @param propName     is the name of the instance property to add.
     * @param type         is the type of the instance property to add.
     * @param initialValue is the value to assign to the new instance property.
     * @throws DSException if a DocuShare error occurs.
     */
    void addInstancePropertyPrivate(String propName, int type, Object initialValue) throws DSException;

    /**
     * Removes the client's version of the instance property.
     *
     * @param propName name of the instance property to be removed
     * @throws DSException if a DocuShare error occurs.
     */
    void removeInstanceProperty(String propName) throws DSException;

    /**
     * Determines whether the object has local changes that have not been
     * saved.
     *
     * @return <code>true</code> if the object has unsaved changes; otherwise
     *         <code>false</code>.
     */
    boolean isDirty();

    /**
     * Populates the object cache for this object. This method is similar to the
     * other <code>load</code> method, but it retrieves all applicable standard
     * properties. This method should be preferred over calls to the
     * <code>get(String)</code> methods because it can fetch multiple properties
     * in a single server call making it more efficient. If you just need the
     * value of a single property, it is recommended that you use one of
     * <code>get()</code> methods for that property value instead.
     * <p>
     * For example, it is recommended to use <code>load()</code> over a call to
     * one of the <code>getTitle()</code>, <code>getSummary()</code>,
     * <code>getDescription()</code>, <code>getKeywords()</code>,
     * <code>getIsRoot()</code>, or <code>getCreateDate()</code> methods
     * followed by a call to the <code>toProperties()</code> method.
     * <p>
     * If the object's title is loaded into the object cache, a call to
     * <code>getTitle()</code> is a local method call. The server does not have
     * to be contacted.
     *
     * @throws DSException              if a DocuShare error occurs.
     * @throws DSAuthorizationException if you do not have permissions to
     *                                  retrieve the object's properties or
     *                                  fields. In that case, null values are
     *                                  stored in the cache instead of the
     *                                  property values.
     */
    void load() throws DSException, DSAuthorizationException;

    /**
     * This method fetches the specified set of properties only. It is faster
     * than the other <code>load</code> method because it only fetches the
     * properties you need instead of every property for the object. A null
     * <code>selectSet</code> is not supported in this method.
     *
     * @param selectSet the list of properties to fetch
     * @throws DSException              if a DocuShare error occurs.
     * @throws DSAuthorizationException if you do not have permissions to
     *                                  retrieve the object's properties or
     *                                  fields. If this exception is thrown,
     *                                  null values will be stored in the cache
     *                                  instead of the property values.
     */
    void load(DSSelectSet selectSet) throws DSException, DSAuthorizationException;

    /**
     * Inserts or updates the object on the server. Only modified properties are
     * sent to the server; all other properties of the object remain the same.
     *
     * @throws DSAuthorizationException if you do not have permissions to store
     *                                  the object's properties or fields.
     * @throws DSException              if a DocuShare error occurs.
     */
    void save() throws DSException, DSAuthorizationException;

    /**
     * Returns the title of the object.
     *
     * @return the title of the object.
     * @throws DSAuthorizationException if you do not have permission to get
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    String getTitle() throws DSException, DSAuthorizationException;

    /**
     * Returns the summary of the object.
     *
     * @return the summary of the object.
     * @throws DSAuthorizationException if you do not have permission to get
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    String getSummary() throws DSException, DSAuthorizationException;

    /**
     * Returns the description of the object.
     *
     * @return the description of the object.
     * @throws DSAuthorizationException if you do not have permission to get
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    String getDescription() throws DSException, DSAuthorizationException;

    /**
     * Returns the keywords of the object.
     *
     * @return the keywords of the object.
     * @throws DSAuthorizationException if you do not have permission to get
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    String getKeywords() throws DSException, DSAuthorizationException;

    /**
     * Returns the create date of the object.
     *
     * @return the create date of the object.
     * @throws DSAuthorizationException if you do not have permission to get
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    Date getCreateDate() throws DSException, DSAuthorizationException;

    /**
     * Returns the modified date of the object.
     *
     * @return the modified date of the object.
     * @throws DSAuthorizationException if you do not have permission to get
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    Date getModifiedDate() throws DSException, DSAuthorizationException;

    /**
     * Returns whether the object is a root;
     * 
     * @return true the object is a root; false it is not.
     * @throws DSAuthorizationException if you do not have permission to get
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    boolean getIsRoot() throws DSException, DSAuthorizationException;

    /**
     * Returns whether the object is a record;
     * 
     * @return true the object is a record; false it is not.
     * @throws DSAuthorizationException if you do not have permission to get
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    boolean getIsRecord() throws DSException, DSAuthorizationException;

    /**
     * Returns the locale of the object.
     * 
     * @return the locale of the object.
     * @throws DSAuthorizationException if you do not have permission to get
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    String getObjectLocale() throws DSException, DSAuthorizationException;

    /**
     * Returns the expiration date of the object.
     *
     * @return the expiration date of the object.
     * @throws DSAuthorizationException if you do not have permission to get
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    Date getExpirationDate() throws DSException, DSAuthorizationException;

    /**
     * Sets the title of the object.
     *
     * @param title new title of the object.
     * @throws DSAuthorizationException if you do not have permission to set
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    void setTitle(String title) throws DSException, DSAuthorizationException;

    /**
     * Sets the summary of the object.
     *
     * @param summary new summary of the object.
     * @throws DSAuthorizationException if you do not have permission to set
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    void setSummary(String summary) throws DSException, DSAuthorizationException;

    /**
     * Sets the description of the object.
     *
     * @param description new description of the object.
     * @throws DSAuthorizationException if you do not have permission to set
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    void setDescription(String description) throws DSException, DSAuthorizationException;

    /**
     * Sets the keywords of the object.
     *
     * @param keywords new keywords of the object.
     * @throws DSAuthorizationException if you do not have permission to set
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    void setKeywords(String keywords) throws DSException, DSAuthorizationException;

    /**
     * Sets the expiration date of the object.
     *
     * @param expirationDate new expiration date of the object.
     * @throws DSAuthorizationException if you do not have permission to set
     *                                  this property.
     * @throws DSException              if a DocuShare error occurs.
     */
    void setExpirationDate(Date expirationDate) throws DSException, DSAuthorizationException;

    /**
     * Indicates if this object is a source to a destination object over a
     * specified link type.
     *
     * @param linkType    link type over which to check
     * @param destination destination object to check
     * @return <code>true</code> if the object is source to the destination
     *         over the linkType; otherwise <code>false</code>.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    boolean isSourceTo(String linkType, DSObject destination) throws DSException, DSAuthorizationException;

    /**
     * Indicates if this object is a destination from a source object over a
     * specified link type.
     *
     * @param linkType link type over which to check
     * @param source   source object to check
     * @return whether this object is a destination from the source object over
     *         the specified link type.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    boolean isDestinationFrom(String linkType, DSObject source) throws DSException, DSAuthorizationException;

    /**
     * Returns the count of the number of sources of a given link type.
     *
     * @param linkType  link type over which to count the sources.
     * @param recursive specifies whether to count all of the sources
     *                  recursively.
     * @return the count of sources of a given link type.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    int getSourceCount(String linkType, boolean recursive) throws DSException, DSAuthorizationException;

    /**
     * Returns the count of the number of destinations of a given link type.
     *
     * @param linkType link type over which to count the destinations.
     * @param maxDepth specifies recursion depth for counting the destinations.
     * @return the count of destinations of a given link type.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    int getDestinationCount(String linkType, int maxDepth) throws DSException, DSAuthorizationException;

    /**
     * Returns all of the objects that are connected to this object over a given
     * link type. The returned list of objects is in no particular order.
     *
     * @param linkType  link type over which to retrieve the sources.
     * @param recursive specifies whether to retrieve all of the sources
     *                  recursively.
     * @param props     specifies which properties to cache on these objects.
     * @return an iterator that can generate the set of sources of a given link
     *         type.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSObjectIterator getSources(String linkType, boolean recursive, DSSelectSet props) throws DSException,
            DSAuthorizationException;

    /**
     * Returns all of the objects that are connected to this object over any of
     * the given link types. The returned list of objects is in no particular
     * order.
     *
     * @param linkTypes list of link types over which to retrieve the sources.
     * @param recursive specifies whether to retrieve all of the sources
     *                  recursively.
     * @param props     specifies which properties to cache on these objects.
     * @return an iterator that can generate a set of sources to a given set of
     *         link types.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSObjectIterator getSources(String[] linkTypes, boolean recursive, DSSelectSet props) throws DSException,
            DSAuthorizationException;

    /**
     * Returns a list of source objects along with the corresponding links that
     * connect them.
     *
     * @param linkType  link type over which to retrieve the sources
     * @param recursive specifies whether to retrieve all of the sources
     *                  recursively.
     * @param linkProps specifies which properties to cache on the links.
     * @param objProps  specifies which properties to cache on the objects.
     * @return an iterator that can generate a list of sources having the
     *         corresponding link object.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSLinkIterator getSourcesLinkPairs(String linkType, boolean recursive, String[] linkProps, DSSelectSet objProps)
            throws DSException, DSAuthorizationException;

    /**
     * Returns a list of ancestors along a single link type.
     *
     * @param linkType link type over which to get the ancestor sources.
     * @param props    specifies which properties to cache on these objects.
     * @return an iterator that can generate a list of ancestors objects along a
     *         given link type.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSObjectIterator getAncestorSources(String linkType, DSSelectSet props) throws DSException,
            DSAuthorizationException;

    /**
     * Returns the objects that are connected to this object as destinations
     * along a given link type with a limited depth. The returned list of
     * objects is in no particular order.
     *
     * @param linkType link type over which to retrieve the destinations.
     * @param depth    limits the depth to which the link is traversed.
     * @param props    specifies which properties to cache on these objects.
     * @return an iterator that can generate list of objects connected to this
     *         object as destinations along a given link type
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSObjectIterator getDestinations(String linkType, int depth, DSSelectSet props) throws DSException,
            DSAuthorizationException;

    /**
     * Returns the objects that are connected to this object as destinations
     * over any of the given link types with a limited depth. The returned list
     * of objects is in no particular order.
     *
     * @param linkTypes list of link types over which to retrieve the
     *                  destinations.
     * @param depth     limits the depth to which the link is traversed.
     * @param props     specifies which properties to cache on these objects.
     * @return an iterator that can generate list of objects connected to this
     *         object as destinations over any link types with a limited depth
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSObjectIterator getDestinations(String[] linkTypes, int depth, DSSelectSet props) throws DSException,
            DSAuthorizationException;

    /**
     * Returns a list of destinations along with the links that connect them
     * across a given link type with a limited depth.
     *
     * @param linkType  link type over which to retrieve the destinations.
     * @param depth     limits the depth to which the link is traversed.
     * @param linkProps specifies which properties to cache on the links.
     * @param objProps  specifies which properties to cache on the objects.
     * @return an iterator that can generate list links and corresponding linked
     *         objects
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSLinkIterator getDestinationsLinkPairs(String linkType, int depth, String[] linkProps, DSSelectSet objProps)
            throws DSException, DSAuthorizationException;

    /**
     * Creates a link from <code>source</code> to this object, over the given
     * link type.
     *
     * @param linkType link type over which to add the source.
     * @param source   object to add as a source along the link type.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    void addSource(String linkType, DSObject source) throws DSException, DSAuthorizationException;

    /**
     * Creates links from multiple sources to this object, over a given link
     * type.
     *
     * @param linkType link type over which to add the sources.
     * @param sources  array of source objects to add along the specified link
     *                 type.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    void addSources(String linkType, DSObject[] sources) throws DSException, DSAuthorizationException;

    /**
     * Creates a link from this object to <code>destination</code>, over a
     * given link type.
     *
     * @param linkType    link type over which to add the destination.
     * @param destination the object to add as a destination along the
     *                    specified link type.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    void addDestination(String linkType, DSObject destination) throws DSException, DSAuthorizationException;

    /**
     * Creates links from this object to multiple destinations over a given link
     * type.
     *
     * @param linkType     link type over which to add the destinations.
     * @param destinations array of destination objects to add along the link
     *                     type.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    void addDestinations(String linkType, DSObject[] destinations) throws DSException, DSAuthorizationException;

    /**
     * Removes a link from the source object to this object over a specific link
     * type.
     *
     * @param linkType link type over which to remove the specified source.
     * @param source   source to remove from the linkType.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    void removeSource(String linkType, DSObject source) throws DSException, DSAuthorizationException;

    /**
     * Removes links from multiple source objects to the given object over a
     * specific link type.
     *
     * @param linkType link type over which to remove the specified sources.
     * @param sources  array of sources to remove from given link type.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    void removeSources(String linkType, DSObject[] sources) throws DSException, DSAuthorizationException;

    /**
     * Removes a link from this object to the destination object over a given
     * link type.
     *
     * @param linkType    link type over which to remove the destination.
     * @param destination destination to remove from the source.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    void removeDestination(String linkType, DSObject destination) throws DSException, DSAuthorizationException;

    /**
     * Removes a link from this object to multiple destination objects over a
     * given link type.
     *
     * @param linkType     link type over which to remove the destinations.
     * @param destinations array of destinations to remove from the source.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    void removeDestinations(String linkType, DSObject[] destinations) throws DSException, DSAuthorizationException;

    /**
     * Replaces an existing list of destinations of the current object over a
     * given linkType with a new list of destinations.
     *
     * @param linkType     type of the link.
     * @param destinations is the new array of destinations.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    void replaceDestinations(String linkType, DSObject[] destinations) throws DSException, DSAuthorizationException;

    /**
     * Returns the owner of the object.
     * 
     * @return the owner of the object.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSLoginPrincipal getOwner() throws DSException;

    /**
     * Returns the owner of this object with the principal's selected
     * properties. The <code>selectSet</code> parameter determines which
     * properties of the principal will be loaded. See {@link DSSelectSet} for
     * more details.
     *
     * @param selectSet contains the properties to load.
     * @return the owner of the object with specified properties.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSLoginPrincipal getOwner(DSSelectSet selectSet) throws DSException, DSAuthorizationException;

    /**
     * Returns the last user principal who modified the object with the
     * principal's selected properties. The <code>selectSet</code> parameter
     * determines which properties of the principal will be loaded. See
     * {@link DSSelectSet} for more details.
     *
     * @param selectSet the properties of the principal to load.
     * @return the last user principal who modified the object with the
     *         specified properties.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSLoginPrincipal getModifiedBy(DSSelectSet selectSet) throws DSException, DSAuthorizationException;

    /**
     * Returns the number of parent objects of this object.
     * 
     * @return the number of parent objects of this object.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    int getParentCount() throws DSException, DSAuthorizationException;

    /**
     * Returns an iterator of the parent objects of this object.
     *
     * @param properties specifies which properties to cache on these objects.
     * @return a <code>DSObjectIterator</code> over the parents of this object.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSObjectIterator getParents(DSSelectSet properties) throws DSException, DSAuthorizationException;

    /**
     * Returns the number of subscription objects of this object.
     *
     * @return the number of subscription objects of this object.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    int getSubscriptionCount() throws DSException, DSAuthorizationException;

    /**
     * Returns an iterator of the subscriptions to this object that are visible
     * to the user.
     *
     * @param properties the set of properties to load for subscriptions.
     * @return a <code>DSObjectIterator</code> representing all subscriptions
     *         to this object that are visible to the user.
     * @throws DSAuthorizationException if you do not have permission to perform
     *                                  the operation.
     * @throws DSException              if a DocuShare error occurs.
     */
    DSObjectIterator getSubscriptions(DSSelectSet properties) throws DSException, DSAuthorizationException;
}
