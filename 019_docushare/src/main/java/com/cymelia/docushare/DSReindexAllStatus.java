package com.cymelia.docushare;

import java.util.HashMap;

/**
 * Status of a rebuild of the whole search index, as name/value pairs
 * (state, currentClassname, totalObjCount, startDate, endDate, errorMsg, ...).
 * The state is 0 before the job starts, 2 while it runs, 3 when paused,
 * 4 when stopped and 5 when it has ended.
 */
public class DSReindexAllStatus extends HashMap<String, Object> {

    static final long serialVersionUID = 1L;

    /**
     * Returns the job state; 0 when no state is recorded.
     */
    public int getstate() {
        // Accepts any Number, such as Integer or Long. A missing or non-numeric state gives 0, the
        // same as a job that has not started.
        Object state = get("state");
        return (state instanceof Number) ? ((Number) state).intValue() : 0;
    }
}
