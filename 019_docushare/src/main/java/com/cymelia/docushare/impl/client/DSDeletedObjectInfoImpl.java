package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;

import java.io.Serializable;

/**
 *  Implementation of DSDeletedObjectInfo
 */

public class DSDeletedObjectInfoImpl
    implements DSDeletedObjectInfo, Serializable
{

    private DbResultItem  resultItem;

    public DSDeletedObjectInfoImpl (DbResultItem resultItem)
    {
        this.resultItem = resultItem;
    }

    /**
     *  Gets the handle of the object for which this information is derived
     *  @return the handle to the deleted object
     */
    public DSHandle getHandle()
    {
        return resultItem.getHandle();
    }

    /**
     *  Gets the list of properties included in this object.
     *  @return an array of zero or more property names.
     */
    public String [] getPropNames()
    {
        return (String []) resultItem.getProperties().keySet().toArray(
            new String[resultItem.getProperties().size()]);
    }

    /**
     *  Gets a boolean indicating whether a property is available.
     *  @param propName the name of the desired property.
     *  @return true if the property value is known by this object, false
     *          if not.
     */
    public boolean containsProperty(String propName)
    {
        return resultItem.getProperties().containsKey(propName);
    }

    /**
     *  Gets the value of a property.
     *  @param propName name of the desired property
     *  @return the value of the named property
     */
    public Object getPropValue(String propName)
    {
        return resultItem.getProperties().get(propName);
    }
}
