package com.cymelia.docushare.spyglass.restlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.shadow.ShadowPlatform;
import com.cymelia.docushare.shadow.error.PageNotFound;

import org.junit.Test;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * The /spyglass application, as SpyglassServlet starts it beside the /v1/shadow one: a page that
 * no pathway defines falls through its router to the default resource, and SpyglassStatusService
 * answers the failure with an HTML error page.
 */
public class SpyglassRestletApplicationTest {

    @Test
    public void answersAnUndefinedPageWithTheErrorPage() throws Exception {
        ShadowPlatform platform = ShadowPlatform.get();
        SpyglassRestletApplication application = platform.injector.getInstance(SpyglassRestletApplication.class);
        // The platform is shared between tests, so the application is started only if no earlier
        // test has done it. The check and the start run under its lock.
        synchronized (application) {
            if (!application.isStarted()) {
                try {
                    application.prestart();
                } catch (RuntimeException e) {
                    // once both applications are in, the rendezvous starts the services again,
                    // which end on the database no license lets start
                }
                // The prestart failure is expected, so the application is started all the same.
                application.start();
            }
        }
        assertEquals("/spyglass", application.getName());
        Response response = platform.handle(application, "http://localhost:8080/docushare",
                "http://localhost:8080/docushare/spyglass", Method.GET, "/no/such/page", null);
        String text = ShadowPlatform.text(response);
        // every failure is answered as a 500; in install mode as the plain error page
        assertEquals(text, 500, response.getStatus().getCode());
        assertTrue(text, text.startsWith("<html><title>Error</title><body><h1>500 </h1>"));
        // PageNotFound is not the status's throwable itself but its cause.
        assertTrue(String.valueOf(response.getStatus().getThrowable()),
                response.getStatus().getThrowable().getCause() instanceof PageNotFound);
    }
}
