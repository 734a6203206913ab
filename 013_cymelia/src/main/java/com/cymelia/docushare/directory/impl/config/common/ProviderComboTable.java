/*
 * Holds an ordered list of ProviderComboTableRow children. Rows come in through the add and set
 * methods, and each non-null row gets this table as parent; unmarshal fills a table from every
 * matching child element in document order. marshal writes the non-null rows back in list order,
 * and validate requires at least one row and checks each non-null row in turn.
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

public class ProviderComboTable extends XmlObject {
  /** The name of this XML element. */
  public static String _tagName = "ProviderComboTable";

  /**
   * Never null: the bulk setter either clears it or replaces it with a new list. It can hold null
   * entries, which marshal and validate skip.
   */
  protected ArrayList _objProviderComboTableRow = new ArrayList();


  /**
   * Returns a new array, so changing the array does not change the table.
   */
  public ProviderComboTableRow[] getProviderComboTableRow() {
    return (ProviderComboTableRow[])_objProviderComboTableRow.toArray(new ProviderComboTableRow[0]);
  }

  /**
   * A null or empty array clears the current list in place; otherwise the list is replaced by a
   * new ArrayList of the array's elements, so later edits to the array do not reach the table.
   * Null entries are kept but get no parent.
   */
  public void setProviderComboTableRow(ProviderComboTableRow[] aObjProviderComboTableRow) {
    if (aObjProviderComboTableRow == null || aObjProviderComboTableRow.length == 0) {
      _objProviderComboTableRow.clear();
      return;
    }
    _objProviderComboTableRow = new ArrayList(Arrays.asList(aObjProviderComboTableRow));
    for (int i = 0; i < aObjProviderComboTableRow.length; ++i) {
      if (aObjProviderComboTableRow[i] == null)
        continue;
        aObjProviderComboTableRow[i]._setParent(this);
    }
  }

  /**
   * Throws IndexOutOfBoundsException for an index outside 0 to count minus 1, as ArrayList.get
   * does.
   */
  public ProviderComboTableRow getProviderComboTableRow(int index) {
    return (ProviderComboTableRow)_objProviderComboTableRow.get(index);
  }

  /**
   * Null removes the row instead, shifting later rows down: with three rows, setting index 0 to
   * null leaves two, and the old row 1 is now at 0.
   */
  public void setProviderComboTableRow(int index, ProviderComboTableRow obj) {
    if (obj == null) {
      removeProviderComboTableRow(index);
      return;
    }
    _objProviderComboTableRow.set(index,obj);
    obj._setParent(this);
  }

  public int getProviderComboTableRowCount() {
    return _objProviderComboTableRow.size();
  }

  public boolean isNoProviderComboTableRow() {
    return (_objProviderComboTableRow.size() == 0);
  }

  /**
   * Returns a list of the child elements in this element.
   */
  public java.util.List getProviderComboTableRowList() {
    // Read-only view that still reflects later adds and removes on this table.
    return Collections.unmodifiableList(_objProviderComboTableRow);
  }

  /**
   * Adds a new ProviderComboTableRow to the list.
   * @return whether the object was added (false for null objects)
   */
  public boolean addProviderComboTableRow(ProviderComboTableRow obj) {
    if (obj == null)
      return false;
    obj._setParent(this);
    // The parent is set before adding; ArrayList.add returns true, so this method returns false
    // only for null.
    return _objProviderComboTableRow.add(obj);
  }

  /**
   * Adds a collection of ProviderComboTableRow objects to this object.
   * Only the objects that are XmlObjects get this object as their parent.
   *
   * @param coProviderComboTableRow The collection which is expected to contain objects of type ProviderComboTableRow
   */
  public boolean addProviderComboTableRow(Collection coProviderComboTableRow) {
    if (coProviderComboTableRow == null)
      return false;
    Iterator iter = coProviderComboTableRow.iterator();
    while (iter.hasNext()) {
      Object objProviderComboTableRow = iter.next();
      // Null entries and entries that are not XmlObject are still added by addAll below, only
      // without a parent link.
      if (objProviderComboTableRow != null && objProviderComboTableRow instanceof XmlObject) {
        ((XmlObject)objProviderComboTableRow)._setParent(this);
      }
    }
    return _objProviderComboTableRow.addAll(coProviderComboTableRow);
  }

  /**
   * Removes a specific value from the list.
   */
  public ProviderComboTableRow removeProviderComboTableRow(int index) {
    return (ProviderComboTableRow)_objProviderComboTableRow.remove(index);
  }

  /**
   * Removes the first occurrence of a specific value from the list.
   * @return whether the object was removed
   */
  public boolean removeProviderComboTableRow(ProviderComboTableRow obj) {
    // Matches by equals and removes only the first match.
    return _objProviderComboTableRow.remove(obj);
  }

  /**
   * Removes all ProviderComboTableRow from the list.
   */
  public void clearProviderComboTableRowList() {
    _objProviderComboTableRow.clear();
  }

  /**
   * An empty table yields an element with no children.
   */
  public Element marshal() {
    Element elemMy = new Element(get_TagName());

    Iterator iter = _objProviderComboTableRow.iterator();
    while (iter.hasNext()) {
      ProviderComboTableRow obj = (ProviderComboTableRow)iter.next();
      if (obj != null)
        elemMy.addContent(obj.marshal());
    }

    return elemMy;
  }

  /**
   * Returns null for null input; each child with the row tag is unmarshalled in document order and
   * passed to addProviderComboTableRow, which drops a null result.
   */
  public static ProviderComboTable unmarshal(Element elemThis) {
    
    if (elemThis == null)
      return null;

    ProviderComboTable objNew = new ProviderComboTable();

    Iterator iterChildren;
    iterChildren = elemThis.getChildren(ProviderComboTableRow._tagName).iterator();
    while (iterChildren.hasNext()) {
      objNew.addProviderComboTableRow(ProviderComboTableRow.unmarshal((Element)iterChildren.next()));
    }

    return objNew;
  }

  /**
   * An empty list adds one ElementError for the missing row type and stops there when
   * short-circuiting. Otherwise non-null rows are validated in order, and with fShortCircuit the
   * first row that leaves the list non-empty ends the loop. Returns null when nothing was added.
   */
  public ErrorList validate(boolean fShortCircuit) {
    ErrorList aErrorList = new ErrorList();

    if (_objProviderComboTableRow.size() == 0) {
      aErrorList.add(new ElementError(this, providerComboTableRowClass == null ? (providerComboTableRowClass = classForName("com.cymelia.docushare.directory.impl.config.common.ProviderComboTableRow")): providerComboTableRowClass));
      if (fShortCircuit)
        return aErrorList;
    } else {
      Iterator iter = _objProviderComboTableRow.iterator();
      while (iter.hasNext()) {
        ProviderComboTableRow obj = (ProviderComboTableRow)iter.next();
        if (obj != null) {
          aErrorList.add(obj.validate(fShortCircuit));
        if (fShortCircuit && aErrorList.size() > 0)
          return aErrorList;
        }
      }
    }

    return (aErrorList.size() == 0) ? null : aErrorList;
  }

  public List _getChildren() {
    List alChildren = new ArrayList();

    // Adds the row list itself as a single entry rather than each row, and only when it has rows.
    if (_objProviderComboTableRow != null && _objProviderComboTableRow.size() > 0)
      alChildren.add(_objProviderComboTableRow);
    return alChildren;
  }

  public String get_TagName() {
    return _tagName;
  }

  /**
   * Filled on first use by validate and shared by every table.
   */
  static Class providerComboTableRowClass;

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError so validate needs no try block.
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
