package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSDeleteReport;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.db.DbDeleteReport;

/**
 *  Implementation of obtaining the list of objects that were
 *  not deleted as the result of a delete operation.
 */

public class DSDeleteReportImpl implements DSDeleteReport {

    private DbDeleteReport reportData;
    private DSSessionImpl session;

    public DSDeleteReportImpl(DSSessionImpl session, DbDeleteReport reportData) {
        this.reportData = reportData;
        this.session = session;
    }

    /**
     *  The number of objects that were deleted
     *  @return the delete count held in the report
     */
    public int deletedObjectCount() {
        return reportData.deleteCount;
    }

    /**
     * Gets an iteration over the handle of objects that were
     * not deleted.
     */
    public DSObjectIterator getObjectsNotDeleted() {
        return new DSObjectIteratorImpl(session, reportData.iterator);
    }

}
