package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is the Document Manager class which provides the utility methods for Document Objects & Custom objects of Document. The utility methods are used by LIfecycleManager Application 
 * to perform the business operations.
 * 
 */
public class DocumentManager {
    /**
     * Returns the create date of the preferred version of the object.
     * 
     * @param obj
     *            the DSObject
     * @param request
     *            the HTTPRequest
     * @return
     */
    public static String getCreateDateOfPreferredVersion(DSObject obj, HttpServletRequest request, Locale locale) {
        try {
            // A non-document object throws ClassCastException, which is logged and gives an empty
            // string.
            DSDocument documentObj = (DSDocument) obj;
            DSSelectSet selectSet = new DSSelectSet(new String[] { "Object.create_date" });
            // Only create_date is selected, so the preferred version carries just the field read
            // below.
            DSVersion prefVersion = documentObj.getPreferredVersion(selectSet);
            Date objDate = prefVersion.getCreateDate();
            // The session-locale argument is used only when request is null.
            return DateUtils.getStringFromDate(objDate, request, locale);
        } catch (Exception e) {
            LifecycleManagerLogs.logger.error("Exception in getCreateDateOfPreferredVersion(): ", e);
        }
        return "";
    }

    /**
     * This method will get the all custom objects of Documents
     * 
     * @param dssession
     *            the DSSession object
     * @return List<String>
     */
    public static List<String> getAllCustomObjectsOfDocuments(DSSession dssession) {
        List<String> customDocuments = new LinkedList<String>();
        try {
            DSClass[] allClasses = dssession.getDSClasses();
            for (int i = 0; i < allClasses.length; i++) {
                // The base Document class itself is excluded; only classes cloned from it are
                // returned.
                if (!allClasses[i].getName().equalsIgnoreCase("Document")
                        && allClasses[i].isClonedFrom(dssession.getDSClass("Document"))) {
                    customDocuments.add(allClasses[i].getName());
                }
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getAllCustomObjectsOfDocuments(): ", ex);
        }

        return customDocuments;
    }

    /**
     * This method will get all the custom objects of Documents & Collection
     * 
     * @param dssession
     *            the DSSession object
     * @return List<String>
     */
    public static List<String> getAllCustomObjectsOfDocumentsAndCollection(DSSession dssession) {
        List<String> customDocuments = new LinkedList<String>();
        try {
            DSClass[] allClasses = dssession.getDSClasses();
            for (int i = 0; i < allClasses.length; i++) {
                // Unlike getAllCustomObjectsOfDocuments, this list keeps the base classes if
                // isClonedFrom reports them as cloned from themselves.
                if (allClasses[i].isClonedFrom(dssession.getDSClass("Document"))
                        || allClasses[i].isClonedFrom(dssession.getDSClass("Collection"))) {
                    customDocuments.add(allClasses[i].getName());
                }
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getAllCustomObjectsOfDocumentsAndCollection(): ", ex);
        }

        return customDocuments;
    }

    /**
     * This method will get the custom Objects for the current locale
     * 
     * @param dssession
     *            the DSSession object
     * @param request
     *            the HTTPRequest object
     * @return List<String>
     */
    public static List<String> getCustomObjects(DSSession dssession, HttpServletRequest request) {
        List<String> customDocuments = new LinkedList<String>();
        String customObjectName;
        String customObjectLabel;

        // Handle the current UI locale.
        Locale locale = Localized.getRequestLocale(request);
        String excludeStr = LifecycleManagerConstants.LCM_EXCLUDED_OBJECTS;
        // The excluded list is comma separated with optional spaces around each name, which the
        // regex strips.
        List<String> excludeList = Arrays.asList(excludeStr.split("\\s*,\\s*"));

        try {
            DSClass[] allClasses = dssession.getDSClasses();
            for (int i = 0; i < allClasses.length; i++) {
                // Skip excluded object types; "Topic" and "Discussion" exclude the Bulletin and BulletinBoard classes.
                if ((excludeList.contains("Topic") && allClasses[i].getName().equals("Bulletin"))
                        || (excludeList.contains("Discussion") && allClasses[i].getName().equals("BulletinBoard"))
                        || excludeList.contains(allClasses[i].getName())) {
                    continue;
                }
                customObjectName = allClasses[i].getName();
                customObjectLabel = allClasses[i].getName();
                try {
                    // using DSClass.getLabel(Locale)
                    customObjectLabel = (allClasses[i].getLabel(locale) == null) ? "" : allClasses[i].getLabel(locale);
                } catch (DSException ex) {
                    LifecycleManagerLogs.logger.info("DSException in getCustomObjects(): locale:"
                            + locale.getDisplayLanguage() + " classname:" + customObjectLabel);
                    // Fall back to the English label; if that fails too, the class name is shown.
                    try {
                        customObjectLabel = allClasses[i].getLabel(Locale.ENGLISH);
                    } catch (Exception e) {
                        LifecycleManagerLogs.logger.info("getCustomObjects(): ENGLISH locale fail for "
                                + customObjectLabel + ". will display classname. ");
                    }
                }
                // Entries have the form "label Value:classname"; consumers split on " Value:" to
                // recover the class name.
                customDocuments.add(customObjectLabel + " Value:" + customObjectName);
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getCustomObjects(): ", ex);
        }
        return customDocuments;
    }

}
