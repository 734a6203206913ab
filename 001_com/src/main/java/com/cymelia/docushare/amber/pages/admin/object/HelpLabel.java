package com.cymelia.docushare.amber.pages.admin.object;

import java.util.Locale;

/**
 * This contains data specific to the help labeling which is a subclass of
 * the label.
 */
class HelpLabel extends LabelObject
{
    /**
     * A help label always has type 3.
     */
    public HelpLabel(String propFullName, Locale locale, String label)
    {
        mType = 3;
        mFullName = propFullName;
        mLocale = locale;
        mLabel = label;
    }
    
}
