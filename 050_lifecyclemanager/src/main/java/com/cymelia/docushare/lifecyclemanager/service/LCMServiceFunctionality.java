/*
 * Brings the lifecycle manager up and down for the hosting service. A start runs a fixed sequence:
 * register an event through the admin session, create the main table, create and empty the search,
 * preview and run-now result tables, require the stored version to read "1.0", create the root
 * URL, and only then build and start the policy job scheduler held in obj. A failed table step or
 * a version mismatch ends the start early with its own status code, and any exception yields 1. A
 * stop acts only on the scheduler left by a start that reached the end.
 */
package com.cymelia.docushare.lifecyclemanager.service;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.dbo.DBManager;
import com.cymelia.docushare.lifecyclemanager.events.EventUtils;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.lifecyclemanager.scheduletask.PolicyJobSchedular;
import com.cymelia.docushare.lifecyclemanager.util.DSUtils;

public class LCMServiceFunctionality {

	private DSCredential mAdminCredential = null;
	private DSServer mDSServer;
	private DSSession mAdminSession;

	/**
	 * Assigned only at the end of a start that passed every check. Until then it is null, so a
	 * stop throws inside its try and returns 1.
	 */
	private PolicyJobSchedular obj;

	public LCMServiceFunctionality(DSCredential adminCredential,
			DSServer dsserver, DSSession dssession) {

		mAdminCredential = adminCredential;
		mDSServer = dsserver;
		mAdminSession = dssession;

	}

	public int stopLCMFunctionality() {

		try {
			obj.stop();
		} catch (Exception stopException) {
			LifecycleManagerLogs.logger.debug("Exception is ", stopException);
			return 1;
		}

		return 0;

	}

	public int startLCMFunctionality() {
		int returnValue = LifecycleManagerConstants.SUCCESS;

		returnValue = EventUtils.createAnEventForLifeCycleManager(mAdminSession);

		try {
			// the policies' table, made on the first start as the result tables below
			DBManager.getInstance().createTable();

			boolean result = DBManager.getInstance().createSearchResultsTable();
			if (result == false) {
				returnValue = LifecycleManagerConstants.SEARCH_RESULT_TABLE_NOT_CREATED_SUCCESSFULLY;
				LifecycleManagerLogs.logger
						.debug("ERROR!! Search Result table not created successfully");
				return returnValue;
			}

			// Empties the search results table just created or found, so each start begins with no
			// stored results.
			DBManager.getInstance().deleteSearchResults();
			
			boolean previewResult = DBManager.getInstance().createPreviewResultsTable();
			if (previewResult == false) {
				returnValue = LifecycleManagerConstants.PREVIEW_RESULT_TABLE_NOT_CREATED_SUCCESSFULLY;
				LifecycleManagerLogs.logger
						.debug("ERROR!! Preview Result table not created successfully");
				return returnValue;
			}
			DBManager.getInstance().deleteAllPreviewOrRunNowResults("Preview");
			
			boolean runNowResult = DBManager.getInstance().createRunNowResultsTable();
			if (runNowResult == false) {
				returnValue = LifecycleManagerConstants.RUN_NOW_RESULT_TABLE_NOT_CREATED_SUCCESSFULLY;
				LifecycleManagerLogs.logger.debug("ERROR!! Run Now Result table not created successfully");
				return returnValue;
			}
			DBManager.getInstance().deleteAllPreviewOrRunNowResults("RunNow");

			// The value from getLCMNextID is compared as a version string. Anything but "1.0" ends
			// the start before the URL or scheduler is touched, and a null value throws and yields
			// 1.
			String currentVersionInDB = DBManager.getInstance().getLCMNextID();
			if (!(currentVersionInDB.equals("1.0"))) {
				returnValue = LifecycleManagerConstants.DB_VERSION_MISMATCH;
				return returnValue;
			}
			returnValue = DSUtils.createLCMRootURL(mAdminSession
					.getAdminSession());

			// The scheduler is created and started last, after every table step and the version
			// check above have passed.
			obj = new com.cymelia.docushare.lifecyclemanager.scheduletask.PolicyJobSchedular(
						mAdminCredential, mDSServer);

			obj.start();
			

		} catch (Exception ex) {
			LifecycleManagerLogs.logger.debug("Exception is ", ex);
			return 1;
		}

		return returnValue;

	}

}
