package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One mapping row with required DSProperty, Readonly and Type and an optional LDAPAttribute.
 */
public class GlobalPropertyMapRow extends XmlObject {

    public static String _tagName = "GlobalPropertyMapRow";


    protected DSProperty _objDSProperty;
    protected LDAPAttribute _objLDAPAttribute;
    protected Readonly _objReadonly;
    protected Type _objType;

    /**
     * Getter function for required SingleElement: DSProperty
     */
    public String getDSPropertyText() {
        return (_objDSProperty == null ? null : _objDSProperty.getText());
    }

    /**
     * Setter function for required SingleElement: DSProperty
     */
    public void setDSPropertyText(String text) {
        // A null text removes the element entirely instead of writing an empty one.
        if (text == null) {
            _objDSProperty = null;
            return;
        }
        // The existing element is reused when present, so only its text changes.
        if (_objDSProperty == null) 
            _objDSProperty = new com.cymelia.docushare.directory.impl.config.ldap.DSProperty();
        _objDSProperty.setText(text);
        _objDSProperty._setParent(this);

    }

    /**
     * Getter function for required SingleElement: DSProperty
     */
    public DSProperty getDSProperty() {
        return _objDSProperty;
    }
	
    /**
     * Setter function for required SingleElement: DSProperty
     */
    public void setDSProperty(DSProperty obj) {
        _objDSProperty = obj;
        if (obj == null) return;
        obj._setParent(this);        
    }
	

    /**
     * Getter function for optional SingleElement: LDAPAttribute
     */
    public String getLDAPAttributeText() {
        return (_objLDAPAttribute == null ? null : _objLDAPAttribute.getText());
    }

    /**
     * Setter function for optional SingleElement: LDAPAttribute
     */
    public void setLDAPAttributeText(String text) {
        // For the optional LDAPAttribute, null text simply drops the element and is still valid.
        if (text == null) {
            _objLDAPAttribute = null;
            return;
        }
        if (_objLDAPAttribute == null) 
            _objLDAPAttribute = new com.cymelia.docushare.directory.impl.config.ldap.LDAPAttribute();
        _objLDAPAttribute.setText(text);
        _objLDAPAttribute._setParent(this);

    }

    /**
     * Getter function for optional SingleElement: LDAPAttribute
     */
    public LDAPAttribute getLDAPAttribute() {
        return _objLDAPAttribute;
    }
	
    /**
     * Setter function for optional SingleElement: LDAPAttribute
     */
    public void setLDAPAttribute(LDAPAttribute obj) {
        _objLDAPAttribute = obj;
        if (obj == null) return;
        obj._setParent(this);        
    }
	

    /**
     * Getter function for required SingleElement: Readonly
     */
    public String getReadonlyText() {
        return (_objReadonly == null ? null : _objReadonly.getText());
    }

    /**
     * Setter function for required SingleElement: Readonly
     */
    public void setReadonlyText(String text) {
        // Clearing Readonly makes the row fail validation, since the element is required.
        if (text == null) {
            _objReadonly = null;
            return;
        }
        if (_objReadonly == null) 
            _objReadonly = new com.cymelia.docushare.directory.impl.config.ldap.Readonly();
        _objReadonly.setText(text);
        _objReadonly._setParent(this);

    }

    /**
     * Getter function for required SingleElement: Readonly
     */
    public Readonly getReadonly() {
        return _objReadonly;
    }
	
    /**
     * Setter function for required SingleElement: Readonly
     */
    public void setReadonly(Readonly obj) {
        _objReadonly = obj;
        if (obj == null) return;
        obj._setParent(this);        
    }
	

    /**
     * Getter function for required SingleElement: Type
     */
    public String getTypeText() {
        return (_objType == null ? null : _objType.getText());
    }

    /**
     * Setter function for required SingleElement: Type
     */
    public void setTypeText(String text) {
        // Clearing Type makes the row fail validation, since the element is required.
        if (text == null) {
            _objType = null;
            return;
        }
        if (_objType == null) 
            _objType = new com.cymelia.docushare.directory.impl.config.ldap.Type();
        _objType.setText(text);
        _objType._setParent(this);

    }

    /**
     * Getter function for required SingleElement: Type
     */
    public Type getType() {
        return _objType;
    }
	
