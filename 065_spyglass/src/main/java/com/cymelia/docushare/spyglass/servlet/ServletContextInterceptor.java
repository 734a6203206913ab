package com.cymelia.docushare.spyglass.servlet;

import javax.servlet.http.HttpServlet;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Makes the {@link HttpServlet} whose intercepted method is running available through a thread local
 * variable, restoring the previous value afterwards.
 */
public class ServletContextInterceptor implements MethodInterceptor {
  final static ThreadLocal<HttpServlet> localServlet = new ThreadLocal<HttpServlet>();

  @Override
  public Object invoke(MethodInvocation invocation) throws Throwable {
    // The previous value is saved so nested intercepted calls restore the outer servlet instead of
    // clearing it.
    HttpServlet current = localServlet.get();
    try {
      // Throws ClassCastException if the intercepted object is not an HttpServlet.
      localServlet.set((HttpServlet) ((HttpServlet) invocation.getThis()));
      return invocation.proceed();
    }
    finally {
      localServlet.set(current);
    }
  }
}
