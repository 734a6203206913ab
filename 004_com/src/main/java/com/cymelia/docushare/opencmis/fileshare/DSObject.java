/*
 * Holds one repository object, either as read from a query result item or as the server's root
 * folder. It keeps the object id, a path, version and checkout flags, and a map of property values
 * keyed by QueriedProperty. The first constructor copies fields from a DSResultItem and keeps only
 * the properties that the DSSelectSet can map to a property ID. The second constructor fills each
 * selected property with a default value. Later reads such as versions, destinations and the
 * object's class go back to the session's DSAccess or to DSClass using the stored object id, so
 * both must be set first.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSObject {

    private final Logger log = LoggerFactory.getLogger(this.getClass().getName());
    private String _checkedOutBy = null;
    private ObjectId _checkedOutId = null;
    /**
     * These flags are boxed and stay null when the root-folder constructor builds the object, so
     * isLatestVersion and isVersionSeriesCheckedOut can return null.
     */
    private Boolean _isCheckedOut = null;
    private Boolean _isLatestVersion = null;
    private ObjectId _objectId = null;
    /**
     * Stays null when the result item carries no lineage; the root folder uses "/".
     */
    private String _path;
    private DSHandle _preferredVersionHandle = null;
    private DSSession _session;
    /**
     * Keyed by the QueriedProperty of each property ID; a second value for the same key replaces
     * the first.
     */
    private HashMap<QueriedProperty, DSPropertyValue> _propsReturned =
            new HashMap<QueriedProperty, DSPropertyValue>();

    /**
     * Construct a DSObject from a database query result item. Typically called only by the DSAccess interface.
     * 
     * @param session the session
     * @param item the result item
     * @param selectSet a SelectSet specifying the data selected from the database
     * @throws DSException
     */
    public DSObject(DSSession session, DSResultItem item, DSSelectSet selectSet) throws DSException {
        this._session = session;
        this._objectId = item.getObjectId();
        String lineage = item.getLineage();
        // The lineage is joined to the parentless id with no separator added, so any separator
        // must already end the lineage string.
        if (lineage != null) {
            this._path = lineage + this._objectId.getParentlessId();
        }

        this._isLatestVersion = item.isLatestVersion();
        this._isCheckedOut = item.isVersionSeriesCheckedOut();
        this._checkedOutId = item.getVersionSeriesCheckedOutId();
        this._checkedOutBy = item.getVersionSeriesCheckedOutBy();
        this._preferredVersionHandle = item.getPreferredVersionHandle();

        // Needs _objectId set above, since the class is looked up from that id's handle.
        DSClass dsClass = this.getDSClass();
        DSClassName dsClassName = dsClass.getClassName();
        dsClassName.getObjectTypeId();
        dsClassName = dsClass.getBaseClassName();
        dsClassName.getObjectTypeId();
        // for all properties returned from the query, get their values and IDs
        Set<DSPropertyName> propNames = item.getDSPropertyNames();
        for (DSPropertyName propName : propNames) {
            DSPropertyValue dsPropValue = item.getDSPropertyValue(propName);
            // Properties the select set has no ID for are skipped, so the map can hold fewer
            // entries than the item returned.
            DSPropertyID dsPropID = selectSet.getPropertyID(propName);
            if (dsPropID != null) {
                this._propsReturned.put(dsPropID.getQueriedProperty(), dsPropValue);
            }
        }
    }

    /**
     * Construct a DSObject for the root folder of the session's server.
     * 
     * @param session the session
     * @param selectSet the properties to provide default values for
     * @throws DSException
     */
    public DSObject(DSSession session, DSSelectSet selectSet) throws DSException {
        this._session = session;
        this._objectId = session.getServer().getRootFolderId();
        this._path = "/";
        final List<QueriedProperty> queriedProps = selectSet.getQueriedProps();
        for (QueriedProperty queriedProp : queriedProps) {
            // DSPropertyID.create returns null for a query name without a known prefix or a '$',
            // and such properties are skipped.
            DSPropertyID dsPropID = DSPropertyID.create(queriedProp, session.getServer().getRepositoryModel());
            if (dsPropID != null) {
                // No result item exists for the root, so each resolved property gets the factory's
                // default value for its ID.
                this._propsReturned.put(dsPropID.getQueriedProperty(), DSPropertyValueFactory.getDSPropertyValue(dsPropID));
            }
        }
    }

    public DSHandle getPreferredVersionHandle() {
        return this._preferredVersionHandle;
    }

    public String getVersionSeriesCheckedOutBy() {
        return this._checkedOutBy;
    }

    public ObjectId getVersionSeriesCheckedOutId() {
        return this._checkedOutId;
    }

    /**
     * Delegates to the session's DSAccess, starting from this object's id.
     */
    public DSObjectIterator getDestinations(String linkTypes, int depth, DSClassScope classScope, DSSelectSet selectList, DSOrderBy orderBy, Integer skipCount, Integer maxCount)
            throws DSException, DSAuthorizationException {
        return this._session.getDSAccess()
        .getDestinations(this._session, this._objectId, linkTypes, depth, classScope, selectList, skipCount, maxCount);
    }

    /**
     * Builds a new DSClass on each call from the object's handle.
     */
    public DSClass getDSClass() throws DSException {
        return DSClass.create(this._session, this._objectId.getHandle());
    }

    public ObjectId getObjectId() {
        return this._objectId;
    }

    public String getPath() {
        return this._path;
    }

    /**
     * Returns the map's own key set, not a copy.
     */
    public Set<QueriedProperty> getAllPropertyNames() {
        return this._propsReturned.keySet();
    }

    public DSPropertyValue getDSPropertyValue(QueriedProperty propName) {
        return this._propsReturned.get(propName);
    }

    /**
     * Returns null both when the property was not returned and when its stored value yields null.
     */
    public Object getPropValue(QueriedProperty propName) {
        Object objValue = null;
        DSPropertyValue dsPropValue = this._propsReturned.get(propName);
        if (dsPropValue != null) {
            objValue = dsPropValue.getPropertyValue();
        }

        return objValue;
    }

    public DSObjectIterator getVersions(DSSelectSet selectList) throws DSException, DSAuthorizationException {
        return this._session.getDSAccess().getVersions(this._session, this._objectId, selectList);
    }

    public Boolean isLatestVersion() {
        return this._isLatestVersion;
    }

    public Boolean isVersionSeriesCheckedOut() {
        return this._isCheckedOut;
    }
}