    /**
     * Setter function for required SingleElement: Type
     */
    public void setType(Type obj) {
        _objType = obj;
        if (obj == null) return;
        obj._setParent(this);        
    }
	



    /**
    * Converts the object to an XML data stream
    * @return an Element object containing the XML data for the object
    */
    public Element marshal() {
        // Children are written in a fixed order: DSProperty, LDAPAttribute, Readonly, Type; null
        // ones are left out.
        Element elem = new Element(get_TagName());
        if (_objDSProperty != null) {
            elem.addContent(_objDSProperty.marshal());
        }
        if (_objLDAPAttribute != null) {
            elem.addContent(_objLDAPAttribute.marshal());
        }
        if (_objReadonly != null) {
            elem.addContent(_objReadonly.marshal());
        }
        if (_objType != null) {
            elem.addContent(_objType.marshal());
        }
        return elem;
    }

    /**
    * Creates an object from the given XML data stream
    * @return the new GlobalPropertyMapRow object or null
    */
    public static GlobalPropertyMapRow unmarshal(Element elem) {
        if (elem == null) return null;
        GlobalPropertyMapRow __objGlobalPropertyMapRow = new GlobalPropertyMapRow();
        // Missing child tags give null from the per-type unmarshal, so the fields stay unset and
        // validate reports the required ones.
        __objGlobalPropertyMapRow.setDSProperty(DSProperty.unmarshal(elem.getChild(DSProperty._tagName)));
        __objGlobalPropertyMapRow.setLDAPAttribute(LDAPAttribute.unmarshal(elem.getChild(LDAPAttribute._tagName)));
        __objGlobalPropertyMapRow.setReadonly(Readonly.unmarshal(elem.getChild(Readonly._tagName)));
        __objGlobalPropertyMapRow.setType(Type.unmarshal(elem.getChild(Type._tagName)));
        return __objGlobalPropertyMapRow;
    }

    /**
    * Validates the element and returns the element errors if any
    * @return an ErrorList object containing all the errors, or null.
    */
    public ErrorList validate(boolean firstError) {
        ErrorList errors = new ErrorList();
        if (_objDSProperty != null) {
            errors.add(_objDSProperty.validate(firstError));
        } else {
            // The Class object is looked up once and cached for later error reports.
            errors.add(new ElementError(this, dsPropertyClass==null?(dsPropertyClass = classForName("com.cymelia.docushare.directory.impl.config.ldap.DSProperty")):dsPropertyClass));
        }
        // With firstError, returns as soon as any check has added errors, checking in marshal
        // order.
        if (firstError && errors.size() > 0) return errors;
        // The optional LDAPAttribute is validated only when present; its absence adds no error.
        if (_objLDAPAttribute != null) {
            errors.add(_objLDAPAttribute.validate(firstError));
            if (firstError && errors.size() > 0) return errors;
        }
        if (_objReadonly != null) {
            errors.add(_objReadonly.validate(firstError));
        } else {
            errors.add(new ElementError(this, readonlyClass==null?(readonlyClass = classForName("com.cymelia.docushare.directory.impl.config.ldap.Readonly")):readonlyClass));
        }
        if (firstError && errors.size() > 0) return errors;
        if (_objType != null) {
            errors.add(_objType.validate(firstError));
        } else {
            errors.add(new ElementError(this, typeClass==null?(typeClass = classForName("com.cymelia.docushare.directory.impl.config.ldap.Type")):typeClass));
        }
        if (firstError && errors.size() > 0) return errors;

        // Null means the row is valid.
        return (errors.size() == 0 ? null : errors);
    }
	
    /**
    * Returns all the children elements
    * @return a List object containing the children elements
    */
    public List _getChildren() {
        List children = new ArrayList();
        if (_objDSProperty != null) children.add(_objDSProperty);
        if (_objLDAPAttribute != null) children.add(_objLDAPAttribute);
        if (_objReadonly != null) children.add(_objReadonly);
        if (_objType != null) children.add(_objType);
        return children;
    }
	
    /**
    * Returns the tag name of this element.
    */
    public String get_TagName() {
        return _tagName;
    }

    static Class dsPropertyClass;
    static Class readonlyClass;
    static Class typeClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    } 
    public GlobalPropertyMapRow() {
        super();
    }
}
