package com.cymelia.docushare.ingester.impl.lister.remoteworkflow;

import java.io.Serializable;

/**
 * A node of the workflow that the response reports on; the ingester reports on none, so a
 * response carries an empty list of them.
 */
public class NodeType implements Serializable {

    /**
     * No fields, so every instance is alike, and reportStatus writes none of them.
     */
    private static final long serialVersionUID = 1L;
}
