package com.cymelia.docushare.authentication.impl.config.common;

import java.util.ArrayList;

/**
 * Class ProviderTableRow.
 */

public class ProviderTableRow extends com.borland.xml.toolkit.XmlObject
{
   /**
    * Element name used by marshal() through get_TagName(). Other classes pass it to getChild()
    * when unmarshalling, so changing it changes the XML format.
    */
   public static java.lang.String _tagName = "ProviderTableRow";

   protected Label _objLabel;

   protected Type _objType;

   protected ServerClass _objServerClass;

   protected ProviderClass _objProviderClass;

   protected Enabled _objEnabled;

   protected Editable _objEditable;

    //----------------/
    //- Constructors -/
    //----------------/

    public ProviderTableRow() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the text of field 'Label'.
     * 
     * @return the text of field 'Label'.
     */
    public String getLabelText()
    {
        // A missing Label gives null here, the same result a caller would see for absent text.
        return (_objLabel == null) ? null : _objLabel.getText();

    } //-- java.lang.String getLabelText() 

    /**
     * Sets the text of field 'Label'.
     * 
     * @param objValue the text of field 'Label'.
     */
    public void setLabelText(String objValue)
    {
        // Null removes the whole Label child, so marshal() then leaves the element out entirely
        // rather than writing it empty.
        if (objValue == null) {
        	_objLabel = null;
        } else {
	        // An existing Label object is reused, so anyone holding the result of getLabel() sees
	        // the new text.
	        if (_objLabel == null) {
	        	_objLabel = new Label();
			}
        	_objLabel.setText(objValue);
        	// The parent is set again on every call; this is what ties a newly created child to
        	// this row.
        	_objLabel._setParent(this);
        }
    } //-- void setLabelText(java.lang.String) 

    /**
     * Returns the value of field 'Label'.
     * 
     * @return the value of field 'Label'.
     */
    public Label getLabel()
    {
        return _objLabel;
    } //-- Label getLabel() 

    /**
     * Sets the value of field 'Label'.
     * 
     * @param objValue the value of field 'Label'.
     */
    public void setLabel(Label objValue)
    {
       	// The field is assigned before the null check, so passing null clears the Label.
       	_objLabel = objValue;
        if (objValue == null) {
        	return;
        }
        objValue._setParent(this);
    } //-- void setLabel(Label) 

    
     /**
     * Returns the text of field 'Type'.
     * 
     * @return the text of field 'Type'.
     */
    public String getTypeText()
    {
        return (_objType == null) ? null : _objType.getText();

    } //-- java.lang.String getTypeText() 

    /**
     * Sets the text of field 'Type'.
     * 
     * @param objValue the text of field 'Type'.
     */
    public void setTypeText(String objValue)
    {
        // Same rule as setLabelText: null drops the Type element, and other values reuse or create
        // it.
        if (objValue == null) {
        	_objType = null;
        } else {
	        if (_objType == null) {
	        	_objType = new Type();
			}
        	_objType.setText(objValue);
        	_objType._setParent(this);
        }
    } //-- void setTypeText(java.lang.String) 

    /**
     * Returns the value of field 'Type'.
     * 
     * @return the value of field 'Type'.
     */
    public Type getType()
    {
        return _objType;
    } //-- Type getType() 

    /**
     * Sets the value of field 'Type'.
     * 
     * @param objValue the value of field 'Type'.
     */
    public void setType(Type objValue)
    {
       	// Null clears the field; only a non-null Type gets its parent set.
       	_objType = objValue;
        if (objValue == null) {
        	return;
        }
        objValue._setParent(this);
    } //-- void setType(Type) 

   

    /**
     * Returns the text of field 'ServerClass'.
     * 
     * @return the text of field 'ServerClass'.
     */
    public String getServerClassText()
    {
        return (_objServerClass == null) ? null : _objServerClass.getText();

    } //-- java.lang.String getServerClassText() 

