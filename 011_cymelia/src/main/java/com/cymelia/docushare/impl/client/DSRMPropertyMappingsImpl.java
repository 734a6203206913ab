/*
 * Holds the property mappings for one target class and record type, kept in a map whose keys are
 * long DocuShare property names carrying a class prefix. Both lookups split each key with
 * DSPropDesc into a class name and a short name and consider only keys whose class equals
 * className. A null map acts as having no mappings.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.rm.DSRMPropertyMappings;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DSRMPropertyMappingsImpl implements DSRMPropertyMappings {
    private Map theMap = null;
    private String className;
    private DSRMRecordType recordType;

    public DSRMPropertyMappingsImpl(String className, DSRMRecordType recordType, Map theMap) {
        this.className = className;
        this.recordType = recordType;
        this.theMap = theMap;
    }

    public String getTargetClass() throws DSException {
        return className;
    }
    public DSRMRecordType getTargetRecordType() throws DSException {
        return recordType;
    }
    public String[] getDSPropertyNames() throws DSException {
        if (theMap == null) {
            return new String[0];
        }
        // Collects the short names of the keys that belong to className, in the map's key order;
        // keys of other classes are dropped.
        ArrayList finalNames = new ArrayList();
        Iterator iter = theMap.keySet().iterator();
        while(iter.hasNext()) {
            String longName = (String)iter.next();
            String nextClassName = DSPropDesc.getClassNameFromPropName(longName);
            if (nextClassName.equals(className)) {
                finalNames.add(DSPropDesc.getShortName(longName));
            }
        }
        return (String[])
                finalNames.toArray(new String[finalNames.size()]);
    }
    // DocuShare names might be prefixed by class names
    public String getMappedPropertyName(String dsPropertyName) throws DSException {
        if (theMap == null) {
            return null;
        }
        Iterator iter = theMap.keySet().iterator();
        while(iter.hasNext()) {
            String longName = (String)iter.next();
            String shortName = DSPropDesc.getShortName(longName);
            String nextClassName = DSPropDesc.getClassNameFromPropName(longName);
            // Both the short name and the class must match, so the same short name under another
            // class is ignored. The first match in key order wins, and null is returned when
            // nothing matches.
            if (shortName.equals(dsPropertyName) && nextClassName.equals(className)) {
                return (String)(theMap.get(longName));
            }
        }
        return null;
    }
}
