package com.cymelia.docushare.impl.util;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Element;
import org.junit.Test;

/** The path lookup GlyphScanUtil uses to find the watch directory in the ingester's configuration. */
public class GlyphScanUtilTest {

    @Test
    public void findsTheNestedLister() throws Exception {
        Element root = JDOMUtil.jdomParse("<IngesterService><socket type=\"GlyphScan\"><lister>"
            + "<lister watchDirectory=\"/scans\"/></lister></socket></IngesterService>").getRootElement();
        // The last step of the path picks the inner lister nested in the outer one, which is the
        // element that holds watchDirectory.
        assertEquals("/scans", GlyphScanUtil.compare(root, "socket[@type='GlyphScan']/lister/lister").getAttributeValue("watchDirectory"));
    }
}
