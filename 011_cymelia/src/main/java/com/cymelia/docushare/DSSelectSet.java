package com.cymelia.docushare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class is used to indicate which metadata fields should be returned or
 * loaded.  You must create a new DSSelectSet object and then add all the
 * metadata field names for the fields you want to be retrieved for the objects
 * loaded.  This object is used to add the metadata field names to and then to
 * pass into the calls for loading data.
 */
public final class DSSelectSet implements Serializable, Iterable<String> {
  static final long serialVersionUID = -879696657005068627L;
  // Immutable, empty select set
  public static final DSSelectSet NO_PROPERTIES = new DSSelectSet(true);
  /**
   * ALL_PROPERTIES is null, so methods that take a DSSelectSet read a null argument as a request
   * for every field.
   */
  public static final DSSelectSet ALL_PROPERTIES = null;
  private Set<String> selectSet;  // Contains all the metadata names in here
  private final Map<String, HashSet<String>> publicInstancePrefNames; // stores preference information
  private final Map<String, HashSet<String>> privateInstancePrefNames; // stores preference information
  private static final String delimiter = ",";

  /**
   * Creates a DSSelectSet object to which you add metadata field names.
   */
  public DSSelectSet() {
    selectSet = new HashSet<String>();
    publicInstancePrefNames = new HashMap<String, HashSet<String>>();
    privateInstancePrefNames = new HashMap<String, HashSet<String>>();
  }

  /**
   * The flag only guards against misuse; false is rejected so that this constructor can only build
   * the empty, immutable set.
   */
  private DSSelectSet(boolean noPropertiesSet) {
    if (!noPropertiesSet) {
      throw new IllegalArgumentException(
          "use DSSelectSet(true) for immutable " + "DSSelectSet with NO_PROPERTIES");
    }
    selectSet = Collections.emptySet();
    publicInstancePrefNames = Collections.emptyMap();
    privateInstancePrefNames = Collections.emptyMap();
  }

  /**
   * Constructs a DSSelectSet given a comma-separated string of property names.
   * One property name in each comma-separated substring.
   */
  public DSSelectSet(String commaSepPropNames) {
    this(parseCommaSeparatedString(commaSepPropNames));
  }

  /**
   * Constructs a DSSelectSet given a list of properties specified as
   * an array of strings.
   */
  public DSSelectSet(String[] propNames) {
    this();
    if (propNames != null) {
      for (int i = 0; i < propNames.length; i++) {
        add(propNames[i]);
      }
    }
  }

  /**
   * Constructs a DSSelectSet given a collection of strings.
   */
  public DSSelectSet(Collection<String> propNames) {
    // Unlike add(), addAll skips the null and empty name check, so such names can get into the set
    // this way; a null collection throws NullPointerException.
    this();
    selectSet.addAll(propNames);
  }

  /**
   * Returns the number of properties in DSSelect set.
   */
  public int size() {
    return selectSet.size();
  }

  /**
   * Returns whether the DSSelectSet is empty.
   */
  public boolean isEmpty() {
    return selectSet.isEmpty();
  }

  /**
   * Returns whether the name of the property is in DSSelectSet.
   */
  public boolean contains(String name) {
    return selectSet.contains(name);
  }

  public Iterator<String> iterator() {
    return selectSet.iterator();
  }

  /**
   * Adds a property to a list of selected properties.
   */
  public boolean add(String name) {
    // Null and empty names are dropped and false is returned, just as for a name that is already
    // present.
    if ((name == null) || (name.length() == 0)) {
      return false;
    }
    return selectSet.add(name);
  }

  /**
   * Removes the name from the associated select list.
   */
  public boolean remove(String name) {
    return selectSet.remove(name);
  }

  /**
   * Adds the preference name that is public in scope to the specified
   * application name in the selected list of preferences.
   */
  public void addPublicPreferenceName(String appName, String pref) {
    if (publicInstancePrefNames.get(appName) == null) {
      publicInstancePrefNames.put(appName, new HashSet<String>());
    }
    // Each application keeps its own set, created on first use, so adding the same preference
    // twice stores it only once.
    publicInstancePrefNames.get(appName).add(pref);
  }

  /**
   * Adds the preference name that is private in scope to the specified
   * application name in the selected list of preferences.
   */
  public void addPrivatePreferenceName(String appName, String pref) {
    if (privateInstancePrefNames.get(appName) == null) {
      privateInstancePrefNames.put(appName, new HashSet<String>());
    }
    privateInstancePrefNames.get(appName).add(pref);
  }

