package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/**
 * Where a background modify-ACL job stands: the job it belongs to, the handles it has already
 * changed, its state (a DSBackgroundJobInfo *_STATE value), its state detail (a *_STATE_DETAIL
 * value) and the index of the last handle done (-1 before the first), so that a job started
 * again goes on from there.
 */
public class DSModifyACLJobState implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DSBackgroundJobID jobID;
    /**
     * Stored as given; the array is not copied, neither here nor in getDoneHandles.
     */
    private DSHandle[] doneHandles;
    private int jobState;
    private int jobStateDetail;
    private int lastDoneIndex;

    public DSModifyACLJobState(DSBackgroundJobID jobID, DSHandle[] doneHandles, int jobState,
                               int jobStateDetail, int lastDoneIndex) {
        this.jobID = jobID;
        this.doneHandles = doneHandles;
        this.jobState = jobState;
        this.jobStateDetail = jobStateDetail;
        // -1 means nothing is done yet. A resumed job goes on at lastDoneIndex + 1, so 4 means the
        // fifth handle is next.
        this.lastDoneIndex = lastDoneIndex;
    }

    public DSBackgroundJobID getJobID() {
        return jobID;
    }

    public DSHandle[] getDoneHandles() {
        return doneHandles;
    }

    public int getJobState() {
        return jobState;
    }

    public int getJobStateDetail() {
        return jobStateDetail;
    }

    public int getLastDoneIndex() {
        return lastDoneIndex;
    }

    public void setJobState(int jobState, int jobStateDetail) {
        this.jobState = jobState;
        this.jobStateDetail = jobStateDetail;
    }

    /**
     * Handles and index change in one call, so a saved state keeps them consistent with each
     * other.
     */
    public void setDone(DSHandle[] doneHandles, int lastDoneIndex) {
        this.doneHandles = doneHandles;
        this.lastDoneIndex = lastDoneIndex;
    }
}
