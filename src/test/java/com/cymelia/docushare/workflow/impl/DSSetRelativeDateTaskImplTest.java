/*
 * Drives DSSetRelativeDateTaskImpl.perform against a proxy remote task whose only answered call is
 * getAttribute, served from a map of attribute values. The one test gives a year-start relative
 * date whose month start is the word "April" rather than a number. It expects perform to throw
 * DSException instead of returning normally.
 */
package com.cymelia.docushare.workflow.impl;

import static org.junit.Assert.fail;

import com.cymelia.docushare.DSException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Performing a set relative date task. */
public class DSSetRelativeDateTaskImplTest {

    /**
     * Any method other than getAttribute throws UnsupportedOperationException naming that method,
     * so a perform that reaches for another remote call fails loudly rather than getting null. An
     * attribute name missing from the map returns null.
     */
    private static RemoteDSSetRelativeDateTask remoteTask(final Map<String, Object> attributes) {
        return (RemoteDSSetRelativeDateTask) Proxy.newProxyInstance(DSSetRelativeDateTaskImplTest.class.getClassLoader(),
            new Class[] { RemoteDSSetRelativeDateTask.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("getAttribute")) {
                        return attributes.get(args[0]);
                    }
                    throw new UnsupportedOperationException(method.getName());
                }
            });
    }

    @Test
    public void reportsAMonthStartThatIsNotANumber() throws Exception {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("DSObjectHandle", "Document-1");
        attributes.put("Property", "expiration_date");
        attributes.put("PeriodQuantity", Integer.valueOf(1));
        attributes.put("PeriodUnits", "month");
        attributes.put("BeforeAfter", "after");
        attributes.put("RelativeDate", "yearStart");
        // MonthStart is the value under test; every other attribute is given a plausible value so
        // that the expected exception comes from this non-numeric month.
        attributes.put("MonthStart", "April");
        attributes.put("DayStart", "1");
        DSSetRelativeDateTaskImpl task = new DSSetRelativeDateTaskImpl();
        task.setRemoteDSTask(remoteTask(attributes));

        try {
            // A DSException is the passing outcome; if perform returns, fail is reached. Any other
            // exception, including the proxy's UnsupportedOperationException, is not caught and
            // fails the test as well.
            task.perform();
            fail("no date was set, yet the task completed");
        } catch (DSException expected) {
        }
    }
}
