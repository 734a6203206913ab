/*
 * Hands each thread its own JspThreadContext, creating an empty one on the first get.
 */
package com.cymelia.docushare.amber.pages.common;

class JspThreadLocal {

    public static final ThreadLocal<JspThreadContext> myThreadLocal =
            new ThreadLocal<JspThreadContext>() {

                @Override
                protected JspThreadContext initialValue() {
                    return new JspThreadContext();
                }
            };

    public static void set(JspThreadContext context) {
        myThreadLocal.set(context);
    }

    /**
     * remove discards the context, so the next get on this thread creates a fresh, empty one.
     */
    public static void unset() {
        myThreadLocal.remove();
    }

    public static JspThreadContext get() {
        return myThreadLocal.get();
    }
}
