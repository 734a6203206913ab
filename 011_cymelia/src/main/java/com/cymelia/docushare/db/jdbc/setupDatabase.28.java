package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.property.DSXMLPropDesc;
import java.io.PrintStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class setupDatabase
{
/**
 * Used for the upgrade utility. 
 */
private static int processPropsForHandle7059 (
    DSHandle currentHandle,
    HashMap nextInstanceProps,
    HashMap propDescs,
    HashMap propDescRefCount,
    int highestPropdescID,
    Statement s,
    PrintStream printStream)
throws SQLException, DSException
{
    /* Iterate through the property descriptions */
    Iterator iter = nextInstanceProps.keySet().iterator();
    while (iter.hasNext()) {
        DSPropertyFactory propFact = (DSPropertyFactory)nextInstanceProps.get (iter.next());
        DSPropDesc nextPropDesc = propFact.getPropDesc();

        // First, does this propdesc have a matching entry in the list of pre-existing propdescs?
        boolean nextPropDescExists = false;
        Integer propDescID = null;
        Iterator allPropDescs =  propDescs.keySet().iterator();
        while (allPropDescs.hasNext()) {
            propDescID = (Integer)allPropDescs.next();         
            DSPropDesc propDesc = (DSPropDesc)propDescs.get (propDescID);
            // Two propdescs are treated as the same only if name, type, declared class and every
            // listed flag agree. Types 10, 1, 2, 20 and 21 are then checked further below.
            if ((propDesc.getName().equals(nextPropDesc.getName())) &&
            (propDesc.getType() == nextPropDesc.getType()) &&
            (propDesc.getDeclaredClassName().equals(nextPropDesc.getDeclaredClassName())) &&
            (propDesc.isSystem() == nextPropDesc.isSystem()) &&
            (propDesc.isReadOnly() == nextPropDesc.isReadOnly()) &&
            (propDesc.isMultiValued() == nextPropDesc.isMultiValued()) &&
            (propDesc.isRequired() == nextPropDesc.isRequired()) &&
            (propDesc.isSearchable() == nextPropDesc.isSearchable()) &&
            (propDesc.isBasicIdentifier() == nextPropDesc.isBasicIdentifier()) &&
            (propDesc.isVisible() == nextPropDesc.isVisible()) &&
            (propDesc.isExternal() == nextPropDesc.isExternal()) &&		
            (propDesc.isExternalReadonly() == nextPropDesc.isExternalReadonly()) &&		
            (propDesc.isCopyOnChangeClass() == nextPropDesc.isCopyOnChangeClass()) &&		
            (propDesc.useDefinedOrder() == nextPropDesc.useDefinedOrder())) {
                
                // Some types must also match on additional criteria.
                if (propDesc.getType() == 10) { // string
                    DSStringPropDesc nextPropDescString = (DSStringPropDesc)nextPropDesc;
                    DSStringPropDesc propDescString = (DSStringPropDesc)propDesc;
                    // The inner continue moves on to the next stored propdesc, so a candidate that
                    // differs only in size is skipped and the search keeps going.
                    if (nextPropDescString.size() != propDescString.size())
                        continue;
                }
                else if (propDesc.getType() == 1) { // integer
                    DSIntegerPropDesc nextPropDescInteger = (DSIntegerPropDesc)nextPropDesc;
                    DSIntegerPropDesc propDescInteger = (DSIntegerPropDesc)propDesc;
                    if ((nextPropDescInteger.getMaxValue() != propDescInteger.getMaxValue()) ||
                        (nextPropDescInteger.getMinValue() != propDescInteger.getMinValue()))
                        continue;
                }
                else if (propDesc.getType() == 2) { // float
                    DSFloatPropDesc nextPropDescFloat = (DSFloatPropDesc)nextPropDesc;
                    DSFloatPropDesc propDescFloat = (DSFloatPropDesc)propDesc;
                    if ((nextPropDescFloat.getMaxValue() != propDescFloat.getMaxValue()) ||
                        (nextPropDescFloat.getMinValue() != propDescFloat.getMinValue()))
                        continue;
                }
                else if (propDesc.getType() == 20) { // menu
                    DSMenuPropDesc nextPropDescMenu = (DSMenuPropDesc)nextPropDesc;
                    DSMenuPropDesc propDescMenu = (DSMenuPropDesc)propDesc;
                    String[] possibleValues = nextPropDescMenu.getMenuItems();
                    HashSet possibleHash = new HashSet();
                    for (int i=0; i < possibleValues.length; i++) {
                        possibleHash.add (possibleValues[i]);
                    }
                    
                    String[] otherPossibleValues = propDescMenu.getMenuItems();
                    boolean allMenusMatch = true;
                    for (int i=0; i < otherPossibleValues.length; i++) {
                        if (possibleHash.contains (otherPossibleValues[i]) == false) {
                            allMenusMatch = false;
                            break;
                        }
                    }
                    // A menu propdesc counts as a match when every item of the stored menu appears
                    // among the new menu's items. Extra items on the new side do not prevent the
                    // match, and item order is ignored.
                    if (!allMenusMatch)
                        continue;
                }
                else if (propDesc.getType() == 21) { // XML
                    DSXMLPropDesc nextPropDescXML = (DSXMLPropDesc)nextPropDesc;
                    DSXMLPropDesc propDescXML = (DSXMLPropDesc)propDesc;
    
                    if (nextPropDescXML.isAlwaysWellFormed() != propDescXML.isAlwaysWellFormed())
                        continue;
                }
                
                // A match is reached only when all shared flags and any type-specific limits
                // agree. propDescID then holds the matching key.
                nextPropDescExists = true;
                break;
            }
        }
        
        if (nextPropDescExists) {
            // The next instance property matches a preexisting property description,
            // increment its refcount and change the instance property to point to it.
            int currentRefCount = ((Integer)(propDescRefCount.get (propDescID))).intValue();
            propDescRefCount.put (propDescID, new Integer (currentRefCount+1));
        }
        else {
            // Nope, this is a new property description. Add it to the hashtable
            // and update the highest known ID number and its refcount.
            printStream.println ("Processing new instance property description: " + nextPropDesc.getName());
            // New IDs continue from the highest known ID. If the caller passes 57, the first new
            // propdesc gets 58 and the method returns 58. The caller must keep the returned value
            // because the int parameter is a local copy.
            highestPropdescID += 1;
            propDescs.put (new Integer (highestPropdescID), nextPropDesc);
            propDescRefCount.put (new Integer (highestPropdescID), new Integer (1));
            // This reassignment is required. If no match was found, propDescID still holds the
            // last key the search visited, and the UPDATE below would point at that unrelated
            // propdesc.
            propDescID = new Integer (highestPropdescID);
        }
        
        // And update the propdesc_ID reference for these instance properties to point to the
        // property description that we've determined is appropriate.
        StringBuilder updateString = new StringBuilder ("UPDATE DSProp_table_temp SET propdesc_ID = ");
        updateString.append (propDescID.toString());
        updateString.append (" WHERE handle_class = ");
        // A row is identified by handle class, handle index, property name and type. All instance
        // rows of this handle with that name and type are repointed together.
        updateString.append (ClassIDMapper.fromClassName (currentHandle.getClassName()));
        updateString.append (  "  AND handle_index = ");
        updateString.append (currentHandle.getIndex());
        updateString.append (" AND propName = '");
        updateString.append (nextPropDesc.getName());
        updateString.append ("' AND type = ");
        updateString.append (nextPropDesc.getType());
        printStream.println ("Upgrade: next propdesc_ID: " + updateString.toString());
        s.executeUpdate (updateString.toString());
    }
    
    // The ID is unchanged if every instance property matched an existing propdesc.
    return highestPropdescID;
}


/**
 * Takes a propdesc and outputs the SQL needed to insert that propdesc into
 * the temporary propdesc table.
 * If the database provider is SQLServer or MSDE, then the default value and the
 * possible values of the propdesc are stored as UNICODE values.
 */
private static String makePropDescInsertString (DSPropDesc propdesc, String classname, int propDescID, int refcount, String providerName)
{
    StringBuilder batch = new StringBuilder ();

    // The column list and the values appended below must stay in the same order. Each value
    // follows its column by position.
    batch.append ("INSERT INTO Propdesc_table_temp ( ");
    batch.append ("name, type, className, system, readOnly, multiValued, required, ");
    batch.append ("searchable, basic, visible, isExternal, isExternalReadonly, copyOnChangeClass, useDefinedOrder, ");
    batch.append ("maxSize, defaultValue, minValue, maxValue, possibleValues, ");
    batch.append ("alwaysWellFormedXML, propdesc_ID, isInstanceProperty, propdesc_ID_refCount ) ");
    batch.append ("VALUES( '");
    batch.append (propdesc.getName());
    batch.append ("', ");
    batch.append (propdesc.getType());
    batch.append (", '");
    batch.append (classname);
    batch.append ("', ");
    batch.append ((propdesc.isSystem() ?          "1" : "0"));
    batch.append (", ");
    batch.append ((propdesc.isReadOnly() ?        "1" : "0"));
    batch.append (", ");
    batch.append ((propdesc.isMultiValued() ?     "1" : "0"));
    batch.append (", ");
    batch.append ((propdesc.isRequired() ?        "1" : "0"));
    batch.append (", ");
    batch.append ((propdesc.isSearchable() ?      "1" : "0"));
    batch.append (", ");
    batch.append ((propdesc.isBasicIdentifier() ? "1" : "0"));
    batch.append (", ");
    batch.append ((propdesc.isVisible() ?         "1" : "0"));
    batch.append (", ");
    batch.append ((propdesc.isExternal() ?         "1" : "0"));
    batch.append (", ");
    batch.append ((propdesc.isExternalReadonly() ?         "1" : "0"));
    batch.append (", ");
    batch.append ((propdesc.isCopyOnChangeClass() ?         "1" : "0"));
    batch.append (", ");
    batch.append ((propdesc.useDefinedOrder() ?         "1" : "0"));
    
    // String-based property types carry a maximum size
    if ((propdesc.getType() == 10) ||
        (propdesc.getType() == 12) ||
        (propdesc.getType() == 13) ||
        (propdesc.getType() == 14) ||
        (propdesc.getType() == 15) ||
        (propdesc.getType() == 16)) {
        
        DSStringPropDesc stringPropDesc = (DSStringPropDesc)propdesc;
        batch.append (", ");
        batch.append (Integer.toString (stringPropDesc.size()));
        batch.append (",");
    }
    else {
        batch.append (", 0,");
    }

    // SQLServer and MSDE receive an N prefix so the default value is stored as a Unicode literal.
    // Other providers get a plain quoted string.
    if (providerName.equals("SQLServer") || providerName.equals("MSDE"))
        batch.append (" N'");
    else
        batch.append (" '");

    // A null default leaves the quoted default value empty ('').
    if (propdesc.getDefaultValue() != null) {
        if (propdesc.getType() != 4) { // not a date
            Object defValue = propdesc.getDefaultValue();
            // Only the first element of a multi-valued default is stored. An empty array also
            // yields an empty string.
            if (propdesc.isMultiValued()) {
                Object vals[] = (Object[])defValue;
                if (vals.length == 0)
                    batch.append ("");
                else
                    batch.append (com.cymelia.docushare.db.jdbc.Utils.escapePropValue (vals[0].toString()));
            
            }
            else {
                batch.append (com.cymelia.docushare.db.jdbc.Utils.escapePropValue (propdesc.getDefaultValue().toString()));
            }
        }
        else {
            // Dates are stored as milliseconds since the epoch. For example, 1970-01-02T00:00Z is
            // written as 86400000.
            Date dateDefaultValue = (Date)((DSDatePropDesc)propdesc).getRawDefaultValue();
            long timeNumber = dateDefaultValue.getTime();
            String dateNumberString = Long.toString (timeNumber);
            batch.append (dateNumberString);
        }
    }
    batch.append ("', '");

    // minValue and maxValue are filled only for integer and float types. Every other type stores
    // two empty strings.
    if (propdesc.getType() == 1) { // integer
        batch.append (Integer.toString (((DSIntegerPropDesc)propdesc).getMinValue()));
        batch.append ("', '");
        batch.append (Integer.toString (((DSIntegerPropDesc)propdesc).getMaxValue()));
        batch.append ("', ");
    }
    else if (propdesc.getType() == 2) { // float
        batch.append (Float.toString (((DSFloatPropDesc)propdesc).getMinValue()));
        batch.append ("', '");
        batch.append (Float.toString (((DSFloatPropDesc)propdesc).getMaxValue()));
        batch.append ("', ");
    }
    else {
        // This branch closes the default value quote and writes two empty strings for minValue and
        // maxValue.
        batch.append ("', '', ");
    }

    if (providerName.equals("SQLServer") || providerName.equals("MSDE"))
        batch.append ("N'");
    else
        batch.append ("'");

    // possibleValues is filled only for menus whose item array is non-null. It is written in the
    // form produced by composeMenuItemsString.
    if ((propdesc.getType() == 20) &&
        (((DSMenuPropDesc)propdesc).getMenuItems() != null)) {
        batch.append (DSMenuPropDesc.composeMenuItemsString (((DSMenuPropDesc)propdesc).getMenuItems()));
    }
    batch.append ("', ");

    if (propdesc.getType() == 21) { // XML
        batch.append (((DSXMLPropDesc)propdesc).isAlwaysWellFormed() ? "1" : "0");
    }
    else {
        // alwaysWellFormedXML is 1 only for XML propdescs flagged well-formed.
        batch.append ("0 ");
    }
    batch.append (" ,");
    batch.append (new Integer (propDescID).toString());
    // isInstanceProperty is always written as 1 by this method.
    batch.append (",1,");
    batch.append (new Integer (refcount).toString());
    batch.append (")");
    return batch.toString();
}

}
