package com.cymelia.docushare.workflow;

/**
 * The DSAndTask interface represents a synchronous AND branch task. 
 * All successor(outgoing) tasks of the DSAndTask are associated 
 * with the successor group of the task. It enables you to start 
 * several branches in parallel. After the DSAndTask executes, 
 * each of its branches, which is associated with a group, can execute concurrently.
 */
public interface DSAndTask extends DSTask {

}
