package com.cymelia.docushare.amber.pages.admin.object;

import java.util.Locale;

/*
 * This class's purpose is just to store the relationship between the generated internal property full
 * name for a newly created property and the operator provided property label from the UI
 */
class PropLabel extends LabelObject {
    public PropLabel(String propFullName, Locale locale, String label) {
        mType = 0;
        mFullName = propFullName;
        mLocale = locale;
        mLabel = label;
    }
}
