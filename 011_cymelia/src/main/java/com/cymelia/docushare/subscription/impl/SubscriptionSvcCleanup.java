/*
 * Meant to run on its own thread, it waits three seconds, ignoring any interrupt, then ends the
 * whole JVM with exit status 0.
 */
package com.cymelia.docushare.subscription.impl;

public class SubscriptionSvcCleanup implements Runnable
	{
	public SubscriptionSvcCleanup()
		{
		}
		 
	public void run() 
		{
		mySleep(3000); // allow 3 seconds for cleanup.
		System.exit(0);
	    }

	private void mySleep(int iTime)
		{
	    try
	    	{
	    	Thread.currentThread();
	    	Thread.sleep(iTime);
	    	}
	    catch (InterruptedException e)
	    	{}
		}
	}
