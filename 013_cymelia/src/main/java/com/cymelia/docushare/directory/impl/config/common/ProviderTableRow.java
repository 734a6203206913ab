/*
 * Holds one provider table row with six child elements: Type, ServerClass, ProviderClass, Label,
 * Enabled and Editable. It converts the row to and from an Element. Each child can be set as an
 * object or through its text; both paths make this row the child's parent, and a null text removes
 * the child. unmarshal fills the children by tag name through the object setters, and marshal
 * writes the present children back in declaration order. validate requires all six children, so
 * marshal output from a partly filled row can fail validation.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------
// Class ProviderTableRow
//----------------------------------------------------------------------------
public class ProviderTableRow extends XmlObject {

  /**
   * get_TagName returns this value and marshal uses it. ProviderTable.unmarshal also selects row
   * elements by this value, so reassigning it changes both reading and writing.
   */
  public static String _tagName = "ProviderTableRow";
  protected Type             _objType;
  protected ServerClass      _objServerClass;
  protected ProviderClass    _objProviderClass;
  protected Label            _objLabel;
  protected Enabled          _objEnabled;
  protected Editable         _objEditable;

  public String  getTypeText() {
    return (_objType == null) ? null : _objType.getText();
  }
  /**
   * An existing Type object is reused and only its text is replaced, so a reference obtained from
   * getType stays current. The other five text setters behave the same way.
   */
  public void setTypeText(String text) {
    if (text == null) _objType = null;
    else {
      if (_objType == null) _objType = new Type();
      _objType.setText(text);
      _objType._setParent(this);
    }
  }
  public Type getType() {
    return _objType;
  }
  /**
   * Null is stored as is, which is how unmarshal leaves a missing child empty; a non-null object
   * is made a child of this row.
   */
  public void setType(Type obj) {
    _objType = obj;
    if (obj == null) return;
    obj._setParent(this);
  }

  public String  getServerClassText() {
    return (_objServerClass == null) ? null : _objServerClass.getText();
  }
  public void setServerClassText(String text) {
    if (text == null) _objServerClass = null;
    else {
      if (_objServerClass == null) _objServerClass = new ServerClass();
      _objServerClass.setText(text);
      _objServerClass._setParent(this);
    }
  }
  public ServerClass getServerClass() {
    return _objServerClass;
  }
  public void setServerClass(ServerClass obj) {
    _objServerClass = obj;
    if (obj == null) return;
    obj._setParent(this);
  }

  public String  getProviderClassText() {
    return (_objProviderClass == null) ? null : _objProviderClass.getText();
  }
  public void setProviderClassText(String text) {
    if (text == null) _objProviderClass = null;
    else {
      if (_objProviderClass == null) _objProviderClass = new ProviderClass();
      _objProviderClass.setText(text);
      _objProviderClass._setParent(this);
    }
  }
  public ProviderClass getProviderClass() {
    return _objProviderClass;
  }
  public void setProviderClass(ProviderClass obj) {
    _objProviderClass = obj;
    if (obj == null) return;
    obj._setParent(this);
  }

  public String  getLabelText() {
    return (_objLabel == null) ? null : _objLabel.getText();
  }
  public void setLabelText(String text) {
    if (text == null) _objLabel = null;
    else {
      if (_objLabel == null) _objLabel = new Label();
      _objLabel.setText(text);
      _objLabel._setParent(this);
    }
  }
  public Label getLabel() {
    return _objLabel;
  }
  public void setLabel(Label obj) {
    _objLabel = obj;
    if (obj == null) return;
    obj._setParent(this);
  }

  public String  getEnabledText() {
    return (_objEnabled == null) ? null : _objEnabled.getText();
  }
  public void setEnabledText(String text) {
    if (text == null) _objEnabled = null;
    else {
      if (_objEnabled == null) _objEnabled = new Enabled();
      _objEnabled.setText(text);
      _objEnabled._setParent(this);
    }
  }
  public Enabled getEnabled() {
    return _objEnabled;
  }
  public void setEnabled(Enabled obj) {
    _objEnabled = obj;
    if (obj == null) return;
    obj._setParent(this);
  }

  public String  getEditableText() {
    return (_objEditable == null) ? null : _objEditable.getText();
  }
  public void setEditableText(String text) {
    if (text == null) _objEditable = null;
    else {
      if (_objEditable == null) _objEditable = new Editable();
      _objEditable.setText(text);
      _objEditable._setParent(this);
    }
  }
  public Editable getEditable() {
    return _objEditable;
  }
  public void setEditable(Editable obj) {
    _objEditable = obj;
    if (obj == null) return;
    obj._setParent(this);
  }

  /**
   * Writes at most six child elements in the fixed order Type, ServerClass, ProviderClass, Label,
   * Enabled, Editable, and omits null ones.
   */
  public Element marshal() {

    Element elem;                           // This element XML
    
    elem = new Element(get_TagName());

    if (_objType != null) 					elem.addContent(_objType.marshal());
    if (_objServerClass != null) 			elem.addContent(_objServerClass.marshal());
    if (_objProviderClass != null) 			elem.addContent(_objProviderClass.marshal());
    if (_objLabel != null) 					elem.addContent(_objLabel.marshal());
    if (_objEnabled != null) 				elem.addContent(_objEnabled.marshal());
    if (_objEditable != null) 				elem.addContent(_objEditable.marshal());

    return elem;
  }

  /**
   * Returns null for a null element. Each lookup uses the child class's _tagName, and whatever
   * getChild returns goes to that class's unmarshal before it is stored through the object setter.
   */
  public static ProviderTableRow unmarshal(Element elem) {

    if (elem == null)
      return null;

    ProviderTableRow __objProviderTableRow;
    
    __objProviderTableRow = new ProviderTableRow();
    __objProviderTableRow.setType(Type.unmarshal(elem.getChild(Type._tagName)));
    __objProviderTableRow.setServerClass(ServerClass.unmarshal(elem.getChild(ServerClass._tagName)));
    __objProviderTableRow.setProviderClass(ProviderClass.unmarshal(elem.getChild(ProviderClass._tagName)));
    __objProviderTableRow.setLabel(Label.unmarshal(elem.getChild(Label._tagName)));
    __objProviderTableRow.setEnabled(Enabled.unmarshal(elem.getChild(Enabled._tagName)));
    __objProviderTableRow.setEditable(Editable.unmarshal(elem.getChild(Editable._tagName)));

    return __objProviderTableRow;
  }

  /**
   * Runs the six checks in declaration order. A missing child adds an ElementError naming its
   * class, and a present child adds its own validate result. With firstError set, the method stops
   * as soon as the list is non-empty, so a row missing Label and Editable reports only Label;
   * without firstError, that row yields two errors. An empty list is returned as null.
   */
  public ErrorList validate(boolean firstError) {

    ErrorList errorList;
    
    errorList = new ErrorList();


  if (_objType != null) errorList.add(_objType.validate(firstError));
    else {
      // The Class for the error is looked up on first use and cached in the static field, so later
      // missing-Type errors reuse it.
      errorList.add(new ElementError(this, typeClass == null ? (typeClass=classForName("com.cymelia.docushare.directory.impl.config.common.Type")) : typeClass));
    }
    if (firstError && errorList.size() > 0) return errorList;

    if (_objServerClass != null) errorList.add(_objServerClass.validate(firstError));
    else {
      errorList.add(new ElementError(this, serverClassClass == null ? (serverClassClass=classForName("com.cymelia.docushare.directory.impl.config.common.ServerClass")) : serverClassClass));
    }
    if (firstError && errorList.size() > 0) return errorList;

    if (_objProviderClass != null) errorList.add(_objProviderClass.validate(firstError));
    else {
      errorList.add(new ElementError(this, providerClassClass == null ? (providerClassClass=classForName("com.cymelia.docushare.directory.impl.config.common.ProviderClass")) : providerClassClass));
    }
    if (firstError && errorList.size() > 0) return errorList;

    if (_objLabel != null) errorList.add(_objLabel.validate(firstError));
    else {
      errorList.add(new ElementError(this, labelClass == null ? (labelClass=classForName("com.cymelia.docushare.directory.impl.config.common.Label")) : labelClass));
    }
    if (firstError && errorList.size() > 0) return errorList;

    if (_objEnabled != null) errorList.add(_objEnabled.validate(firstError));
    else {
      errorList.add(new ElementError(this, enabledClass == null ? (enabledClass=classForName("com.cymelia.docushare.directory.impl.config.common.Enabled")) : enabledClass));
    }
    if (firstError && errorList.size() > 0) return errorList;

    if (_objEditable != null) errorList.add(_objEditable.validate(firstError));
    else {
      errorList.add(new ElementError(this, editableClass == null ? (editableClass=classForName("com.cymelia.docushare.directory.impl.config.common.Editable")) : editableClass));
    }
    if (firstError && errorList.size() > 0) return errorList;


    return (errorList.size() == 0) ? null : errorList;
  }

  /**
   * Builds a new list on each call, holding only the non-null children in marshal order.
   */
  public List _getChildren() {

    ArrayList children = new ArrayList();

    if (_objType != null) children.add(_objType);
    if (_objServerClass != null) children.add(_objServerClass);
    if (_objProviderClass != null) children.add(_objProviderClass);
    if (_objLabel != null) children.add(_objLabel);
    if (_objEnabled != null) children.add(_objEnabled);
    if (_objEditable != null) children.add(_objEditable);

    return children;
  }

  public String get_TagName() { return _tagName; }

  /**
   * Caches that are filled on first use by validate's error reports and are shared by all
   * instances.
   */
  static Class typeClass;
  static Class serverClassClass;
  static Class providerClassClass;
  static Class labelClass;
  static Class enabledClass;
  static Class editableClass;

  /**
   * A class that cannot be loaded surfaces as NoClassDefFoundError rather than as a checked
   * exception, so validate can call this without a throws clause.
   */
  static Class classForName(String className) {
    Class theClass;

    try { theClass = Class.forName(className); }
	catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }

    return theClass;
  }

}
