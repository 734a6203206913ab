/*
 * Holds one row that pairs an AuthProvider, a DirProvider, an AuthLocatorNeeded and a
 * DirLocatorNeeded child element, and converts it to and from the toolkit's Element tree. Each
 * child can be set as an object or through its text, and every setter that stores a non-null child
 * also makes this row that child's parent. unmarshal reads each child by its tag name and marshal
 * writes the present children back in a fixed order. validate treats all four children as
 * required, so a row built from sparse XML can round-trip and still fail validation.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------
// Class ProviderComboTableRow
//----------------------------------------------------------------------------
public class ProviderComboTableRow extends XmlObject {

  /**
   * Tag that marshal writes through get_TagName; the field is public and not final, so reassigning
   * it changes the element name this class produces.
   */
  public static String _tagName = "ProviderComboTableRow";
  protected AuthProvider              _objAuthProvider;
  protected DirProvider               _objDirProvider;
  protected AuthLocatorNeeded         _objAuthLocatorNeeded;
  protected DirLocatorNeeded          _objDirLocatorNeeded;

  public String  getAuthProviderText() {
    return (_objAuthProvider == null) ? null : _objAuthProvider.getText();
  }
  /**
   * A null text drops the child entirely rather than storing an empty one. Otherwise an existing
   * child object is reused and only its text is replaced, so after setAuthProviderText("a") then
   * setAuthProviderText("b") the AuthProvider returned earlier now holds "b". The other three text
   * setters follow the same rule.
   */
  public void setAuthProviderText(String text) {
    if (text == null) _objAuthProvider = null;
    else {
      if (_objAuthProvider == null) _objAuthProvider = new AuthProvider();
      _objAuthProvider.setText(text);
      _objAuthProvider._setParent(this);
    }
  }
  public AuthProvider getAuthProvider() {
    return _objAuthProvider;
  }
  /**
   * Stores the given object as is, even null, and only claims parentage of a non-null one;
   * unmarshal relies on this to leave absent children null.
   */
  public void setAuthProvider(AuthProvider obj) {
    _objAuthProvider = obj;
    if (obj == null) return;
    obj._setParent(this);
  }

  public String  getDirProviderText() {
    return (_objDirProvider == null) ? null : _objDirProvider.getText();
  }
  public void setDirProviderText(String text) {
    if (text == null) _objDirProvider = null;
    else {
      if (_objDirProvider == null) _objDirProvider = new DirProvider();
      _objDirProvider.setText(text);
      _objDirProvider._setParent(this);
    }
  }
  public DirProvider getDirProvider() {
    return _objDirProvider;
  }
  public void setDirProvider(DirProvider obj) {
    _objDirProvider = obj;
    if (obj == null) return;
    obj._setParent(this);
  }

  public String  getAuthLocatorNeededText() {
    return (_objAuthLocatorNeeded == null) ? null : _objAuthLocatorNeeded.getText();
  }
  public void setAuthLocatorNeededText(String text) {
    if (text == null) _objAuthLocatorNeeded = null;
    else {
      if (_objAuthLocatorNeeded == null) _objAuthLocatorNeeded = new AuthLocatorNeeded();
      _objAuthLocatorNeeded.setText(text);
      _objAuthLocatorNeeded._setParent(this);
    }
  }
  public AuthLocatorNeeded getAuthLocatorNeeded() {
    return _objAuthLocatorNeeded;
  }
  public void setAuthLocatorNeeded(AuthLocatorNeeded obj) {
    _objAuthLocatorNeeded = obj;
    if (obj == null) return;
    obj._setParent(this);
  }

  public String  getDirLocatorNeededText() {
    return (_objDirLocatorNeeded == null) ? null : _objDirLocatorNeeded.getText();
  }
  public void setDirLocatorNeededText(String text) {
    if (text == null) _objDirLocatorNeeded = null;
    else {
      if (_objDirLocatorNeeded == null) _objDirLocatorNeeded = new DirLocatorNeeded();
      _objDirLocatorNeeded.setText(text);
      _objDirLocatorNeeded._setParent(this);
    }
  }
  public DirLocatorNeeded getDirLocatorNeeded() {
    return _objDirLocatorNeeded;
  }
  public void setDirLocatorNeeded(DirLocatorNeeded obj) {
    _objDirLocatorNeeded = obj;
    if (obj == null) return;
    obj._setParent(this);
  }

  /**
   * Appends the children in the order AuthProvider, DirProvider, AuthLocatorNeeded,
   * DirLocatorNeeded and skips null ones, so the output can lack elements that validate demands.
   */
  public Element marshal() {

    Element elem;                           // This element XML
    
    elem = new Element(get_TagName());

    if (_objAuthProvider != null) 			elem.addContent(_objAuthProvider.marshal());
    if (_objDirProvider != null) 				elem.addContent(_objDirProvider.marshal());
    if (_objAuthLocatorNeeded != null) 		elem.addContent(_objAuthLocatorNeeded.marshal());
    if (_objDirLocatorNeeded != null) 		elem.addContent(_objDirLocatorNeeded.marshal());

    return elem;
  }

  /**
   * A null element yields null rather than an empty row. Each child is looked up by its own
   * class's _tagName, and the result goes to that class's unmarshal and is then stored through the
   * object setter so the parent link is set.
   */
  public static ProviderComboTableRow unmarshal(Element elem) {

    if (elem == null)
      return null;

    ProviderComboTableRow __objProviderComboTableRow;
    
    __objProviderComboTableRow = new ProviderComboTableRow();
    __objProviderComboTableRow.setAuthProvider(AuthProvider.unmarshal(elem.getChild(AuthProvider._tagName)));
    __objProviderComboTableRow.setDirProvider(DirProvider.unmarshal(elem.getChild(DirProvider._tagName)));
    __objProviderComboTableRow.setAuthLocatorNeeded(AuthLocatorNeeded.unmarshal(elem.getChild(AuthLocatorNeeded._tagName)));
    __objProviderComboTableRow.setDirLocatorNeeded(DirLocatorNeeded.unmarshal(elem.getChild(DirLocatorNeeded._tagName)));

    return __objProviderComboTableRow;
  }

  /**
   * Checks the four children in declaration order. A present child adds its own validate result,
   * and a missing one adds an ElementError naming the child's class. With firstError set, the
   * method returns as soon as the list is non-empty, so a row that lacks only DirProvider stops at
   * the second check with one error. An empty list is returned as null, so callers test for null
   * rather than for size zero.
   */
  public ErrorList validate(boolean firstError) {

    ErrorList errorList;
    
    errorList = new ErrorList();

    if (_objAuthProvider != null) errorList.add(_objAuthProvider.validate(firstError));
    else {
      // The Class object is resolved on first need and cached in the static field for later calls.
      errorList.add(new ElementError(this, authProviderClass == null ? (authProviderClass=classForName("com.cymelia.docushare.directory.impl.config.common.AuthProvider")) : authProviderClass));
    }
    if (firstError && errorList.size() > 0) return errorList;

    if (_objDirProvider != null) errorList.add(_objDirProvider.validate(firstError));
    else {
      errorList.add(new ElementError(this, dirProviderClass == null ? (dirProviderClass=classForName("com.cymelia.docushare.directory.impl.config.common.DirProvider")) : dirProviderClass));
    }
    if (firstError && errorList.size() > 0) return errorList;

    if (_objAuthLocatorNeeded != null) errorList.add(_objAuthLocatorNeeded.validate(firstError));
    else {
      errorList.add(new ElementError(this, authLocatorNeededClass == null ? (authLocatorNeededClass=classForName("com.cymelia.docushare.directory.impl.config.common.AuthLocatorNeeded")) : authLocatorNeededClass));
    }
    if (firstError && errorList.size() > 0) return errorList;

    if (_objDirLocatorNeeded != null) errorList.add(_objDirLocatorNeeded.validate(firstError));
    else {
      errorList.add(new ElementError(this, dirLocatorNeededClass == null ? (dirLocatorNeededClass=classForName("com.cymelia.docushare.directory.impl.config.common.DirLocatorNeeded")) : dirLocatorNeededClass));
    }
    if (firstError && errorList.size() > 0) return errorList;


    return (errorList.size() == 0) ? null : errorList;
  }

  /**
   * Returns a new list on each call, holding the present children in marshal order; changing that
   * list leaves the row unchanged.
   */
  public List _getChildren() {

    ArrayList children = new ArrayList();

    if (_objAuthProvider != null) children.add(_objAuthProvider);
    if (_objDirProvider != null) children.add(_objDirProvider);
    if (_objAuthLocatorNeeded != null) children.add(_objAuthLocatorNeeded);
    if (_objDirLocatorNeeded != null) children.add(_objDirLocatorNeeded);

    return children;
  }

  public String get_TagName() { return _tagName; }

  static Class authProviderClass;
  static Class dirProviderClass;
  static Class authLocatorNeededClass;
  static Class dirLocatorNeededClass;

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so validate
   * needs no throws clause.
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
