package com.cymelia.docushare.reportgenerator.util;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers for document dates, custom object types and the report properties file.
 */
public class DocumentManager {
  /**
   * This method fetches the create date of the preferred version of the document
   * 
   * @param obj
   * @param request
   * @param locale
   * @return
   */
  public static String getCreateDateOfPreferredVersion(DSObject obj, HttpServletRequest request, Locale locale, LogWriter logger) {

    try {
      DSDocument documentObj = (DSDocument) obj;
      DSSelectSet selectSet = new DSSelectSet(new String[] {
        "Object.create_date"
      });

      // fetch the prefered version
      DSVersion prefVersion = documentObj.getPreferredVersion(selectSet);
      // Throws ClassCastException for objects that are not documents; the caller then gets an
      // empty string.
      Date objDate = prefVersion.getCreateDate();
      return DateUtils.getStringFromDate(objDate, request, locale, logger);
    }
    catch (Exception e) {
      logger.write("Exception in getCreateDateOfPreferredVersion(): " + e.getMessage(), 1);
    }

    return "";
  }

  /**
   * This method returns the custom objects that were cloned from Document
   * 
   * @param dssession
   * @param logger
   * @return
   */

  public static List<String> getAllCustomObjectsOfDocuments(DSSession dssession, LogWriter logger) {
    List<String> customDocuments = new LinkedList<String>();
    try {
      DSClass[] allClasses = dssession.getDSClasses();

      for (int i = 0; i < allClasses.length; i++) {
        // Document itself is left out, so only the types cloned from it are listed.
        if (!(allClasses[i].getName().equalsIgnoreCase("Document"))) {
          if (allClasses[i].isClonedFrom(dssession.getDSClass("Document")))
            customDocuments.add(allClasses[i].getName());
        }
      }

    }
    catch (Exception ex) {
      logger.write("Exception in getAllCustomObjectsOfDocuments(): ", 1, ex);
    }

    return customDocuments;
  }

  public static List<String> getAllCustomObjectsOfSelectedObjectType(String objectName, DSSession dssession, LogWriter logger) {
    List<String> customDocuments = new LinkedList<String>();
    try {
      DSClass[] allClasses = dssession.getDSClasses();

      for (int i = 0; i < allClasses.length; i++) {
        if (!(allClasses[i].getName().equalsIgnoreCase(objectName))) {
          if (allClasses[i].isClonedFrom(dssession.getDSClass(objectName)))
            customDocuments.add(allClasses[i].getName());
        }
      }

    }
    catch (Exception ex) {
      logger.write("Exception in getAllCustomObjectsOfSelectedObjectType(): ", 1, ex);
    }

    return customDocuments;
  }

  public static List<String> getAllCustomObjects(DSSession dssession, HttpServletRequest request, LogWriter logger) {
    List<String> customDocuments = new LinkedList<String>();
    Locale locale = Localized.getRequestLocale(request);
    try {
      String excludedClass = PropertyManager.getParameter("excludedObjectTypes");
      // Excluded types are listed in one property, separated by "::".
      String[] elxcludedOject = excludedClass.split("::");
      DSClass allClasses[] = dssession.getDSClasses();

      for (int i = 0; i < allClasses.length; i++) {
        String customObject = allClasses[i].getName();
        try {
          // A null label gives an empty display name rather than the class name.
          customObject = (allClasses[i].getLabel(locale) == null) ? "" : allClasses[i].getLabel(locale);
        }
        catch (DSException ex) {
          logger.write("DSException in getAllCustomObjects(): " + "locale:" + locale.getDisplayLanguage() + " classname:" + customObject, 4);
          // if it failed to get the label with request from ui, will get the label with ENGLISH locale.
          try {
            customObject = allClasses[i].getLabel(Locale.ENGLISH);
          }
          catch (Exception e) {
            logger.write("getAllCustomObjects(): ENGLISH locale fail for " + customObject + ". will display classname. ", 4);
          }
        }
        // Entries have the form "<label> Value:<className>", which addEntriesForCustomDSObjects
        // splits on "Value:".
        customDocuments.add(customObject + " Value:" + allClasses[i].getName());
        boolean check = false;
        for (int j = 0; j < elxcludedOject.length; j++) {
          // A class is excluded only when its name matches an excluded entry; being cloned from
          // one is not enough here.
          if (allClasses[i].getName().equalsIgnoreCase(elxcludedOject[j]) && allClasses[i].isClonedFrom(dssession.getDSClass(elxcludedOject[j]))) {
            check = true;
          }
        }
        if (check) {
          // Removes the entry just added, which is the first match of that string in the list.
          customDocuments.remove(customObject + " Value:" + allClasses[i].getName());
        }
      }
    }
    catch (Exception ex) {
      logger.write("Exception in getAllCustomObjects(): ", 1, ex);
    }
    return customDocuments;
  }

