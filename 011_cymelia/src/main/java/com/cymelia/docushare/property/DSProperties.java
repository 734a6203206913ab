package com.cymelia.docushare.property;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * Instances of this class contain a set of properties. Each property is 
 * represented by a descriptor that describes the property and the value of 
 * the property. Two instances of this class are said to be equal if they 
 * have the same DocuShare class name and contain the same properties and values.
 * <p>
 * This class can be used as a <i>dumb</i> or <i>bean</i>
 * version of DSObject.
 */
public final class DSProperties implements Serializable {
  static final long serialVersionUID = 2942467388138864106L;


  /*
   * A <tt>Property</tt> represents a property descriptor and value.
   * Instances are owned by instances of <tt>DSProperties</tt>. Instances are mutable.
   */
  private static class Property implements Serializable
  {
    /**
     * The descriptor must not be null, because hashCode and equals call it directly.
     */
    DSPropDesc desc;
    Object     value;

    Property(DSPropDesc desc) {
      this.desc = desc;
      this.value = null;
    }

    Property(DSPropDesc desc, Object value) {
      this.desc = desc;
      this.value = value;
    }

    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Uses the same fields as equals: the descriptor and the value.
     */
    public int hashCode() {
      int hash = desc.hashCode();
      if (value!=null) {
        hash ^= value.hashCode();
      }
      return hash;
    }

    public boolean equals(Object o) {
      if (o==this) return true;
      if (o instanceof Property) {
        Property p = (Property) o;
        return desc.equals(p.desc) && (value==null ? p.value==null : value.equals(p.value));
      }
      return false;
    }
  }




  private final String className;
  private final Map<String,Property> propMap;


  /**
   * Defines a DSProperties instance that will conform to a particular DocuShare class.
   * Each property in the DSClass is used to initialize the corresponding property in
   * this instance.
   *
   * @param dsclass  DSClass instance
   */
  public DSProperties(DSClass dsclass) throws DSException 
  {
    this( dsclass.getName(), dsclass.getPropDescs() );
  }

  /**
   * Defines a DSProperties instance that will conform to a particular DocuShare class,
   * without the properties that cannot be set on create.
   *
   * @param dsclass  DSClass instance
   * @param excludeCreateUnsettable
   *                          not used; those properties are always removed
   */
  public DSProperties(DSClass dsclass, boolean excludeCreateUnsettable) throws DSException 
  {
    this( dsclass.getName(), dsclass.getPropDescs() );
    removeCreateUnsettable();
  }

  private DSProperties(String className, DSPropDesc[] descs)
  {
    // Every descriptor is checked before any field is set, so a null entry fails before the map is
    // built.
    if (descs == null) {
      throw new NullPointerException();
    }
    for (int i = 0; i < descs.length; i++) {
      if (descs[i] == null) {
        throw new NullPointerException();
      }
    }
    this.className = className;
    this.propMap = new HashMap<String,Property>();
    // Each value starts at its descriptor's default. If two descriptors share a name, the later
    // one wins.
    for (int i = 0; i < descs.length; i++) {
      propMap.put(descs[i].getName(), new Property(descs[i], descs[i].getDefaultValue()));
    }
  }




  /** Identifies the DSClass being used to estabilsh conformance. */

  public String getDSClassName( )
  {
    return this.className;
  }



  /** returns true if the property collection is conformant to the passed DSClass results */

  public boolean conformsTo(DSClass dsclass) throws DSException
  {
    // A null className here matches a DSClass of any name.
    if (className != null && !className.equals(dsclass.getName())) {
      return false;
    }
    DSPropDesc[] descs = dsclass.getPropDescs();
    // Checking the count first means extra instance properties, or removed ones, make this return
    // false.
    if (descs.length!=propMap.size()) {
      return false;
    }
    for(int i = 0; i < descs.length; i++) {
      Property prop = propMap.get(descs[i].getName());
      if (prop==null  || !prop.desc.equals(descs[i])) {
        return false;
      }
    }
    return true;
  }



  /**
   * Returns the number of properties in this collection.
   */

  public int size( )
  {
    return this.propMap.size();
  }



  /**
   * Returns an array containing the names of the properties in this collection.
   */

  public String[] getPropNames()
  {
    // Order follows the HashMap and has no fixed order.
    return propMap.keySet().toArray(new String[this.propMap.size()]);
  }



  /** returns the property descriptors in the property collection */

  
  public DSPropDesc[] getPropDescs( )
  {
    List<DSPropDesc> list = new ArrayList<DSPropDesc>();
    Iterator<Property> i = propMap.values().iterator();
    while (i.hasNext()) {
      list.add( i.next().desc );
    }
    return list.toArray(new DSPropDesc[list.size()]);
  }



