package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.impl.util.DSCategory;

/**
 * Meant to run on its own thread so the caller can finish its work before the whole JVM exits.
 */
public class BackendServerCleanup implements Runnable {
    private static DSCategory _cCategory=(DSCategory)DSCategory.getInstance(BackendServerCleanup.class);

    public BackendServerCleanup() {
	_cCategory.debug( "BackendServerCleanup.constructor: new ConversionCleanup" );
    }

    /**
     * Waits 3 seconds, then terminates the current process.
     *
     */
    public void run() {
	_cCategory.debug( "BackendServerCleanup.run: calling mySleep" );
	// The delay gives other threads about three seconds before the process stops.
	mySleep( 3000 );
	// At this point, we will terminate the current process.
	_cCategory.debug( "BackendServerCleanup.run: calling System.exit" );
	// Exit status 0 ends the JVM whatever other threads are still running.
	System.exit(0);
    }
    private void mySleep(int iTime) {
	try
	{
	    // An interrupt only shortens the wait; the exit still follows.
	    Thread.currentThread().sleep( iTime );
	}  
	//Catch the exception.
	catch (Exception eError)
	{
	    // If we have an exception, eat it.
	}
    }
}