  /**
   * This method will pass each entry from the list to addEntriesForCustomObjects(). This will loop through the list, take the class name after "Value:" from each entry and create a new list with the objects. This list will be
   * sent to addEntriesForCustomObjects().
   * 
   * @param allObjects
   * @param logger
   */
  public static void addEntriesForCustomDSObjects(List<String> allObjects, LogWriter logger) {
    logger.write("Inside addEntriesForCustomDSObjects");
    ArrayList<String> customDSObjects = new ArrayList<String>();

    for (String object : allObjects) {
      // An entry lacking "Value:" throws ArrayIndexOutOfBoundsException, which ends the whole
      // method.
      String objectVal = object.split("Value:")[1];
      customDSObjects.add(objectVal);
    }
    logger.write("final list of customDSObjects " + customDSObjects, 2);

    if (!customDSObjects.isEmpty()) {
      addEntriesForCustomObjects(customDSObjects, logger);
    }
  }

  /**
   * This method loops through the provided list of objects checks if the properties file already contains those objects. If not then writes to the properties file
   * 
   * @param allCustomObjects
   */
  public static void addEntriesForCustomObjects(ArrayList<String> allCustomObjects, LogWriter logger) {
    try {
      String propsFile = DSUtil.getConfigLocation("com.cymelia.docushare.reportgenerator.config", "reportgenerator.properties");

      ArrayList<String> defaultAddedProperties = new ArrayList<String>();
      defaultAddedProperties.add("Object.title");
      defaultAddedProperties.add("handle");
      defaultAddedProperties.add("objectURL");

      for (String currentObject : allCustomObjects) {
        logger.write("current obj " + currentObject);
        boolean mustBeAdded = true;
        StringBuffer propertyCheck = new StringBuffer();
        propertyCheck.append("propertiesToAdd-");
        propertyCheck.append(currentObject);
        propertyCheck.append("=");
        BufferedReader reader = null;
        BufferedWriter outFile = null;
        try {
          reader = new BufferedReader(new FileReader(propsFile));

          List<String> fileContentList = new ArrayList<String>();

          String text = null;
          // Scanning stops at the first matching line, so fileContentList holds the full file only
          // when a line must be added.
          while ((text = reader.readLine()) != null) {
            // check if the file already has the current string being processed
            if (text.startsWith(propertyCheck.toString())) {
              mustBeAdded = false;
              logger.write("already contains " + propertyCheck);
              // if the string is already present in properties file then no need to check further loop through next object
              break;
            }
            else {
              fileContentList.add(text);
            }
          }

          if (mustBeAdded) {

            logger.write("Will add a line for  " + propertyCheck, 2);
            // FileWriter truncates the file, so it is rewritten from the lines read above with the
            // new entry appended.
            outFile = new BufferedWriter(new FileWriter(propsFile));

            for (String lineContent : fileContentList) {
              logger.write("lineContent --> " + lineContent);
              outFile.write(lineContent);
              outFile.write(System.getProperty("line.separator"));
            }

            // Produces "propertiesToAdd-<type>=Object.title::handle::objectURL".
            for (int i = 0; i < defaultAddedProperties.size(); i++) {
              if (i != (defaultAddedProperties.size() - 1)) {
                propertyCheck.append(defaultAddedProperties.get(i)).append("::");
              }
              else
                propertyCheck.append(defaultAddedProperties.get(i));
            }

            logger.write("Writing to file " + propertyCheck.toString());
            outFile.write(propertyCheck.toString());
            outFile.write(System.getProperty("line.separator"));
            outFile.write(System.getProperty("line.separator"));
            // Closing here and again in finally is harmless because a second close of a
            // BufferedWriter does nothing.
            outFile.close();
          }
        }
        catch (Exception e) {
          logger.write("Exception in addEntriesForCustomObjects()", 1, e);
        }
        finally {
          try {
            if (reader != null) {
              reader.close();
            }
            if (outFile != null) {
              outFile.close();
            }
          }
          catch (IOException e) {
            logger.write("Exception in addEntriesForCustomObjects()", 1, e);
          }
        }

      }
    }
    catch (DSException e) {
      logger.write("Exception in addEntriesForCustomObjects()", 1, e);
    }
  }

