package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * This task is used to conditionally execute one of its predefined branches.
 */
public interface DSAsyncMultiBranchTask extends DSAsynchronousTask
{
    
	/**
	 * Set the name of the branch callback class that must implement 
	 * DSMultiBranchCallback callbacks.
	 */
    public void setDSMultiBranchCallback(String callback) throws DSException;
    
    /**
     * Get the name of the branch callback class that should implement 
     * DSMultiBranchCallback callbacks.
     */
    public String getDSMultiBranchCallback() throws DSException;
    
    /**
	 * Add a branch option to the end of the successor list. The branch 
     * option becomes the last one in the successor list.
     * @param id - branch option to be added
	 */
    public void addBranchOption(DSTaskID id) throws DSException;
    
    /**
     * Get the number of the branch options in the successor list.
	 * @return the number of the branch options
     */
    public int getBranchCount()  throws DSException;
    
    /**
     * Get the one-based index of the specified branch option in the
     * successor list.
	 * @return one-based index of the specified branch
     */
    public int getBranchNumber(DSTaskID id)  throws DSException;
    
    /**
     * Get all branch options.
	 * @return array of branch options
     */
    public DSTaskID[] getBranchOptions()  throws DSException;

    /**
     * Get the index of the branch option in the successor list that the 
     * multi-branch task has selected after it finished executing.
	 * @return one-based index of the specified branch
     */
    public int getSelectedBranch() throws DSException ;
    
    /**
     * Get the task ID of the branch option with this specific index in 
     * the script. The child object must already be included in the array.
	 * @param index Index of branch option
	 * @return task ID of branch option at index position
     */
    public DSTaskID getSuccessorId(int index)  throws DSException;
    
    /**
     * Determine if this is a possible branch option.
	 * @return true if this branch is a possible branch option
     */
    public boolean hasBranchOption(DSTaskID id)  throws DSException;
    
    /**
     * Insert a branch option into the successor list at a specific 
     * (one-based) index.
     */
    public void insertBranchOption(DSTaskID id, int index) throws DSException;
    
    /**
     * Remove a branch option from the successor list.
     */
    public void removeBranchOption(DSTaskID id) throws DSException;
    
    /**
     * Remove a branch option from a specific index in the one based 
     * successor list.
     */
    public void removeBranchOptionAt(int index) throws DSException;
    
    /**
     * Set the index of the task in the successor list that the multi-branch 
     * task has selected after it finished executing.
	 * @param index one-based index of the branch task in the successor list
     */
    public void setSelectedBranch(int index) throws DSException;
}
