package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSBackgroundJobID;

import java.io.Serializable;

/**
 * Where a background replace ACL job stands: the job it belongs to, its state (a
 * DSBackgroundJobInfo *_STATE value) and its state detail (a *_STATE_DETAIL value), so that a
 * job started again goes on from the step it had reached.
 */
public class DSReplaceAclJobState implements Serializable {

    /**
     * Fixed at 1 so that a replace ACL state saved by one build still deserializes after
     * compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private final DSBackgroundJobID jobID;
    private int jobState;
    private int jobStateDetail;

    public DSReplaceAclJobState(DSBackgroundJobID jobID, int jobState, int jobStateDetail) {
        this.jobID = jobID;
        this.jobState = jobState;
        this.jobStateDetail = jobStateDetail;
    }

    public DSBackgroundJobID getJobID() {
        return jobID;
    }

    public int getJobState() {
        return jobState;
    }

    public int getJobStateDetail() {
        return jobStateDetail;
    }

    /**
     * State and detail are set in one call, so a saved state does not pair a detail with a
     * different state.
     */
    public void setJobState(int jobState, int jobStateDetail) {
        this.jobState = jobState;
        this.jobStateDetail = jobStateDetail;
    }
}
