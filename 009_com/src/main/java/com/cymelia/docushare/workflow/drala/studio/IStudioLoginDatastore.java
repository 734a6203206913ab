package com.cymelia.docushare.workflow.drala.studio;

/**
 * Where the studio login dialog keeps its StudioLoginBean between runs.
 */
public interface IStudioLoginDatastore {

    /**
     * Returns the stored bean; any read failure is thrown to the caller.
     */
    public StudioLoginBean getStudioLoginBean() throws Exception;

    public void setStudioLoginBean(StudioLoginBean bean) throws Exception;
}
