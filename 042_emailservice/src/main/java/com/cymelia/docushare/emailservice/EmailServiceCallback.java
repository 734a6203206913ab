package com.cymelia.docushare.emailservice;

/**
 * EmailServiceCallback implement this callback interface for asynchronous mail invocation
 */
public interface EmailServiceCallback {
	/**
	 * @param status
	 *            true: send successfully; false: send failed, see exception
	 * @param jobId mail unique id
	 */
	public abstract void callback(boolean status, String jobId);

}
