package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.watcher.FtpWatcherUtil;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This Class bundles methods concerned with Administration of the CaptureScanService
 */
public class ScanUtil {
	/**
	 * A logging object
	 */
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.services.scan");

	/**
	 * Shared by every static method here; findScanRepository(session, bean, createIf) replaces it,
	 * so later calls read the replacement bean.
	 */
	static ScanPropsBean spb = ScanPropsBean.getInstance();

	/**
	 * static method = convenience wrapper
	 *
	 * @return DS server name from the scan properties
	 */
	public static String getDSServerName() {
		return spb.getDSServer();
	}

	/**
	 * @return hande to target scan repository
	 */
	public static String getCollectionHandle() {
		return spb.getCollectionHandle();
	}

	/**
	 * Static convenience wrapper. Gets the Scan Repository as DSCollection and removes expired documents from it.
	 *
	 * @param session to DS server
	 * @param createIf means create repository if we cannot find it
	 * @return the scan repository, or null if there is none
	 */
	static synchronized DSCollection getScanRepository(DSSession session, boolean createIf) {
		// Reloads the properties on each call so the expiry hours and the collection handle or
		// title reflect the stored settings.
		spb.loadProperties();
		DSCollection scanCollection = null;

		// "createIf" tells whether a missing scan repository gets created.
		scanCollection = findScanRepository(session, createIf);
		if (scanCollection == null) {
			return null;
		}

		// while we have it, take the time to get rid of old documents.
		try {
			DSSelectSet selectSet = new DSSelectSet(new String[] { "create_date", "modified_date"});
			List<DSDocument> myVec = new ArrayList<DSDocument>();
			// Long arithmetic: getFileExpire() hours times 3,600,000 milliseconds,
			// e.g. 24 hours gives 86,400,000 ms.
			int HOURS_TO_MILLIS = 60 * 60 * 1000; // 60 minutes * 60 seconds *
			// 1000 millies per second
			long expire_time = (long) spb.getFileExpire() * HOURS_TO_MILLIS;
			// An expiry of zero hours turns the cleanup off, and nothing is deleted.
			if (expire_time != 0) {
				DSObjectIterator dsiter = scanCollection.children(selectSet);
				while (dsiter.hasNext()) {
					DSObject dsObj = dsiter.nextObject();
					// Only children whose class is "Document" expire; nested collections and other
					// objects are never removed.
					if (dsObj.getDSClass().toString().equals("Document")) {
						DSDocument myDoc = (DSDocument) dsObj;
						long myNow = new Date().getTime();
						// Age is measured from the modified date, not the create date, so a
						// document that is still being updated is kept.
						if (myNow - myDoc.getModifiedDate().getTime() > expire_time) {
							myVec.add(myDoc);
						}
					}
				}
				dsiter.close();
			}
			// Deletion waits until the iterator is closed, so the collection is not changed while
			// its children are being listed.
			for (DSObject myDoc : myVec) {
				if (logger.isInfoEnabled()) {
					logger.info("removed old doc=" + myDoc);
				}
				session.deleteObject(myDoc.getHandle(), selectSet);
			}
		} catch (DSException e) {
			logger.error("Error while trying to delete old scan files.", e);
		}

		return scanCollection;
	}

	/**
	 * Static convenience wrapper. Gets set and save a DSHandle of Scan Repository as
	 * DSCollection. see findScanRepository
	 *
	 * @param session
	 *            to DS server
	 * @param bean
	 *            to use when finding (or creating) scan repository
	 * @param createIf
	 *            means create repository if we cannot find it
	 * @return the scan repository
	 */
	public static synchronized DSCollection findScanRepository(DSSession session, ScanPropsBean bean, boolean createIf) {
		// Replaces the shared bean for every later caller, not only for this lookup.
		spb = bean;
		return findScanRepository(session, createIf);
	}

