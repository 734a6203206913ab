/*
 * Runs an external command for a subscription on the calling thread, drains its output and error
 * streams on two IOEater threads, and waits in one-minute steps for the output thread to finish.
 * If that thread is still alive after maxWait milliseconds, the process is destroyed and the abort
 * is reported to the disaster service; other failures are recorded with utils and logged.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.subscription.SubscriptionUtils;

class ScriptRunner implements Runnable
	{	
	SubscriptionUtils utils = null;
	String[] scriptAndArgs = null;
	DSHandle subHandle = null;
	long maxWait;
	DSLogger logger=null;
	
	public ScriptRunner(String[] scriptAndArgs, DSHandle subHandle, long maxWait, SubscriptionUtils utils)
		{
		this.scriptAndArgs = scriptAndArgs;
		this.subHandle = subHandle;
		this.maxWait = maxWait;
		this.utils = utils;
		this.logger = SubscriptionSvc.getLogger();
		}
	
	public void run()
		{
		Runtime rt = Runtime.getRuntime();
        Process p = null;
        IOEater outEater = null;
        IOEater errEater = null;

		long waitInterval = 60000;
		try
			{
			// The trace message reads five array entries, so with tracing on a shorter array
			// throws here and ends in the catch below.
			if (logger.isTraceEnabled())
				logger.trace("Launching " + subHandle + " script: " + scriptAndArgs[0] + " " + scriptAndArgs[1] + " " + scriptAndArgs[2] + " " + scriptAndArgs[3] + " " + scriptAndArgs[4]);
            p = rt.exec(scriptAndArgs);
    
    
            // consume the process output streams on separate threads
            outEater = new IOEater(p.getInputStream());
            outEater.start();
            errEater = new IOEater(p.getErrorStream());
            errEater.start();
            
			long waitTime=0;
			// Checked only every 60 seconds, so with maxWait 90000 the loop sleeps twice and gives
			// up at 120000 ms; an interrupted sleep ends the wait at once.
			while (outEater.isAlive() && (waitTime<maxWait))
				{
				try
					{
					Thread.sleep(waitInterval);
					waitTime += waitInterval;
					}
				catch(Exception e)
					{
					break;
					}
				}
			//  bail on script!
			if (outEater.isAlive())
				{
				if (p!=null)
					p.destroy();
				utils.getDisasterService().report("SubscriptionSvc","script abort","Subscription Service aborted script " + scriptAndArgs[0]);
				}
			}
		catch(Exception e)
			{
			utils.setLastException(e);
			logger.error("ScriptThread: terminating after this exception: " + e.getClass().getName() +
					" with this message: " + e.getMessage());
			e.printStackTrace();
			if (p!=null)
				p.destroy();
			}
		finally
			{
			if (outEater!=null)
				outEater.interrupt();
			if (errEater!=null)
				errEater.interrupt();
			}
			
		}

	}
