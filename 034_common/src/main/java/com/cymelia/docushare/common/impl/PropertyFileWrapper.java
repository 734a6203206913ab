package com.cymelia.docushare.common.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class PropertyFileWrapper {

    private Properties    valueMap = new Properties();

    public PropertyFileWrapper() {
    }

    public String getValue(String sKey) {
        return valueMap.getProperty(sKey);
    }

    public void setValue(String sKey, String sValue) {
        valueMap.setProperty(sKey, sValue);
    }

    public void store(String fileName) throws IOException, FileNotFoundException {
        FileOutputStream os = new FileOutputStream(new File(fileName));
        valueMap.store(os,"Property File Wrapper generated - DO NOT EDIT");
    }

    public void load(String fileName) throws IOException, FileNotFoundException {
        FileInputStream is = new FileInputStream(new File(fileName));
        valueMap.load(is);
    }

    public Enumeration propertyNames() {
        return this.valueMap.propertyNames();
    }

    /*
    ** merge (PropertyFileWrapper pfwFrom, String[] sExceptionKeys)
    **
    ** Merges the key-value pairs from a source properties file into this
    **   (TO) properties file. Keys are treated case-sensitive. Assumes
    **   only one value for each key.
    **
    ** Input: pfwFrom - properties file with the pairs to be merged in
    **        sExceptionKeys - array of strings noting keys that are NOT
    **           taken from pfwFrom; this file keeps its own value for them
    **           (or stays without them).
    **
    ** Output: "valueMap" is all ready.
    ** Returns true.
    */
    public boolean merge( PropertyFileWrapper pfwFrom, String[] sExceptionKeys ) {

        Enumeration     eEnum  = pfwFrom.propertyNames();
        String          sKey   = null;
        boolean         bFound = false;

        while ( eEnum.hasMoreElements() ){
            sKey = (String) eEnum.nextElement();

            // If in the exception list, mark found
            bFound = false;
            if ( sExceptionKeys != null ){
                for ( int i=0; i<sExceptionKeys.length; i++ ){
                    if (sKey.equals(sExceptionKeys[i])){
                        bFound=true;
                        break;  // No more looking necessary
                    }
                }
            }

            // Keys in the exception list keep their existing value here;
            //   all others are set from pfwFrom
            if ( bFound == false ){
                this.setValue( sKey, pfwFrom.getValue(sKey));
            }
        } // while ( eEnum.hasMoreElements() )

        return true;
    }

}   // class PropertyFileWrapper
