/*
 * Holds, for one application name and user handle, only the names of preferences, with no values,
 * split into public and private application-level sets and public and private per-class maps.
 * Callers add names one at a time, and because every store is a HashSet, adding the same name
 * twice keeps one entry. The getters return the stored collections themselves, so changes made
 * through them change this object. For a class with no names, the per-class getters return a new
 * empty set that is not stored here.
 */
package com.cymelia.docushare;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DSPreferenceNames
  implements Serializable
{
  private String applicationName;
  private DSHandle userHandle;
  private Set<String> applicationPreferenceNames = new HashSet<>();
  private Set<String> privateApplicationPreferenceNames = new HashSet<>();
  /**
   * Maps a class name to its public preference names; a key exists only after a name has been
   * added for that class, and those keys are what getClassNames lists.
   */
  private Map<String, Set<String>> publicClassPreferenceNames = new HashMap<>();
  private Map<String, Set<String>> privateClassPreferenceNames = new HashMap<>();

  public DSPreferenceNames(String applicationName, DSHandle userHandle)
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

  public void addPublicApplicationPreferenceName(String applicationName)
  {
    this.applicationPreferenceNames.add(applicationName);
  }

  public void addPrivateApplicationPreferenceName(String applicationName)
  {
    this.privateApplicationPreferenceNames.add(applicationName);
  }

  public void addPublicClassPreferenceName(String className, String preferenceName)
  {
    // Creates the class's set on first use so the add below always has a target; later calls reuse
    // it. Example: adding ("Document","sort") then ("Document","view") leaves one key holding two
    // names.
    if (this.publicClassPreferenceNames.get(className) == null) {
      this.publicClassPreferenceNames.put(className, new HashSet<>());
    }
    this.publicClassPreferenceNames.get(className).add(preferenceName);
  }

  public void addPrivateClassPreferenceName(String className, String preferenceName)
  {
    if (this.privateClassPreferenceNames.get(className) == null) {
      this.privateClassPreferenceNames.put(className, new HashSet<>());
    }
    this.privateClassPreferenceNames.get(className).add(preferenceName);
  }

  public Set<String> getApplicationPreferenceNames()
  {
    return this.applicationPreferenceNames;
  }

  public Set<String> getPrivateApplicationPreferenceNames()
  {
    return this.privateApplicationPreferenceNames;
  }

  /**
   * Lists only classes that have had at least one public name added; the result is the map's live
   * key view, so removing from it drops that class.
   */
  public Set<String> getClassNames()
  {
    return this.publicClassPreferenceNames.keySet();
  }

  public Set<String> getPrivateClassNames()
  {
    return this.privateClassPreferenceNames.keySet();
  }

  public Set<String> getClassPreferenceNames(String className)
  {
    // An unknown class yields a fresh empty set, so adding to the result has no effect on this
    // object.
    if (this.publicClassPreferenceNames.get(className) == null) {
      return new HashSet<>();
    }
    return this.publicClassPreferenceNames.get(className);
  }

  public Set<String> getPrivateClassPreferenceNames(String className)
  {
    if (this.privateClassPreferenceNames.get(className) == null) {
      return new HashSet<>();
    }
    return this.privateClassPreferenceNames.get(className);
  }
}
