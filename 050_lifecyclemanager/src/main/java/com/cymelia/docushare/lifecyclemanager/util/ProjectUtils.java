package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 
 * ProjectUtils class include small functions which uses many places by LCM, like
 * resetting the session variables or reading and writing notification settings.
 * 
 * 
 */
public class ProjectUtils {

	/**
	 * Function to reset the session variable for tracking users and groups
	 * main page load.
	 * @param session HttpSession object.
	 */
	public static void resetSessionForUsersAndGroups(HttpSession session) {
		// Clearing all three attributes makes the next users-and-groups page load start from the
		// first offset with no earlier search or user/group selection carried over.
		session.removeAttribute("nextOffsetInSession");
		session.removeAttribute("userOrGroupInSession");
		session.removeAttribute("searchStringInSession");
	}

	/**
	 * Returns a "(label) " prefix taken from the part of value before the first dot: "Document"
	 * and "Collection" map to message-bundle labels, "Object" gets no prefix, and any other name
	 * is looked up as a class label. A value with no dot gets a prefix only when it is
	 * "latestVersionDate", which is shown under the Document class label; anything else returns
	 * the empty string.
	 */
	public static String getLabelToBeShownInSelectPropsForAdmin(DSSession dssession, String value, ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale) {
		String propertyLabel = "";
		int indexOfDot = value.indexOf(".");
		if (indexOfDot != -1) {
			String objectStringInValue = value.substring(0, indexOfDot);
			if (objectStringInValue.equalsIgnoreCase("Document")) {
				propertyLabel = "(" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.document_global_props", currentLocale)) + ") ";
			} else if (objectStringInValue.equalsIgnoreCase("Collection")) {
				propertyLabel = "(" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.collection_global_props", currentLocale)) + ") ";
			} else if (objectStringInValue.equalsIgnoreCase("Object")) {
				propertyLabel = "";
			} else {
				propertyLabel = "(" + DSObjectPropertyManager.getClasslabel(dssession, currentLocale, objectStringInValue) + ") ";
			}
		} else {
			if (value.equalsIgnoreCase("latestVersionDate")) {
				propertyLabel = "(" + DSObjectPropertyManager.getClasslabel(dssession, currentLocale, "Document") + ") ";
			}
		}
		return propertyLabel;
	}

	public static List<String> getListOfPropForNotificationForAdminUI(DSSession dssession, Locale currentLocale, HttpServletRequest request, ThirdPartyMessageDB lifeCycleMessageObj) {
		List<String> allCustomDocuments = DocumentManager.getAllCustomObjectsOfDocuments(dssession);
		List<String> propList = null;
		List<String> propertyNameList = new LinkedList<String>();
		// With no custom document classes, the base "Document" class is used so the list still
		// holds document properties.
		if (allCustomDocuments.size() > 0) {
			for (int j = 0; j < allCustomDocuments.size(); j++) {
				// The same propList and propertyNameList are passed in and the returned list is
				// reassigned, so results from each class add up across the loop.
				propList = DSObjectPropertyManager.getAllPropertyNames(allCustomDocuments.get(j), dssession, propList, propertyNameList, request);
			}
		} else {
			propList = DSObjectPropertyManager.getAllPropertyNames("Document", dssession, propList, propertyNameList, request);
		}

		// Collections follow the same rule: use each custom collection class, or the base
		// "Collection" class when there are none.
		List<String> allCustomCollections = CollectionManager.getAllCustomObjectsOfCollections(dssession);
		if (allCustomCollections.size() > 0) {
			for (int j = 0; j < allCustomCollections.size(); j++) {
				propList = DSObjectPropertyManager.getAllPropertyNames(allCustomCollections.get(j), dssession, propList, propertyNameList, request);
			}
		} else {
			propList = DSObjectPropertyManager.getAllPropertyNames("Collection", dssession, propList, propertyNameList, request);
		}
		String classLabelOfDocument = DSObjectPropertyManager.getClasslabel(dssession, currentLocale, "Document");
		// The " Value:latestVersionDate" suffix carries the stored key inside the display string;
		// it matches the no-dot case in getLabelToBeShownInSelectPropsForAdmin.
		propList.add("(" + classLabelOfDocument + ") " + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.create_date_latest_version", currentLocale)) + " Value:latestVersionDate");
		// The sort runs after the extra entry is added, so that entry is placed by its label like
		// every other item.
		Collections.sort(propList);
		return propList;
	}

	/**
	 * A function to get values of Properties for which admin wants to send notification.
	 * @return List of String values parsed from LifecycleManager.properties
	 */
	public static List<String> getConfigFileValuesForNotification() {
		BufferedReader reader = null;
		List<String> fileContentList = new ArrayList<String>();
		String text = null;
		try {
			String propsFile = DSUtil.getConfigLocation("com.cymelia.docushare.lifecyclemanager.config", "LifecycleManager.properties");
			LifecycleManagerLogs.logger.debug("propsFile in getConfigFileValuesForNotification is: " + propsFile);
			reader = new BufferedReader(new FileReader(propsFile));
			while ((text = reader.readLine()) != null) {
				// Every line containing "notificationColumns=" counts, even a line where the text
				// is not at the start, so a commented-out copy would also be read.
				if (text.indexOf("notificationColumns=") != -1) {
					// Values are separated by "::". For example "notificationColumns=a::b" gives
					// ["a", "b"] once the key prefix is removed from the first piece.
					String[] listOfProperties = text.split("\\:\\:");
					for (int i = 0; i < listOfProperties.length; i++) {
						if (listOfProperties[i].indexOf("notificationColumns=") != -1) {
							listOfProperties[i] = listOfProperties[i].substring("notificationColumns=".length());
						}
						fileContentList.add(listOfProperties[i]);
					}
				}
			}
		} catch (Exception ex) {
			LifecycleManagerLogs.logger.error("Exception in getConfigFileValuesForNotification()", ex);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {

			}
		}
		return fileContentList;
	}

	/**
	 * Rewrites the properties file, replacing every line that contains "notificationColumns=" with
	 * the given values joined by "::". All other lines are copied unchanged. Returns the escaped
	 * success message, or "" on failure.
	 */
	public static String actionToSaveNotificationPropsInConfigFile(ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale, String[] property) {
		BufferedReader reader = null;
		BufferedWriter outFile = null;
		String actionStatus = "";
		try {
			String propsFile = DSUtil.getConfigLocation("com.cymelia.docushare.lifecyclemanager.config", "LifecycleManager.properties");
			LifecycleManagerLogs.logger.debug("propsFile in actionToSaveNotificationPropsInConfigFile is: " + propsFile);
			// The whole file is read into memory first because the FileWriter below truncates the
			// same path when it is opened.
			reader = new BufferedReader(new FileReader(propsFile));
			List<String> fileContentList = new ArrayList<String>();
			String lineContent = "", text = null;
			while ((text = reader.readLine()) != null) {
				fileContentList.add(text);
			}
			outFile = new BufferedWriter(new FileWriter(propsFile));
			for (ListIterator<String> listIterator = fileContentList.listIterator(); listIterator.hasNext();) {
				lineContent = listIterator.next();
				if (lineContent.indexOf("notificationColumns=") != -1) {
					outFile.write("notificationColumns=");
					for (int i = 0; i < property.length; i++) {
						outFile.write(property[i]);
						if (i != property.length - 1) {
							outFile.write("::");
						} else {
							outFile.write(System.getProperty("line.separator"));
						}
					}
					// With an empty property array the loop writes no line separator.
					if (property.length == 0) {
						outFile.write(System.getProperty("line.separator"));
					}
				} else {
					outFile.write(lineContent);
					outFile.write(System.getProperty("line.separator"));
				}
			}
			// The status is set only after every line has been written to the buffer; buffered
			// data is flushed in finally, so an error raised on close still leaves the success
			// message in place.
			actionStatus = AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.selected_prop_updated", currentLocale));
		} catch (Exception ex) {
			LifecycleManagerLogs.logger.error("Exception 1 in actionToSaveNotificationPropsInConfigFile()", ex);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (outFile != null) {
					outFile.close();
				}
			} catch (IOException e) {
				LifecycleManagerLogs.logger.error("Exception 2 in actionToSaveNotificationPropsInConfigFile()", e);
			}
		}
		return actionStatus;
	}

	/**
	 * Function to get the Locale object of the user by taking DSSession
	 * object as a parameter.
	 * @param dssession DSSession object.
	 * @return ThirdPartyMessageDB MessageObject for the current locale
	 * Get the LCM Object from session.
	 */
	public static ThirdPartyMessageDB getLCMMessagesObjectFromDSSession(
			DSSession dssession) {
		// English is the fallback when the locale cannot be read from the session.
		Locale currentLocale = Locale.ENGLISH;
		String resourceBundle = "lifecycleMessages";
		try {
			currentLocale = Localized.getDSSessionLocale(dssession);
		} catch (Exception ex) {
			LifecycleManagerLogs.logger.error(
					"Exception while getting locale in getLCMMessagesObject()",
					ex);
		}
		ThirdPartyMessageDB lifeCycleMessageObj = new ThirdPartyMessageDB(
				resourceBundle, currentLocale);
		return lifeCycleMessageObj;
	}
	
	/**
	 * Function to get the Locale object of the user by taking HttpServletRequest
	 * object as a parameter.
	 * @param request HttpServletRequest object.
	 * @return ThirdPartyMessageDB MessageObject for the current locale
	 * Get the LCM Object from the Request.
	 */
	public static ThirdPartyMessageDB getLCMMessagesObjectFromRequest(
			HttpServletRequest request) {
		// English is the fallback when the locale cannot be read from the request.
		Locale currentLocale = Locale.ENGLISH;
		String resourceBundle = "lifecycleMessages";
		try {
			currentLocale = Localized.getRequestLocale(request);
		} catch (Exception ex) {
			LifecycleManagerLogs.logger.error(
					"Exception while getting locale in getLCMMessagesObject()",
					ex);
		}
		ThirdPartyMessageDB lifeCycleMessageObj = new ThirdPartyMessageDB(
				resourceBundle, currentLocale);
		return lifeCycleMessageObj;
	}
	
	/**
	 * Function to escape the character passed
	 * @param message String  message to escape the characters.
	 * @return String, message after escaping the special character
	 */
	public static String addEscapeCharacter(String message) {
		// Puts a backslash before each double quote and single quote. In the replacement string
		// "\\\\" yields one literal backslash, so "it's" becomes "it\'s". Existing backslashes are
		// left as they are.
		String message1 = message.replaceAll("\"", "\\\\\"");
		return message1.replaceAll("'", "\\\\'");
	}
	
	/**
	 * Function to get the market, to find out in marketing name
	 * @param dssession DSSession object
	 * @return String, mkt in which product is there, it can be xrx or fx
	 */	
	public static String getMarket(DSSession dssession) {
		String mkt = "xrx";
		try {
			String companyBrand = (String) dssession.getServerProperty("companyBrand");
			// Returns "fx" only when companyBrand is "FX" in any case; a null or any other value,
			// or an exception while reading it, gives "xrx".
			mkt = (companyBrand == null || !companyBrand.equalsIgnoreCase("FX")) ? "xrx" : "fx";
		} catch (DSException ex) {
			LifecycleManagerLogs.logger.error("Exception while getting market:", ex);
		} 
		return mkt;
	}
	
	public static void main(String[] args) {
		System.out.println(ProjectUtils.addEscapeCharacter("jshfjsfdh'skdjfh"));
		System.exit(0);
	}
}
