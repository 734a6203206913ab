/*
 * Holds one object from a result: its object ID, nullable flags for document and version-series
 * state, and a map from property name to property value. Properties come from XML result nodes
 * through setProperties and setLinks, which turn each node into a value with
 * DSPropertyValueFactory. They can also be set one at a time, as with the content length and type.
 * mergeFrom layers a second item for the same object onto this one. CreateDateComparator orders
 * items by their CREATION_DATE property.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPath;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a single item (object) in a DSResult. You can access the item's
 * object ID and its properties.
 */
public class DSResultItem
{
    private static final Logger log = LoggerFactory
            .getLogger(DSResultItem.class);

    private ObjectId _objectId;

    /**
     * Null means not yet determined, and isDocument() reads null as false. Only
     * setObjectId(ObjectId, DSSession) and cloneItem assign it.
     */
    private Boolean _isDocument = null;

    /**
     * Null means unknown and is returned as is, so callers of isVersionSeriesCheckedOut may
     * receive null.
     */
    private Boolean _isVersionSeriesCheckedOut = null;

    private DSHandle _latestVersionHandle = null;

    private String _lineage = null;

    private DSHandle _preferredVersionHandle = null;

    private String _versionSeriesCheckedOutBy = null;

    private ObjectId _versionSeriesCheckedOutId = null;

    /**
     * Holds one value per property name; a later put under the same name replaces the earlier
     * value.
     */
    private HashMap<DSPropertyName, DSPropertyValue> _props = new HashMap<DSPropertyName, DSPropertyValue>();
    
    private RepositoryModel _repositoryModel;

    DSResultItem(RepositoryModel repositoryModel)
    {
        _repositoryModel = repositoryModel;
    }

    public void addProperty(DSPropertyName propName, DSPropertyValue propValue)
    {
        _props.put(propName, propValue);
    }

    /**
     * The clone copies the object ID, lineage, document flag and every property entry; the
     * property value objects themselves are shared, not copied. The latest and preferred version
     * handles and the three checkout fields are left at null in the clone.
     */
    public DSResultItem cloneItem()
    {
        DSResultItem clone = new DSResultItem(_repositoryModel);
        clone._objectId = _objectId;
        clone._lineage = _lineage;
        clone._isDocument = _isDocument;
        Set<DSPropertyName> names = _props.keySet();

        for (DSPropertyName propName : names)
        {
            clone.addProperty(propName, _props.get(propName));
        }

        return clone;
    }

    public boolean isDocument()
    {
        return _isDocument != null && _isDocument;
    }

    /**
     * The object ID must already be set. With no version handle, the item counts as latest only
     * when no latest handle was recorded either; otherwise the result depends on DSHandle.equals
     * against the recorded latest handle.
     */
    public Boolean isLatestVersion()
    {
        DSHandle versionHandle = _objectId.getVersionHandle();
        if (log.isDebugEnabled())
        {
            log.debug("versionHandle: "
                    + (versionHandle == null ? "null" : versionHandle
                            .toString()));
        }
        if (log.isDebugEnabled())
        {
            log.debug("latestVersionHandle: "
                    + (_latestVersionHandle == null ? "null" : _latestVersionHandle
                            .toString()));
        }
        if (versionHandle == null)
        {
            return _latestVersionHandle == null;
        }
        else
        {
            return versionHandle.equals(_latestVersionHandle);
        }
    }

    public Boolean isVersionSeriesCheckedOut()
    {
        return _isVersionSeriesCheckedOut;
    }

    public Set<DSPropertyName> getDSPropertyNames()
    {
        return _props.keySet();
    }

    public DSPropertyValue getDSPropertyValue(DSPropertyName propName)
    {
        return _props.get(propName);
    }

    public DSHandle getLatestVersionHandle()
    {
        return _latestVersionHandle;
    }

    public String getLineage()
    {
        return _lineage;
    }

    public ObjectId getObjectId()
    {
        return _objectId;
    }

    public DSHandle getPreferredVersionHandle()
    {
        return _preferredVersionHandle;
    }

    /**
     * An absent property yields an empty string rather than null, so an absent property and an
     * empty value look the same to the caller.
     */
    public String getPropertyValue(DSPropertyName propName)
    {
        String propValue = "";

        DSPropertyValue prop = _props.get(propName);
        if (prop != null)
        {
            propValue = prop.getPropertyValueAsString();
        }

        return propValue;
    }

    public String getVersionSeriesCheckedOutBy()
    {
        return _versionSeriesCheckedOutBy;
    }

    public ObjectId getVersionSeriesCheckedOutId()
    {
        return _versionSeriesCheckedOutId;
    }

    /**
     * Merge the item from source into this. Properties that are common to both
     * items are overwritten.
     * 
     * @param source
     *            Item to be merged into this
     */
    public void mergeFrom(DSResultItem source)
    {
        // Every source property overwrites a same-named property here, and properties found only
        // here are kept.
        Set<DSPropertyName> keys = source._props.keySet();
        for (DSPropertyName propName : keys)
        {
            _props.put(propName, source._props.get(propName));
        }

        // The three checkout fields are taken from the source only when it has a non-null value.
        // For example, a true flag here survives a merge from a source whose flag is null. The
        // object ID, lineage, document flag and version handles are not merged at all.
        if (source._isVersionSeriesCheckedOut != null)
        {
            _isVersionSeriesCheckedOut = source._isVersionSeriesCheckedOut;
        }

        if (source._versionSeriesCheckedOutId != null)
        {
            _versionSeriesCheckedOutId = source._versionSeriesCheckedOutId;
        }

        if (source._versionSeriesCheckedOutBy != null)
        {
            _versionSeriesCheckedOutBy = source._versionSeriesCheckedOutBy;
        }
    }

