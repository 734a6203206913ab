/*
 * Runs a subclass's body() in a transaction on a caller-supplied ElfSession. It commits on
 * success, rolls back otherwise, and repeats the attempt whenever body() throws
 * WebRetryableSystemException. A body that returns normally can still force a rollback by calling
 * unsuccessfulCompletion().
 */
package com.cymelia.docushare.shadow.features.elf;

import com.cymelia.docushare.shadow.error.WebRetryableSystemException;

public abstract class WithTransaction {
    /**
     * Never cleared once set, so later attempts and later execute calls on this instance also roll
     * back.
     */
    private boolean errorCompletion = false;
    
    public abstract Object body() throws Exception;
    
    public Object execute(final ElfSession elfSession) throws Exception {
        boolean retry = false;
        boolean completed = false;
        boolean begun = false;
        Object result = null;
        do {
            try {
                elfSession.startTransaction();
                begun = true;
                retry = false;
                result = body();
                if (!errorCompletion) {
                    completed = true;
                }
            } catch (WebRetryableSystemException e) {
                System.out.println("WithTransaction retrying transaction after exception " + e.getClass().getName() + " with message " + e.getMessage());
                retry = true;
            } finally {
                if (begun) {
                    if (completed) {
                        elfSession.commit();
                    } else {
                        elfSession.rollback();
                    }
                }
            }
        } while (retry);
        return result;
    }
    
    protected void unsuccessfulCompletion() {
        errorCompletion = true;
    }
}
