/*
 * Stand-in for com.zalbetra.workflow.AsyncMultiBranch, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow;

import java.util.List;

/**
 * An asynchronous task that chooses one of its branch options: once it is done, the flow goes
 * on to the selected option only (the others are passed over), and to its other successors.
 * The choice is made before it is set done.
 */
public class AsyncMultiBranch extends AsynchronousTask {

    private static final long serialVersionUID = 1L;

    public AsyncMultiBranch(Key key) {
        super(key);
    }

    public List<Task> getBranchOptions() {
        return BranchOptions.list(this);
    }

    public void addBranchOption(Task option) {
        BranchOptions.insert(this, option, Integer.MAX_VALUE);
    }

    public void insertBranchOption(Task option, int index) {
        BranchOptions.insert(this, option, index);
    }

    public void removeBranchOption(Task option) {
        int index = BranchOptions.indexOf(this, option);
        if (index >= 0) BranchOptions.remove(this, index);
    }

    public void removeBranchOptionAt(int index) {
        BranchOptions.remove(this, index);
    }

    /** The index of the option, or -1. */
    public int getBranchNumber(Task option) {
        return BranchOptions.indexOf(this, option);
    }

    /** The index of the selected option, or -1 while none is. */
    public int getSelectedBranch() {
        return BranchOptions.selected(this);
    }

    public void setSelectedBranch(int index) {
        BranchOptions.select(this, index);
    }

    boolean passesTo(Task successor) {
        return BranchOptions.passesTo(this, successor);
    }
}
