/*
 * Starts a log zip download whose output stream fails on the first byte. It then starts a second
 * download and expects it to write fully and to report the ZIP media type. The ShadowAccess proxy
 * answers every call with a parsed admin user element.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

public class ZipLogsTest {

    @Test
    public void aDownloadDroppedByTheClientLetsTheNextOneRun() throws Exception {
        ShadowAccess access = (ShadowAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ShadowAccess.class}, (proxy, method, args) -> JDOMUtil.jdomParse("<user>admin</user>"));
        ZipLogs zipLogs = new ZipLogs();
        try {
            // Every write throws, standing in for a client that dropped the connection, and the
            // test expects that IOException to come out of write with its message unchanged.
            zipLogs.start("", access).write(new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    throw new IOException("Broken pipe");
                }
            });
            fail("written");
        } catch (IOException e) {
            assertEquals("Broken pipe", e.getMessage());
        }

        Representation next = zipLogs.start("", access);
        next.write(new ByteArrayOutputStream());
        assertEquals(MediaType.APPLICATION_ZIP, next.getMediaType());
    }
}
