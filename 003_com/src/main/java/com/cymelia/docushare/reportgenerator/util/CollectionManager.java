package com.cymelia.docushare.reportgenerator.util;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSUser;

import java.util.LinkedList;
import java.util.List;

/**
 * This class provides functions for all DocuShare Collection related functions.
 * 
 * 
 */
public class CollectionManager {

	/**
	 * Get Personal collection handle of the logged in user.
	 * 
	 * @param dssession
	 *            DSSession object which has already been created.
	 * @param loginPrincipalHdl
	 *            DSHandle for pricipal of the user currently logged in.
	 * @param logger
	 *            LogWriter object for logging actions.
	 * @return Personal Collection Handle for the user currently logged in.
	 */
	public static String getPersonalCollectionHandle(DSSession dssession, DSHandle loginPrincipalHdl, LogWriter logger) {

		// Stays null when the user has no associated collection or the lookup fails.
		String strPersonalCollHandle = null;
		
		try {

			DSUser userObj = (DSUser) dssession.getObject(loginPrincipalHdl);

			String[] classes = {"Collection"};

			// Only the first associatedCollection link of class Collection is used; any further
			// links are ignored.
			DSLinkIterator iter = userObj.getDestinationsLinkPairs("associatedCollection", 1, classes, new DSSelectSet("title"));

			if (iter.hasNext()) {
				DSLinkItem linkItem = iter.nextObject();
				DSCollection collObj = (DSCollection) linkItem.getLinkedObject();
				strPersonalCollHandle = collObj.getHandle().toString();
			}

		} catch (DSAuthorizationException e) {
			logger.write("Exception 1 in getPersonalCollectionHandle() ",  1, e);

		} catch (DSException e) {
			logger.write("Exception 2 in getPersonalCollectionHandle() ",  1, e);
		} 

		return strPersonalCollHandle;
	}

	/**
	 * Gets All Custom objects of Collection type
	 * 
	 * @param dssession
	 *            DSSession object which has already been created.
	 * @param logger
	 *            LogWriter object for logging actions.
	 * @return customDocuments List containing all Custom Collection objects in system.
	 */
	public static List<String> getAllCustomObjectsOfCollections(DSSession dssession, LogWriter logger) {

		List<String> customDocuments = new LinkedList<String>();

		try {

			DSClass[] allClasses = dssession.getDSClasses();

			for (int i = 0; i < allClasses.length; i++) {

				// The base Collection class is excluded, so only classes cloned from it are
				// returned.
				if (!allClasses[i].getName().equalsIgnoreCase("Collection")) {

					// The Collection class is looked up again on every iteration; a failure here
					// ends the scan, and the partial list collected so far is returned.
					if ((allClasses[i].isClonedFrom(dssession.getDSClass("Collection")))) {

						customDocuments.add(allClasses[i].getName());

					}
				}
			}
		} catch (Exception ex) {
			logger.write("Exception in getAllCustomObjectsOfCollections(): ", 1, ex);
		}

		return customDocuments;
	}

}