  /**
   * This method accepts a list of selected objects and removes every object whose type is one of the excluded object types from the properties, or is cloned from one of them. Duplicates are removed
   * from the returned list.
   * 
   * @param selectedObjects
   * @param dssession
   * @param logger
   * @return
   */
  public static ArrayList<String> getValidObjectsFromSearchResults(ArrayList<String> selectedObjects, DSSession dssession, LogWriter logger) {
    // Entries are removed from the copy while indexing the original, so indices stay valid during
    // the loop.
    ArrayList<String> tempSelectedObjects = (ArrayList<String>) selectedObjects.clone();
    try {
      String excludedClass = PropertyManager.getParameter("excludedObjectTypes");
      String[] elxcludedOject = excludedClass.split("::");
      DSClass docClass = null;
      for (int i = 0; i < selectedObjects.size(); i++) {
        String objectName = selectedObjects.get(i);
        // Entries must look like "<type>-..."; without a "-" the substring throws and the
        // remaining entries go unchecked.
        String objectType = selectedObjects.get(i).substring(0, selectedObjects.get(i).indexOf("-"));
        docClass = dssession.getDSClass(objectType);

        // if the object is of an excluded type or cloned from one, remove it from the list.
        Boolean check = false;
        for (int j = 0; j < elxcludedOject.length; j++) {
          // Here a name match alone excludes a type, unlike getAllCustomObjects, which needs both
          // the name match and the clone check.
          if (objectType.equalsIgnoreCase(elxcludedOject[j]) || docClass.isClonedFrom(dssession.getDSClass(elxcludedOject[j]))) {
            check = true;
          }
        }
        if (check) {
          tempSelectedObjects.remove(objectName);
        }
      }

    }
    catch (Exception ex) {
      logger.write("Exception in getValidObjectsFromSearchResults(): ", 1, ex);
    }
    // Through the HashSet, duplicates are dropped and the original order is lost.
    HashSet<String> listToSet = new HashSet<String>(tempSelectedObjects);
    tempSelectedObjects = new ArrayList<String>(listToSet);
    return tempSelectedObjects;
  }

  /**
   * This method returns the custom objects that were cloned from Document and Collection
   * 
   * @param dssession
   * @param logger
   * @return
   */

  public static List<String> getAllCustomObjectsOfDocumentsAndCollection(DSSession dssession, LogWriter logger) {
    List<String> customDocuments = new LinkedList<String>();
    try {
      DSClass[] allClasses = dssession.getDSClasses();

      for (int i = 0; i < allClasses.length; i++) {
        // Document and Collection themselves are included if isClonedFrom reports a class as
        // cloned from itself.
        if (allClasses[i].isClonedFrom(dssession.getDSClass("Document")) || allClasses[i].isClonedFrom(dssession.getDSClass("Collection"))) {
          customDocuments.add(allClasses[i].getName());
        }
      }

    }
    catch (Exception ex) {
      logger.write("Exception in getAllCustomObjectsOfDocumentsAndCollection(): ", 1, ex);
    }

    return customDocuments;
  }
}
