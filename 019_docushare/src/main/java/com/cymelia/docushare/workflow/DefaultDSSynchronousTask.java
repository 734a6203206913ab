package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * This interface is used for synchronous tasks that are not subclassed. They will be executed by the 
 * worfklow threads.
 */
public interface DefaultDSSynchronousTask extends DSSynchronousTask
{
	/**
	 * The callback string names what the workflow threads invoke when running this task.
	 */
	public void setDSTaskCallback(String dstaskCallback) throws DSException;
	public String getDSTaskCallback() throws DSException;
}
