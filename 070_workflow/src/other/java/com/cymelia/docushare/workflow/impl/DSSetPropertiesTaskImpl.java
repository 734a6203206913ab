package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.workflow.DSSetPropertiesTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The DocuShare SetPropertiesTask implementation. 
 */
public class DSSetPropertiesTaskImpl
        extends DSSynchronousTaskImpl
        implements DSSetPropertiesTask, java.io.Serializable {
    
    /**
     * Holds the same remote object as the superclass field, typed as the set-properties interface.
     * It stays null until setRemoteDSTask runs, so every setter and perform need that call first.
     */
    private RemoteDSSetPropertiesTask tTask = null;
    /**
     * Set the remote version of this task.
     *
     * @param remoteTask The remote version of this task.
     */
    @Override
    public void setRemoteDSTask (RemoteDSTask remoteTask) {

        // The superclass is set first so that mRemoteTask, used by getAttribute and getWorkflow,
        // points at the same remote object as tTask.
        super.setRemoteDSTask(remoteTask);
        // The cast throws ClassCastException if a remote task of another kind is passed in.
        tTask = (RemoteDSSetPropertiesTask)remoteTask;
    }

    /**
     * Set the handle for the object for which to set properties.
     *
     * @param dshandle Handle for the object for which to set properties.
     */
    public void setDSObjectHandle (String dshandle) throws DSException {
        try {
           tTask.setDSObjectHandle(dshandle);
        } catch(RemoteException ex) {
            // Remote failures are rewrapped as DSException with code 28, the same code every
            // remote call in these task classes uses.
            throw new DSException(28, ex);
        }
    }

    /**
     * Set the fact that the attribute being updated should have its values 
     * appended to the existing values (ProjectName, Description) or added to
     * the existing value (numeric).  The only supported datatypes have been 
     * STRING, INT, LONG, BIGDECIMAL, FLOAT, and MENU (single value 
     * and multi-value).  Other datatypes will be handled as strings and 
     * may / will have unpredictable results.
     *
     * @param isAppend Set to true if wish to append values to existing 
     */
    public void setAppend (boolean isAppend) throws DSException {
        try {
           tTask.setAppend(isAppend);
        } catch(RemoteException ex) {
            throw new DSException(28, ex);
        }
    }

    /**
     * Set a property on the target object.
     *
     * @param propName The name of the property.
     * @param value    The value of the property.
     */
    public void setProperty (String propName, Serializable value) 
                                throws DSException {
        try {
           tTask.setProperty(propName, value);
        } catch(RemoteException ex) {
            throw new DSException(28, ex);
        }
    }

    /**
     * Does nothing for this task.
     *
     * @throws DSException If a problem occurs while finishing the load.
     */
    @Override
    public final void load () throws DSException {
    }

    /**
     * Called during workflow processing. 
     *
     * @throws DSException If a problem occurs during processing.
     */
    @Override
    public final void perform () throws DSException {
        try {
            String handle = null;
            // Reads the attribute stored on the remote task, for example through
            // setDSObjectHandle.
            handle = (String)getAttribute("DSObjectHandle");
            if (handle == null) {
                throw new DSException("Missing target dsobject handle");
            }

            // This is a comma separated list of property names, and each name is also the
            // attribute key holding its new value. For example, "title, keywords" reads the
            // attributes "title" and "keywords".
            String attributeNames = (String)getAttribute("AttributeNames");
            if(attributeNames == null) {
                // With no names the task returns without loading or saving the object.
                System.out.println("no new properties need to be added");
                return;
            }

            // Append stays off unless IsAppend is Boolean.TRUE, so a missing attribute counts as
            // false.
            boolean isAppend = false; 
            Boolean append = (Boolean) getAttribute("IsAppend"); 
            if (append != null) {
                if  (append.booleanValue()) isAppend = true; 
            }

            DSWorkflow workflow = tTask.getWorkflow();
            DSSession session = WorkflowUtility.getDSSession(workflow);
            // The select set is built from the same name list, so the properties named there are
            // the ones fetched for old values.
            DSObject dsObject = session.getObject(new DSHandle(handle), 
                                                  new DSSelectSet(attributeNames));

            // Determine correct value type
            DSPropDesc[] propDescs = dsObject.getPropDescs();

            // no labels or help text for new instance properties
            Map labelMap = null;
            Map helpTextMap = null;

            StringTokenizer st = new StringTokenizer(attributeNames, ",");
            while(st.hasMoreTokens()) {
                // Tokens are trimmed, so "a, b" and "a,b" name the same properties.
                // StringTokenizer skips an empty token between two commas.
                String newProp = st.nextToken().trim();
                // The old value is read before anything is set, so a numeric append can add to it.
                Object oldValue = dsObject.get(newProp);
                Object newValue = getAttribute(newProp);

                //Some basic conversions to determine a better object type
                Object convertedValue = convertPropValue(propDescs, newProp, newValue, isAppend, oldValue);

                // A null result means either the attribute value was null or no descriptor matched
                // the name. A null value is skipped; an unmatched one goes to addInstanceProperty.
                if(convertedValue != null) {
                    //already has this property
                    dsObject.set(newProp, convertedValue);
                } else if (newValue != null) {
                    // The new instance property gets type 10 and the unconverted value, with no
                    // labels or help text.
                    dsObject.addInstanceProperty(newProp, 10, newValue,
                                                    labelMap, helpTextMap);
                }
                System.out.println("dsObject.get(" + newProp + ") = " + dsObject.get(newProp));
            }
            // All changes are saved together here, so an exception earlier in the loop skips the
            // save.
            dsObject.save();

        } catch (Exception e) {
            // Any exception, including remote and parse errors from the object calls, is rewrapped
            // as DSException.
            throw new DSException(e);
        }
    }
    
    /*
     * Converts the string value to the type of the named property, adding or
     * appending it to the old value if requested.  Returns null if the value
     * is null or the property has no descriptor; on a failed conversion the
     * value is returned as far as it was converted.
     */
    public static Object convertPropValue(DSPropDesc[] propDescs, String propName, Object propValue, boolean append, Object oldValue) {
        if(propValue == null) {
            return null;
        }

        // Append needs an old value. Without one, the new value simply replaces it.
        append = append && oldValue != null;

        for(int i = 0; i < propDescs.length; i++){
            // The first descriptor with a matching name decides the type, and the method returns
            // from inside this loop.
            if(propDescs[i].getName().equals(propName)) {
                try {
                    // Type codes are the DSPropDesc numeric types named in each case comment. The
                    // value is cast to String, so a non-String value throws and is returned
                    // unconverted.
                    switch(propDescs[i].getType()){
                        case 3: // boolean
                            // Boolean.valueOf gives true only for "true" in any case; any other
                            // string gives false. An append request is only logged.
                            propValue = Boolean.valueOf((String)propValue);
                            //not supported
                            if(append) {
                                System.out.println("DSSetPropertiesTaskImpl.convertPropValue.., " + 
                                                    propName + ", " + 
                                                    propValue + ", " + 
                                                    append + ", " + 
                                                    oldValue + 
                                                    "): BOOLEAN does not support append.");
                            }
                            break;
                        case 1: // int
                            // decode accepts decimal, "0x" or "#" hex and leading-zero octal, so
                            // "010" gives 8. The sum wraps on overflow: Integer.MAX_VALUE plus 1
                            // gives Integer.MIN_VALUE.
                            propValue = Integer.decode((String)propValue);
                            if(append) {
                                // Example: old value 5 and new "3" give 8. The old value must be
                                // an Integer, or the cast throws.
                                propValue = new Integer(((Integer)oldValue).intValue() + ((Integer)propValue).intValue());
                            }
                            break;
                        case 22: // big decimal
                            // Example: old 2.25 plus new "1.50" gives 3.75, and the scale stays at
                            // 2.
                            propValue = new BigDecimal((String)propValue);
                            if(append) {
                                propValue = ((BigDecimal)oldValue).add((BigDecimal)propValue);
                            }
                            break;
                        case 23: // long
                            // Same decode rules as int. The long sum wraps on overflow the same
                            // way.
                            propValue = Long.decode((String)propValue);
                            if(append) {
                                propValue = new Long(((Long)oldValue).longValue() + ((Long)propValue).longValue());
                            }
                            break;
                        case 2: // float
                            // Example: old 2.25 plus new "1.5" gives 3.75. Float addition may
                            // round larger values.
                            propValue = Float.valueOf((String)propValue);
                            if(append) {
                                propValue = new Float(((Float)oldValue).floatValue() + ((Float)propValue).floatValue());
                            }
                            break;
                        case 4: // date
                            //not supported
                            propValue = DateFormat.getInstance().parse((String)propValue);
                            if(append) {
                                System.out.println("DSSetPropertiesTaskImpl.convertPropValue.., " + 
                                                    propName + ", " + 
                                                    propValue + ", " + 
                                                    append + ", " + 
                                                    oldValue + 
                                                    "): DATE does not support append.");
                            }
                            break;
                        case 20: // menu
                            // A single-valued menu keeps the String value unchanged whether or not
                            // append is requested.
                            if(append) {
                                if(propDescs[i].isMultiValued()) {
                                    // For a multi-valued menu the old value must be a String
                                    // array. Its order is kept and new items are added after it.
                                    String[] values = (String[]) ((String[])oldValue);
                                    String newItms = (String)propValue;

                                    ArrayList allValues = new ArrayList(); 
                                    for(int n = 0; n < values.length; n++){
                                        allValues.add(values[n]); 
                                        System.out.println("existing multi-value: " + values[n]);
                                    }

                                    StringTokenizer st = new StringTokenizer(newItms, ",");
                                    while(st.hasMoreTokens()) {
                                        String newItm = st.nextToken().trim();
                                        // Only items not already present are added, which also
                                        // collapses duplicates within the input. Example: old
                                        // {"a","b"} with "b, c" gives {"a","b","c"}.
                                        if(!allValues.contains(newItm)) {
                                            allValues.add(newItm);
                                            System.out.println("new multi-value: " + newItm);
                                        }
                                    }
                                    propValue = (String[]) allValues.toArray(new String[allValues.size()]);
                                } else {
                                    System.out.println("DSSetPropertiesTaskImpl.convertPropValue.., " + 
                                                        propName + ", " + 
                                                        propValue + ", " + 
                                                        append + ", " + 
                                                        oldValue + 
                                                        "): Single valued MENU does not support append.");
                                }
                            } else {
                                // Replacing a multi-valued menu splits and de-duplicates the
                                // string. Example: "x, y, x" gives {"x","y"}.
                                if(propDescs[i].isMultiValued()) {
                                    String newItms = (String)propValue;
                                    
                                    ArrayList allValues = new ArrayList(); 
                                    
                                    StringTokenizer st = new StringTokenizer(newItms, ",");
                                    while(st.hasMoreTokens()) {
                                        String newItm = st.nextToken().trim();
                                        if(!allValues.contains(newItm)) {
                                            allValues.add(newItm);
                                            System.out.println("set multi-value: " + newItm);
                                        }
                                    }
                                    propValue = (String[]) allValues.toArray(new String[allValues.size()]);
                                }
                            }
                            break;
                        default:
                            if(append) {
                                // Strings are joined with no separator. Example: "Draft" plus "
                                // v2" gives "Draft v2".
                                propValue = (String)oldValue + propValue;
                            }
                            break;
                    }

                } catch (Exception e) {
                    //Assuming bad conversion as we fail
                    System.out.println("DSSetPropertiesTaskImpl.convertPropValue(.., " + 
                                        propName + ", " + 
                                        propValue + ", " + 
                                        append + ", " + 
                                        oldValue + "): " + e);
                }
                // After an exception, propValue keeps whatever it held at that point: the original
                // string if parsing failed, or the parsed value if the addition failed. Either one
                // is returned and set.
                return propValue;
            }
        }
        // No descriptor has this name, so the caller adds it as a new instance property.
        return null;
    }
}
