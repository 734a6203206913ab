/*
 * Pairs a class name with its property map and optional instance property descriptors; the fields
 * are final but the map and array are stored as given, so their contents can still change.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;
import java.util.Map;

public class DbProperties implements Serializable
{
    static final long serialVersionUID = 5926078390142766919L;
    public final String className;
    public final Map propertyMap;
    
    /**
     * Descriptions of the instance properties of the prototype, or null.
     */
    public final DSPropDesc[] instancePropDescs;
    
    /**
     * Leaves instancePropDescs null.
     */
    public DbProperties(String className, Map propertyMap) {
	this(className, propertyMap, null);
    }

    public DbProperties(String className, Map propertyMap, DSPropDesc[] instancePropDescs) {
	this.className = className;
	this.propertyMap = propertyMap;
	this.instancePropDescs = instancePropDescs;
    }
}
