/*
 * Holds one boolean property value with its localized label, setting the inherited type code to 2
 * and storing the property's full name, locale and label in the inherited fields.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import java.util.Locale;

/**
 * <p>Holds the label of a boolean property value.</p>
 */



class BoolPropLabel extends LabelObject {

    private boolean mBoolVal;
    
    public BoolPropLabel (String propFullName,
                          Locale locale, 
                          String label, 
                          boolean boolVal) {
        mType = 2;
        mFullName = propFullName;
        mLocale = locale;
        mLabel = label;
        mBoolVal = boolVal;
    }
    
    public boolean getBoolVal() {
        return mBoolVal;
    }

}
