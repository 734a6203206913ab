package com.cymelia.docushare.lifecyclemanager.scheduletask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The lifecycle manager's scheduled policy job: when DocuShare refuses its admin session, the run
 * ends as an error, with the failure and the run's times recorded for the scheduler.
 */
public class TestPolicyJobTest {

    @Test
    public void refusedSessionEndsTheJobAsAnError() {
        // the service's logging needs the install folder, as every server program does
        if (System.getProperty("com.cymelia.docushare.install") == null) {
            System.setProperty("com.cymelia.docushare.install", System.getProperty("java.io.tmpdir"));
        }
        DSServer refusing = (DSServer) Proxy.newProxyInstance(DSServer.class.getClassLoader(),
            new Class[] { DSServer.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    throw new DSException(3, "login refused");
                }
            });
        TestPolicyJob job = new TestPolicyJob(null, refusing);
        job.run();
        assertEquals(PolicyJobStatus.ERROR, job.getStatus());
        assertFalse(job.getResult().isSuccess());
        assertTrue(job.getStartTime() > 0);
        assertTrue(job.getEndTime() >= job.getStartTime());
    }
}
