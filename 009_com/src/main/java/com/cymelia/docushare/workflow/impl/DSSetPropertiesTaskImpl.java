package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.workflow.DSSetPropertiesTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class is the base implementation for the set properties task
 *
 */
public class DSSetPropertiesTaskImpl extends DSSynchronousTaskImpl implements DSSetPropertiesTask, Serializable 
{
    /**
     * Every setter and perform go through this remote task, so setRemoteDSTask must be called
     * before any of them or they fail on a null reference.
     */
    private RemoteDSSetPropertiesTask tTask = null;
    
    @Override
    public void setRemoteDSTask(RemoteDSTask remoteTask)
    {
        super.setRemoteDSTask(remoteTask);
        // The cast fails with a ClassCastException if the remote task is not a
        // RemoteDSSetPropertiesTask; the base class has already stored it by then.
        tTask = (RemoteDSSetPropertiesTask) remoteTask;
    }

    public void setDSObjectHandle(String dshandle)throws DSException
    {
        try {
            tTask.setDSObjectHandle(dshandle);
        }
        catch(RemoteException ex) {
            // RemoteException is wrapped with code NETWORK_COMMUNICATION_PROBLEM so callers see only DSException; the same
            // code is used by every remote setter here.
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setAppend(boolean isAppend)throws DSException
    {
        try {
            tTask.setAppend(isAppend);
        }
        catch(RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    public void setProperty(String propName, Serializable value)throws DSException
    {
        try {
            tTask.setProperty(propName, value);
        }
        catch(RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
    
    @Override
    public final void load ()throws DSException {}
   
    
    /**
     *  This method sets the listed properties of the target dsobject from the task attributes 
     */
    @Override
    public final void perform ()throws DSException 
    {
        try {
            String handle = null;
            //
            // Get target handle.
            //
            handle = (String) getAttribute("DSObjectHandle");
            if (handle == null) {
                    throw new DSException("Missing target dsobject handle");
            }
            
            //
            // Get property list.
            //
            String attributeNames = (String) getAttribute("AttributeNames");
            // With no AttributeNames the task ends without loading or saving the object, so a
            // missing list is not an error.
            if (attributeNames == null) {
                System.out.println("no new properties need to be added");
                return;
            }
            //
            // Get append flag.
            //
            boolean isAppend = false;
            // A missing IsAppend attribute counts as false, so values replace rather than extend
            // by default.
            Boolean append = (Boolean) getAttribute("IsAppend");
            if (append != null && append.booleanValue())
                isAppend = true;
                
            //
            // Get dsobject being updated
            //
            DSWorkflow workflow = tTask.getWorkflow();
            DSSession session = WorkflowUtility.getDSSession(workflow);
            // Only the listed attributes are selected, so the property descriptors returned next
            // cover just those names.
            DSObject dsObject = session.getObject(new DSHandle(handle), new DSSelectSet(attributeNames));
            DSPropDesc[] propDescs = dsObject.getPropDescs();
            Map labelMap = null;
            Map helpTextMap = null;
            
            // AttributeNames is a comma list; each name is trimmed, so "title, summary" yields
            // "title" and "summary". Empty tokens between commas are skipped by the tokenizer.
            StringTokenizer st = new StringTokenizer(attributeNames, ",");
            while (st.hasMoreTokens()) { 
                String newProp = st.nextToken().trim();
                Object oldValue = dsObject.get(newProp);
                Object newValue = getAttribute(newProp);
                
                //
                // Convert string value to object with proper class.
                //
                Object convertedValue = convertPropValue(propDescs, newProp, newValue, 
                    isAppend, oldValue); 
                // A null result means either no value was supplied or no descriptor matched; a
                // missing value is skipped, an unmatched one is added as an instance property.
                if (convertedValue != null)
                    dsObject.set(newProp, convertedValue);
                else if (newValue != null) {
                    // The label and help text maps are always null here; the property is added
                    // with type code STRING and the unconverted value.
                    dsObject.addInstanceProperty(newProp, 
                        DSPropTypes.STRING,
                        newValue, labelMap, helpTextMap);
                }    
                
                System.out.println("dsObject.get(" + newProp  + ") = " + dsObject.get(newProp));
            }
            
            // All properties are saved in one call after the loop, so a failure in any earlier
            // step leaves nothing saved.
            dsObject.save();
        } catch (Exception e) {
            // Every failure, including the missing handle above, is rewrapped as a new
            // DSException.
            throw new DSException(e);
        }
    }
    
    /**
     *  Converts the passed in String to the proper datatype based on the dsobject.
     *  Append is not supported for all data types, e.g. DATE.
     *  Returns null if no property descriptor matches the property name.
     */
    public static Object convertPropValue(DSPropDesc[] propDescs, 
        String propName, Object propValue, boolean append, Object oldValue)
    {
        //
        // If propValue is null then don't do anything.
        // This allows for checkboxes, etc. to be omitted easily.
        //
        if (propValue == null) 
            return null;
        
        //
        // Append only if the original value is not null.
        //
        append = (append && oldValue != null);
        
        // Only the first descriptor with an exactly equal name is used; the match is case
        // sensitive.
        for (int i = 0; i<propDescs.length; i++) {
            if (propDescs[i].getName().equals(propName)) {
                try {
                    //
                    // The propValue is a String, need to convert
                    // its value according to its data type. 
                    //
                    switch (propDescs[i].getType()) {
                        // String  
                        default:    // STRING
                            // String append concatenates with no separator, so "ab" appended with
                            // "cd" gives "abcd".
                            if (append)
                                propValue = ((String) oldValue) + propValue;
                            break;
                        
                        // Integer 
                        case DSPropTypes.INTEGER:  // INTEGER
                            // Convert String to Integer
                            propValue = Integer.decode((String) propValue);
                            // Integer.decode accepts hex and octal prefixes, so "0x10" becomes 16;
                            // with append and an old value of 5 the result is 21.
                            if (append)
                                propValue = new Integer(((Integer) oldValue).intValue() + ((Integer) propValue).intValue());
                            break;                
            
                        // Date  
                        case DSPropTypes.DATE:  // DATE
                            // Parsing uses the default locale's short date and time format, so
                            // input must match it or the catch below keeps the raw string.
                            propValue = DateFormat.getInstance().parse((String) propValue);
                            if (append) {
                                System.out.println("DSSetPropertiesTaskImpl.convertPropValue.., " + propName
                                    + ", " + propValue + ", " + append + ", " + oldValue  + "):"
                                    + " DATE does not support append.");
                            }
                            break;
                        
                        // Float
                        case DSPropTypes.FLOAT:  
                            propValue = Float.valueOf((String) propValue);
                            // Float append adds numerically, e.g. old 1.5 plus "2.25" gives 3.75.
                            if (append)
                                propValue = new Float(((Float) oldValue).floatValue() + ((Float) propValue).floatValue());
                            break;      
            
                        // Boolean 
                        case DSPropTypes.BOOLEAN: // CHECKBOX
                            // Any text other than "true" in any case becomes false; this never
                            // throws.
                            propValue = Boolean.valueOf((String) propValue);
                            if (append) {
                                System.out.println("DSSetPropertiesTaskImpl.convertPropValue.., " + propName
                                    + ", " + propValue + ", " + append + ", " + oldValue  + "):"
                                    + " BOOLEAN does not support append.");
                            }
                            break;
                        
                        // Multi-valued menu props.  
                        case DSPropTypes.MENU:  // MENU
                            // Append for a menu only merges when the descriptor is multi-valued; a
                            // single-valued menu keeps the new string unchanged.
                            if (append) {                        
                                if (propDescs[i].isMultiValued()) {
                                    String[] values = (String[]) oldValue;
                                    String newItms = (String) propValue;
                                    ArrayList allValues = new ArrayList();
                                    for (int n=0; n<values.length; n++) {
                                        allValues.add(values[n]);
                                        System.out.println("existing multi-value: " + values[n]);
                                    }
                                    
                                    //
                                    // With multi-valued MENU, request output has
                                    // only one field name but with multiple values
                                    // separated by ",". Tokenizer is used to 
                                    // separate these items. Same item are not added
                                    // to the final list of values.
                                    //
                                    StringTokenizer st = 
                                        new StringTokenizer(newItms, ",");
                                    while (st.hasMoreTokens()) { 
                                        String newItm = st.nextToken().trim();
                                        // Existing values keep their order and come first; new
                                        // items already present, old or earlier in the same list,
                                        // are skipped. Old {"a","b"} plus "b, c" gives
                                        // {"a","b","c"}.
                                        if (! allValues.contains(newItm)) {
                                            allValues.add(newItm);
                                            System.out.println("new multi-value: " + newItm);
                                        }
                                    }

                                    propValue = allValues.toArray(new String[allValues.size()]);
                                }
                                else {
                                    System.out.println("DSSetPropertiesTaskImpl.convertPropValue.., " + propName
                                            + ", " + propValue + ", " + append + ", " + oldValue  + "):"
                                            + " Single valued MENU does not support append.");
                                }
                            }
                            else {
                                //
                                // Append is false.
                                //
                                if (propDescs[i].isMultiValued()) {
                                    String newItms = (String) propValue;
                                    ArrayList allValues = new ArrayList();
                                
                                    //
                                    // With multi-valued MENU, request output has
                                    // only one field name but with multiple values
                                    // separated by ",". Tokenizer is used to 
                                    // separate these items. Same item are not added
                                    // to the final list of values.
                                    //
                                    StringTokenizer st = 
                                        new StringTokenizer(newItms, ",");
                                    while (st.hasMoreTokens()) { 
                                        String newItm = st.nextToken().trim();
                                        if (! allValues.contains(newItm)) {
                                            allValues.add(newItm);
                                            System.out.println("set multi-value: " + newItm);
                                        }
                                    }
                                    // Without append, duplicates in the new list are dropped too,
                                    // so "x, x, y" becomes {"x","y"}.
                                    propValue = allValues.toArray(new String[allValues.size()]);
                                }
                            }
                            break;
                    } //switch
                }      
                catch (Exception e) {       
                    // A conversion error is only printed; the value converted so far is still
                    // returned, which may still be the original string.
                    System.out.println("DSSetPropertiesTaskImpl.convertPropValue(.., " + propName
                            + ", " + propValue + ", " + append + ", " + oldValue  + "): " + e);
                }
                // Once a descriptor matches, the value is returned even if no case changed it.
                return propValue;
            }
        } // for
        return null;
    }
}
