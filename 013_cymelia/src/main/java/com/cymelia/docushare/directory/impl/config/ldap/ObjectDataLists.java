/*
 * Maps an ObjectDataLists XML element that holds a repeated sequence of ObjectDataList children,
 * kept in an ArrayList in document order. unmarshal adds one entry per ObjectDataList child
 * element, and the add and set methods attach each entry to this object as its parent. marshal
 * writes the entries back in list order. validate requires at least one entry and checks each
 * entry in turn.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * Groups all ObjectDataList information
 */

public class ObjectDataLists extends com.borland.xml.toolkit.XmlObject
{
    static public String _tagName = "ObjectDataLists";

    /**
     * Never null after construction: the array setter may replace it with a new list, while the
     * clear paths empty it in place. Entries must be ObjectDataList instances, because the
     * getters, marshal and validate cast them.
     */
    protected java.util.ArrayList _objObjectDataList;

    public ObjectDataLists() {
       super();
       _objObjectDataList = new java.util.ArrayList();
    }
    public ObjectDataList[] getObjectDataList() {
         return (ObjectDataList[])_objObjectDataList.toArray(new ObjectDataList[0]);
    }
    /**
     * Null or an empty array clears the list. Otherwise the list becomes a copy of the array, so
     * later writes into the array do not affect it. Null entries are kept but get no parent.
     */
    public void setObjectDataList(ObjectDataList[] objArray) {
       if ((objArray == null) || (objArray.length == 0)) {
          _objObjectDataList.clear();
       }
       else {
          _objObjectDataList = new java.util.ArrayList(java.util.Arrays.asList(objArray));
          for (int i = 0; i < objArray.length; i++) {
             if (objArray[i] != null) {
                objArray[i]._setParent(this);
             }
          }
       }
    }
    public ObjectDataList getObjectDataList(int i) {
       return (ObjectDataList)_objObjectDataList.get(i);
    }

    /**
     * Null removes index i instead of storing null, which shifts later entries down by one. An
     * index outside the list throws IndexOutOfBoundsException.
     */
    public void setObjectDataList(int i, ObjectDataList obj) {
       if (obj == null) {
          removeObjectDataList(i);
          return;
       }
       _objObjectDataList.set(i, obj);
       obj._setParent(this);
    }

    public int getObjectDataListCount() {
       return _objObjectDataList.size();
    }
    public boolean isNoObjectDataList() {
       return (_objObjectDataList.size() == 0);
    } 

    /**
     * Read-only view backed by the live list, so it reflects later additions and removals.
     */
    public java.util.List getObjectDataListList() {
       return java.util.Collections.unmodifiableList(_objObjectDataList);
    }

    public boolean addObjectDataList(ObjectDataList obj) {
       if (obj == null) {
          return false;
       }
       obj._setParent(this);
       return _objObjectDataList.add(obj);
    }

    /**
     * Every element is appended, including nulls and non-XmlObject values, but only XmlObject
     * elements get this object as their parent. Returns false for a null collection.
     */
    public boolean addObjectDataList(java.util.Collection coObjectDataList) {
       if (coObjectDataList == null) {
          return false;
       }
       java.util.Iterator it = coObjectDataList.iterator();
       while (it.hasNext()) {
          Object obj = it.next();
          if ((obj != null) && (obj instanceof com.borland.xml.toolkit.XmlObject)) {
             ((com.borland.xml.toolkit.XmlObject)obj)._setParent(this);
          }
       }
       return _objObjectDataList.addAll(coObjectDataList);
    }

    public ObjectDataList removeObjectDataList(int i) {
       return (ObjectDataList) _objObjectDataList.remove(i);
    }
    /**
     * Removes only the first equal entry and leaves that entry's parent link unchanged.
     */
    public boolean removeObjectDataList(ObjectDataList obj) {
       return _objObjectDataList.remove(obj);
    }
    public void clearObjectDataListList() {
        _objObjectDataList.clear();
    }  

    public com.borland.xml.toolkit.Element marshal() {
       com.borland.xml.toolkit.Element elem = new com.borland.xml.toolkit.Element(get_TagName());
       java.util.Iterator it;
       it = _objObjectDataList.iterator();
       while (it.hasNext()) {
          ObjectDataList obj = (ObjectDataList)it.next();
          if (obj != null) {
             elem.addContent(obj.marshal());
          }
       }
       return elem;
    }

    /**
     * Child elements with other tags are ignored; each ObjectDataList child becomes one entry, in
     * document order.
     */
    static public ObjectDataLists unmarshal(com.borland.xml.toolkit.Element elem) {
       java.util.Iterator it;
       if (elem == null) {
          return null;
       }
       ObjectDataLists __objObjectDataLists = new ObjectDataLists();
       it = elem.getChildren((ObjectDataList._tagName)).iterator();
       while (it.hasNext()) {
          __objObjectDataLists.addObjectDataList(ObjectDataList.unmarshal(((com.borland.xml.toolkit.Element)it.next())));
       }
       return __objObjectDataLists;
    }


    /**
     * An empty list yields one error naming the ObjectDataList type, and null entries are skipped.
     * In first-error mode the scan stops at the first entry whose validate adds to the list.
     */
    public com.borland.xml.toolkit.ErrorList validate(boolean _bFirstError) {
       com.borland.xml.toolkit.ErrorList _errorList = new com.borland.xml.toolkit.ErrorList();
       java.util.Iterator it;
       ObjectDataList obj;

       if (_objObjectDataList.size() == 0) {
          _errorList.add(new com.borland.xml.toolkit.ElementError(this, 
          (objectDataListClass == null) ? 
           (objectDataListClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.ObjectDataList"))
           : objectDataListClass));
          if (_bFirstError == true) {
             return _errorList;
          }
       }
       else {
          it = _objObjectDataList.iterator();
          while (it.hasNext()) {
             obj = (ObjectDataList)it.next();
             if (obj != null) {
                _errorList.add(obj.validate(_bFirstError));
                if ((_bFirstError == true) && (_errorList.size() > 0)) {
                   return _errorList;
                }
             }
          }
       }
       return (_errorList.size() == 0) ? null : _errorList;
   }

    /**
     * Returns the backing list itself as a single child rather than its entries, and returns an
     * empty list when there are no entries.
     */
    public java.util.List _getChildren()
    {
       java.util.List _list = new java.util.ArrayList();
       if ((_objObjectDataList != null) && (_objObjectDataList.size() > 0)) {
          _list.add(_objObjectDataList);
       }
       return _list;
    }

    public String get_TagName() { return _tagName; }

    private static Class objectDataListClass;
    private static Class loadClass(String colName) {
       try {
          return Class.forName(colName);
       }
       catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
       }
    }
}
