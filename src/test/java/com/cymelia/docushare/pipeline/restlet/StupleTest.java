/*
 * Checks that a Stuple wrapping a representation whose expiration date is one minute in the past
 * reports isExpired as true.
 */
package com.cymelia.docushare.pipeline.restlet;

import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.restlet.data.Status;
import org.restlet.representation.StringRepresentation;

/**
 * Whether a cached pipeline result counts as expired.
 */
public class StupleTest {

    @Test
    public void aPassedExpirationDateIsExpired() {
        StringRepresentation representation = new StringRepresentation("<r/>");
        // Subtracting 60000 ms puts expiry a full minute before now, so clock precision cannot
        // decide the result.
        representation.setExpirationDate(new Date(System.currentTimeMillis() - 60000));
        assertTrue(new Stuple(representation, Status.SUCCESS_OK, null, 0).isExpired());
    }
}
