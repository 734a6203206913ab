package com.cymelia.docushare.spyglass.pipeline.converters;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * An XHTML page is written with one doctype, also when the same representation is written again.
 */
public class HTMLRepresentationTest {

    @Test
    public void writingTwiceGivesTheSamePage() throws Exception {
        HTMLRepresentation html = new HTMLRepresentation(
                new Document(new Element("html", "http://www.w3.org/1999/xhtml")));
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        html.write(first);
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        // A second write must not add another doctype, so both outputs must be identical.
        html.write(second);
        assertEquals(first.toString("UTF-8"), second.toString("UTF-8"));
    }
}
