package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the ordered list of GlobalPropertyMapRow children and marshals them under the
 * GlobalPropertyMap tag; validation requires at least one row.
 */
public class GlobalPropertyMap extends XmlObject {

    public static String _tagName = "GlobalPropertyMap";


    protected ArrayList _objGlobalPropertyMapRow;


    /**
     * Getter function for MultiElement: GlobalPropertyMapRow
     */
    public GlobalPropertyMapRow[] getGlobalPropertyMapRow() {
	// The zero-length array only supplies the element type, so toArray returns a new typed array
	// sized to the list.
	GlobalPropertyMapRow[] iArray = new GlobalPropertyMapRow[0];
        return (GlobalPropertyMapRow[]) (_objGlobalPropertyMapRow.toArray(iArray));
    }
	
    /**
     * Setter function for MultiElement: GlobalPropertyMapRow
     */
    public void setGlobalPropertyMapRow(GlobalPropertyMapRow[] objArray) {
        // A null or empty array empties the existing list in place rather than replacing it, so
        // the field is never left null.
        if ((objArray == null) || (objArray.length == 0)) {
            _objGlobalPropertyMapRow.clear();
            return;
        }
	// The list is rebuilt from the array, so later writes to the caller's array do not change this
	// object; null entries are kept in the list.
	_objGlobalPropertyMapRow = new ArrayList(Arrays.asList(objArray));
        // Null entries are skipped when parenting but still stored; marshal and validate skip them
        // later.
        for(int i=0; i< objArray.length; i++) {
            if (objArray[i]  != null) 
                objArray[i]._setParent(this);
        }
    }

    /**
     * Getter function for MultiElement: GlobalPropertyMapRow
     */
    public GlobalPropertyMapRow getGlobalPropertyMapRow(int index) {
        return (  (GlobalPropertyMapRow) _objGlobalPropertyMapRow.get(index) );
    }
	
    /**
    * Setter function for MultiElement: GlobalPropertyMapRow
    */
    public void setGlobalPropertyMapRow(int index, GlobalPropertyMapRow obj) {

        // Passing null removes the row at that index, shifting later rows down, instead of storing
        // a null slot.
        if ( obj == null ) {
            this.removeGlobalPropertyMapRow(index);
        } else {
            _objGlobalPropertyMapRow.set(index, obj);
            obj._setParent(this);
        }
    }

    /**
    * Getter function for MultiElement: GlobalPropertyMapRow
    */
    public int getGlobalPropertyMapRowCount() {
        return _objGlobalPropertyMapRow.size(); 
    }
	
    /**
    * Returns whether the collection is empty.
    */
    public boolean isNoGlobalPropertyMapRow() {
        return (_objGlobalPropertyMapRow.size() == 0);
    }
	
    /**
    * Getter function for MultiElement: GlobalPropertyMapRow
    */
    public List getGlobalPropertyMapRowList() {
        // Read-only view over the live list: later adds and removes show through it, but callers
        // cannot change it.
        return Collections.unmodifiableList(_objGlobalPropertyMapRow);
    }
	
    /**
    * Add function for MultiElement: GlobalPropertyMapRow
    */
    public boolean addGlobalPropertyMapRow(GlobalPropertyMapRow obj) {
        // Null is rejected and reported as false, so this path never stores a null row.
        if (obj == null) 
            return false;
		
	obj._setParent(this);
	return _objGlobalPropertyMapRow.add(obj);
    }
	
    /**
    * Add function for MultiElement: GlobalPropertyMapRow
    */
    public boolean addGlobalPropertyMapRow(Collection coGlobalPropertyMapRow) {
        if (coGlobalPropertyMapRow == null) 
            return false;
        Iterator iter = coGlobalPropertyMapRow.iterator();
	// Every XmlObject in the collection gets this map as parent before being added; other objects
	// and nulls are still added as-is.
	while(iter.hasNext()) {
            Object obj = iter.next();
            if (obj != null && obj instanceof XmlObject) {
		((XmlObject)obj)._setParent(this);
            }
	}
	// addAll keeps duplicates and any nulls; the result is false only for an empty collection.
	return _objGlobalPropertyMapRow.addAll(coGlobalPropertyMapRow);
    }
	
