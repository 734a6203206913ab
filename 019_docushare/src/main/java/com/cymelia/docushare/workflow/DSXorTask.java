/*
 * Marker interface adding no members to DSSynchronousTask.
 */
package com.cymelia.docushare.workflow;

public interface DSXorTask extends DSSynchronousTask {
	
}
