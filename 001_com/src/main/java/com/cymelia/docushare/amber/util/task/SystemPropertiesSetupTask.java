package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.amber.util.AmberUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A task used to pass the admin settings on to the system properties, where the server
 * connection and the locators of the later tasks look for them. A property already set (on the
 * command line or as an init parameter of the servlet) is kept.
 */
public class SystemPropertiesSetupTask implements ISetupTask {

    public void setup(AmberUtility amberUtility) throws Exception {
        HashMap adminProperties = amberUtility.getAdminProperties();
        for (Iterator iter = adminProperties.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // A property that is already set is never overwritten. Null values are skipped because
            // System.setProperty rejects them. Keys and values must be Strings.
            if (entry.getValue() != null && System.getProperty((String) entry.getKey()) == null) {
                System.setProperty((String) entry.getKey(), (String) entry.getValue());
            }
        }
    }
}
