package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSException;

/**
 * This interface supplies an interface speedily kicking server into and out of '!refresh' state.
 */
public interface StopGo {
	/**
	 * Method to stop doing work
	 */
	void doStop();

	/**
	 * Method doGo, starts the thing doing the work
	 */
	void doGo();

	/**
	 * Method saveCred saves a credential.
	 *
	 * @param arg
	 *            A cred
	 */
	void saveCred(Object arg);

	/**
	 * Method checks a properties bean
	 *
	 * @param srcBean
	 *            to be checked
	 * @throws DSException on failure
	 */
	void checkConfig(Object srcBean) throws DSException;

	/**
	 * Method that refreshes the app with out the "!refresh" logic
	 *
	 * @param srcBean
	 *            the source bean for refresh
	 * @throws DSException on failure
	 */
	void refreshApp(Object srcBean) throws DSException;
}