    /**
     * Sets the text of field 'ServerClass'.
     * 
     * @param objValue the text of field 'ServerClass'.
     */
    public void setServerClassText(String objValue)
    {
        // Same rule as setLabelText: null drops the ServerClass element.
        if (objValue == null) {
        	_objServerClass = null;
        } else {
	        if (_objServerClass == null) {
	        	_objServerClass = new ServerClass();
			}
        	_objServerClass.setText(objValue);
        	_objServerClass._setParent(this);
        }
    } //-- void setServerClassText(java.lang.String) 

    /**
     * Returns the value of field 'ServerClass'.
     * 
     * @return the value of field 'ServerClass'.
     */
    public ServerClass getServerClass()
    {
        return _objServerClass;
    } //-- ServerClass getServerClass() 

    /**
     * Sets the value of field 'ServerClass'.
     * 
     * @param objValue the value of field 'ServerClass'.
     */
    public void setServerClass(ServerClass objValue)
    {
       	// Null clears the field; only a non-null ServerClass gets its parent set.
       	_objServerClass = objValue;
        if (objValue == null) {
        	return;
        }
        objValue._setParent(this);
    } //-- void setServerClass(ServerClass) 


    /**
     * Returns the text of field 'ProviderClass'.
     * 
     * @return the text of field 'ProviderClass'.
     */
    public String getProviderClassText()
    {
        return (_objProviderClass == null) ? null : _objProviderClass.getText();

    } //-- java.lang.String getProviderClassText() 

    /**
     * Sets the text of field 'ProviderClass'.
     * 
     * @param objValue the text of field 'ProviderClass'.
     */
    public void setProviderClassText(String objValue)
    {
        // Same rule as setLabelText: null drops the ProviderClass element.
        if (objValue == null) {
        	_objProviderClass = null;
        } else {
	        if (_objProviderClass == null) {
	        	_objProviderClass = new ProviderClass();
			}
        	_objProviderClass.setText(objValue);
        	_objProviderClass._setParent(this);
        }
    } //-- void setProviderClassText(java.lang.String) 


	public ProviderClass getProviderClass() {
		return _objProviderClass;
	}
	/**
	 * Null clears the field; only a non-null ProviderClass gets its parent set.
	 */
	public void setProviderClass(ProviderClass provideClass) {
		_objProviderClass = provideClass;
		if (provideClass == null) {
			return;
		}
		provideClass._setParent(this);
	}

    
    /**
     * Returns the text of field 'Enabled'.
     * 
     * @return the text of field 'Enabled'.
     */
    public String getEnabledText()
    {
        return (_objEnabled == null) ? null : _objEnabled.getText();
    } //-- java.lang.String getEnabledText() 

    public Enabled getEnabled(){
    	return _objEnabled;
    }
    
    /**
     * Sets the text of field 'Enabled'.
     * 
     * @param objValue the text of field 'Enabled'.
     */
    public void setEnabledText(String objValue)
    {
        // Same rule as setLabelText: null drops the Enabled element.
        if (objValue == null) {
        	_objEnabled = null;
        } else {
	        if (_objEnabled == null) {
	        	_objEnabled = new Enabled();
			}
        	_objEnabled.setText(objValue);
        	_objEnabled._setParent(this);
        }
    } //-- void setEnabledText(java.lang.String) 

	/**
	 * Null clears the field; only a non-null Enabled gets its parent set.
	 */
	public void setEnabled(Enabled enabled) {
		_objEnabled = enabled;
		if (enabled == null) {
			return;
		}
		enabled._setParent(this);
	}


	/**
	 * Returns the text of field 'Editable'.
	 * 
	 * @return The text of field 'Editable'.
	 */
	public String getEditableText() {
		return _objEditable == null ? null : _objEditable.getText();
	}

	/** 
	 * Sets the text of field 'Editable'  */
	public void setEditableText(String objValue) {

        // Same rule as setLabelText: null drops the Editable element.
        if (objValue == null) {
        	_objEditable = null;
        } else {
	        if (_objEditable == null) {
	        	_objEditable = new Editable();
			}
        	_objEditable.setText(objValue);
        	_objEditable._setParent(this);
        }

		
	}

