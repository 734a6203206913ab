/*
 * Keeps an ordered list of ProviderTableRow objects and converts it to and from an Element whose
 * children are row elements. Rows enter through the array setter, the indexed setter, the add
 * methods or unmarshal, and the single-row paths make this table each row's parent. marshal and
 * validate walk the list in order and skip null entries. validate requires at least one row.
 */
package com.cymelia.docushare.directory.impl.config.common;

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

//-----------------------------------------------------------------------------
// Class ProviderTable
//----------------------------------------------------------------------------
public class ProviderTable extends XmlObject {

  public static String _tagName = "ProviderTable";
  protected ArrayList _objProviderTableRow = new ArrayList();

  public ProviderTableRow[] getProviderTableRow() {
    return (ProviderTableRow[])_objProviderTableRow.toArray(new ProviderTableRow[0]);
  }
  /**
   * A null or empty array clears the existing list in place. Otherwise the list is replaced by a
   * copy of the array, so later changes to the array do not reach the table, and null entries are
   * kept in the copy.
   */
  public void setProviderTableRow(ProviderTableRow[] objArray) {
    if (objArray == null || objArray.length == 0) _objProviderTableRow.clear();
    else {
      _objProviderTableRow = new ArrayList(Arrays.asList(objArray)); 
      for (int i=0; i<objArray.length; i++) 
        if (objArray[i] != null) objArray[i]._setParent(this);
    }
  }
  public ProviderTableRow getProviderTableRow(int index) {
    return (ProviderTableRow)_objProviderTableRow.get(index);
  }
  /**
   * Passing null removes the row at that index instead of storing null, so later rows shift down.
   * With three rows, setProviderTableRow(1, null) leaves two, and the former third row is now at
   * index 1.
   */
  public void setProviderTableRow(int index, ProviderTableRow obj) {
    if (obj == null) removeProviderTableRow(index);
    else {
      _objProviderTableRow.set(index, obj);
      obj._setParent(this);
    }
  }
  public int getProviderTableRowCount() {
    return _objProviderTableRow.size();
  }
  public boolean isNoProviderTableRow() {
    return _objProviderTableRow.size() == 0;
  }
  /**
   * Read-only view backed by the live list, so it reflects later adds and removals.
   */
  public List getProviderTableRowList() {
    return Collections.unmodifiableList(_objProviderTableRow);
  }
  public boolean addProviderTableRow(ProviderTableRow obj) {
    if (obj == null) return false;
    obj._setParent(this);
    return _objProviderTableRow.add(obj);
  }
  /**
   * Parent links are set only on elements that are XmlObject instances, but addAll then adds every
   * element of the collection, null ones included.
   */
  public boolean addProviderTableRow(Collection coProviderTableRow) {
    if (coProviderTableRow == null) return false;

    Object obj;
    for (Iterator it=coProviderTableRow.iterator(); it.hasNext(); ) {
      obj = it.next(); if (obj == null) continue;
      if (!(obj instanceof XmlObject)) continue;
      ((XmlObject)obj)._setParent(this);
    }
    return _objProviderTableRow.addAll(coProviderTableRow);
  }
  public ProviderTableRow removeProviderTableRow(int index) {
    return (ProviderTableRow)_objProviderTableRow.remove(index);
  }
  public boolean removeProviderTableRow(ProviderTableRow obj) {
    return _objProviderTableRow.remove(obj);
  }
  public void clearProviderTableRowList() {
    _objProviderTableRow.clear();
  }
  public Element marshal() {

    Element elem;                           // This element XML
    
    elem = new Element(get_TagName());

    ProviderTableRow obj;
    Iterator it1 = _objProviderTableRow.iterator();
    while (it1.hasNext()) {
      obj = (ProviderTableRow)it1.next();
      if (obj != null) elem.addContent(obj.marshal());
    }

    return elem;
  }

  /**
   * Each child with the row tag is unmarshalled and added in document order; addProviderTableRow
   * drops a null result.
   */
  public static ProviderTable unmarshal(Element elem) {

    if (elem == null)
      return null;

    ProviderTable __objProviderTable;
    
    __objProviderTable = new ProviderTable();
    Iterator it1 = elem.getChildren(ProviderTableRow._tagName).iterator();
    while (it1.hasNext()) {
      __objProviderTable.addProviderTableRow(ProviderTableRow.unmarshal((Element)it1.next()));
    }

    return __objProviderTable;
  }

  public ErrorList validate(boolean firstError) {

    ErrorList errorList;
    
    errorList = new ErrorList();

    // An empty table is an error, and the ElementError names the row class, so at least one row is
    // required.
    if (_objProviderTableRow.size() == 0) {
      errorList.add(new ElementError(this, providerTableRowClass == null ? (providerTableRowClass=classForName("com.cymelia.docushare.directory.impl.config.common.ProviderTableRow")) : providerTableRowClass));
      if (firstError) return errorList;
    } else {
      ProviderTableRow obj;
      Iterator it1 = _objProviderTableRow.iterator();
      while (it1.hasNext()) {
        obj = (ProviderTableRow)it1.next();
        if (obj != null) { errorList.add(obj.validate(firstError));
          if (firstError && errorList.size() > 0) return errorList;
        }
      }
    }

    return (errorList.size() == 0) ? null : errorList;
  }

  public List _getChildren() {

    ArrayList children = new ArrayList();

    // Adds the list itself as one entry rather than adding its rows one by one, so the result has
    // zero or one element.
    if (_objProviderTableRow != null && _objProviderTableRow.size() > 0) children.add(_objProviderTableRow);

    return children;
  }

  public String get_TagName() { return _tagName; }

  static Class providerTableRowClass;

  static Class classForName(String className) {
    Class theClass;

    try { theClass = Class.forName(className); }
	catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }

    return theClass;
  }

}
