package com.cymelia.docushare.shadow.features;

import java.util.Set;

/**
 * Saves information in order to resume class changes after an interruption (normally
 * due to power failure).
 *
 */
public interface CIMRecovery {

	/**
	 * Add a completed task to the 'completed' element of the recovery file.
	 * @param className
	 * @param taskBlock
	 */
    public void addCompleted(String className, String taskBlock);


    /**
     * Get the list of completed task blocks for the specified class.
     * @param className the newClassName in the recovery file
     * @return a Set containing the names of tasks completed
     */
    public Set<String> getCompleted(String className);

    /**
     * When a class change operation has successfully terminated, remove the
     * tasks list from the Recovery file.
     * @param newClassName the new class of the recovered objects
     */
    public void removeTasks(String newClassName);

}
