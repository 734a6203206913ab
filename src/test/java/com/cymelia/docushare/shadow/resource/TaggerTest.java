package com.cymelia.docushare.shadow.resource;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * A tag is the SHA digest of the content, written as hexadecimal.
 */
public class TaggerTest {

    @Test
    public void everyDigestByteIsTwoHexDigits() {
        // The digest of "abc" has the byte 0x06 in it.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                new Tagger().digest("abc".getBytes(StandardCharsets.UTF_8)));
    }
}
