/*
 * Maps an ObjectDataUser XML element that contains one ObjectDataLists child. Reading looks the
 * child up by its tag and stores it with setObjectDataLists, which links it back to this parent.
 * Writing emits the child under this element's tag. Validation insists that the child exists and
 * otherwise defers to the child's own checks.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

public class ObjectDataUser extends com.borland.xml.toolkit.XmlObject
{
    static public String _tagName = "ObjectDataUser";

    /**
     * Replaced as a whole by setObjectDataLists; a null value is allowed and leaves an empty
     * element on marshal.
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


    public com.borland.xml.toolkit.Element marshal() {
       com.borland.xml.toolkit.Element elem = new com.borland.xml.toolkit.Element(get_TagName());
       if (_objObjectDataLists != null) {
          elem.addContent(_objObjectDataLists.marshal());
       }
       return elem;
    }

    static public ObjectDataUser unmarshal(com.borland.xml.toolkit.Element elem) {
       if (elem == null) {
          return null;
       }
       ObjectDataUser __objObjectDataUser = new ObjectDataUser();
       __objObjectDataUser.setObjectDataLists(ObjectDataLists.unmarshal(elem.getChild(ObjectDataLists._tagName)));
       return __objObjectDataUser;
    }


    /**
     * A missing child produces one ElementError naming the ObjectDataLists type; a present child
     * contributes whatever its own validate returns. When nothing is reported the result is null,
     * not an empty list.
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
     * Resolved on the first missing-child report and then reused; loadClass rethrows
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
