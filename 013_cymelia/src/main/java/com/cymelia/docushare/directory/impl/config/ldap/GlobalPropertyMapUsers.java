package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper that holds one required GlobalPropertyMap under the GlobalPropertyMapUsers tag.
 */
public class GlobalPropertyMapUsers extends XmlObject {

    public static String _tagName = "GlobalPropertyMapUsers";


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
        // Null is stored as given, clearing the map; validate then reports it as missing.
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
    * @return the new GlobalPropertyMapUsers object or null
    */
    public static GlobalPropertyMapUsers unmarshal(Element elem) {
        if (elem == null) return null;
        GlobalPropertyMapUsers __objGlobalPropertyMapUsers = new GlobalPropertyMapUsers();
        // If the child tag is absent, the map stays null and fails validation.
        __objGlobalPropertyMapUsers.setGlobalPropertyMap(GlobalPropertyMap.unmarshal(elem.getChild(GlobalPropertyMap._tagName)));
        return __objGlobalPropertyMapUsers;
    }

    /**
    * Validates the element and returns the element errors if any
    * @return an ErrorList object containing all the errors, or null.
    */
    public ErrorList validate(boolean firstError) {
        ErrorList errors = new ErrorList();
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
        // The map is listed only when set, so the list is empty or has one entry.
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
    public GlobalPropertyMapUsers() {
        super();
    }
}
