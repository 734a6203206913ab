package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.federated.DSEditablePropertyMapping;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps four maps in step: class names both ways, and per local class the property names both
 * ways, so each lookup is one-to-one.
 */
public class DSEditablePropertyMappingImpl implements DSEditablePropertyMapping, Serializable {
  private  Map<String, String> localToRemoteClassNames = new HashMap<String, String>();
  private  Map<String, String> remoteToLocalClassNames = new HashMap<String, String>();
  private Map<String, Map<String,String>> remoteToLocalProps = new HashMap<String, Map<String,String>>();
  private Map<String, Map<String,String>> localToRemoteProps = new HashMap<String, Map<String,String>>();

  /**
   * gets the local class name to correspond to the passed-in remote site one.
   */
  @Override
  public  String getLocalClassName(String remoteSiteClassName) {
      return remoteToLocalClassNames.get(remoteSiteClassName);
    }

  /**
   * gets the local property name to correspond to the passed
   * in remote class and property names from the remote site.
   * @param remoteSiteClassName remote site class name.  I have to
   * pass this in because property names have a class context.
   * @param remotePropertyName the remote site property name
   * @return the local site property name, null if not found.
   */
  @Override
  public  String getLocalPropertyName(String remoteSiteClassName, String remotePropertyName) {
      String localClassName = remoteToLocalClassNames.get(remoteSiteClassName);
      if (localClassName == null)
          return null;
      // Property maps are keyed by the local class name even for remote lookups; a class mapped
      // with no property map would throw NullPointerException here.
      return remoteToLocalProps.get(localClassName).get(remotePropertyName);
    }

  /**
   * gets the remote class name to correspond to the passed-in local site one.
   */
  @Override
  public  String getRemoteClassName(String localSiteClassName) {
      return localToRemoteClassNames.get(localSiteClassName);
    }

  /**
   * gets the remote property name to correspond to the passed
   * in local class and property names.
   * @param localSiteClassName local site class name.  I have to
   * pass this in because property names have a class context.
   * @param localPropertyName the local site property name
   * @return the remote site property name, null if not found.
   */
  @Override
  public  String getRemotePropertyName(String localSiteClassName, String localPropertyName) {
      if (localToRemoteClassNames.get(localSiteClassName) == null)
          return null;
      return localToRemoteProps.get(localSiteClassName).get(localPropertyName);
    }

  /**
   * Removes the class and all its prop mappings.
   * @param localClassName
   */
  public void removeClassMapping(String localClassName) {
      // The reverse class entry must be removed first, while the forward map still holds the
      // remote name to look it up.
      remoteToLocalClassNames.remove(localToRemoteClassNames.get(localClassName));
      localToRemoteClassNames.remove(localClassName);

      remoteToLocalProps.remove(localClassName);
   localToRemoteProps.remove(localClassName);
  }

  /**
   * Removes a prop mapping from the class
   * @param localClassName the class that owns the property
   * @param localPropertyName the property to map away. Does nothing if there is no such mapping.
   */
  @Override
  public void removePropertyMapping(String localClassName, String localPropertyName) {
      // Going through getRemotePropertyName means an unmapped class or property returns early
      // instead of touching a missing map.
      String remotePropertyName = getRemotePropertyName(localClassName,localPropertyName);
      if (remotePropertyName == null)
    return;
      remoteToLocalProps.get(localClassName).remove(remotePropertyName);
      localToRemoteProps.get(localClassName).remove(localPropertyName);
  }

  /**
   * adds a class and property pair to the mappings.  Assumes
   * local and remote maps are being operated on simultaneously.
   * Maps are one-to-one
   * */
  @Override
  public void addMapping(String localClassName, String localPropertyName,
        String remoteClassName,
        String remotePropertyName) throws DSException {
      // deal with class mappings first
      if (localToRemoteClassNames.get(localClassName) == null) {
    localToRemoteClassNames.put(localClassName,remoteClassName);
    remoteToLocalClassNames.put(remoteClassName,localClassName);
      } else {
    // A local class may map to only one remote class; changing it needs removeClassMapping first.
    if (!localToRemoteClassNames.get(localClassName).equals(remoteClassName))
        throw new DSException("Property mapping inconsistency.  I thought that " + localClassName +
          " mapped to remote class name " + localToRemoteClassNames.get(localClassName) +
          ", but you are now changing it to " + remoteClassName + ".  Have to remove it first");
      }

      // now properties
      if (remoteToLocalProps.get(localClassName) == null) {
    Map<String,String> remoteToLocal = new HashMap<String, String>();
    remoteToLocal.put(remotePropertyName,localPropertyName);
    remoteToLocalProps.put(localClassName,remoteToLocal);
    Map<String,String> localToRemote = new HashMap<String,String>();
    localToRemote.put(localPropertyName,remotePropertyName);
    localToRemoteProps.put(localClassName,localToRemote);
      } else { // already have information about this class
    Map<String,String> remoteToLocal = remoteToLocalProps.get(localClassName);
    // Remapping a local property drops its old reverse entry; remapping a remote property to
    // another local one still leaves the old forward entry.
    remoteToLocal.put(remotePropertyName,localPropertyName); // replace existing mapping
    Map<String,String> localToRemote = localToRemoteProps.get(localClassName);
    String oldRemotePropertyName = localToRemote.put(localPropertyName,remotePropertyName);
    if (oldRemotePropertyName != null && !oldRemotePropertyName.equals(remotePropertyName))
        remoteToLocal.remove(oldRemotePropertyName);
      }
  }


}
