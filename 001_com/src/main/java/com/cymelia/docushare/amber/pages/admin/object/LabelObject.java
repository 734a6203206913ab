package com.cymelia.docushare.amber.pages.admin.object;

import java.io.Serializable;
import java.util.Locale;

/**
 * This contains data that describes a label an approximately 1 to 1
 * relation to the Label card on the server.
 */

public abstract class LabelObject implements Serializable
{

    protected int mType = 0;

    protected String mFullName = null;

    protected Locale mLocale = null;

    protected String mLabel = null;

    public int getType() {
        return mType;
    }

    public String getPropFullName() {
        return mFullName;
    }

    public Locale getLocale() {
        return mLocale;
    }
    public String getLabel() {
        return mLabel;
    }
}
