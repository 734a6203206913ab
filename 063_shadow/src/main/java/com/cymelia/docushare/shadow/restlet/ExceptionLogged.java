package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.ExceptionUtility;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility to track whether exceptions have been logged.
 *
 */
@ShadowSessionScoped
public class ExceptionLogged {

    /**
     * Stored by identity of the root cause, so a fresh exception with the same message counts as
     * new. The set grows for the whole session scope.
     */
    private final Set<Throwable> handledExceptions = new HashSet<Throwable>();
    private final ExceptionUtility exceptionUtility;

    
    @Inject
    public ExceptionLogged(ExceptionUtility exceptionUtility) {
        this.exceptionUtility = exceptionUtility;
    }

    
    /**
     * Returns the logged/not-logged state for a Throwable. 
     * @param t the Throwable in question
     * @return boolean whether the Throwable represented log/not-logged state
     */
    public boolean getExceptionHasBeenLogged(Throwable t) {
        // Several wrappers around the same root cause share one logged state.
        Throwable rootCause = exceptionUtility.getRootCause(t);
        return handledExceptions.contains(rootCause);
    }

    /**
     * Sets the logged/not-logged state for a Throwable.  Since we only want to
     * log a single instance of a Throwable, we will set it to logged. 
     * @param t the Throwable to set as logged
     */
    public void setExceptionHasBeenLogged(Throwable t) {
        Throwable rootCause = exceptionUtility.getRootCause(t);
        handledExceptions.add(rootCause);
    }
    
}
