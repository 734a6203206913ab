package jp.co.beltelio.docushare.webdav.util;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.util.DOMUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Request paths are decoded and ACLs sent by clients are read.
 */
public class WebdavUtilsTest {

    /** A path whose last escaped byte opens a UTF-8 sequence is decoded as ISO-8859-1. */
    @Test
    public void pathEndingInAnOpenUtf8SequenceIsDecoded() {
        assertEquals("/Reports/caf\u00e3", WebdavUtils.decodeURL("/Reports/caf%E3"));
    }

    /** An indented acl gives one entry per ace element. */
    @Test
    public void indentedAclGivesOneEntryPerAce() throws Exception {
        String xml = "<acl>\n"
            + "  <ace>\n"
            + "    <principal>\n      <dsref handle=\"User-2\"/>\n    </principal>\n"
            + "    <grant>\n      <managers/>\n    </grant>\n"
            + "  </ace>\n"
            + "</acl>";
        Element acl = DOMUtil.domParse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
            .getDocumentElement();
        DSAclEntry[] entries = WebdavUtils.getAcl(acl);
        assertEquals(1, entries.length);
        assertEquals(new DSHandle("User-2"), entries[0].principal);
    }
}
