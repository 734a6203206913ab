package com.cymelia.docushare.amber.jmx.extensions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The names of the installed web UI extensions (the keys of
 * extensions.properties).
 */
public class ExtensionsBean implements Serializable {

    private List<String> mExtensions = new ArrayList<String>();

    public List<String> getExtensions() {
        // Returns the held list itself, so changes a caller makes to it change this bean.
        return mExtensions;
    }

    /**
     * A null list is replaced by an empty one, so getExtensions never returns null. A non-null
     * list is kept as given.
     */
    public void setExtensions(List<String> extensions) {
        mExtensions = (extensions == null) ? new ArrayList<String>() : extensions;
    }
}
