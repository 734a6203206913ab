package com.cymelia.docushare.shadow.restlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.shadow.ShadowPlatform;

import org.junit.Test;
import org.restlet.data.Method;

/**
 * The /v1/shadow application, as ShadowServlet starts it: named /shadow, answering failures
 * through ShadowStatusService, routing paths it does not know to the default resource.
 */
public class ShadowRestletApplicationTest {

    @Test
    public void startsAsTheShadowApplication() throws Exception {
        ShadowPlatform platform = ShadowPlatform.get();
        ShadowRestletApplication application = platform.application;
        // The injector must hand out the instance the platform started, not a new one.
        assertSame(application, platform.injector.getInstance(ShadowRestletApplication.class));
        assertEquals("/shadow", application.getName());
        assertTrue(application.isStarted());
        assertTrue(application.getStatusService() instanceof ShadowStatusService);
        // An unknown path reaches the default resource. Its message names the full path, with the
        // /docushare context and the /v1/shadow prefix.
        assertTrue(ShadowPlatform.text(platform.handle(Method.GET, "/no/such/resource", null))
                .contains("Unable to find: /docushare/v1/shadow/no/such/resource"));
    }
}
