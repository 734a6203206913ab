package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * This is an adapter for the DSTaskCallback interface. It implements all the
 * interface methods but with empty method bodies in order to make it easier to
 * extend and use.
 * 
 */
public abstract class DSTaskCallbackAdapter implements DSTaskCallback {
    /**
     * Called when a task is created. Insure that all required attributes are
     * set. If they are not set, this method should throw an error.
     * 
     * @param task
     *            The task that needs to be initialized.
     */
    public void initialize(DSTask task) throws DSException {
    }

    /**
     * If this is a synchronous task, the method is called when the task goes
     * INLINE. This method must be overridden for synchronous tasks. This
     * method does not need to be overridden for asynchronous tasks.
     * 
     * @param task
     *            The task to run.
     */
    public void perform(DSTask task) throws DSException {
    }

    /**
     * This method is an adapter that exists for the convenience of the
     * developer. It does nothing.
     * 
     * The method is called when a task process throws an exception.
     * 
     * @param task
     *            The task whose process threw the exception.
     */
    public void exception(DSTask task) throws DSException {
    }

    /**
     * This method is an adapter that exists for the convenience of the
     * developer. It does nothing.
     * 
     * The method is called when the task is in the DONE state.
     * 
     * @param task
     *            The task that is done.
     */
    public void done(DSTask task) throws DSException {
    }
}
