package com.cymelia.docushare.impl.util.populator;

/**
 * What connWatcher keeps of one pooled connection at one sample: whether it was in use, by whom,
 * since when, and for what command.
 */
class PoolO {

    boolean isAllocated;
    String holder;
    long startTime;
    String comment;

    /**
     * The values are kept as given and not checked, and the fields stay writable after
     * construction.
     */
    PoolO(boolean isAllocated, String holder, long startTime, String comment) {
        this.isAllocated = isAllocated;
        this.holder = holder;
        this.startTime = startTime;
        this.comment = comment;
    }
}
