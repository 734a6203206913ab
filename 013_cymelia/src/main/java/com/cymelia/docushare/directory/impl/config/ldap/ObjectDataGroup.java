/*
 * Maps an ObjectDataGroup XML element that wraps a single ObjectDataLists child. unmarshal finds
 * that child by its tag and attaches it through setObjectDataLists. marshal writes it back under
 * this element's tag. validate treats the child as required and defers to the child's own validate
 * when it is present.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

public class ObjectDataGroup extends com.borland.xml.toolkit.XmlObject
{
    static public String _tagName = "ObjectDataGroup";

    /**
     * Single child; set it through setObjectDataLists so that its parent link points back to this
     * object.
     */
    protected ObjectDataLists _objObjectDataLists ;

    public ObjectDataLists getObjectDataLists() {
       return _objObjectDataLists;
    }

    public void setObjectDataLists(ObjectDataLists obj) {
       _objObjectDataLists = obj;
       if (obj == null) {
          return;
       }
       else {
          obj._setParent(this);
       }
    }


    /**
     * A null child produces an empty ObjectDataGroup element rather than an error; missing content
     * is reported only by validate.
     */
    public com.borland.xml.toolkit.Element marshal() {
       com.borland.xml.toolkit.Element elem = new com.borland.xml.toolkit.Element(get_TagName());
       if (_objObjectDataLists != null) {
          elem.addContent(_objObjectDataLists.marshal());
       }
       return elem;
    }

    static public ObjectDataGroup unmarshal(com.borland.xml.toolkit.Element elem) {
       if (elem == null) {
          return null;
       }
       ObjectDataGroup __objObjectDataGroup = new ObjectDataGroup();
       __objObjectDataGroup.setObjectDataLists(ObjectDataLists.unmarshal(elem.getChild(ObjectDataLists._tagName)));
       return __objObjectDataGroup;
    }


    /**
     * With _bFirstError set, a non-empty list is returned at once. In either mode the result is
     * null when nothing was reported, so callers test for null rather than for an empty list.
     */
    public com.borland.xml.toolkit.ErrorList validate(boolean _bFirstError) {
       com.borland.xml.toolkit.ErrorList _errorList = new com.borland.xml.toolkit.ErrorList();
       
       if (_objObjectDataLists != null) {
          _errorList.add(_objObjectDataLists.validate(_bFirstError));
       }
       else {
          _errorList.add(new com.borland.xml.toolkit.ElementError(this, (objectDataListsClass == null) ? (objectDataListsClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.ObjectDataLists")) : objectDataListsClass));
       }
       if ((_bFirstError == true) && (_errorList.size() > 0)) {
          return _errorList;
       }
       return (_errorList.size() == 0) ? null : _errorList;
   }

    public java.util.List _getChildren()
    {
       java.util.List _list = new java.util.ArrayList();
       if (_objObjectDataLists != null) {
          _list.add(_objObjectDataLists);
       }
       return _list;
    }

    public String get_TagName() { return _tagName; }

    /**
     * Cached the first time validate finds the child missing, then reused; loadClass rethrows
     * ClassNotFoundException as NoClassDefFoundError.
     */
    private static Class objectDataListsClass;
    private static Class loadClass(String colName) {
       try {
          return Class.forName(colName);
       }
       catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
       }
    }
}
