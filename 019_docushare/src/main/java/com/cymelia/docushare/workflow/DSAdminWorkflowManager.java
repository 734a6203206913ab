package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

import java.util.Date;

public interface DSAdminWorkflowManager extends DSWorkflowManager {

   /**
    * Equivalent to the two-argument form, but the map initialisation flag is decided by the
    * implementation.
    */
   public void removeOldWorkflows(Date date) throws DSException;

   public DSWorkflowEngineBean getDSWorkflowEngineBean() throws DSException;

    /**
     * Archive terminated workflows older than specified date.
     */
    public void archiveWorkflows(Date archiveDate) throws DSException;

    /**
     * Remove workflows older than specified date.
     */
    public void removeOldWorkflows(Date date, boolean isMapInit) throws DSException;
}
