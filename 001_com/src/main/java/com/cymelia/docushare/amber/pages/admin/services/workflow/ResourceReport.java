/*
 * One row of the per-user task table: an id, a display name and three task counts, all set by the
 * constructor and only read afterwards. It is Serializable so that ReportsSession can keep it in
 * the session and write it to its temp file. Two rows are equal when their ids match, whatever
 * their counts.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

/************************************************************************
 * Simple object that represents one line of the table containing all
 * the resources and their associated statistics.
 ************************************************************************/
public class ResourceReport implements java.io.Serializable
{

    private String mId;
    private String mName;
    private int mActiveTasks;
    private int mCompletedTasks;
    private int mTotalTasks;

    /**
     * In ReportsPage the id is the user's handle string, the name is the display label, and total
     * counts every assigned task, so it is at least active plus done.
     */
    public ResourceReport(String id, String name, int active, int done, int total)
    {
        mId                 = id;
        mName               = name;
        mActiveTasks        = active;
        mCompletedTasks     = done;
        mTotalTasks         = total;
    }

    public String getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public int getActiveTasks()
    {
        return mActiveTasks;
    }

    public int getCompletedTasks()
    {
        return mCompletedTasks;
    }

    public int getTotalTasks()
    {
        return mTotalTasks;
    }
    
    public boolean equals(Object obj)
    {
      if (obj instanceof ResourceReport)
      {
        ResourceReport rr = (ResourceReport)obj;
        // Equality uses only the id, so mId must be non-null for this comparison to work.
        return mId.equals(rr.getId());
      }
      return false;
    }

}
