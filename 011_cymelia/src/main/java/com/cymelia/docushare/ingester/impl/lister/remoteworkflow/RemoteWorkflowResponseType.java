/*
 * Carries, unchanged after construction, every field of one activity's status report;
 * RemoteWorkflowCallbackSoapStub reads it through the getters to write a reportStatus request. The
 * arrays are stored as they are given, so changing them afterwards changes the report.
 */
package com.cymelia.docushare.ingester.impl.lister.remoteworkflow;

import java.io.Serializable;

import org.apache.axis.message.MessageElement;

/**
 * The status report sent to the callback service for one activity.
 */
public class RemoteWorkflowResponseType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept in the report, but reportStatus writes no element for these nodes.
     */
    private final NodeType[] nodes;
    private final FileType[] files;
    /**
     * Extra elements that reportStatus writes between the files and JobName; null means there are
     * none.
     */
    private final MessageElement[] any;
    private final String jobName;
    private final long jobId;
    private final String activityId;
    /**
     * Both counts are written as decimal text, and nothing here checks one against the other.
     */
    private final long itemCount;
    private final long itemsCompleted;
    private final ActivityStatus status;
    private final String statusMessage;

    public RemoteWorkflowResponseType(NodeType[] nodes, FileType[] files, MessageElement[] any, String jobName,
                                      long jobId, String activityId, long itemCount, long itemsCompleted,
                                      ActivityStatus status, String statusMessage) {
        // Nothing is checked here; a null files array or a null status fails only when
        // reportStatus reads it.
        this.nodes = nodes;
        this.files = files;
        this.any = any;
        this.jobName = jobName;
        this.jobId = jobId;
        this.activityId = activityId;
        this.itemCount = itemCount;
        this.itemsCompleted = itemsCompleted;
        this.status = status;
        this.statusMessage = statusMessage;
    }

    public NodeType[] getNodes() {
        return nodes;
    }

    public FileType[] getFiles() {
        return files;
    }

    public MessageElement[] get_any() {
        return any;
    }

    public String getJobName() {
        return jobName;
    }

    public long getJobId() {
        return jobId;
    }

    public String getActivityId() {
        return activityId;
    }

    public long getItemCount() {
        return itemCount;
    }

    public long getItemsCompleted() {
        return itemsCompleted;
    }

    public ActivityStatus getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
