package com.cymelia.docushare.workflow;

import java.io.Serializable;

/**
 * A workflow found by a search of the workflow server: its id and its name.
 */
public class WorkflowSearchDto
        implements Serializable
{
    private int mId;
    private String mName;

    /**
     * Both values are set only here, and the class has no setters.
     */
    public WorkflowSearchDto(int id, String name)
    {
        mId = id;
        mName = name;
    }

    public int getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }
}