	/**
	 * Gets and saves DSHandle of Scan Repository as DSCollection. see bean setting: CollectionHandle, CollectionTitle and CreateCollection
	 *
	 * @param session
	 *            to DS server
	 * @param createIf
	 *            means create repository if we cannot find it (by handle or title)
	 * @return the scan repository, could return null!
	 */
	static synchronized DSCollection findScanRepository(DSSession session, boolean createIf) {
		DSCollection scanCollection = null;

		// An empty handle skips straight to the title search among the root collections.
		if (spb.getCollectionHandle().length() != 0) {
			try {
				DSObject obj = session.getObject(new DSHandle(spb.getCollectionHandle()));
				// A handle that resolves to something other than a Collection is treated as not
				// found.
				if (obj.getDSClass().toString().equals("Collection")) {
					scanCollection = (DSCollection) obj;
					spb.setCollectionName(scanCollection.getTitle());
				}
			} catch (DSException e) {
				// okay, that's a fine failure
			}
		}

		// When found by title, the handle is written back and stored so the next lookup can go by
		// handle.
		if (scanCollection == null) {
			DSCollection dsColl = getRootCollectionFromTitle(session);
			if (dsColl != null) {
				try {
					scanCollection = dsColl;
					spb.setCollectionName(scanCollection.getTitle());
					spb.setCollectionHandle(scanCollection.getHandle().toString());
					spb.store();
				} catch (Exception e) {
					logger.error("Cannot get collection's title", e);
				}
			}
		}

		try {
			if (scanCollection != null) {
				return scanCollection;
			} else if (createIf) {
				// need to create scan repository
				scanCollection = createScanRepository(session);
				spb.setCollectionName(scanCollection.getTitle());
				spb.setCollectionHandle(scanCollection.getHandle().toString());
				spb.store();
				return scanCollection;
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.error("Error while trying to create the Scan Repository.", e);
		}

		return scanCollection;
	}

	/**
	 * Method to create a scans repository as a root collection titled with the collection name from the scan properties.
	 *
	 * @param session
	 *            DSSession to DS to use when creating
	 * @return DSCollection of repository, or null on failure
	 */
	static DSCollection createScanRepository(DSSession session) {
		DSCollection dsColl = null;
		try {
			DSClass dsclass = session.getDSClass("Collection");
			DSProperties props = dsclass.createPrototype();
			FtpWatcherUtil.presetCollProps(session, props);
			String newName = spb.getCollectionName();
			props.setPropValue("title", newName);

			// A null parent with a containment link creates the collection unparented; it is
			// reachable only because it is added as a root below.
			DSObject parent = null;
			String linkType = "containment";
			// registered users get access to the repository if so configured
			DSAclEntry[] aclEntries = new DSAclEntry[0];
			if (spb.getUserReadCollection()) {
				// Registered users get an ACL entry with permission level 100, and only when
				// UserReadCollection is set.
				aclEntries = new DSAclEntry[] { new DSAclEntry(DSGroup.registered_users_handle, 100)};
			}

			// issue the command to DS
			DSHandle new_obj_h = session.createObject(props, linkType, parent, null, aclEntries);

			dsColl = (DSCollection) session.getObject(new_obj_h);

			// and add it as a root
			session.getAdminSession().addRoot(dsColl);
			if (logger.isInfoEnabled()) {
				logger.info("Created new \"" + newName + "\" with handle " + dsColl);
			}
		} catch (DSException e) {
			e.printStackTrace();
		}
		// all done, let the caller do what the caller wants to do
		return dsColl;
	}

	/**
	 * This utility method returns true if the user represented by the DSSession input is a Scan Admin
	 *
	 * @param session
	 *            to DS server
	 * @return true if and only if the user represented by the DSSession input is a Scan Admin
	 */
	static boolean isScanAdmin(DSSession session) {
		boolean myRet = false;
		if (session == null) {
			return myRet;
		}
		try {
			// makeEmptyObject on the login principal handle is cast to DSUser, so a non-user
			// principal ends in ClassCastException, which is not caught here.
			DSUser user = (DSUser) session.makeEmptyObject(session.getLoginPrincipalHandle());
			myRet = user.isAdmin(7);
		} catch (DSException e) {
			e.printStackTrace();
		}
		return myRet;
	}

	/**
	 * This utility method returns a root collection whose title matches the configured collection name, without using the handle.
	 *
	 * @param session
	 *            to DS server
	 * @return DSCollection it was searching for
	 */
	private static DSCollection getRootCollectionFromTitle(DSSession session) {

		DSCollection scanColl = null;

		try {
			DSObjectIterator dsiter = session.rootObjects(null);

			// Stops at the first root collection whose title matches exactly; any later duplicates
			// are ignored.
			while (dsiter.hasNext() && scanColl == null) {
				DSObject obj = dsiter.nextObject();
				if (obj.getDSClass().toString().equals("Collection")) {
					DSCollection myColl = (DSCollection) obj;
					if (myColl.getTitle().equals(spb.getCollectionName())) {
						scanColl = myColl;
					}
				}
			}

			dsiter.close();

		} catch (DSException e) {
			logger.error("Error while trying to find the Scan Repository.", e);
		}
		return scanColl;
	}
}
