package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

/**
 *  Terminates the mailagent: waits 3 seconds, then calls System.exit.
 *
 */
public class MailagentSVCCleanup implements Runnable {


/**
 *	Holds the logger for this class. Initialized to the DSLogger
 *  instance used by the MailagentSVC class.
 *
 */
private static DSLogger _dscLog = MailagentSVC._dscLog;

private static final String _pfix = "mSvcCleanup-";


/**
 *	Construct the MailagentSVC cleanup task and log its creation.
 *
 */
public MailagentSVCCleanup ()
{
	// If logging throws here, construction still completes, because any exception falls back to
	// standard output.
	try {
		_dscLog.debug (_pfix + "constructor: new Mailagent Cleanup");
	} catch (Exception exp) {
		System.out.println (_pfix + "constructor: new Mailagent Cleanup");
	}
}


/**
 *	Calls the mySleep method to pause for some time then executes
 *  System.exit(0);
 *
 */
@Override
public void run ()
{
	_dscLog.debug (_pfix + "run: calling mailSleep");
	// The pause is 3000 ms. An interrupt ends the wait early, and exit still follows.
	mySleep (3000);
	_dscLog.debug (_pfix + "run: calling System.exit");
	// Ends the whole JVM with status 0, including every other thread.
	System.exit (0);
}


/**
 *  Pause for the specified number of milliseconds.
 *
 *	@param	iTime				milliseconds to wait
 *
 */
private void mySleep (int iTime)
{
	try {
		Thread.currentThread();
		Thread.sleep (iTime);
	} catch (InterruptedException exp) {}
}


}
