/*
 * Times each intercepted call and, when the method is named "handle" (any case), the call has
 * arguments and their text has no "l10n", adds the elapsed milliseconds to the shared
 * KiteInterceptorStats.
 */
package com.cymelia.raptor.kite.guice;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/** Interceptor that records timing statistics for REST calls */
public class KiteInterceptor implements MethodInterceptor {

    /**
     * KiteInterceptorStats is a singleton, so each get returns the same accumulator.
     */
    @Inject
    Provider<KiteInterceptorStats> statisticsProvider;

    public Object invoke(MethodInvocation invocation) throws Throwable {
        long start = System.currentTimeMillis();
        // Timing is taken in finally, so calls that throw are recorded too; the result or
        // exception passes through unchanged.
        try {
            return invocation.proceed();
        } finally {
            long end = System.currentTimeMillis();
            Object[] args = invocation.getArguments();
            String methodName = invocation.getMethod().getName();
            
            String resource = "";
            for(Object arg : args) {
                // Each argument's string form is followed by a space: ("GET", "/docs") gives "GET
                // /docs ", the key the stats use.
                resource += arg + " ";
            }
            
            if(!(resource.toLowerCase().contains("l10n")) && !resource.isEmpty() & (methodName.toLowerCase().equals("handle"))) {
                KiteInterceptorStats stats = statisticsProvider.get();
                stats.addRestCall(methodName,resource, end - start);
            }
        }
    }
}
