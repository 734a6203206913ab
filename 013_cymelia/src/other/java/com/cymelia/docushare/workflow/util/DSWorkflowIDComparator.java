/*
 * Orders workflow IDs by their integer value, ascending by default or reversed when the comparator
 * is built with false.
 */
package com.cymelia.docushare.workflow.util;

import com.cymelia.docushare.workflow.DSWorkflowID;

import java.util.Comparator;

public class DSWorkflowIDComparator implements Comparator<DSWorkflowID>
{
	private boolean mAscending = true;
	
	public DSWorkflowIDComparator()
	{
	}
	
	public DSWorkflowIDComparator(boolean iAsc)
	{
		this.mAscending = iAsc;
	}
	
	public int compare(DSWorkflowID iOpj1, DSWorkflowID iOpj2)	
	{
		int o1 = iOpj1.getValue();
		int o2 = iOpj2.getValue();
		// Explicit comparisons avoid the int overflow that subtraction could cause; e.g. values 3
		// and 5 give -1, which becomes 1 when descending.
		int ret = (o1 < o2 ? -1 : o1 == o2 ? 0 : 1);
		return this.mAscending ? ret: ret*-1;
	}
	
	public boolean equals(Object iObj)
	{
		if(iObj instanceof DSWorkflowID)		{
			return super.equals(iObj);
		} else {
			return false;
		}
	}

}
