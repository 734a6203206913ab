/*
 * Maps one ObjectDataList XML element with up to three text children: ObjectClass, GroupType and
 * MemberAttribute. Each child can be set either as an object or through its text, and each setter
 * that stores a non-null child makes this object its parent. unmarshal fills the three fields from
 * the children it finds by tag, and marshal writes them back in that fixed order. validate
 * requires ObjectClass and checks the other two only when they are set.
 */
package com.cymelia.docushare.directory.impl.config.ldap;

/**
 * Defines the "objectclass" for creating DocuShare users and groups
 */

public class ObjectDataList extends com.borland.xml.toolkit.XmlObject
{
    static public String _tagName = "ObjectDataList";

    /**
     * Required by validate; a missing value is reported as an ElementError naming the ObjectClass
     * type.
     */
    protected ObjectClass _objObjectClass ;

    public String getObjectClassText() {
       return (_objObjectClass == null) ? null : _objObjectClass.getText();
    }
    /**
     * Null removes the child entirely, so getObjectClassText then returns null. Otherwise the
     * existing child is reused and only its text changes; for example, setting "group" twice keeps
     * one ObjectClass instance.
     */
    public void setObjectClassText(String obj) {
       if (obj == null) {
          _objObjectClass = null;
          return;
       }
       if (_objObjectClass == null) {
          _objObjectClass = new ObjectClass();
       }
       _objObjectClass.setText(obj);
       _objObjectClass._setParent(this);
    }
    public ObjectClass getObjectClass() {
       return _objObjectClass;
    }
    public void setObjectClass(ObjectClass obj) {
       _objObjectClass = obj;
       if (obj == null) {
          return;
       }
       else {
          obj._setParent(this);
       }
    }

    protected GroupType _objGroupType ;

    public String getGroupTypeText() {
       return (_objGroupType == null) ? null : _objGroupType.getText();
    }
    /**
     * Follows the same rule as the ObjectClass text setter: null drops the element, and any other
     * value creates it on first use.
     */
    public void setGroupTypeText(String obj) {
       if (obj == null) {
          _objGroupType = null;
          return;
       }
       if (_objGroupType == null) {
          _objGroupType = new GroupType();
       }
       _objGroupType.setText(obj);
       _objGroupType._setParent(this);
    }
    public GroupType getGroupType() {
       return _objGroupType;
    }
    public void setGroupType(GroupType obj) {
       _objGroupType = obj;
       if (obj == null) {
          return;
       }
       else {
          obj._setParent(this);
       }
    }

    protected MemberAttribute _objMemberAttribute ;

    public String getMemberAttributeText() {
       return (_objMemberAttribute == null) ? null : _objMemberAttribute.getText();
    }
    public void setMemberAttributeText(String obj) {
       if (obj == null) {
          _objMemberAttribute = null;
          return;
       }
       if (_objMemberAttribute == null) {
          _objMemberAttribute = new MemberAttribute();
       }
       _objMemberAttribute.setText(obj);
       _objMemberAttribute._setParent(this);
    }
    public MemberAttribute getMemberAttribute() {
       return _objMemberAttribute;
    }
    public void setMemberAttribute(MemberAttribute obj) {
       _objMemberAttribute = obj;
       if (obj == null) {
          return;
       }
       else {
          obj._setParent(this);
       }
    }


    /**
     * Absent children are left out, so the written element holds zero to three children in the
     * order ObjectClass, GroupType, MemberAttribute.
     */
    public com.borland.xml.toolkit.Element marshal() {
       com.borland.xml.toolkit.Element elem = new com.borland.xml.toolkit.Element(get_TagName());
       if (_objObjectClass != null) {
          elem.addContent(_objObjectClass.marshal());
       }
       if (_objGroupType != null) {
          elem.addContent(_objGroupType.marshal());
       }
       if (_objMemberAttribute != null) {
          elem.addContent(_objMemberAttribute.marshal());
       }
       return elem;
    }

    /**
     * A null element yields null; for any other element a new object is built, and each child is
     * looked up by its tag name.
     */
    static public ObjectDataList unmarshal(com.borland.xml.toolkit.Element elem) {
       if (elem == null) {
          return null;
       }
       ObjectDataList __objObjectDataList = new ObjectDataList();
       __objObjectDataList.setObjectClass(ObjectClass.unmarshal(elem.getChild(ObjectClass._tagName)));
       __objObjectDataList.setGroupType(GroupType.unmarshal(elem.getChild(GroupType._tagName)));
       __objObjectDataList.setMemberAttribute(MemberAttribute.unmarshal(elem.getChild(MemberAttribute._tagName)));
       return __objObjectDataList;
    }


    /**
     * Checks ObjectClass first and, in first-error mode, stops there if it is missing or invalid.
     * GroupType and MemberAttribute are validated only when set. For example, with ObjectClass
     * absent and _bFirstError false, the list keeps the missing-element error and still collects
     * errors from the other two.
     */
    public com.borland.xml.toolkit.ErrorList validate(boolean _bFirstError) {
       com.borland.xml.toolkit.ErrorList _errorList = new com.borland.xml.toolkit.ErrorList();
       
       if (_objObjectClass != null) {
          _errorList.add(_objObjectClass.validate(_bFirstError));
       }
       else {
          _errorList.add(new com.borland.xml.toolkit.ElementError(this, (objectClassClass == null) ? (objectClassClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.ObjectClass")) : objectClassClass));
       }
       if ((_bFirstError == true) && (_errorList.size() > 0)) {
          return _errorList;
       }
       
       if (_objGroupType != null) {
          _errorList.add(_objGroupType.validate(_bFirstError));
          if ((_bFirstError == true) && (_errorList.size() > 0)) {
             return _errorList;
          }
       }
       
       if (_objMemberAttribute != null) {
          _errorList.add(_objMemberAttribute.validate(_bFirstError));
          if ((_bFirstError == true) && (_errorList.size() > 0)) {
             return _errorList;
          }
       }
       
       return (_errorList.size() == 0) ? null : _errorList;
   }

    /**
     * Lists only the children that are set, in marshal order.
     */
    public java.util.List _getChildren()
    {
       java.util.List _list = new java.util.ArrayList();
       if (_objObjectClass != null) {
          _list.add(_objObjectClass);
       }
       if (_objGroupType != null) {
          _list.add(_objGroupType);
       }
       if (_objMemberAttribute != null) {
          _list.add(_objMemberAttribute);
       }
       return _list;
    }

    public String get_TagName() { return _tagName; }

    /**
     * Loaded by validate the first time ObjectClass is missing, then reused; loadClass rethrows a
     * missing class as NoClassDefFoundError.
     */
    private static Class objectClassClass;
    private static Class loadClass(String colName) {
       try {
          return Class.forName(colName);
       }
       catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
       }
    }
}
