/*
 * Feeds multipart/related bodies to MultiPartRelated.parse through an ObjectOperations proxy that
 * points the parser at a temporary file. The content part lands in that file, where the test reads
 * it back. The first test writes the body by hand. The second takes the body from
 * MultiPartRelatedRepresentation, so the parser must read exactly what the writer produced.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.MultiPartRelatedRepresentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;

public class MultiPartRelatedTest {

    @Test
    public void storesContentWithoutDelimiterLineBreakAndReadsLowercaseHeaders() throws Exception {
        File content = File.createTempFile("mpr", ".bin");
        content.deleteOnExit();
        // Every method of the proxy answers with the same file URI, whatever its arguments.
        ObjectOperations ops = (ObjectOperations) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ObjectOperations.class}, (proxy, method, args) -> content.toURI());
        // Three bytes ending in a carriage return (0x0d). The parser must strip the CRLF before
        // the next boundary without also taking the content's own trailing CR.
        byte[] data = {'a', 'b', 0x0d};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("--xyz\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        body.write(data);
        // The second part's header name is lowercase, and it must still be read as Content-Type.
        body.write("\r\n--xyz\r\ncontent-type: application/xml\r\n\r\n<props/>\r\n--xyz--\r\n"
                .getBytes(StandardCharsets.US_ASCII));
        // The boundary xyz is given as a media-type parameter and matches the --xyz delimiters
        // written into the body.
        InputRepresentation entity = new InputRepresentation(new ByteArrayInputStream(body.toByteArray()),
                new MediaType("multipart/related", new Form("boundary=xyz")));

        Document request = new MultiPartRelated(ops).parse(entity);

        assertArrayEquals(data, Files.readAllBytes(content.toPath()));
        // The stored length is 3: the data bytes a, b and CR, without the CRLF that precedes the
        // delimiter.
        assertEquals("3", JDOMUtil.ref(request, "/multipart/contentLength", null));
        assertEquals(1, JDOMUtil.selectElements(request, "/multipart/props").size());
    }

    @Test
    public void readsBackTheRepresentationItWritesWithNonAsciiProperties() throws Exception {
        File content = File.createTempFile("mpr", ".bin");
        content.deleteOnExit();
        File source = File.createTempFile("mpr", ".txt");
        source.deleteOnExit();
        Files.write(source.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        ObjectOperations ops = (ObjectOperations) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ObjectOperations.class}, (proxy, method, args) -> content.toURI());
        // The properties text contains é, which is outside ASCII, so writer and parser must agree
        // on the encoding of the properties part.
        MultiPartRelatedRepresentation written = new MultiPartRelatedRepresentation(source, "text/plain",
                new Element("props").setText("caf\u00e9"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        written.write(body);

        // The media type, boundary included, is taken from the written representation rather than
        // built by hand.
        Document request = new MultiPartRelated(ops).parse(
                new InputRepresentation(new ByteArrayInputStream(body.toByteArray()), written.getMediaType()));

        assertArrayEquals("abc".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(content.toPath()));
        assertEquals("caf\u00e9", JDOMUtil.ref(request, "/multipart/props", null));
    }
}
