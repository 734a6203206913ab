package com.cymelia.docushare.workflow.drala.studio;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * handles Studio-wide information such as the DSSession
 */

public class StudioUtility {

	/**
	 * The current DocuShare session
	 */
	private static DSSession mDSSession = null;

	/**
	 * a collection of the DSCallback implemental class names
	 */
	private static HashMap mCallbackClasses = null;

	public  static final String TASK_CALLBACKS = "DSTaskCallback";

	public static final String EVENT_CALLBACKS = "DSEventCallback";

	public static final String MULTI_BRANCH_CALLBACKS = "DSMultiBranchCallback";
	
	public static final String BRANCH_CALLBACKS = "DSBranchCallback";

	/**
	 * Also caches the server's callback class map. If fetching it fails, the trace is printed and
	 * the previous map is kept, which is null if no map was ever loaded.
	 */
	public static void setDSSession(DSSession s) {
		mDSSession = s;
		try {
			mCallbackClasses = mDSSession.getDSWorkflowManager()
			.getCallbackClassMap();
		} catch (DSException ex) {
			ex.printStackTrace();
		}
	}

	public static DSSession getDSSession() {
		return mDSSession;
	}

	/**
	 * Returns null for a type that is not in the map, and throws NullPointerException if
	 * setDSSession has never loaded a map.
	 */
	public static ArrayList getCallbackClasses(String sCallbackType) {
		return (ArrayList) mCallbackClasses.get(sCallbackType);
	}

} // end of StudioUtility
