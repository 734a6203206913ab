/*
 * Builds one audit event by hand and checks the CSV line that getOne makes from it: the event id
 * first, then the audit record's fields in the order they appear.
 */
package com.cymelia.docushare.avalon.falcon.audit.shadow;

import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.Test;

public class CSVRepresentationTest {

    @Test
    public void quotesAValueThatContainsACommaOrQuote() {
        Element audit = new Element("com.cymelia.xcm.elf.Audit")
                .addContent(new Element("title").setText("Q1, \"final\""))
                .addContent(new Element("user").setText("jdoe"));
        Element event = new Element("event").setAttribute("eventID", "7")
                .addContent(new Element("audit").addContent(audit)).addContent(new Element("current"));
        CSVRepresentation csv = new CSVRepresentation("p", null, null, 0, 10, false, null, null, "q", null);

        // The title holds a comma and quotes, so it is wrapped in quotes and each inner quote is
        // doubled: Q1, "final" becomes "Q1, ""final""". The user field needs no quoting.
        assertEquals("7,\"Q1, \"\"final\"\"\",jdoe", csv.getOne(event));
    }
}
