/*
 * Holds LocaleEntry objects keyed by locale name and exposes them as Attribute name/value pairs
 * for DynamicConfigBean. getAttributeMap returns the internal map itself, so changes made through
 * it alter the bean.
 */
package com.cymelia.docushare.amber.jmx.locale;

import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DynamicConfigBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LocaleSettingsBean implements DynamicConfigBean , java.io.Serializable  {
  private HashMap mMap = null;

  /**
   * Construct the bean
   *
   * @param locales the locale settings
   */
  public LocaleSettingsBean(LocaleEntry locales[]) {
    mMap = new HashMap();
    // index the entries by locale name
    for (int x = 0; x < locales.length; x++) {
      LocaleEntry entry = locales[x];
      mMap.put(entry.getName(), entry);
    }
  }

  /**
   * Returns null for an unknown name.
   */
  public LocaleEntry getLocaleEntry( String name) {
    if( mMap.containsKey( name))
      return (LocaleEntry)mMap.get( name);
    return null;
  }

  public HashMap getAttributeMap() {
    return mMap;
  }

  // DynamicConfigBean implementation
  public Attribute[] getAttributes() {
    // Keys come out in HashMap order, not sorted, and each Attribute value is the LocaleEntry
    // itself.
    Iterator iter = mMap.keySet().iterator();
    ArrayList list = new ArrayList();
    while( iter.hasNext()) {
      list.add( iter.next());
    }
    Attribute attributes[] = new Attribute[list.size()];
    for( int x = 0; x < list.size(); x++) {
      String key = (String)list.get( x);
      attributes[x] = new Attribute( key, mMap.get( key));
    }
    return  attributes;
  }

}
