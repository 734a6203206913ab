/*
 * Stores preference values by name for one application name and user handle, in the same four
 * groups as the name lists: public and private application values, and public and private values
 * nested under a class name. The add methods put values, replacing any earlier value for the same
 * name, and class-level inner maps are created on first add. Name getters return live key sets of
 * the stored maps. Value getters return null when the class or the preference is absent, so a
 * value stored as null reads the same as a missing one.
 */
package com.cymelia.docushare;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DSPreferencesBean
  implements Serializable
{
  private String applicationName;
  private DSHandle userHandle;
  private HashMap<String, String> applicationPreferences = new HashMap<>();
  private HashMap<String, String> privateApplicationPreferences = new HashMap<>();
  /**
   * The outer key is a class name and the inner map goes from preference name to value; an inner
   * map exists only after addClassPreference has been called for that class.
   */
  private HashMap<String, HashMap<String, String>> classPreferences = new HashMap<>();
  private HashMap<String, HashMap<String, String>> privateClassPreferences = new HashMap<>();

  public DSPreferencesBean(String applicationName, DSHandle userHandle)
  {
    this.applicationName = applicationName;
    this.userHandle = userHandle;
  }

  public String getApplicationName()
  {
    return this.applicationName;
  }

  public DSHandle getUserHandle()
  {
    return this.userHandle;
  }

  public Set<String> getApplicationPreferenceNames()
  {
    // The key set is a view of the map, so it tracks later adds and removing a name from it
    // deletes that preference.
    return this.applicationPreferences.keySet();
  }

  public String getApplicationPreference(String preferenceName)
  {
    return this.applicationPreferences.get(preferenceName);
  }

  public Set<String> getPrivateApplicationPreferenceNames()
  {
    return this.privateApplicationPreferences.keySet();
  }

  public String getPrivateApplicationPreference(String preferenceName)
  {
    return this.privateApplicationPreferences.get(preferenceName);
  }

  public Set<String> getClassPreferenceClassNames()
  {
    return this.classPreferences.keySet();
  }

  public Set<String> getClassPreferenceNames(String className)
  {
    // An unknown class returns a new empty set that this bean does not hold, instead of failing on
    // the nested lookup.
    if (this.classPreferences.get(className) == null) {
      return new HashSet<>();
    }
    return this.classPreferences.get(className).keySet();
  }

  public String getClassPreference(String className, String preferenceName)
  {
    // Guards the nested lookup, because reading an unknown class would otherwise dereference null.
    // Example: getClassPreference("Folder","x") before any Folder add returns null here.
    if (this.classPreferences.get(className) == null) {
      return null;
    }
    return this.classPreferences.get(className).get(preferenceName);
  }

  public Set<String> getPrivateClassPreferenceClassNames()
  {
    return this.privateClassPreferences.keySet();
  }

  public Set<String> getPrivateClassPreferenceNames(String className)
  {
    if (this.privateClassPreferences.get(className) == null) {
      return new HashSet<>();
    }
    return this.privateClassPreferences.get(className).keySet();
  }

  public String getPrivateClassPreference(String className, String preferenceName)
  {
    if (this.privateClassPreferences.get(className) == null) {
      return null;
    }
    return this.privateClassPreferences.get(className).get(preferenceName);
  }

  public void addApplicationPreference(String preferenceName, String preferenceValue)
  {
    // put replaces an existing entry. Example: adding "lang" → "en" and then "lang" → "fr" leaves
    // "fr".
    this.applicationPreferences.put(preferenceName, preferenceValue);
  }

  public void addPrivateApplicationPreference(String preferenceName, String preferenceValue)
  {
    this.privateApplicationPreferences.put(preferenceName, preferenceValue);
  }

  public void addClassPreference(String className, String preferenceName, String preferenceValue)
  {
    // Creates the class's inner map on first use, so the put below always has a map to write into.
    if (this.classPreferences.get(className) == null) {
      this.classPreferences.put(className, new HashMap<>());
    }
    this.classPreferences.get(className).put(preferenceName, preferenceValue);
  }

  public void addPrivateClassPreference(String className, String preferenceName, String preferenceValue)
  {
    // Same lazy creation as for public class preferences, but it works on the separate private
    // map, so the two groups never share entries.
    if (this.privateClassPreferences.get(className) == null) {
      this.privateClassPreferences.put(className, new HashMap<>());
    }
    this.privateClassPreferences.get(className).put(preferenceName, preferenceValue);
  }

}
