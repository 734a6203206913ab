package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.workflow.DSOrTask;

/**
 * An OR task: it joins alternative paths, going on as soon as the flow reaches it along one of
 * them.
 */
public class DSOrTaskImpl extends DSSynchronousTaskImpl implements DSOrTask {

    /**
     * No members of its own; the DSOrTask type is all it adds.
     */
    private static final long serialVersionUID = 1L;
}
