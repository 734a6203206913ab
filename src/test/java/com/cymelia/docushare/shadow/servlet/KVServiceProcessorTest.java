package com.cymelia.docushare.shadow.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cymelia.docushare.shadow.ShadowPlatform;

import org.junit.Test;

/**
 * KVServiceProcessor as the web application's start leaves it: the shipped StartOrder.xml puts
 * every Kolvir service under the "falcon" server license, which is not installed, so each stays
 * notLicensed, also when started again by name.
 */
public class KVServiceProcessorTest {
    private static final String ALARM = "com.cymelia.docushare.avalon.elfbase.alarm.AlarmService";
    private static final String CONTENT_RULES =
            "com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRuleService";

    /**
     * Each call takes the processor from the shared platform's injector, so the states are those
     * its start left.
     */
    private static KVServiceProcessor processor() throws Exception {
        return ShadowPlatform.get().injector.getInstance(KVServiceProcessor.class);
    }

    @Test
    public void holdsServicesBackWithoutTheirLicense() throws Exception {
        KVServiceProcessor processor = processor();
        assertEquals(KVServiceState.notLicensed, processor.getState(ALARM));
        assertEquals(KVServiceState.notLicensed, processor.getState(CONTENT_RULES));
        // Starting by name does not get past the missing license: the state comes back as
        // notLicensed rather than as an exception.
        assertEquals(KVServiceState.notLicensed, processor.startService(ALARM));
    }

    @Test
    public void refusesServicesItDoesNotKnow() throws Exception {
        // Unknown names are refused with a RuntimeException. The two messages differ by a colon,
        // so each is checked exactly.
        try {
            processor().startService("no.such.Service");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unknown service no.such.Service", e.getMessage());
        }
        try {
            processor().getDiagnostics("no.such.Service");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unknown service: no.such.Service", e.getMessage());
        }
    }
}