  /**
   * Return the names of all the applications that have public scoped preferences
   * selected.
   */
  public Set<String> getPublicPreferenceApplicationNames() {
    // Returns the live key set, so changes made later through this object show up in it.
    return publicInstancePrefNames.keySet();
  }

  /**
   * Return the names of all the applications that have private scoped preferences
   * selected.
   */
  public Set<String> getPrivatePreferenceApplicationNames() {
    return privateInstancePrefNames.keySet();
  }

  /**
   * Return a list of public preference names for the specified
   * application name.
   */
  public Set<String> getPublicPreferenceNames(String appName) {
    // Returns null for an application with no public preferences, not an empty set.
    return publicInstancePrefNames.get(appName);
  }

  /**
   * Return a list of private preference names for the specified
   * application name.
   */
  public Set<String> getPrivatePreferenceNames(String appName) {
    // Returns null for an application with no private preferences, not an empty set.
    return privateInstancePrefNames.get(appName);
  }

  /**
   * Removes all of the properties.
   */
  public void clear() {
    // Clears only the field names; preference names are kept, see clearAll.
    selectSet.clear();
  }

  /**
   * Removes all of the properties and all of the preference names.
   */
  public void clearAll() {
    selectSet.clear();
    publicInstancePrefNames.clear();
    privateInstancePrefNames.clear();
  }

  /**
   * Returns a clone of the <code>DSSelectSet</code> object.  Although the
   * property values are immutable, the Set itself is not so this used to
   * make a copy of this object.
   */
  public DSSelectSet clone() {
    // Builds a deep copy through the add methods so the copy shares no sets with this object; a
    // clone of NO_PROPERTIES is mutable.
    DSSelectSet returnThis = new DSSelectSet();

    Iterator<String> iter = iterator();
    while (iter.hasNext()) {
      String nextPropName = iter.next();
      returnThis.add(nextPropName);
    }
    // Add all the public instance preferences
    for (String nextApplicationName : getPublicPreferenceApplicationNames()) {
      // Safe to iterate because every key in the map was created together with a non-null set.
      for (String nextPreferenceName : getPublicPreferenceNames(nextApplicationName)) {
        returnThis.addPublicPreferenceName(nextApplicationName, nextPreferenceName);
      }
    }
    // Add all the private instance preferences
    for (String nextApplicationName : getPrivatePreferenceApplicationNames()) {
      for (String nextPreferenceName : getPrivatePreferenceNames(nextApplicationName)) {
        returnThis.addPrivatePreferenceName(nextApplicationName, nextPreferenceName);
      }
    }
    return returnThis;
  }

  /**
   * Returns an array A of String values that contains the names of all properties
   * involved in the DSSelect operation. The length of the array is the size of
   * the DSSelectSet.
   */
  public String[] toArray() {
    return selectSet.toArray(new String[selectSet.size()]);
  }

  /**
   * Depends only on the field names; preferences are left out, which matches equals.
   */
  public int hashCode() {
    return selectSet.hashCode();
  }

  public boolean equals(Object obj) {
    if (obj instanceof DSSelectSet) {
      // Two sets that differ only in their preference names compare as equal.
      return selectSet.equals(((DSSelectSet) obj).selectSet);
    }
    return false;
  }

  /**
   * Creates a string representation of this DSSelectSet.
   */
  public String toString() {
    StringBuilder buffer = new StringBuilder();

    for (String applicationName : publicInstancePrefNames.keySet()) {
      for (String preferenceName : publicInstancePrefNames.get(applicationName)) {
        buffer.append(", public." + applicationName + "." + preferenceName);
      }
    }
    for (String applicationName : privateInstancePrefNames.keySet()) {
      for (String preferenceName : privateInstancePrefNames.get(applicationName)) {
        buffer.append(", private." + applicationName + "." + preferenceName);
      }
    }
    // Example: fields {a} with public pref x for app p gives "[a], public.p.x".
    return selectSet.toString() + buffer.toString();
  }

  private static String[] parseCommaSeparatedString(String str) {
    // Splits on commas and whitespace and drops empty tokens, so "a, b,,c" gives {a, b, c}; a null
    // string throws NullPointerException.
    StringTokenizer st = new StringTokenizer(str, ", \t\n\r\f", false);
    List<String> list = new ArrayList<String>();

    while (st.hasMoreTokens()) {
      list.add(st.nextToken());
    }
    return list.toArray(new String[list.size()]);
  }
}
