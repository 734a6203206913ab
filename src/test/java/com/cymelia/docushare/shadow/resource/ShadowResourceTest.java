package com.cymelia.docushare.shadow.resource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A resource's tag is the SHA digest of its content, written as hexadecimal.
 */
public class ShadowResourceTest {

    @Test
    public void everyDigestByteIsTwoHexDigits() {
        ShadowResource resource = new ShadowResource() {
        };
        // The digest of "abc" has the byte 0x06 in it.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", resource.digest("abc"));
    }
}