    public void removeProperty(DSPropertyName propName)
    {
        _props.remove(propName);
    }

    public void setIsVersionSeriesCheckedOut(boolean isCheckedOut)
    {
        _isVersionSeriesCheckedOut = isCheckedOut;
    }

    public void setLatestVersionHandle(DSHandle latestVersionHandle)
    {
        _latestVersionHandle = latestVersionHandle;
    }

    public void setLineage(String lineage)
    {
        _lineage = lineage;
    }

    /**
     * Only link nodes whose local name matches DRAFT_VERSION or VERSION are stored, each under
     * that property name; other links are skipped, and a null list does nothing.
     */
    public void setLinks(List<NodeInfo> links, XPath xpath)
            throws DSException
    {
        if (links == null)
        {
            return;
        }

        for (NodeInfo item : links)
        {
            String linkName = item.getLocalPart();

            if (linkName.equals(DSPropertyName.DRAFT_VERSION.toString()))
            {
                DSPropertyValue dsPropValue = DSPropertyValueFactory.getDSPropertyValue(
                        item,
                        xpath,
                        DSPropertyID.DRAFT_VERSION);

                _props.put(DSPropertyName.DRAFT_VERSION, dsPropValue);

            }
            else if (linkName.equals(DSPropertyName.VERSION.toString()))
            {
                DSPropertyValue dsPropValue = DSPropertyValueFactory.getDSPropertyValue(item, xpath, DSPropertyID.VERSION);

                _props.put(DSPropertyName.VERSION, dsPropValue);
            }
        }
    }

    public void setObjectId(ObjectId objectId)
    {
        _objectId = objectId;
    }

    /**
     * Unlike the one-argument overload, this one also looks up the object's class through the
     * session to set the document flag.
     */
    public void setObjectId(ObjectId objectId, DSSession session)
    {
        _objectId = objectId;
        DSClass dsClass = null;
        try
        {
            dsClass = DSClass.create(session, objectId.getHandle());
        }
        catch (DSException ex)
        {
            ;
        }
        // When DSClass.create throws or returns null, _isDocument keeps whatever value it had
        // before. Otherwise it becomes true only when the original class name equals
        // DSDocument.classname.
        if (dsClass != null)
        {
            DSClassName originalClassName = dsClass.getOriginalClassName();
            _isDocument = originalClassName.equals(DSDocument.classname);
        }
    }

    public void setPreferredVersionHandle(DSHandle handle)
    {
        _preferredVersionHandle = handle;
    }

    public void setContentLength(Long contentLength)
    {
        // Stored as an ordinary property, so it replaces any content length that came from the XML
        // and is copied by cloneItem and mergeFrom.
        DSPropertyName dsPropName = DSPropertyName.GET_CONTENT_LENGTH;
        DSLongPropertyValue dsPropValue = new DSLongPropertyValue(
                dsPropName,
                contentLength);

        _props.put(dsPropName, dsPropValue);
    }

    public void setContentType(String contentType)
    {
        DSPropertyName dsPropName = DSPropertyName.GET_CONTENT_TYPE;
        DSStringPropertyValue dsPropValue = new DSStringPropertyValue(
                dsPropName,
                contentType);

        _props.put(dsPropName, dsPropValue);
    }

    public void setProperties(List<NodeInfo> props, XPath xpath, DSSelectSet selectSet)
            throws DSException
    {
        if (props == null)
        {
            return;
        }

        for (NodeInfo item : props)
        {
            // The node's local name is resolved against the repository model before the select set
            // is checked.
            DSPropertyName dsPropName = DSPropertyName.create(item.getLocalPart(), _repositoryModel);
            DSPropertyID dsPropID = selectSet.getPropertyID(dsPropName);

            // Properties that the select set has no ID for are dropped, as are values that the
            // factory returns as null.
            if (dsPropID == null)
            {
                continue;
            }

            DSPropertyValue dsPropValue = DSPropertyValueFactory.getDSPropertyValue(item, xpath, dsPropID);
            if (dsPropValue != null)
            {
                // The value is keyed by the property ID's own name, not by the name derived from
                // the node.
                _props.put(dsPropID.getPropertyName(), dsPropValue);
            }
        }
    }

    public void setVersionSeriesCheckedOutBy(String checkedOutBy)
    {
        _versionSeriesCheckedOutBy = checkedOutBy;
    }

    public void setVersionSeriesCheckedOutId(ObjectId checkedOutId)
    {
        _versionSeriesCheckedOutId = checkedOutId;
    }

    /**
     * Comparator that sorts DSResultItems by date created. If a
     * DSResultItem doesn't have a CREATION_DATE property, it's
     * creation date defaults to 0L (January 1, 1970, 00:00:00 GMT),
     * which sorts it to one extreme or the other depending on the
     * sort direction.
     */
    public static Comparator<DSResultItem> CreateDateComparator =
                                 new Comparator<DSResultItem>()
    {
        // Sorts in ascending date order. An item with no CREATION_DATE counts as the epoch, so it
        // sorts before any item dated after 1970.
        public int compare(DSResultItem item1, DSResultItem item2)
        {
            DSPropertyValue dateValue = item1._props.get(DSPropertyName.CREATION_DATE);
            Date date1 = (dateValue == null) ? new Date(0L)
                    : (Date)dateValue.getPropertyValue();
            dateValue = (DSDatePropertyValue)item2._props.get(DSPropertyName.CREATION_DATE);
            Date date2 = (dateValue == null) ? new Date(0L)
                    : (Date)dateValue.getPropertyValue();
            return date1.compareTo(date2);
        }
    };
}
