/*
 * Checks that the JavaScript minifier closes the asset stream it is given.
 */
package com.cymelia.docushare.shadow.application.asset;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The minifier that filters javascript assets.
 */
public class RepresentationStreamFilterJSMINTest {

    @Test
    public void theAssetStreamIsClosed() throws Exception {
        // A one-element array, because the anonymous subclass below cannot assign to a captured
        // local but can change an array slot.
        final boolean[] closed = {false};
        // Overrides close() to record the call, then still closes the stream. Nothing else in the
        // test closes it, so the flag is set only if the filter closes the stream.
        ByteArrayInputStream asset = new ByteArrayInputStream("var a = 1;\n".getBytes("UTF-8")) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        };
        // The stream is handed over and never touched again, so closing it is left to
        // processInputStream.
        new RepresentationStreamFilterJSMIN(null).processInputStream(asset);
        assertTrue(closed[0]);
    }
}
