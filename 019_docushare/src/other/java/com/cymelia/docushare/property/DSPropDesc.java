/*
 * Abstract description of one property: a type code, a name and its declaring class name, a set of
 * behaviour flags, a default value, and per-locale label and help texts. The constructor chain
 * checks the name and type before storing anything, then assigns the default through
 * setDefaultValue, which consults the subclass's isValidDefaultValue for any non-null value.
 * equals and hashCode cover the type, names, most flags and the default, but not the locale maps,
 * copyOnChangeClass, useDefinedOrder, isInstance or isPrivate.
 */
package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbClass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public abstract class DSPropDesc implements Serializable
{
  static final long serialVersionUID = 2708988458975990639L;
  
  /**
   * Maximum name length checked on each construction: a 33-character name is rejected.
   */
  public static int LEGAL_PROPNAME_LENGTH = 32;

  protected int type;
  protected String name;
  protected String className;

  protected boolean system;
  protected boolean readOnly;
  protected boolean multiValued;
  protected boolean required;
  protected boolean searchable;
  protected boolean basic;
  protected boolean visible;
  protected boolean isExternal;
  protected boolean isExternalReadonly;
  protected boolean copyOnChangeClass;

  protected boolean isInstance = false;
  protected boolean isPrivate = false;

  protected Object defaultValue;
  
  
  /**
   * Each constructor ends by assigning this field, so the initializer value is overwritten and the
   * shorter constructors store false here.
   */
  protected boolean useDefinedOrder = true;

  /**
   * Both maps key text by Locale; the getters below throw rather than return null when a locale
   * has no entry.
   */
  protected Map propLabel = new HashMap();
  protected Map propHelpText = new HashMap();

  protected DSPropDesc(int theType,
      String theName,
      String theClassName,
      boolean isSystem,
      boolean isReadOnly,
      boolean isMultivalued,
      boolean isRequired,
      boolean isSearchable,
      boolean isBasicIdentifier,
      boolean isVisible,
      boolean isExternal,
      boolean isExternalReadonly) 
  {
    this(theType, theName, theClassName, isSystem, isReadOnly, isMultivalued,
        isRequired, isSearchable, isBasicIdentifier, isVisible, isExternal, isExternalReadonly, null);
  }

  protected DSPropDesc(int theType,
      String theName,
      String theClassName,
      boolean isSystem,
      boolean isReadOnly,
      boolean isMultivalued,
      boolean isRequired,
      boolean isSearchable,
      boolean isBasicIdentifier,
      boolean isVisible,
      boolean isExternal,
      boolean isExternalReadonly,
      Object defaultValue) 
  {
    // This path sets both copyOnChangeClass and useDefinedOrder to false.
    this(theType, theName, theClassName, isSystem, isReadOnly, isMultivalued,
        isRequired, isSearchable, isBasicIdentifier, isVisible, isExternal, isExternalReadonly, defaultValue, false, false);
  }
  
  protected DSPropDesc(int theType,
          String theName,
          String theClassName,
          boolean isSystem,
          boolean isReadOnly,
          boolean isMultivalued,
          boolean isRequired,
          boolean isSearchable,
          boolean isBasicIdentifier,
          boolean isVisible,
          boolean isExternal,
          boolean isExternalReadonly,
          Object defaultValue, 
          boolean copyOnChangeClass,
          boolean useDefinedOrder)
  {
    // Null checks come first so the checks below can call methods on theName; any failure throws
    // IllegalArgumentException before a field is set.
    if(theName==null ||
        theClassName==null)
      throw new IllegalArgumentException();

    //check name for valid characters.
    if(!DbClass.isLegalName(theName)) {
        throw new IllegalArgumentException("Property names must start with a letter, and contain only letters, numbers, or underscore: " + theName);
    }
    // Names must be 1 to LEGAL_PROPNAME_LENGTH characters long, checked after the character rule.
    if(theName.length()==0 || theName.length() > LEGAL_PROPNAME_LENGTH )
    	throw new IllegalArgumentException("Property name is either zero length or exceeds the maximum " +
    			                           "length of " + LEGAL_PROPNAME_LENGTH + " characters.  The bad property name is " + theName);

    if(!DSPropTypes.isValidType(theType))
      throw new IllegalArgumentException("invalid type");

    type = theType;
    name =  theName;
    className = theClassName;
    system = isSystem;
    readOnly = isReadOnly;
    multiValued = isMultivalued;
    required = isRequired;
    searchable = isSearchable;
    basic = isBasicIdentifier;
    visible = isVisible;
    this.isExternal = isExternal;
    this.isExternalReadonly = isExternalReadonly;
    this.copyOnChangeClass = copyOnChangeClass;
    
    this.useDefinedOrder = useDefinedOrder;

    // Runs after every flag is stored, because a subclass's isValidDefaultValue may read required
    // or multiValued; a null default skips that check.
    setDefaultValue(defaultValue);
    
  }


  /**
   * Checks to see if the value for a property is valid or not.
   * prior to set value.
   */
  public abstract boolean isValidValue(Object propertyValue);


  /**
   * Checks to see if the value for a property is valid or not.
   * prior to changing default value.
   */
  public abstract boolean isValidDefaultValue(Object propertyValue);

  public int getType()
  {
    return type;
  }

  public String getName()
  {
    return name;
  }

  public String getDeclaredClassName()
  {
    return className;
  }

  /**
   * Joins the declaring class and name with a dot, e.g. class Doc and name title give "Doc.title",
   * which getClassNameFromPropName and getShortName split back apart.
   */
  public String getFullName()
  {
    return className + "." + name;
  }

  public boolean isSystem()
  {
    return system;
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public boolean isMultiValued()
  {
    return multiValued;
  }

  public boolean isRequired()
  {
    return required;
  }

  public boolean isSearchable()
  {
    return searchable;
  }

  public boolean isBasicIdentifier()
  {
    return basic;
  }

  public boolean isVisible()
  {
    return visible;
  }

  public boolean isExternal()
  {
    return isExternal;
  }

  public boolean isExternalReadonly()
  {
    return isExternalReadonly;
  }

  public boolean isCopyOnChangeClass()
  {
    return copyOnChangeClass;
  }

  public boolean useDefinedOrder() 
  {
    return useDefinedOrder;
  }

  public boolean isInstanceProperty()
  {
    return isInstance;
  }

  public boolean isPrivate()
  {
    return isPrivate;
  }

  /**
   * Exact Locale lookup; a missing or null entry throws DSException code 27. getPropHelpText works
   * the same way on the help-text map.
   */
  public String getPropLabel(Locale loc) throws com.cymelia.docushare.DSException {
    if(propLabel.get(loc) == null)
    {
      throw new DSException(27, "The label for a given locale isn't in the database");
    }
    return (String)propLabel.get(loc);
  }

  public String getPropHelpText(Locale loc) throws com.cymelia.docushare.DSException {
    if(propHelpText.get(loc) == null)
    {
      throw new DSException(27, "The label for a given locale isn't in the database");
    }
    return (String)propHelpText.get(loc);
  }

  /**
   * Used to fetch all possible locales that have both a label or help text
   * in the various maps.
   * @return Locale[]
   */
  public Locale[] getLabelLanguages()
  {
    // Union of the keys of both maps, with duplicates removed by the set, so a locale with only a
    // label or only help text is included; the array order is unspecified.
    HashSet totalLocales = new HashSet();

    for(Iterator iter = propLabel.keySet().iterator(); iter.hasNext();)
    {
      totalLocales.add(iter.next());
    }

    for(Iterator iter = propHelpText.keySet().iterator(); iter.hasNext();)
    {
      totalLocales.add(iter.next());
    }

    return (Locale[])totalLocales.toArray(new Locale[totalLocales.size()]);
  }


  public void setPropLabel(String value, Locale loc)
  {
    propLabel.put(loc,value);
  }

  public void setPropHelpText(String value, Locale loc)
  {
    propHelpText.put(loc,value);
  }


  public void setReadOnly(boolean truth) 
  {
    // Changes to readOnly and required are silently ignored for system properties; no exception
    // tells the caller.
    if(system) {
      return;
    } else {
      readOnly = truth;
    }
  }

  public void setRequired(boolean truth) 
  {
    if(system) {
      return;
    } else {
      required = truth;
    }
  }

  public void setSearchable(boolean truth) 
  {
    searchable = truth;
  }

  public void setBasicIdentifier(boolean truth) 
  {
    basic = truth;
  }

  public void setIsInstance(boolean truth) 
  {
    isInstance = truth;
  }

  public void setIsPrivate(boolean truth) 
  {
      isPrivate = truth;
  }

  /**
   * Only the flag changes; the stored default keeps its current form and is not checked again.
   */
  public void setIsMultiValued(boolean truth) 
  {
    multiValued = truth;
  }

  public Object getDefaultValue()
  {
    return defaultValue;
  }

  /**
   * Returns the previous default. An invalid non-null value throws IllegalArgumentException and
   * leaves the old default in place; null is stored without any check.
   */
  public Object setDefaultValue(Object value)
  {
    if (value != null && !isValidDefaultValue(value))
      throw new IllegalArgumentException("invalid default value");

    Object oldVal = defaultValue;
    defaultValue = value;
    return oldVal;
  }

  @Override
  public String toString()
  {
    return getFullName();
  }

  /**
   * Returns the value unchanged; subclasses can override it to give another form for indexing.
   */
  public Object getIndexableValue(Object value)
  {
    return value;
  }

  @Override
  public int hashCode()
  {
    // XORs the type, the name hashes and 1231 or 1237 for each flag, the same constants Boolean
    // uses; since mutable flags and the default take part, changing them while the object sits in
    // a hashed collection makes it unfindable there.
    int x = type;
    x ^= name.hashCode();
    x ^= className.hashCode();
    x ^= system ? 1231 : 1237;
    x ^= readOnly ? 1231 : 1237;
    x ^= multiValued ? 1231 : 1237;
    x ^= required ? 1231 : 1237;
    x ^= searchable ? 1231 : 1237;
    x ^= basic ? 1231 : 1237;
    x ^= visible ? 1231 : 1237;
    x ^= isExternal ? 1231 : 1237;
    x ^= isExternalReadonly ? 1231 : 1237;
    if (defaultValue != null)
      x ^= defaultValue.hashCode();
    return x;
  }

  @Override
  public boolean equals(Object obj) 
  {
    if (obj == this) { return true; }
    if(obj instanceof DSPropDesc) {
      DSPropDesc d = (DSPropDesc)obj;
      // Compares the same fields hashCode uses but not the runtime class, so descriptors of
      // different subclasses can be equal; an array default compares by identity, so two String[]
      // defaults with equal contents make the descriptors unequal.
      return type == d.type
          && name.equals(d.name)
          && className.equals(d.className)
          && system == d.system
          && readOnly == d.readOnly
          && multiValued == d.multiValued
          && required == d.required
          && searchable == d.searchable
          && basic == d.basic
          && visible == d.visible
          && isExternal == d.isExternal
          && isExternalReadonly == d.isExternalReadonly
          && (defaultValue==null ? d.defaultValue==null : defaultValue.equals(d.defaultValue));
    } else {
      return false;
    }
  }

  /**
   *
   * @param propName full property name
   * @return (possibly empty) string containing class name
   */
  public static String getClassNameFromPropName(String propName) {
      // Uses the first dot: "Doc.title" gives "Doc", "a.b.c" gives "a", and a name with no dot
      // gives the empty string.
      if (propName.indexOf(".")==-1) {
          return "";
      }
      return propName.substring(0, propName.indexOf("."));
      
  }

  /**
   *
   * @param propName Property name (full or short)
   * @return Short property name
   */
  public static String getShortName(String propName) {
      // Drops everything up to the first dot, so "a.b.c" gives "b.c"; a name with no dot is
      // returned as is.
      if (propName.indexOf(".")==-1) {
          return propName;
      } else {
      return propName.substring(propName.indexOf(".")+1);
      }
  }

}