		/**
	 * Returns the value of field 'Editable'.
	 * 
	 * @return The value of field 'Editable'.
	 */
	public Editable getEditable() {
		return _objEditable;
	}

	/** 
	 * Sets the value of field 'Editable'  */
	public void setEditable(Editable objValue) {
		// Null clears the field; only a non-null Editable gets its parent set.
		_objEditable = objValue;
        if (objValue == null) 
			return;
		objValue._setParent(this);
	}


	/**
	 * Builds the element with children in a fixed order: Label, Type, ServerClass, ProviderClass,
	 * Enabled, Editable. Null children are skipped, so the output can lack elements that
	 * validate() requires.
	 */
	public com.borland.xml.toolkit.Element marshal() 
	{
		com.borland.xml.toolkit.Element obj = new com.borland.xml.toolkit.Element(get_TagName());
	
		if (_objLabel != null) {
			obj.addContent(_objLabel.marshal());
		}
		if (_objType != null) {
			obj.addContent(_objType.marshal());
		}
		if (_objServerClass != null) {
			obj.addContent(_objServerClass.marshal());
		}
		if (_objProviderClass != null) {
			obj.addContent(_objProviderClass.marshal());
		}
		if (_objEnabled != null) {
			obj.addContent(_objEnabled.marshal());
		}
		if (_objEditable != null) {
			obj.addContent(_objEditable.marshal());
		}
		
		return obj;
	}

    /**
     * A null element gives null, not an empty row. Each child is looked up by its tag name. A
     * missing child comes back from the child's unmarshal, and the matching setter stores it as
     * the field value.
     */
    public static  com.cymelia.docushare.authentication.impl.config.common.ProviderTableRow unmarshal(com.borland.xml.toolkit.Element elem) {
        if (elem == null) return null;
        
        com.cymelia.docushare.authentication.impl.config.common.ProviderTableRow obj = new com.cymelia.docushare.authentication.impl.config.common.ProviderTableRow();
        obj.setLabel(com.cymelia.docushare.authentication.impl.config.common.Label.unmarshal(elem.getChild(com.cymelia.docushare.authentication.impl.config.common.Label._tagName)));
        obj.setType(com.cymelia.docushare.authentication.impl.config.common.Type.unmarshal(elem.getChild(com.cymelia.docushare.authentication.impl.config.common.Type._tagName)));
        obj.setServerClass(com.cymelia.docushare.authentication.impl.config.common.ServerClass.unmarshal(elem.getChild(com.cymelia.docushare.authentication.impl.config.common.ServerClass._tagName)));
        obj.setProviderClass(com.cymelia.docushare.authentication.impl.config.common.ProviderClass.unmarshal(elem.getChild(com.cymelia.docushare.authentication.impl.config.common.ProviderClass._tagName)));
        obj.setEnabled(com.cymelia.docushare.authentication.impl.config.common.Enabled.unmarshal(elem.getChild(com.cymelia.docushare.authentication.impl.config.common.Enabled._tagName)));
        obj.setEditable(com.cymelia.docushare.authentication.impl.config.common.Editable.unmarshal(elem.getChild(com.cymelia.docushare.authentication.impl.config.common.Editable._tagName)));
        return obj;
    }

