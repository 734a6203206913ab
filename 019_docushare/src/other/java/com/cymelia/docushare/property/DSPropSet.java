/*
 * Collects property descriptors in insertion order alongside a map from each descriptor's short
 * name to its value.
 */
package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DSPropSet implements Serializable
{
   ArrayList propDescs = new ArrayList();
   Map propVals = new HashMap();
   
   public DSPropDesc[] getPropDescs() {
       return (DSPropDesc[])propDescs.toArray(new DSPropDesc[propDescs.size()]);
   }
   public Map getPropertyMap() {
       return propVals;
   }
   public Object getPropValue(String key) {
       return propVals.get(key);
   }
   /**
    * Appends the descriptor but keys the value by getName, so adding two properties with the same
    * name keeps both descriptors and only the later value.
    */
   public void addPropVal(DSPropDesc pd, Object propertyValue) {
           propDescs.add(pd);
           propVals.put(pd.getName(), propertyValue);
   }
   public void addPropVal(String propName, int theDSPropTypesType,
       Object value, Map LabelForLocaleMap, Map helpTextForLocaleMap) {
       try {
           // Passes the name, the fixed string "Object" and the type to DSPropertyFactory; the
           // label and help-text maps go unused, and on DSException the failure is printed to
           // standard output and nothing is added.
           DSPropertyFactory pf = new DSPropertyFactory(propName, "Object", theDSPropTypesType);
           addPropVal(pf.getPropDesc(), value);
       }
       catch(DSException e) {
           System.out.println("Too late for an API signature change.  Eating this exception "+
               "in 'DSPropSet.addPropVal': "+
               e.getClass().getName()+" with this message: "+e.getMessage());
       }
   }
   
}
