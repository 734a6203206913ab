/*
 * Wraps intercepted method calls whose first argument is a String resource, timing each call and
 * reporting its start and finish to a Statistics object that is fetched from the injected provider
 * on every call. Subclasses decide from the returned value whether the call counts as successful.
 * The finish report is sent in a finally block, so a call that throws is still recorded, with ok
 * left false.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.restlet.Statistics;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

abstract class BaseAccessLogInterceptor implements MethodInterceptor {
    private final String prefix;

    @Inject
    Provider<Statistics> statisticsProvider;

    BaseAccessLogInterceptor(String prefix) {
        this.prefix = prefix;
    }

    public Object invoke(MethodInvocation invocation) throws Throwable {
        long start = System.currentTimeMillis();
        Object[] args = invocation.getArguments();
        if ((args.length > 0) && (args[0] instanceof String)) {
            String resource = (String) args[0];
            Method m = invocation.getMethod();
            // Derives the verb label from the method name. For example, getStuple becomes
            // GETSTUPLE and then GET, while names without that fragment are only uppercased.
            String name = m.getName().toUpperCase().replace("STUPLE", "");
            Statistics statistics = statisticsProvider.get();
            boolean ok = false;
            try {
                statistics.startRestCall(prefix, name, resource);
                Object result = invocation.proceed();
                ok = getSuccessfulCompletion(result);
                return result;
            } finally {
                long end = System.currentTimeMillis();
                statistics.finishRestCall(prefix, name, resource, end - start, ok);
            }
        } else {
            return invocation.proceed();
        }
    }

    protected abstract boolean getSuccessfulCompletion(Object result);

}