  /**
  * Returns the descriptors of the instance properties in this collection.
  * @return the array of all instance property descriptors in the containing DSProperties object 
  */
  public DSPropDesc[] getInstancePropDescs()
  {
    ArrayList<DSPropDesc> instancePropDescs = new ArrayList<DSPropDesc>();
    Iterator<Property> iter = propMap.values().iterator();
    while(iter.hasNext())
    {
      Property nextProperty = iter.next();
      DSPropDesc nextPropDesc = nextProperty.desc;
      if(nextPropDesc.isInstanceProperty()) instancePropDescs.add(nextPropDesc);
    }
    return instancePropDescs.toArray(new DSPropDesc[instancePropDescs.size()]);
  }

  
  /**
* remove the instance property with the specified name from this collection of properties
* @param propertyName
  */
  public void removeInstanceProperty(String propertyName)
  {
    // Removing through the iterator is what allows deletion while looping. Only an instance
    // property with that name is removed; a class property with the same name stays.
    Iterator<Property> iter = propMap.values().iterator();
    while(iter.hasNext())
    {
      Property nextProperty = iter.next();
      DSPropDesc nextPropDesc = nextProperty.desc;
      if(nextPropDesc.isInstanceProperty() && nextPropDesc.getName().equals(propertyName)) iter.remove();
    }
  }

  /** returns true if there is a property with the specified name */
  
  public boolean containsProperty( String propName )
  {
    return this.propMap.containsKey(propName);
  }

    /** removes the specified property.  returns the property if there had been one registered with
     * this DSProperties object, or null */

    public Object removeProperty(String propName)
    {
      // Returns the internal Property holder, not the value.
      return this.propMap.remove(propName);
    }

  /**
   * Removes the properties that cannot be set on create.
   */
  public void removeCreateUnsettable()
  {
    // Throws NullPointerException when className is null. "domain" is removed only for the User
    // class, while the other names are removed for every class. Names that are absent are ignored.
    if(this.className.equals("User")) this.propMap.remove("domain");
    this.propMap.remove("username");
    this.propMap.remove("password");
    this.propMap.remove("last_whats_new");
    this.propMap.remove("remote_DN");
    this.propMap.remove("isInteractEnabled");
    this.propMap.remove("isRMContributorEnabled");
    this.propMap.remove("isRMCoordinatorEnabled");
    this.propMap.remove("isRMAdminEnabled");
    this.propMap.remove("canDeclareIfContributor");
    this.propMap.remove("remote_DN");
    this.propMap.remove("isRoot");
    this.propMap.remove("isRecord");
    this.propMap.remove("readyForDeclare");
    this.propMap.remove("rm_instance_handle");
  }


  /** 
   * returns the property descriptor for the specified property name 
   * @return the descriptor, or null
*/

  public DSPropDesc getPropDesc( String propName ) 
  {
    Property prop = this.propMap.get(propName);
    if (prop != null) {
      return prop.desc;
    }
    return null;
  }



  /** 
   * returns the value of the specified property name 
   * @return the value, or null
   */

  public Object getPropValue( String propName )
  {
    Property prop = this.propMap.get(propName);
    if (prop != null) {
      return prop.value;
    }
    return null;
  }



  /** 
   * sets the value of the specified property name 
   * @return the property's previous value.
   * @throws IllegalArgumentException if the new value is not valid for the property's type.
   */

  public Object setPropValue(String propName, Object value)
  {
    Property prop = this.propMap.get(propName);
    // An unknown name is ignored and returns null, which looks the same as a known property whose
    // previous value was null.
    if (prop != null) {
      // Null is always accepted and bypasses isValidValue.
      if (value != null && !prop.desc.isValidValue(value)) {
        throw new IllegalArgumentException(
                        "invalid property value, " +
                        "given the property named " + propName +
                        " and this value: >" + value + "<, of type " + prop.desc.getType());
      }
      Object oldValue = prop.value;
      prop.value = value;
      return oldValue;
    }
    return null;
  }


  /**
  * Adds the specified instance property to this collection.  If there had been a 
  * property with that name, it is replaced during this call.
  * @param propDesc the descriptor for the instance property
  * @param value the value for the new property, or null
  */

  public void addInstanceProperty(DSPropDesc propDesc, Object value) throws IllegalArgumentException
  {
    if (value != null && !propDesc.isValidValue(value)) {
      throw new IllegalArgumentException(
                        "invalid property value, " +
                        "given the property named " + propDesc.getName() +
                        " and this value: >" + value + "<, of type " + propDesc.getType());
    }
    // Does not check isInstanceProperty, so any descriptor, including one with a class property's
    // name, replaces the existing entry.
    propMap.put(propDesc.getName(), new Property(propDesc, value));
  }


    /**
     * returns this DSProperties object as a map of the property names to values (not descriptors).
     */

    public Map<String,Object> toMap()
    {
      // Returns a new map, so changing it does not affect this object.
      Map<String,Object> map = new HashMap<String,Object>();
      Iterator<Map.Entry<String,Property>> i = propMap.entrySet().iterator();
      while(i.hasNext()) {
        Map.Entry<String,Property> e = i.next();
        map.put(e.getKey(), e.getValue().value);
      }
      return map;
    }


  public String toString( ) 
  {
    return "DSProperties["+ className +","+propMap.toString()+"]";
  }



  public int hashCode() 
  {
    // The class name and the map contents are the same fields equals compares, which keeps
    // hashCode consistent with equals.
    int hashValue = propMap.hashCode();
    if (className != null) {
      hashValue ^= className.hashCode();
    }
    return hashValue;
  }



  public boolean equals(Object o) 
  {
    if (o==this) {
      return true;
    }
    if (o instanceof DSProperties) {
      DSProperties p = (DSProperties) o;
      return (className==null ? p.className==null : className.equals(p.className)) 
              && this.propMap.equals(p.propMap);
    }
    return false;
  }

}
