/*
 * Holds one row of a domain table as nine optional child elements, each a text element that can be
 * set either as an object or through its text. unmarshal builds a row by looking up each child by
 * tag name and passing it through the object setters, which reparent it to this row. marshal
 * writes the children back in a fixed order and skips null ones. validate walks the same order:
 * DomainName, AuthProvider, DirProvider, DomainType, Editable and Operation are reported when
 * absent, while AuthLocator, DirLocator and OperationData may be left out. The Class fields at the
 * end are filled lazily to label the missing-element errors.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.List;

public class DomainTableRow extends XmlObject {
  /** The name of this XML element. */
  public static String _tagName = "DomainTableRow";

  /**
   * Each field is null when its child element is absent; the order of these nine fields is the
   * order marshal writes, validate checks and _getChildren lists.
   */
  protected DomainName _objDomainName;
  protected AuthProvider _objAuthProvider;
  protected AuthLocator _objAuthLocator;
  protected DirProvider _objDirProvider;
  protected DirLocator _objDirLocator;
  protected DomainType _objDomainType;
  protected Editable _objEditable;
  protected Operation _objOperation;
  protected OperationData _objOperationData;


  /**
   * Gives the child's text, or null when the DomainName child is absent.
   */
  public String getDomainNameText() {
    return _objDomainName == null ? null : _objDomainName.getText();
  }

  /**
   * Null removes the child rather than keeping an empty element; otherwise an existing DomainName
   * is reused and only its text changes, so a reference obtained earlier from getDomainName sees
   * the new text.
   */
  public void setDomainNameText(String stValue) {
    if (stValue == null) {
      _objDomainName = null;
      return;
    }
    if (_objDomainName == null) {
      _objDomainName = new DomainName();
    }
    _objDomainName.setText(stValue);
    // The parent link is set on every call, including when the child already existed.
    _objDomainName._setParent(this);
  }

  /**
   * Gets the DomainName object associated with this element
   */
  public DomainName getDomainName() {
    return _objDomainName;
  }

  /**
   * Sets the DomainName object associated with this element
   */
  public void setDomainName(DomainName obj) {
    // A null argument clears the field and skips the parent link; a non-null one is stored as
    // given and reparented to this row.
    _objDomainName = obj;
    if (obj == null)
      return;
    obj._setParent(this);
  }

  /**
   * AuthProvider follows the DomainName pattern: text accessors that create, reuse or drop the
   * child, and object accessors that reparent it.
   */
  public String getAuthProviderText() {
    return _objAuthProvider == null ? null : _objAuthProvider.getText();
  }

  /**
   * Null drops the AuthProvider child, which validate then reports as missing.
   */
  public void setAuthProviderText(String stValue) {
    if (stValue == null) {
      _objAuthProvider = null;
      return;
    }
    if (_objAuthProvider == null) {
      _objAuthProvider = new AuthProvider();
    }
    _objAuthProvider.setText(stValue);
    _objAuthProvider._setParent(this);
  }

  /**
   * Gets the AuthProvider object associated with this element
   */
  public AuthProvider getAuthProvider() {
    return _objAuthProvider;
  }

  /**
   * Sets the AuthProvider object associated with this element
   */
  public void setAuthProvider(AuthProvider obj) {
    _objAuthProvider = obj;
    if (obj == null)
      return;
    obj._setParent(this);
  }

  /**
   * AuthLocator has the same accessors as AuthProvider, but validate accepts its absence.
   */
  public String getAuthLocatorText() {
    return _objAuthLocator == null ? null : _objAuthLocator.getText();
  }

  /**
   * Null drops the optional AuthLocator child; validate adds no error for that.
   */
  public void setAuthLocatorText(String stValue) {
    if (stValue == null) {
      _objAuthLocator = null;
      return;
    }
    if (_objAuthLocator == null) {
      _objAuthLocator = new AuthLocator();
    }
    _objAuthLocator.setText(stValue);
    _objAuthLocator._setParent(this);
  }

  /**
   * Gets the AuthLocator object associated with this element
   */
  public AuthLocator getAuthLocator() {
    return _objAuthLocator;
  }

  /**
   * Sets the AuthLocator object associated with this element
   */
  public void setAuthLocator(AuthLocator obj) {
    _objAuthLocator = obj;
    if (obj == null)
      return;
    obj._setParent(this);
  }

  /**
   * DirProvider is required by validate, like AuthProvider.
   */
  public String getDirProviderText() {
    return _objDirProvider == null ? null : _objDirProvider.getText();
  }

  public void setDirProviderText(String stValue) {
    if (stValue == null) {
      _objDirProvider = null;
      return;
    }
    if (_objDirProvider == null) {
      _objDirProvider = new DirProvider();
    }
    _objDirProvider.setText(stValue);
    _objDirProvider._setParent(this);
  }

  /**
   * Gets the DirProvider object associated with this element
   */
  public DirProvider getDirProvider() {
    return _objDirProvider;
  }

  /**
   * Sets the DirProvider object associated with this element
   */
  public void setDirProvider(DirProvider obj) {
    _objDirProvider = obj;
    if (obj == null)
      return;
    obj._setParent(this);
  }

  /**
   * DirLocator is optional, like AuthLocator.
   */
  public String getDirLocatorText() {
    return _objDirLocator == null ? null : _objDirLocator.getText();
  }

  public void setDirLocatorText(String stValue) {
    if (stValue == null) {
      _objDirLocator = null;
      return;
    }
    if (_objDirLocator == null) {
      _objDirLocator = new DirLocator();
    }
    _objDirLocator.setText(stValue);
    _objDirLocator._setParent(this);
  }

  /**
   * Gets the DirLocator object associated with this element
   */
  public DirLocator getDirLocator() {
    return _objDirLocator;
  }

  /**
   * Sets the DirLocator object associated with this element
   */
  public void setDirLocator(DirLocator obj) {
    _objDirLocator = obj;
    if (obj == null)
      return;
    obj._setParent(this);
  }

  /**
   * DomainType is required by validate.
   */
  public String getDomainTypeText() {
    return _objDomainType == null ? null : _objDomainType.getText();
  }

  public void setDomainTypeText(String stValue) {
    if (stValue == null) {
      _objDomainType = null;
      return;
    }
    if (_objDomainType == null) {
      _objDomainType = new DomainType();
    }
    _objDomainType.setText(stValue);
    _objDomainType._setParent(this);
  }

  /**
   * Gets the DomainType object associated with this element
   */
  public DomainType getDomainType() {
    return _objDomainType;
  }

  /**
   * Sets the DomainType object associated with this element
   */
  public void setDomainType(DomainType obj) {
    _objDomainType = obj;
    if (obj == null)
      return;
    obj._setParent(this);
  }

  /**
   * Editable is held as plain text; nothing here checks or converts its value.
   */
  public String getEditableText() {
    return _objEditable == null ? null : _objEditable.getText();
  }

  public void setEditableText(String stValue) {
    if (stValue == null) {
      _objEditable = null;
      return;
    }
    if (_objEditable == null) {
      _objEditable = new Editable();
    }
    _objEditable.setText(stValue);
    _objEditable._setParent(this);
  }

  /**
   * Gets the Editable object associated with this element
   */
  public Editable getEditable() {
    return _objEditable;
  }

  /**
   * Sets the Editable object associated with this element
   */
  public void setEditable(Editable obj) {
    _objEditable = obj;
    if (obj == null)
      return;
    obj._setParent(this);
  }

  /**
   * Operation is required by validate.
   */
  public String getOperationText() {
    return _objOperation == null ? null : _objOperation.getText();
  }

  public void setOperationText(String stValue) {
    if (stValue == null) {
      _objOperation = null;
      return;
    }
    if (_objOperation == null) {
      _objOperation = new Operation();
    }
    _objOperation.setText(stValue);
    _objOperation._setParent(this);
  }

  /**
   * Gets the Operation object associated with this element
   */
  public Operation getOperation() {
    return _objOperation;
  }

  /**
   * Sets the Operation object associated with this element
   */
  public void setOperation(Operation obj) {
    _objOperation = obj;
    if (obj == null)
      return;
    obj._setParent(this);
  }

  /**
   * OperationData is optional and is checked last by validate.
   */
  public String getOperationDataText() {
    return _objOperationData == null ? null : _objOperationData.getText();
  }

  public void setOperationDataText(String stValue) {
    if (stValue == null) {
      _objOperationData = null;
      return;
    }
    if (_objOperationData == null) {
      _objOperationData = new OperationData();
    }
    _objOperationData.setText(stValue);
    _objOperationData._setParent(this);
  }

  /**
   * Gets the OperationData object associated with this element
   */
  public OperationData getOperationData() {
    return _objOperationData;
  }

  /**
   * Sets the OperationData object associated with this element
   */
  public void setOperationData(OperationData obj) {
    _objOperationData = obj;
    if (obj == null)
      return;
    obj._setParent(this);
  }

  /**
   * Builds a new element on each call and appends children in field order, leaving absent ones
   * out; for example, a row with only DomainName and Operation set yields an element with exactly
   * those two children, DomainName first.
   */
  public Element marshal() {
    Element elemMy = new Element(get_TagName());

    if (_objDomainName != null) {
      elemMy.addContent(_objDomainName.marshal());
    }
    if (_objAuthProvider != null) {
      elemMy.addContent(_objAuthProvider.marshal());
    }
    if (_objAuthLocator != null) {
      elemMy.addContent(_objAuthLocator.marshal());
    }
    if (_objDirProvider != null) {
      elemMy.addContent(_objDirProvider.marshal());
    }
    if (_objDirLocator != null) {
      elemMy.addContent(_objDirLocator.marshal());
    }
    if (_objDomainType != null) {
      elemMy.addContent(_objDomainType.marshal());
    }
    if (_objEditable != null) {
      elemMy.addContent(_objEditable.marshal());
    }
    if (_objOperation != null) {
      elemMy.addContent(_objOperation.marshal());
    }
    if (_objOperationData != null) {
      elemMy.addContent(_objOperationData.marshal());
    }

    return elemMy;
  }

  /**
   * Returns null for null input. Each child is found with getChild by its tag name rather than by
   * position, handed to that type's unmarshal, and stored through the object setter, so any
   * non-null child gets this new row as parent.
   */
  public static DomainTableRow unmarshal(Element elemThis) {
    
    if (elemThis == null)
      return null;

    DomainTableRow objNew = new DomainTableRow();

    objNew.setDomainName(DomainName.unmarshal(elemThis.getChild(DomainName._tagName)));
    objNew.setAuthProvider(AuthProvider.unmarshal(elemThis.getChild(AuthProvider._tagName)));
    objNew.setAuthLocator(AuthLocator.unmarshal(elemThis.getChild(AuthLocator._tagName)));
    objNew.setDirProvider(DirProvider.unmarshal(elemThis.getChild(DirProvider._tagName)));
    objNew.setDirLocator(DirLocator.unmarshal(elemThis.getChild(DirLocator._tagName)));
    objNew.setDomainType(DomainType.unmarshal(elemThis.getChild(DomainType._tagName)));
    objNew.setEditable(Editable.unmarshal(elemThis.getChild(Editable._tagName)));
    objNew.setOperation(Operation.unmarshal(elemThis.getChild(Operation._tagName)));
    objNew.setOperationData(OperationData.unmarshal(elemThis.getChild(OperationData._tagName)));
    
    return objNew;
  }

  /**
   * With fShortCircuit true, the method returns as soon as the error list is non-empty; for a row
   * lacking both DomainName and DirProvider only the DomainName error comes back, while with false
   * both are collected. A present child contributes the result of its own validate.
   */
  public ErrorList validate(boolean fShortCircuit) {
    ErrorList aErrorList = new ErrorList();

    if (_objDomainName != null) {
      aErrorList.add(_objDomainName.validate(fShortCircuit));
    } else {
      // The Class used in the error is resolved once by name and cached in domainNameClass; later
      // calls reuse the cached value.
      aErrorList.add(new ElementError(this, domainNameClass == null ? (domainNameClass = classForName("com.cymelia.docushare.directory.impl.config.common.DomainName")): domainNameClass));
    }

    // This check after each required child is what makes fShortCircuit stop at the first problem.
    if (fShortCircuit && aErrorList.size() > 0) {
      return aErrorList;
    }

    if (_objAuthProvider != null) {
      aErrorList.add(_objAuthProvider.validate(fShortCircuit));
    } else {
      aErrorList.add(new ElementError(this, authProviderClass == null ? (authProviderClass = classForName("com.cymelia.docushare.directory.impl.config.common.AuthProvider")): authProviderClass));
    }

    if (fShortCircuit && aErrorList.size() > 0) {
      return aErrorList;
    }

    // Optional child: no error when absent, so the short-circuit check sits inside the branch, the
    // only place this step can add anything.
    if (_objAuthLocator != null) {
      aErrorList.add(_objAuthLocator.validate(fShortCircuit));
      if (fShortCircuit && aErrorList.size() > 0) {
        return aErrorList;
      }
    }

    // DirProvider is required, so absence adds an ElementError labelled with the DirProvider
    // class.
    if (_objDirProvider != null) {
      aErrorList.add(_objDirProvider.validate(fShortCircuit));
    } else {
      aErrorList.add(new ElementError(this, dirProviderClass == null ? (dirProviderClass = classForName("com.cymelia.docushare.directory.impl.config.common.DirProvider")): dirProviderClass));
    }

    if (fShortCircuit && aErrorList.size() > 0) {
      return aErrorList;
    }

    // Optional like AuthLocator; an absent DirLocator adds nothing.
    if (_objDirLocator != null) {
      aErrorList.add(_objDirLocator.validate(fShortCircuit));
      if (fShortCircuit && aErrorList.size() > 0) {
        return aErrorList;
      }
    }

    // DomainType, Editable and Operation follow the required pattern: the child's own errors if
    // present, an ElementError if absent.
    if (_objDomainType != null) {
      aErrorList.add(_objDomainType.validate(fShortCircuit));
    } else {
      aErrorList.add(new ElementError(this, domainTypeClass == null ? (domainTypeClass = classForName("com.cymelia.docushare.directory.impl.config.common.DomainType")): domainTypeClass));
    }

    if (fShortCircuit && aErrorList.size() > 0) {
      return aErrorList;
    }

    if (_objEditable != null) {
      aErrorList.add(_objEditable.validate(fShortCircuit));
    } else {
      aErrorList.add(new ElementError(this, editableClass == null ? (editableClass = classForName("com.cymelia.docushare.directory.impl.config.common.Editable")): editableClass));
    }

    if (fShortCircuit && aErrorList.size() > 0) {
      return aErrorList;
    }

    if (_objOperation != null) {
      aErrorList.add(_objOperation.validate(fShortCircuit));
    } else {
      aErrorList.add(new ElementError(this, operationClass == null ? (operationClass = classForName("com.cymelia.docushare.directory.impl.config.common.Operation")): operationClass));
    }

    if (fShortCircuit && aErrorList.size() > 0) {
      return aErrorList;
    }

    // OperationData is optional and checked last, so its short-circuit return yields the same list
    // the final return would.
    if (_objOperationData != null) {
      aErrorList.add(_objOperationData.validate(fShortCircuit));
      if (fShortCircuit && aErrorList.size() > 0) {
        return aErrorList;
      }
    }

    // Null, not an empty list, means the row passed; callers must test for null.
    return (aErrorList.size() == 0) ? null : aErrorList;
  }

  /**
   * Lists only present children, in field order; a row with nothing set gives an empty list. The
   * list is new on each call, so changing it does not change the row.
   */
  public List _getChildren() {
    List alChildren = new ArrayList();

    if (_objDomainName != null)
      alChildren.add(_objDomainName);
    if (_objAuthProvider != null)
      alChildren.add(_objAuthProvider);
    if (_objAuthLocator != null)
      alChildren.add(_objAuthLocator);
    if (_objDirProvider != null)
      alChildren.add(_objDirProvider);
    if (_objDirLocator != null)
      alChildren.add(_objDirLocator);
    if (_objDomainType != null)
      alChildren.add(_objDomainType);
    if (_objEditable != null)
      alChildren.add(_objEditable);
    if (_objOperation != null)
      alChildren.add(_objOperation);
    if (_objOperationData != null)
      alChildren.add(_objOperationData);

    return alChildren;
  }

  public String get_TagName() {
    return _tagName;
  }

  /**
   * Cached Class objects for the required children only, used to label missing-element errors;
   * they are package-private statics shared by every row and start out null.
   */
  static Class domainNameClass;
  static Class authProviderClass;
  static Class dirProviderClass;
  static Class domainTypeClass;
  static Class editableClass;
  static Class operationClass;

  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, keeping its
   * message, so the cache expressions in validate need no try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
