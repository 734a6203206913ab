/*
 * Indexes ClassCommand entries by class name for lookup and exposes them as Attribute pairs
 * through the DynamicConfigBean methods.
 */
package com.cymelia.docushare.amber.jmx.commands;

import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DynamicConfigBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  The bean class for the ClassCommands.xml XMLBean Datastore class. Wraps a
 *  HashMap of ClassCommand.
 *
 */
public class ClassCommandsBean implements DynamicConfigBean, Serializable
{


  private HashMap mMap = null;


  public ClassCommandsBean(ClassCommand[] entries)
  {
    mMap = new HashMap();
    // A later entry with the same class name overwrites an earlier one, so the last one wins, and
    // a null array throws NullPointerException.
    for (int x = 0; x < entries.length; x++)
    {
      mMap.put(entries[x].getClassName(), entries[x]);
    }
  }

  public ClassCommand getClassCommand(String className)
  {

    // An unknown class name yields null, so callers must check the result.
    if (mMap.containsKey(className))
    {
      return (ClassCommand)mMap.get(className);
    }
    return null;
  }

  public HashMap getAttributeMap()
  {
    // Returns the live map, not a copy, so changes made by the caller alter this bean.
    return mMap;
  }

  public Attribute [] getAttributes()
  {
    // Keys are first copied to a list, then each becomes an Attribute holding the key and its
    // ClassCommand, in unspecified HashMap order.
    Iterator iter = mMap.keySet().iterator();
    ArrayList list = new ArrayList();
    while (iter.hasNext())
    {
      list.add(iter.next());

    }
    Attribute [] attributes = new Attribute[list.size()];
    for (int x = 0; x < list.size(); x++)
    {
      String key = (String)list.get(x);
      Attribute a = new Attribute(key, mMap.get(key));
      attributes[x] = a;
    }
    return attributes;
  }

}
