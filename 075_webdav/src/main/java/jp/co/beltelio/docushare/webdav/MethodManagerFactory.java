package jp.co.beltelio.docushare.webdav;

import com.cymelia.docushare.impl.util.DSLogger;

import java.lang.reflect.Constructor;
import java.util.Properties;

/**
 * class MethodManagerFactory -- Figure out and bring back the appropriate
 * instance of a MethodManager.
 * 
 */

public class MethodManagerFactory {
	// +-----------------+
	// | D a t a |
	// +-----------------+
	private static DSLogger _dscLog = (DSLogger) DSLogger
			.getInstance("jp.co.beltelio.docushare.webdav");
	private static final String LOG_CLASS_NAME = "MethodManagerFactory.";

	// +---------------------------+
	// | S t a t i c M e t h o d s |
	// +---------------------------+	
	/**
	 * create -- instantiate the MethodManager class named by the "className"
	 * property and bring it back.
	 */
	public static MethodManager create(Properties sysProps)
			throws DSWebdavException {
		final String LOG_HEADER = LOG_CLASS_NAME + "create(Properties): ";
		String theManagerClass = sysProps.getProperty("className");
		MethodManager mm = null;


		// try to instantiate the given class
		try {
			// A null or unknown class name fails here and is turned into the Error thrown below.
			Class managerClass = Class.forName(theManagerClass);
			if (managerClass.isInterface()) {
				// Interfaces are rejected before instantiation so the failure message is explicit.
				throw new Exception("managerClass is interface");
			}
			mm = (MethodManager) managerClass.newInstance();
		} 
		
		catch (Exception ex) {
			_dscLog.debug(LOG_HEADER + "ERROR: MethodManagerFactory got an exception");
			ex.printStackTrace();
			// Every failure becomes an unchecked Error, never the declared DSWebdavException.
			// Callers cannot recover from a bad "className" setting.
			throw new Error("Got this exception: " + ex.getClass().getName() +
					" with this message: " + ex.getMessage());
		}

		// fell through -- send back the class we got
		return mm;
	}

	/**
	 * create -- instantiate the named MethodManager class through its
	 * no-argument constructor and bring it back.
	 */
	public static MethodManager create(String theClass) {
		// create return value and use it
		final String LOG_HEADER = LOG_CLASS_NAME + "create(String): ";

		MethodManager mmManager = null;
		Class cManagerClass = null;
		Constructor cManagerConstructor = null;
		try {
			// Same contract as create(Properties). The class needs a public no-argument
			// constructor, or getConstructor fails.
			cManagerClass = Class.forName(theClass);
			if (cManagerClass.isInterface()) {
				throw new Exception("managerClass is interface");
			}
			cManagerConstructor = cManagerClass.getConstructor();
			mmManager = (MethodManager) cManagerConstructor.newInstance();
		} 
		
		catch (Exception ex) {
			_dscLog.debug(LOG_HEADER + "ERROR: MethodManagerFactory got an exception");
			ex.printStackTrace();
			throw new Error("Got this exception: " + ex.getClass().getName() +
					" with this message: " + ex.getMessage());
		}

		// got a manager:
		return mmManager;
	}
}
