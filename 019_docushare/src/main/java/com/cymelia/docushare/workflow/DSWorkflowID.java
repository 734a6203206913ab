package com.cymelia.docushare.workflow;

import java.io.Serializable;

/**
 * type for ID used to refer to a workflow.
 */
public class DSWorkflowID
        implements Serializable
{
    /**
     * A plain integer identifier that can be serialized.
     */
    private int mId;

	public DSWorkflowID(int id) 
	{
		mId = id;
	}

	public int getValue()
	{
		return mId;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// The hash code is the id itself, which stays consistent with equals, because equals also
		// compares only the id.
		return mId;
	}
	
	/**
	 * Convert to string representation
	 */
	public String toString() 
	{
		return Integer.toString(mId);
	}
	
	public boolean equals(Object obj)
	{
        // Non-ID objects and null always compare unequal.
        if (!(obj instanceof DSWorkflowID))
        {
            return false;
        }
        DSWorkflowID comp = (DSWorkflowID)obj;
        return (comp.getValue() == this.mId);		
	}
}
