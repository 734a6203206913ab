/*
 * Marker interface with no members of its own, implemented by the task-manager queue classes.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

public interface QueueTaskManager extends QueueManager {

}
