/*
 * Passes User-Agent strings to BrowserInfo and reads the parsed properties by name, then checks
 * the image attribute it writes for a PNG path under MSIE 6.
 */
package com.cymelia.docushare.routing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The routing pages tell the browser from its User-Agent, and an agent string they cannot read
 * still gives a browser type and version.
 */
public class BrowserInfoTest {

    @Test
    public void browserIsToldFromTheUserAgent() {
        BrowserInfo info = new BrowserInfo();
        // "MSIE 5.5" splits into major version 5 and minor version 5, and the platform is the
        // third entry inside the parentheses.
        info.setUserAgent("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
        assertEquals("MSIE", info.getPropertyAsString("browserType"));
        assertEquals(5, info.getPropertyAsInt("majorVersion"));
        assertEquals(5, info.getPropertyAsInt("minorVersion"));
        assertEquals("Windows NT 5.0", info.getPropertyAsString("os"));

        // Setting the agent again replaces the earlier parse; this unreadable string gives Unknown
        // and version 0.
        info.setUserAgent("fjdkasl;j jfkda;  fjdka;jk  jfkdsa;j");
        assertEquals("Unknown", info.getPropertyAsString("browserType"));
        assertEquals(0, info.getPropertyAsInt("majorVersion"));
    }

    @Test
    public void msiePngOutsideTheImageFoldersKeepsItsPlainSource() {
        BrowserInfo info = new BrowserInfo();
        info.setUserAgent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
        // The result is a bare src attribute with the path unchanged.
        assertEquals("src=\"/docushare/icons/logo.png\"", info.getImgWrapper("/docushare/icons/logo.png"));
    }
}
