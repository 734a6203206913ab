/*
 * Applies the timing interceptor to resource access calls, judging success from a returned
 * Stuple's status.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.Stuple;

import org.aopalliance.intercept.MethodInterceptor;

class ResourceAccessLogInterceptor extends BaseAccessLogInterceptor implements MethodInterceptor {

    @Inject
    ResourceAccessLogInterceptor(String prefix) {
        super(prefix);
    }

    protected boolean getSuccessfulCompletion(Object result) {
        // Any result that is not a Stuple, including null, counts as successful.
        return ((result != null) && (result instanceof Stuple))
            ? Stuple.class.cast(result).status.isSuccess()
            : true;
    }

}
