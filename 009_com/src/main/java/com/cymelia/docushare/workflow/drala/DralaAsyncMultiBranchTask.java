package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.AsyncMultiBranch;
import com.zalbetra.workflow.Key;

/**
 * The engine task of a DocuShare asynchronous multi-branch task: performing it performs its
 * DSTask, whose DSMultiBranchCallback selects the branch (and may set the task done); once done,
 * the flow goes on to the selected branch.
 */
public class DralaAsyncMultiBranchTask extends AsyncMultiBranch {

    public DralaAsyncMultiBranchTask(Key key) {
        super(key);
    }

    /**
     * Choosing the branch is left to the DSTask performed here; this class adds no choice of its
     * own.
     */
    public void perform() {
        DSTaskRunner.perform(this);
    }

    protected void completed() {
        DSTaskRunner.done(this);
    }
}