    /**
    * Remove function for MultiElement: GlobalPropertyMapRow
    */
    public GlobalPropertyMapRow removeGlobalPropertyMapRow(int index) {
        // Throws IndexOutOfBoundsException for a bad index; the removed row keeps its parent link.
        return (  (GlobalPropertyMapRow) _objGlobalPropertyMapRow.remove(index) );
    }

    /**
    * Remove function for MultiElement: GlobalPropertyMapRow
    */
    public boolean removeGlobalPropertyMapRow(GlobalPropertyMapRow obj) {
        // Removes the first row equal to obj, if any.
        return _objGlobalPropertyMapRow.remove(obj);
    }

    /**
    * Removes all elements in the collection: GlobalPropertyMapRow
    */
    public void clearGlobalPropertyMapRowList() {
        _objGlobalPropertyMapRow.clear();
    }



    /**
    * Converts the object to an XML data stream
    * @return an Element object containing the XML data for the object
    */
    public Element marshal() {
        Element elem = new Element(get_TagName());
        Iterator iter;
        iter = _objGlobalPropertyMapRow.iterator();
        GlobalPropertyMapRow obj;
        // Rows are written in list order; null rows are skipped.
        while(iter.hasNext()) {
            obj = (GlobalPropertyMapRow) iter.next();
            if (obj != null) {
                elem.addContent(obj.marshal());
            }
        }
        return elem;
    }

    /**
    * Creates an object from the given XML data stream
    * @return the new GlobalPropertyMap object or null
    */
    public static GlobalPropertyMap unmarshal(Element elem) {
        if (elem == null) return null;
        GlobalPropertyMap __objGlobalPropertyMap = new GlobalPropertyMap();
        Iterator iter = elem.getChildren(GlobalPropertyMapRow._tagName).iterator();
        while(iter.hasNext()) {
            // Each matching child is unmarshalled and appended in document order; children with
            // other tags are ignored.
            __objGlobalPropertyMap.addGlobalPropertyMapRow(GlobalPropertyMapRow.unmarshal((Element)iter.next()));
        }

        return __objGlobalPropertyMap;
    }

    /**
    * Validates the element and returns the element errors if any
    * @return an ErrorList object containing all the errors, or null.
    */
    public ErrorList validate(boolean firstError) {
        ErrorList errors = new ErrorList();
        // An empty list is an error because at least one row is required.
        if (_objGlobalPropertyMapRow.size() == 0) {
            // The Class object is looked up once and cached in the static field for later error
            // reports.
            errors.add(new ElementError(this, globalPropertyMapRowClass==null?(globalPropertyMapRowClass = classForName("com.cymelia.docushare.directory.impl.config.ldap.GlobalPropertyMapRow")):globalPropertyMapRowClass));
            if (firstError) return errors;
        } else {
            Iterator iter = _objGlobalPropertyMapRow.iterator();
            GlobalPropertyMapRow obj;
            while(iter.hasNext()) {
                obj = (GlobalPropertyMapRow) iter.next();
                if (obj != null) {
                    errors.add(obj.validate(firstError));
                    // With firstError, stops at the first row whose validation added errors.
                    if (firstError && errors.size() > 0) return errors;
                }
            }
        }

        // Null, not an empty list, signals that the map is valid.
        return (errors.size() == 0 ? null : errors);
    }
	
    /**
    * Returns all the children elements
    * @return a List object containing the children elements
    */
    public List _getChildren() {
        List children = new ArrayList();
        // The list itself is added as one child entry, not its rows one by one; nothing is added
        // when it is empty.
        if (_objGlobalPropertyMapRow != null && _objGlobalPropertyMapRow.size() > 0)  children.add(_objGlobalPropertyMapRow);
        return children;
    }
	
    /**
    * Returns the tag name of this element.
    */
    public String get_TagName() {
        return _tagName;
    }

    static Class globalPropertyMapRowClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // A missing generated class is turned into an Error, so validate does not need a
            // checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    } 
    public GlobalPropertyMap() {
        super();
	
	// The list is created here so every other method can assume it is non-null.
	_objGlobalPropertyMapRow = new ArrayList();
    }
}
