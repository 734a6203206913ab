/*
 * Pulls the notification column list out of LifecycleManager.properties by scanning the file as
 * plain text rather than loading it as Properties, either for the generic notificationColumns key
 * or for a per-class notificationColumns-<class> key. Each call opens, reads and closes the file
 * on its own, with no shared state. Values are split on "::", and errors are logged rather than
 * thrown.
 */
package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the File Utils class. This will provide utility methods to read the values from the .properties file.
 * 
 * 
 */
public class FileUtils {

    /**
     * This will get all notification columns (Refer notificationColumns key) from the property file
     * 
     * @return
     */
    public static List<String> getNotificationColumns() {
        BufferedReader reader = null;
        List<String> mailColumnsList = new ArrayList<String>();
        try {
            String propsFile = DSUtil.getConfigLocation("com.cymelia.docushare.lifecyclemanager.config",
                    "LifecycleManager.properties");
            // Open file
            reader = new BufferedReader(new FileReader(propsFile));
            // Start reading
            String text = null;
            // Every line containing the key anywhere in it is used, so columns from several
            // matching lines are appended in file order.
            while ((text = reader.readLine()) != null) {
                if (text.indexOf("notificationColumns=") != -1) {
                    // For example, "notificationColumns=Title::Owner::Expiry" splits into
                    // "notificationColumns=Title", "Owner" and "Expiry"; stripping the key from
                    // the first part gives Title, Owner, Expiry. Parts are not trimmed.
                    String[] listOfProperties = text.split("\\:\\:");
                    for (int i = 0; i < listOfProperties.length; i++) {
                        if (listOfProperties[i].indexOf("notificationColumns=") != -1) {
                            // The prefix is cut by key length from the start of the part, so this
                            // assumes the key begins the line.
                            listOfProperties[i] = listOfProperties[i].substring("notificationColumns=".length());
                        }
                        mailColumnsList.add(listOfProperties[i]);
                    }

                }
            }
        } catch (Exception ex) {
            // On a missing file or read error the list built so far, possibly empty, is returned.
            LifecycleManagerLogs.logger.error("Exception in getNotificationColumns()", ex);

        } finally {
            // The reader is closed even after a failure; an error while closing is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

        }

        return mailColumnsList;
    }

    /**
     * This will get the notification columns (Refer notificationColumns key) by object type from the property file
     * 
     * @param sClassname
     *            the Document Class name
     * 
     */
    public static List<String> getNotificationColumnsByObjectType(String sClassname) {
        BufferedReader reader = null;
        List<String> mailColumnsList = new ArrayList<String>();
        try {
            String propsFile = DSUtil.getConfigLocation("com.cymelia.docushare.lifecyclemanager.config",
                    "LifecycleManager.properties");
            // Open file
            reader = new BufferedReader(new FileReader(propsFile));
            // Start reading
            String text = null;
            while ((text = reader.readLine()) != null) {
                // The trailing "=" in the needle stops the key for class Doc from matching
                // notificationColumns-DocX lines.
                if (text.indexOf("notificationColumns-" + sClassname + "=") != -1) {
                    String[] listOfProperties = text.split("\\:\\:");
                    for (int i = 0; i < listOfProperties.length; i++) {
                        if (listOfProperties[i].indexOf("notificationColumns-" + sClassname + "=") != -1) {
                            listOfProperties[i] = listOfProperties[i]
                                    .substring(("notificationColumns-" + sClassname + "=").length());
                        }
                        mailColumnsList.add(listOfProperties[i]);
                    }

                }
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getNotificationColumnsByObjectType()", ex);

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        // Parsing matches the generic method, so the same line-order and no-trim rules apply.
        return mailColumnsList;
    }

}
