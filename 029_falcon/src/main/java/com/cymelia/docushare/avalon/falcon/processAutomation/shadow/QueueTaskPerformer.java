/*
 * Marker interface with no members of its own; QueueResource selects managers by this type.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

public interface QueueTaskPerformer extends QueueManager {

}
