package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper that holds one required GlobalPropertyMap under the GlobalPropertyMapGroups tag.
 */
public class GlobalPropertyMapGroups extends XmlObject {

    public static String _tagName = "GlobalPropertyMapGroups";


    protected GlobalPropertyMap _objGlobalPropertyMap;


    /**
     * Getter function for required SingleElement: GlobalPropertyMap
     */
    public GlobalPropertyMap getGlobalPropertyMap() {
        return _objGlobalPropertyMap;
    }
	
    /**
     * Setter function for required SingleElement: GlobalPropertyMap
     */
    public void setGlobalPropertyMap(GlobalPropertyMap obj) {
        // Null is stored as given, clearing the map; validate will then report it as missing.
        _objGlobalPropertyMap = obj;
        if (obj == null) return;
        obj._setParent(this);        
    }
	



    /**
    * Converts the object to an XML data stream
    * @return an Element object containing the XML data for the object
    */
    public Element marshal() {
        Element elem = new Element(get_TagName());
        if (_objGlobalPropertyMap != null) {
            elem.addContent(_objGlobalPropertyMap.marshal());
        }
        return elem;
    }

    /**
    * Creates an object from the given XML data stream
    * @return the new GlobalPropertyMapGroups object or null
    */
    public static GlobalPropertyMapGroups unmarshal(Element elem) {
        if (elem == null) return null;
        GlobalPropertyMapGroups __objGlobalPropertyMapGroups = new GlobalPropertyMapGroups();
        // If the child tag is absent, GlobalPropertyMap.unmarshal returns null, leaving the
        // required map unset.
        __objGlobalPropertyMapGroups.setGlobalPropertyMap(GlobalPropertyMap.unmarshal(elem.getChild(GlobalPropertyMap._tagName)));
        return __objGlobalPropertyMapGroups;
    }

    /**
    * Validates the element and returns the element errors if any
    * @return an ErrorList object containing all the errors, or null.
    */
    public ErrorList validate(boolean firstError) {
        ErrorList errors = new ErrorList();
        // A present map is validated recursively; an absent one is a single missing-element error.
        if (_objGlobalPropertyMap != null) {
            errors.add(_objGlobalPropertyMap.validate(firstError));
        } else {
            // The Class object is looked up once and cached in the static field.
            errors.add(new ElementError(this, globalPropertyMapClass==null?(globalPropertyMapClass = classForName("com.cymelia.docushare.directory.impl.config.ldap.GlobalPropertyMap")):globalPropertyMapClass));
        }
        if (firstError && errors.size() > 0) return errors;

        // Null means no errors were found.
        return (errors.size() == 0 ? null : errors);
    }
	
    /**
    * Returns all the children elements
    * @return a List object containing the children elements
    */
    public List _getChildren() {
        List children = new ArrayList();
        // Only a non-null map is reported as a child, so the list is empty or has one entry.
        if (_objGlobalPropertyMap != null) children.add(_objGlobalPropertyMap);
        return children;
    }
	
    /**
    * Returns the tag name of this element.
    */
    public String get_TagName() {
        return _tagName;
    }

    static Class globalPropertyMapClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    } 
    public GlobalPropertyMapGroups() {
        super();
    }
}
