/*
 * Adapts a DbDeleteReport to DSExpungeReport. The expunged count is read straight from its
 * deleteCount field. The objects not expunged are exposed by wrapping its iterator field in a new
 * DSDeletedObjectInfoIteratorImpl on each call.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSExpungeReport;
import com.cymelia.docushare.db.DbDeleteReport;

/* Client-side implementation of DSExpungeReport. */

public class DSExpungeReportImpl implements DSExpungeReport {
    private DbDeleteReport reportData;

    public DSExpungeReportImpl(DbDeleteReport reportData) {
        this.reportData = reportData;
    }

    /*
     * @see DSExpungeReport.expungedObjectCount()
     */
    @Override
    public int expungedObjectCount() {
        return reportData.deleteCount;
    }

    /*
     * @see DSExpungeReport.getObjectsNotExpunged()
     */
    @Override
    public DSDeletedObjectInfoIterator getObjectsNotExpunged() {

        return new DSDeletedObjectInfoIteratorImpl(reportData.iterator);
    }

}
