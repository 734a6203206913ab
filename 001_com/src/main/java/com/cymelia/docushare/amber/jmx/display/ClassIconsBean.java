package com.cymelia.docushare.amber.jmx.display;

import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DynamicConfigBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Maps entry name to icon name. The map passed in is kept and used as is, so later changes go into
 * the caller's map too.
 */
public class ClassIconsBean implements DynamicConfigBean, java.io.Serializable  {
    private HashMap mMap = null;

    /**
     * create an empty HashMap for mMap
     */
    public ClassIconsBean() {
        this(null);
    }

    /**
     * initialize with a full HashMap
     * @param data HashMap of name and icon
     */
    public ClassIconsBean( HashMap data) {
        // A null argument gives an empty map, so every method below can use mMap without a null
        // check.
        mMap = (data == null) ? new HashMap() : data;
    }

    /**
     * get the icon associated with a name
     * @param name entry name
     * @return icon result name
     */
    public String retrieveIcon( String name) {
        return (String)mMap.get( name);
    }

    /**
     * add name/icon entry
     * @param name entry name
     * @param icon result icon
     */
    public void addIcon( String name, String icon) {
        mMap.put( name, icon);
    }

    /**
     * change result icon for a name
     * @param name entry name
     * @param icon new result icon
     */
    public void updateIcon( String name, String icon) {
        // Same effect as addIcon: put adds the name when it is missing and replaces the icon when
        // it is present.
        mMap.put( name, icon);
    }

    /**
     * delete mapping for an entry
     * @param name entry name to delete
     */
    public void deleteIcon( String name) {
        mMap.remove( name);
    }

    /**
     * check for entry existence
     * @param name item being searched on
     */
    public boolean hasIcon( String name) {
        return mMap.containsKey( name);
    }

    /**
     * DynamicConfigBean implementation
     * @return Attribute[] of icons
     */
    public Attribute[] getAttributes() {
        Iterator iter = mMap.keySet().iterator();
        ArrayList list = new ArrayList();
        while( iter.hasNext()) {
            list.add( iter.next());
        }

        // Sorting by key makes the attribute order, and so the order of new entries written to the
        // XML file, stable from call to call. The keys must all be Strings, or the sort and the
        // cast below fail.
        Collections.sort( list); // sort it before making the attributes

        Attribute attributes[] = new Attribute[list.size()];
        for( int x = 0; x < list.size(); x++) {
            String key = (String)list.get( x);
            attributes[x] = new Attribute( key, mMap.get( key));
        }
        return  attributes;
    }
}