	/**
	 * Treats all six children as required: each null child adds an ElementError naming its class.
	 * With throwOnFirst set, it returns after the first field that produces any error. It returns
	 * null when there are no errors, so callers must check for null rather than for an empty list.
	 */
	public com.borland.xml.toolkit.ErrorList validate(boolean throwOnFirst) 
	{
		com.borland.xml.toolkit.ErrorList errList = new com.borland.xml.toolkit.ErrorList();
		if (_objLabel != null) {
			com.borland.xml.toolkit.ErrorList o = _objLabel.validate(throwOnFirst);
			errList.add(o);
		} else {
			// The Class object is looked up once and cached in a static field for later calls.
			errList.add(new com.borland.xml.toolkit.ElementError(this, (labelClass == null
                ? (labelClass = classForName("com.cymelia.docushare.authentication.impl.config.common.Label")) 
                : labelClass) ));
		}
		if (throwOnFirst && (errList.size() > 0)) {
			return errList;
		}
		if (_objType != null) {
			com.borland.xml.toolkit.ErrorList o = _objType.validate(throwOnFirst);
			errList.add(o);
		} else {
			errList.add(new com.borland.xml.toolkit.ElementError(this, (typeClass == null
                ? (typeClass = classForName("com.cymelia.docushare.authentication.impl.config.common.Type")) 
                : typeClass) ));
		}
		if (throwOnFirst && (errList.size() > 0)) {
			return errList;
		}
		if (_objServerClass != null) {
			com.borland.xml.toolkit.ErrorList o = _objServerClass.validate(throwOnFirst);
			errList.add(o);
		} else {
			errList.add(new com.borland.xml.toolkit.ElementError(this, (serverClassClass == null
                ? (serverClassClass = classForName("com.cymelia.docushare.authentication.impl.config.common.ServerClass")) 
                : serverClassClass) ));
		}
		if (throwOnFirst && (errList.size() > 0)) {
			return errList;
		}
		if (_objProviderClass != null) {
			com.borland.xml.toolkit.ErrorList o = _objProviderClass.validate(throwOnFirst);
			errList.add(o);
		} else {
			errList.add(new com.borland.xml.toolkit.ElementError(this, (providerClassClass == null
                ? (providerClassClass = classForName("com.cymelia.docushare.authentication.impl.config.common.ProviderClass")) 
                : providerClassClass) ));
		}
		if (throwOnFirst && (errList.size() > 0)) {
			return errList;
		}
		if (_objEnabled != null) {
			com.borland.xml.toolkit.ErrorList o = _objEnabled.validate(throwOnFirst);
			errList.add(o);
		} else {
			errList.add(new com.borland.xml.toolkit.ElementError(this, (enabledClass == null
                ? (enabledClass = classForName("com.cymelia.docushare.authentication.impl.config.common.Enabled")) 
                : enabledClass) ));
		}
		if (throwOnFirst && (errList.size() > 0)) {
			return errList;
		}
		if (_objEditable != null) {
			com.borland.xml.toolkit.ErrorList o = _objEditable.validate(throwOnFirst);
			errList.add(o);
		} else {
			errList.add(new com.borland.xml.toolkit.ElementError(this, (editableClass == null
                ? (editableClass = classForName("com.cymelia.docushare.authentication.impl.config.common.Editable")) 
                : editableClass) ));
		}
		if (throwOnFirst && (errList.size() > 0)) {
			return errList;
		}

		// An empty list is turned into null to signal that the row is valid.
		return errList.size() == 0 ? null : errList;
	}

	/**
	 * Returns a new list on each call, holding only the non-null children, in the same order as
	 * marshal().
	 */
	public java.util.List _getChildren()
	{
		ArrayList list = new ArrayList();
		if (_objLabel != null)
			list.add(_objLabel);
		if (_objType != null)
			list.add(_objType);
		if (_objServerClass != null)
			list.add(_objServerClass);
		if (_objProviderClass != null)
			list.add(_objProviderClass);
		if (_objEnabled != null)
			list.add(_objEnabled);
		if (_objEditable != null)
			list.add(_objEditable);
		return list;
	}
	
    public String get_TagName() {
        return this._tagName;
    }

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so a missing class
	 * shows up as an Error during validation.
	 */
	private static  Class classForName(String type) {
		try {
			return Class.forName(type);
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	//	 Class statics:
    private static Class labelClass;
    private static Class typeClass;
	private static Class serverClassClass;
	private static Class providerClassClass;
	private static Class enabledClass;
	private static Class editableClass;
}
