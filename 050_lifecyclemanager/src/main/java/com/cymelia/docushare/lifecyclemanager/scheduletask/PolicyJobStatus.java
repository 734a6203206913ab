/*
 * Lists the states a policy job can report: not started, DS check, running, successful or error.
 */
package com.cymelia.docushare.lifecyclemanager.scheduletask;

public enum PolicyJobStatus {

	NOT_STARTED, DS_CHECK, RUNNING, SUCCESSFUL, ERROR;

}
