/*
 * Access-log interceptor that reuses BaseAccessLogInterceptor, named by the string it is
 * constructed with.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * MethodInterceptor for logging failed REST communication/access.
 */
public class RestAccessLogInterceptor extends BaseAccessLogInterceptor implements MethodInterceptor {

    @Inject
    public RestAccessLogInterceptor(String classname) {
        super(classname);
    }

    /**
     * Reports successful completion for any result, whatever its value.
     */
    @Override
    protected boolean getSuccessfulCompletion(Object result) {
        return true;
    }

}
