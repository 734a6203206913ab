package com.zalbetra.gui.taskmanager;

import com.zalbetra.workflow.interfaces.Task;

import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that holds the status of the approvers of a task
 */
class ApproverStatusTableModel extends AbstractTableModel {
    /**
     * Construct a new ApproverStatusTableModel for this task
     *
     * @param t The Task for which the approver status is required
     */
    public ApproverStatusTableModel(Task t) {
        // The arrays stay null and the row count zero when the task is null, the predecessor is
        // null or it has no children; the accessors below assume the arrays exist.
        tsk = t;

        if(tsk != null) {
            // Only the first predecessor is read; its children are taken to be the approvers, one
            // row each.
            Iterator preds = tsk.getPredecessors().iterator();
            Task approve = preds.hasNext() ? (Task)preds.next() : null;
            if(approve == null) {
                initResources();
                return;
            }

            int n = approve.getChildCount();  // Get the number of approvers

            ROWS_COUNT = n;

            name = new String[n];
            status = new boolean[n];
            comments = new String[n];
            timestamp = new String[n];

            int j=0;
            java.util.Iterator i = approve.getChildren().iterator();
            while(i.hasNext()) {
                Task chld = (Task)i.next();
                name[j] = chld.getResource().getName();
                // Each approver child must carry a Boolean "Approved" and a String "Comments"
                // attribute and an end date; a missing value here throws rather than leaving a
                // blank cell.
                status[j] = ((Boolean)chld.retrieveAttribute("Approved")).booleanValue();
                comments[j] = ((String)chld.retrieveAttribute("Comments")).toString();
                timestamp[j] = chld.getEndDate().toString();
                j++;
            }
        }

        // Loaded after the data so column titles are available even when no rows were built.
        initResources();
    }
    private void initResources() {
        resources =  ResourceBundle.getBundle("com.zalbetra.resource.properties." + "taskmanageri18n");
    }
    private ResourceBundle resources = null;
    private static final int COL_APPROVER =0;
    private static final int COL_STATUS = 1;
    private static final int COL_COMMENT = 2;
    private static final int COL_TIMESTAMP = 3;
    private int ROWS_COUNT;
    private String[] name;
    private boolean[] status;
    private String[] comments;
    private String[] timestamp;
    /**
     * Task for which the approval status is to be enquired
     */
    private Task tsk;

    //// Table model implementation

    public String getColumnName(int c) {
        // Any index other than the first three falls through to the time column title.
        if(c==COL_APPROVER)
            return resources.getString("title.approver");
        else if(c==COL_STATUS)
            return resources.getString("label.cb.approved");
        else if(c==COL_COMMENT)
            return resources.getString("title.border.comments");
        else //COL_TIMESTAMP
            return resources.getString("title.time");
    }

    public int getColumnCount() {
        return 4;
    }

    public int getRowCount() {
        return ROWS_COUNT;
    }

    /**
     * Only the status column reports Boolean, so a JTable can draw it as a check box; every other
     * index, known or not, is a String column.
     */
    public Class getColumnClass (int c) {
        if(c==COL_APPROVER)
            return String.class;
        else if (c==COL_COMMENT)
            return String.class;
        else if (c== COL_TIMESTAMP)
            return String.class;
        else
            return Boolean.class;
    }

    public Object getValueAt(int r, int c) {
        // Only the upper bound is checked; a negative row still indexes the array. With three
        // approvers, row 3 returns null.
        if (r > name.length - 1)
            return null;
        switch(c) {
            case COL_APPROVER:
                return name[r];

            case COL_STATUS:
                // The primitive is autoboxed to Boolean, matching the Boolean class given for this
                // column.
                return status[r];

            case COL_COMMENT:
                return comments[r];

            case COL_TIMESTAMP:
                return timestamp[r];

            default:
                return null;
        }
    }

    /**
     * Get the name at the corresponding row
     *
     * @param r The row for which we need name
     * @return String The name
     */
    public String getNameAt(int r) {
        if(r > name.length - 1)
            return null;

        return name[r];
    }

    /**
     * Get the comments at the corresponding row
     *
     * @param r The row
     * @return String The comments
     */
    public String getCommentsAt(int r) {
        if(r > comments.length - 1)
            return null;

        return comments[r];
    }

    /**
     * Get the timestamp at the corresponding row
     *
     * @param r The row
     * @return String The timestamp
     */
    public String getTimeStampAt(int r) {
        if(r > timestamp.length - 1)
            return null;

        return timestamp[r];
    }

    /**
     * Get the apporval status at the corresponding row
     *
     * @param r The row marker
     * @return boolean The approval status
     */
    public boolean getApprovalStatusAt(int r) {
        // Rows past the end read as not approved rather than failing.
        if(r > status.length - 1)
            return false;

        return status[r];
    }
}
