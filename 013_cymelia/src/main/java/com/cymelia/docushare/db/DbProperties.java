package com.cymelia.docushare.db;

import java.io.Serializable;
import java.util.Map;

/**
 * Pairs a class name with its property map; both fields are final but the map itself is shared,
 * not copied.
 */
public class DbProperties implements Serializable
{
    static final long serialVersionUID = 5926078390142766919L;
    public final String className;
    public final Map propertyMap;
    
    public DbProperties(String className, Map propertyMap) {
	this.className = className;
	this.propertyMap = propertyMap;
    }
}
