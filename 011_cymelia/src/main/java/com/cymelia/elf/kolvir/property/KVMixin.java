/*
 * Describes a mixin: a named set of property descriptors with capability flags. It is built either
 * from a name and a ready map, or by parsing and checking a JDOM element whose property children
 * become KVPropDesc entries. Table and column are attached afterwards through addTableInfo, and
 * getAuditTable derives its name from that table for multi-valued mixins. Equality and hashing use
 * the name alone.
 */
package com.cymelia.elf.kolvir.property;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class KVMixin implements KVPropDescSet 
{
    private Element mixinElement = null;
    private String name = null;
    private String table = null;
    private String column = null;
    private boolean multiValued = false;
    private boolean searchable = false;
    private boolean wantDbIdx = false;
    /**
     * Null until parsed; "none" is stored as the empty string, while "asc" or "desc" keep the case
     * they were written in.
     */
    private String wantDbIdxSort = null;
    private boolean schemaPermanent = false;

    /**
     * Keyed by each descriptor's own getName() value.
     */
    private Map<String, KVPropDesc> propDescMap = null;

    /**
     * Leaves every flag false and table and column null until addTableInfo is called.
     */
    public KVMixin(String name, Map<String, KVPropDesc> propDescMap)
    {
        this.name = name;
        column = null;
        // The supplied map is held as given, not copied; a null map becomes an empty one so
        // lookups return null instead of failing.
        this.propDescMap = (propDescMap != null) ? propDescMap :
            new HashMap<String, KVPropDesc>();
    }

    /**
     * Requires label, help and capabilities children, and inside capabilities the searchable,
     * wantDbIndex (with a sort attribute) and schemaPermanent elements; multiValued is optional
     * and defaults to false. A missing piece raises IllegalArgumentException.
     */
    public KVMixin(Element aElement) 
    {
        if (aElement == null) {
            throw new IllegalArgumentException("Empty mixin Element");
        }

        mixinElement = aElement;
        table = null;
        column = null;
        searchable = false;
        wantDbIdx = false;
        wantDbIdxSort = null;
        schemaPermanent = false;
        multiValued = false;

        name = aElement.getAttributeValue("name");

        // Label and help are only checked for presence; their content is not kept.
        Element label = JDOMUtil.selectElement(aElement, "label");
        if (label == null) {
            throw new IllegalArgumentException("Missing label element for mixin " + getName());
        }

        Element help = JDOMUtil.selectElement(aElement, "help");
        if (help == null) {
            throw new IllegalArgumentException("Missing help element for mixin " + getName());
        }

        Element caps = JDOMUtil.selectElement(aElement, "capabilities");
        if (caps != null) {
            Element thisBool = JDOMUtil.selectElement(caps, "multiValued");
            if (thisBool != null) {
                multiValued = JDOMUtil.parseBoolean(thisBool.getTextTrim());
            } else {
                multiValued = false;
            }

            thisBool = JDOMUtil.selectElement(caps, "searchable");
            if (thisBool != null) {
                searchable = JDOMUtil.parseBoolean(thisBool.getTextTrim());
            } else {
                throw new IllegalArgumentException("Missing searchable element for " + getName());
            }

            thisBool = JDOMUtil.selectElement(caps, "wantDbIndex");
            if (thisBool != null) {
                wantDbIdx = JDOMUtil.parseBoolean(thisBool.getTextTrim());
                wantDbIdxSort = thisBool.getAttributeValue("sort");
                if (wantDbIdxSort == null) {
                    throw new IllegalArgumentException("Missing wantDbIndex/sort attribute for mixin " + getName());
                }
                // Sort is matched ignoring case, so "DESC" is accepted and stored as "DESC",
                // "None" becomes "", and "up" is rejected.
                if ( wantDbIdxSort.equalsIgnoreCase("none") ||
                     wantDbIdxSort.equalsIgnoreCase("asc") ||
                     wantDbIdxSort.equalsIgnoreCase("desc")
                    ) {
                    if (wantDbIdxSort.equalsIgnoreCase("none")) {
                        wantDbIdxSort = "";
                    }
                } else {
                    throw new IllegalArgumentException("Invalid wantDbIndex sort value: " + wantDbIdxSort + " for mixin " + getName());
                }
            } else {
                throw new IllegalArgumentException("Missing wantDbIndex element for " + getName());
            }

            thisBool = JDOMUtil.selectElement(caps, "schemaPermanent");
            if (thisBool != null) {
                schemaPermanent = JDOMUtil.parseBoolean(thisBool.getTextTrim());
            } else {
                throw new IllegalArgumentException("Missing schemaPermanent element for " + getName());
            }

            // Property elements are read from the mixin element itself, not from capabilities; a
            // repeated property name replaces the earlier descriptor.
            propDescMap = new HashMap<String, KVPropDesc>();
            List<Element> props = JDOMUtil.selectElements(aElement, "property");
            KVPropDesc pd = null;
            for (Iterator<Element> propEls = props.iterator(); propEls.hasNext();) {
                // Each descriptor receives the mixin name and the multiValued flag, so
                // capabilities must be parsed before properties.
                pd = new KVPropDesc(name, propEls.next(), multiValued);
                propDescMap.put(pd.getName(), pd);
            }
            // A multi-valued mixin needs at least one property; a single-valued one may have none.
            if (multiValued && (propDescMap.size() == 0)) {
                throw new IllegalArgumentException("No properties defined for multiValued mixin " + getName());
            }
        } else {
            throw new IllegalArgumentException("Missing capabilities element for " + getName());
        }
    }

    /**
     * A multi-valued mixin must be given a non-null table, and a single-valued one must be given a
     * null table; the column is stored without checks.
     */
    public void addTableInfo(String inTable, String inColumn) 
    {
        if ( ((! multiValued) && (inTable != null)) ||
              (multiValued && (inTable == null))
            ) {
            throw new IllegalArgumentException("Illegal table setting for " + getName());
        }
        table = inTable;
        column = inColumn;
    }

    public String getName() 
    {
        return name;
    }

    public String getTable() throws KVException 
    {
        return table;
    }

    public String getColumn() throws KVException 
    {
        return column;
    }

    public String getAuditTable() 
    {
        if (multiValued) {
            // Swaps the "_table" suffix for "_audit": a table of "Keyword_table" gives
            // "Keyword_audit".
            return (table.substring(0, table.indexOf("_table")) + "_audit");
        } else {
            return "AuditEvent_table";
        }
    }

    public boolean isMultiValued() 
    {
        return multiValued;
    }

    public boolean isSearchable() 
    {
        return searchable;
    }

    public boolean wantDbIndex() 
    {
        return wantDbIdx;
    }

    public String getWantDbIndexSort() 
    {
        return wantDbIdxSort;
    }

    public boolean isSchemaPermanent() 
    {
        return schemaPermanent;
    }

    /**
     * className is not consulted; a new set is built on each call, so a caller can change it
     * without touching later results.
     */
    public HashSet<String> getWriteRestrictionPermissions(String className) 
    {
        /*
         * Mixin properties always require the "editProperties"
         * permission to be written, whatever the class.
         */
        HashSet<String> writeRestrictions = new HashSet<String>();

        writeRestrictions.add("editProperties");
        return writeRestrictions;
    }

    public List<String> getPropNames() throws KVException 
    {
        // A copy of the keys in HashMap order, which is unspecified.
        return new ArrayList<String>(propDescMap.keySet());
    }

    public Map<String, KVPropDesc> getPropDescs() throws KVException 
    {
        // Returns the live map, so changes made by a caller alter this mixin.
        return (propDescMap != null) ? propDescMap : new HashMap<String, KVPropDesc>();
    }

    public KVPropDesc getPropDesc(String name) throws KVException 
    {
        return propDescMap.get(name);
    }

    public String toString() 
    {
        return name;
    }

    public int hashCode() 
    {
        int hashValue = name.hashCode();
        return hashValue;
    }

    /**
     * Two mixins are equal when their names match, which keeps equals consistent with hashCode.
     */
    public boolean equals(Object o) 
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KVMixin)) {
            return false;
        }
        String otherName = ((KVMixin) o).name;
        return (name == null) ? (otherName == null) : name.equals(otherName);
    }

}
