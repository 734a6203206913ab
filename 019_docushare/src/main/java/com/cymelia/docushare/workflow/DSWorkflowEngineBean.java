package com.cymelia.docushare.workflow;

import java.io.Serializable;

/**
 * This class represents a workflow engine statistics.
 */
public class DSWorkflowEngineBean
        implements Serializable
{
    /**
     * A snapshot of engine statistics. Every field is set once in the constructor and has no
     * setter, so a bean reflects the moment it was built.
     */
    private int mActiveWorkflowCount = 0;
    private int mCachedWorkflowCount = 0;
    private int mTotalWorkflowCount = 0;
    private int mTaskCount = 0;
    private int mThreadCount = 0;
    /**
     * The two status flags default to false. They only become true when the constructor is given
     * true.
     */
    private boolean mDatabaseStatus;
    private boolean mEngineStatus;
    /**
     * The memory values are byte counts supplied by the caller; the bean does not read the JVM
     * itself. Free memory is expected to be no more than total memory, though nothing here
     * enforces it.
     */
    private long mVMFreeMemory;
    private long mVMTotalMemory;

    /**
     * Construct a DSWorkflowEngineBean.
     *
     * @param aActiveWorkflowCount int
     * @param aCachedWorkflowCount int
     * @param aTotalWorkflowCount int
     * @param aTaskCount int
     */
    public DSWorkflowEngineBean(int aActiveWorkflowCount,
                                int aCachedWorkflowCount,
                                int aTotalWorkflowCount,
                                int aTaskCount,
                                int aThreadCount,
                                boolean aDatabaseStatus,
                                boolean aEngineStatus,
                                long vmFreeMemory,
                                long vmTotalMemory)
    {
        // The arguments are stored as given, with no range or consistency checks. For example,
        // nothing stops the cached count from exceeding the total count.
        mActiveWorkflowCount = aActiveWorkflowCount;
        mCachedWorkflowCount = aCachedWorkflowCount;
        mTotalWorkflowCount = aTotalWorkflowCount;
        mTaskCount = aTaskCount;
        mThreadCount = aThreadCount;
        mDatabaseStatus = aDatabaseStatus;
		mEngineStatus = aEngineStatus;
		mVMFreeMemory = vmFreeMemory;
		mVMTotalMemory = vmTotalMemory;
    }

    /**
     * Get active workflow count.
     *
     * @return activeWorkflowCount.
     */
    public int getActiveWorkflowCount()
    {
        return mActiveWorkflowCount;
    }

    /**
     * Get cached workflow count.
     *
     * @return cachedWorkflowCount.
     */
    public int getCachedWorkflowCount()
    {
        return mCachedWorkflowCount;
    }

    /**
     * Get total workflow count.
     *
     * @return totalWorkflowCount.
     */
    public int getTotalWorkflowCount()
    {
        return mTotalWorkflowCount;
    }

    /**
     * Get task count.
     *
     * @return taskcount.
     */
    public int getTaskCount()
    {
        return mTaskCount;
    }

    /**
     * Get thread count.
     */
    public int getThreadCount()
    {
		return mThreadCount;
    }
    
    /**
     * Get database status.
     *
     * @return true if the connection to the databse is working.
     */
    public boolean getDatabaseStatus()
    {
        return mDatabaseStatus;
    }

    /**
     * Get engine status.
     *
     * @return true if the engine was started successfully, false otherwise.
     */
    public boolean getEngineStatus()
    {
        return mEngineStatus;
    }

	/**
	 * Get free memory left to the JVM.
	 * 
	 * @return the amount of free memory in the Java Virtual Machine.
	 */
	public long getVMFreeMemory()
	{
		return mVMFreeMemory;
	}
	
	/**
	 * Get total memory available to the JVM.
	 * 
	 * @return the total amount of memory in the Java Virtual Machine.
	 */
	public long getVMTotalMemory()
	{
		return mVMTotalMemory;
	}
}
