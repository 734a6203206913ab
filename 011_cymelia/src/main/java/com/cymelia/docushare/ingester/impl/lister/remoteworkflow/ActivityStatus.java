package com.cymelia.docushare.ingester.impl.lister.remoteworkflow;

import java.io.Serializable;

/**
 * The state of a remote workflow activity, as the callback service knows it.
 */
public class ActivityStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final ActivityStatus Completed = new ActivityStatus("Completed");
    public static final ActivityStatus Failed = new ActivityStatus("Failed");

    private final String value;

    /**
     * The constructor is private, so Completed and Failed are the only values made here. A
     * deserialized status is a new object, so compare values rather than references.
     */
    private ActivityStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
