package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The purpose of this class is to provide a mechanism for transferring the type
 * and value of a property for an object. <pre>
 * General usage:
 * DSPropSet should be used when we need a quick a easy way to get a propDesc of
 * an Object as well as its corresponding value. DSPropDesc would be used when
 * there are no corresponding value that needed. DSPropertyFactory should be used
 * when tracking down possible modifiers that a property might have such as
 * password or multiValued or any modifier.
 *
 * @see DSPropSet
 * @see DSPropertyFactory
 * @see DSPropDesc
 */

public class DSPropSet implements Serializable
{
  /**
   * The descriptor list keeps insertion order and can hold duplicates. The value map is keyed by
   * short name, so a repeated name overwrites the earlier value while its descriptor stays in the
   * list.
   */
  ArrayList<DSPropDesc> propDescs  = new ArrayList<DSPropDesc>();
  Map<String,Object>    propVals   = new HashMap<String,Object>();

  public DSPropSet()
  {
  }


  public DSPropDesc[] getPropDescs() {
    return propDescs.toArray(new DSPropDesc[propDescs.size()]);
  }

  /**
   * Returns the live map, so changes made by the caller show up in this set.
   */
  public Map<String,Object> getPropertyMap()
  {
    return this.propVals;
  }
  

  public Object getPropValue(String propName) {
    return propVals.get(propName);
  }

  public void addPropVal( DSPropDesc standardPropDesc, Object value )
  {
    propDescs.add(standardPropDesc);
    propVals.put(standardPropDesc.getName(), value);    
        
            
  }

  /**
  * Adds a property of the given DSPropTypes type with the given value.
  * The label and help text maps are not used.
  */
  public void addPropVal(String name, int theDSPropTypesType, Object value, Map labelMap, Map helpTextMap )
  {
    // Every descriptor is built with the class name "Object". A DSException is printed and then
    // dropped, leaving the set unchanged.
    try {
      DSPropertyFactory pf = new DSPropertyFactory(name,"Object",theDSPropTypesType);
      addPropVal(pf.getPropDesc(),value);
    }
    catch(DSException e) {
      System.out.println("Too late for an API signature change.  Eating this exception in 'DSPropSet.addPropVal': "+e.getClass().getName()+" with this message: "+e.getMessage());
    }
  }
  

  
}
