package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * This interface is used for asynchronous tasks that are not subclassed. They will be executed by separate threads
 * and the callback specified in the taskCallbackStr will be invoked. 
 */
public interface DefaultDSAsynchronousTask extends DSAsynchronousTask
{
	/**
	 * The callback string names what a separate thread invokes when this task runs.
	 */
	public void setDSTaskCallback(String dstaskCallback) throws DSException;
	public String getDSTaskCallback() throws DSException;
}
