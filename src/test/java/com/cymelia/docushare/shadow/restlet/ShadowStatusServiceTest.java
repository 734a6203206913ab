package com.cymelia.docushare.shadow.restlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.shadow.ShadowPlatform;

import org.junit.Test;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * How the /v1/shadow application answers a failure: the status of a ResourceException deep in
 * the causes is kept, anything else is a 500, and either way the body is the error document.
 */
public class ShadowStatusServiceTest {

    @Test
    public void keepsTheStatusOfAResourceException() throws Exception {
        // The resource's ResourceException carries 404, and that status is kept rather than turned
        // into a 500.
        Response response = ShadowPlatform.get().handle(Method.GET, "/dependencies/none/1", null);
        assertEquals(404, response.getStatus().getCode());
        // The body is still the XML error document, not plain text.
        assertTrue(ShadowPlatform.text(response).startsWith("<?xml"));
    }

    @Test
    public void answersAFailureOutsideAResourceWhoseMessageHasLineFeeds() throws Exception {
        // the generation restlet is no resource; the injector's message about it has many lines
        Response response = ShadowPlatform.get().handle(Method.GET, "/generation/0/echo", null);
        assertEquals(500, response.getStatus().getCode());
        String text = ShadowPlatform.text(response);
        // The error element is named after the exception class, and the message with its many
        // lines still reaches the body.
        assertTrue(text, text.contains("<error name=\"com.cymelia.elf.kolvir.KVException\""));
        assertTrue(text, text.contains("DatabaseImpl.getInstance failed, service is not started"));
    }
}
