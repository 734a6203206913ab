/*
 * Describes a menu-type property whose values must come from a fixed list of item names, building
 * on the name, flag and default checks of DSPropDesc. Every public constructor ends in one private
 * constructor that validates the items, then picks a default and stores it through
 * setDefaultValue, which calls back into isValidDefaultValue and so needs menuItems set first.
 * isValidValue and isValidDefaultValue both test membership through indexOf. Per-locale labels for
 * single items are kept in their own two-level map.
 */
package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public final class DSMenuPropDesc extends DSPropDesc
{

  /**
   * The item array as passed in, stored and returned by reference with no copy, so a caller that
   * edits it changes what indexOf accepts.
   */
  private String[] menuItems;

  /**
   * Maps each Locale to its own map from item key to label text; an inner map is created on the
   * first write for its locale.
   */
  private Map labelMap = new HashMap();

  private static final String delimiter = ",";

  /**
   * Splits on commas and on whitespace, dropping the separators and collapsing runs of them, so
   * "Low, Medium,,High" gives {Low, Medium, High}; a blank string gives an empty array, which the
   * constructors reject.
   */
  public static String[] parseMenuItemsString(String sMenuItems)
  {
    StringTokenizer st = new StringTokenizer(sMenuItems, ", \t\n\r\f", false);
    List list = new ArrayList();
    while(st.hasMoreTokens())
    {
      list.add(st.nextToken());
    }

    return (String[]) list.toArray(new String[list.size()]);
  }

  /**
   * Joins with a bare comma and no spaces, so {Low, High} gives "Low,High"; since legal items
   * contain no separators, parseMenuItemsString turns the result back into the same array.
   */
  public static String composeMenuItemsString(String[] mItems) {
    if(mItems == null || mItems.length==0) {
      return "";
    }
    String s = mItems[0];

    for(int i=1; i<mItems.length; i++) {
      s += delimiter+mItems[i];
    }

    return s;
  }

  public DSMenuPropDesc(String theName,
      String theClassName,
      String theMenuValues,
      boolean isSystem,
      boolean isReadOnly,
      boolean isMultivalued,
      boolean isRequired,
      boolean isSearchable,
      boolean isBasicIdentifier,
      boolean isVisible,
      boolean isExternal,
      boolean isExternalReadonly) {
    this(theName, theClassName, parseMenuItemsString(theMenuValues), isSystem, isReadOnly, isMultivalued,
        isRequired, isSearchable, isBasicIdentifier, isVisible, isExternal, isExternalReadonly, null, true, true);
  }

  public DSMenuPropDesc(String theName,
      String theClassName,
      String theMenuValues,
      boolean isSystem,
      boolean isReadOnly,
      boolean isMultivalued,
      boolean isRequired,
      boolean isSearchable,
      boolean isBasicIdentifier,
      boolean isVisible,
      boolean isExternal,
      boolean isExternalReadonly,
      Object defaultValue) {
    this(theName, theClassName, parseMenuItemsString(theMenuValues), isSystem, isReadOnly, isMultivalued,
        isRequired, isSearchable, isBasicIdentifier, isVisible, isExternal, isExternalReadonly, defaultValue, true, true);
  }


  public DSMenuPropDesc(String theName,
      String theClassName,
      String[] theMenuValues,
      boolean isSystem,
      boolean isReadOnly,
      boolean isMultivalued,
      boolean isRequired,
      boolean isSearchable,
      boolean isBasicIdentifier,
      boolean isVisible,
      boolean isExternal,
      boolean isExternalReadonly) {
    this(theName, theClassName, theMenuValues, isSystem, isReadOnly, isMultivalued,
        isRequired, isSearchable, isBasicIdentifier, isVisible, isExternal, isExternalReadonly, null, true, true);
  }


  public DSMenuPropDesc(String theName,
      String theClassName,
      String[] theMenuValues,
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
    this(theName, theClassName, theMenuValues, isSystem, isReadOnly, isMultivalued,
        isRequired, isSearchable, isBasicIdentifier, isVisible, isExternal, isExternalReadonly, defaultValue, true, true);
  }


  public DSMenuPropDesc(String theName,
      String theClassName,
      String[] theMenuValues,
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
    this(theName, theClassName, theMenuValues, isSystem, isReadOnly, isMultivalued,
        isRequired, isSearchable, isBasicIdentifier, isVisible, isExternal, isExternalReadonly, defaultValue, false, copyOnChangeClass, useDefinedOrder);
  }

  private DSMenuPropDesc(String theName,
      String theClassName,
      String[] theMenuValues,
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
      boolean defIsNull,
      boolean copyOnChangeClass,
      boolean useDefinedOrder)
  {
    // Type code 20 is checked by the superclass; the default is passed as null so the superclass
    // stores it without calling isValidDefaultValue before menuItems is set.
    super(20, theName, theClassName, isSystem, isReadOnly, isMultivalued, isRequired, isSearchable, isBasicIdentifier, isVisible, isExternal, isExternalReadonly, null, copyOnChangeClass, useDefinedOrder);

    // A null array throws NullPointerException, and an empty array or any null or empty item
    // throws IllegalArgumentException, so later menuItems[0] and indexOf calls see a non-empty
    // list of non-empty names.
    if(theMenuValues==null)
      throw new NullPointerException();
    if(theMenuValues.length==0)
      throw new IllegalArgumentException();

    for(int i=0; i<theMenuValues.length; i++)
      if(theMenuValues[i]==null || theMenuValues[i].length()==0)
        throw new IllegalArgumentException();

    // Assigned before any default is set below, because setDefaultValue validates through indexOf
    // on this field.
    menuItems = theMenuValues;

    //check name for valid characters.
    if(theMenuValues != null) {
      for(int i=0; i<theMenuValues.length; i++) {
        if(!isLegalMenuValueName(theMenuValues[i])) {
          throw new IllegalArgumentException("Menu item names must start with a letter, and contain only letters, numbers, or underscore: '" + theMenuValues[i] + "', (menu property " + theName +")");
        }
      }
    }

    // if defaultValue provided, ensure that it is of the proper type (String)
    if (!defIsNull && defaultValue != null) {
      // A supplied default is shaped to match the property before validation: a multi-valued
      // property keeps at most one item, so {"High","Low"} becomes {"High"}, and a value of
      // another type becomes an empty array or string, which setDefaultValue rejects with
      // IllegalArgumentException when the property is required.
      if(isMultiValued()) {
        if(defaultValue instanceof String)
          setDefaultValue(new String[]{(String) defaultValue});
        else if(defaultValue instanceof String[] &&
            defaultValue != null && ((String[])defaultValue).length>0) {
          // If more than one default value is passed, only save the first.
          setDefaultValue(new String[]{((String[])defaultValue)[0]});
        }
        else
          setDefaultValue(new String[0]);
      } else {
        if(defaultValue instanceof String)
          setDefaultValue((String) defaultValue);
        else if(defaultValue instanceof String[])
          setDefaultValue(((String[]) defaultValue)[0]);
        else
          setDefaultValue(new String());
      }

      // if defaultValue not provided, use the first item when required, otherwise empty
    } else {
      // Without a default, a required property takes the first item, so items {Low, High} give
      // "Low" or {"Low"}; an optional one gets the empty string or empty array, which
      // isValidDefaultValue accepts only when not required.
      if (isRequired()){
        if (isMultiValued())
          setDefaultValue(new String[]{menuItems[0]});
        else
          setDefaultValue(menuItems[0]);
      }
      else {
        if(isMultiValued()) {
          setDefaultValue(new String[0]);
        } else {
          setDefaultValue(new String());
        }
      }
    }

  }

  /**
   * Accepts a name only when every character is a letter, a digit (both as Character classifies
   * them, so non-ASCII letters count) or an underscore; "Item_2" passes, while "a-b" and the empty
   * string fail.
   */
  public static boolean isLegalMenuValueName(String valName) {
    if(valName == null || valName.length()==0)
      return false;

    String s;
    for(int i=0; i < valName.length(); i++) {
      s=valName.charAt(i)+"";
      s=valName.substring(i,i+1);
      if(Character.isDigit(valName.charAt(i)) || Character.isLetter(valName.charAt(i)) || valName.substring(i,i+1).equals("_"))
      {
        continue;
      } else {
        return false;
      }
    }
    return true;
  }

  public String[] getMenuItems() {
    return menuItems;
  }

  /**
   * Looks up the appropriate label for a given locale, will throw exception if not found.
   *
   * @return returns the menu label for a given locale
   */
  public String getMenuDescLabel(String lockey, Locale loc) throws com.cymelia.docushare.DSException {
    // Needs an exact Locale match with no fallback to the language alone, and throws DSException
    // code 27 when the locale has no map or the key has no label.
    Map labels = null;
    // load map of names that match the locale
    labels = (Map)labelMap.get(loc);

    if(labels != null && labels.get(lockey) != null)
      return (String)labels.get(lockey);

    throw new DSException(27, "The label for a given locale isn't in the database");
  }

  /**
   * Storing the properties in a map that correspond to a particular
   * locale and key.
   */
  public void setMenuDescLabel(String lockey, String value, Locale loc)
  {
    Map labels = null;

    // load map of names that match the locale
    labels = (Map)labelMap.get(loc);

    // Creates the inner map on first use for a locale; a second call with the same key replaces
    // the earlier label.
    if(labels == null)
    {
      labels = new HashMap();
      labelMap.put(loc,labels);
    }

    labels.put(lockey,value);

  }

  @Override
  public boolean isValidValue(Object value) {
    // A single String is accepted whether or not the property is multi-valued, but only if it
    // equals an item exactly, case included.
    if(value instanceof String) {
      String s = (String)value;
      if(indexOf(s) < 0)
        return false;
      else if(required && s.length()==0)
        return false;
      else
        return true;
    } else if(value instanceof String[]) {
      // An array needs a multi-valued property; duplicates pass, a null element fails because
      // indexOf finds no match, and an empty array fails only when required.
      if(!multiValued)
        return false;
      String[] sa = (String[])value;
      for(int i=0; i < sa.length; i++) {
        if(indexOf(sa[i]) < 0)
          return false;
      }
      if(required && sa.length==0)
        return false;
      else
        return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isValidDefaultValue(Object value) {
    // Unlike isValidValue, an empty string is a legal default for an optional property, and an
    // array may hold at most one item, so {"Low"} passes and {"Low","High"} does not.
    if(value instanceof String) {
      String s = (String)value;
      if(indexOf(s) >= 0)
        return true;
      // blank is allowed if property not required
      else if(required || s.length()!=0)
        return false;
      else
        return true;
    } else if(value instanceof String[]) {
      if(!multiValued)
        return false;
      String[] sa = (String[]) value;
      // more than one default value prohibited
      if (sa.length > 1)
        return false;
      for(int i=0; i < sa.length; i++) {
        if(indexOf(sa[i]) < 0)
          return false;
      }
      return !(required && sa.length==0);
    } else {
      return false;
    }
  }

  /**
   * for single valued values.
   */
  private int indexOf(String item) {
    // Linear scan using equals, so null or a name with different case returns -1.
    for(int i=0; i < menuItems.length; i++)
      if(menuItems[i].equals(item))
        return i;
    return -1;
  }

  @Override
  public Object getDefaultValue() {

    // multivalued menus can have at most one default value.
    // Upon retrieval, if more than one value is present, only
    // return the first.
    if(isMultiValued()) {
      // Builds a fresh one-element array rather than handing out the stored one, so callers cannot
      // alter the stored default through it; a null or empty stored default gives an empty array.
      Object[] sa = (Object[]) defaultValue;
      if(defaultValue != null && sa.length!=0)
        return new String[]{(String)sa[0]};
      else
        return new String[0];
    } else {
      return defaultValue;
    }
  }

}
