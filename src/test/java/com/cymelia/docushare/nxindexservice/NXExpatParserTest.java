/*
 * Parses a small XML list through NXExpatParser with a proxy database connection that records
 * content nodes. It checks that two sibling elements with the same text are both stored rather
 * than merged.
 */
package com.cymelia.docushare.nxindexservice;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbConnection;

/** Non-XDB indexing of an XML document: each element's text is stored as a content node. */
public class NXExpatParserTest {

    @Test
    public void listItemsWithTheSameTextAreAllStored() throws Exception {
        final List<String> contents = new ArrayList<String>();
        // The proxy answers every other method with null.
        DbConnection connection = (DbConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { DbConnection.class }, (proxy, method, args) -> {
                if (method.getName().equals("insertXDBNodeData")) {
                    // Only calls whose second argument is the character '1' are recorded, as
                    // name=text, for example item=x.
                    if ((Character) args[1] == '1') {
                        contents.add(args[2] + "=" + args[3]);
                    }
                    // Returns contents.size() + 10, so the first recorded node gets 11 and the
                    // second gets 12; calls that are not recorded repeat the last value.
                    return contents.size() + 10;
                }
                return null;
            });

        new NXExpatParser().doParse(new DSContentElement[] {
            new Bytes("<list><item>x</item><item>x</item></list>") },
            new DSHandle("Document-1"), connection);

        assertEquals("[item=x, item=x]", contents.toString());
    }

    /** A content element over a fixed byte array. */
    static class Bytes extends DSContentElement {
        private final ByteArrayInputStream in;
        /**
         * The bytes come from the platform's default charset, which encodes this ASCII text the
         * same way in common charsets.
         */
        Bytes(String text) { in = new ByteArrayInputStream(text.getBytes()); }
        public void open() { }
        public boolean isOpen() { return true; }
        public void close() { }
        public void close(boolean normal) { }
        public void destroy() { }
        public long getContentLength() { return 0; }
        public int available() { return in.available(); }
        public int read(byte[] b, int off, int len) { return in.read(b, off, len); }
        public byte[] read(int len) { return null; }
        public int read() { return in.read(); }
        public int read(byte[] b) { return in.read(b, 0, b.length); }
        /**
         * With no mark set, reset returns the stream to its start.
         */
        public void reset() { in.reset(); }
        public long skip(long n) { return in.skip(n); }
        public String getPreferredFileName() { return null; }
        public void setPreferredFileName(String name) { }
    }
}
