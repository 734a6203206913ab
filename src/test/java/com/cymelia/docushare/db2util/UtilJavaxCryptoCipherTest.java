/*
 * Checks that UtilJavaxCryptoCipher recovers from a failed decrypt. A stream ending before its
 * declared count must throw UtilException, and the same instance must then decrypt the full cipher
 * text back to the original bytes.
 */
package com.cymelia.docushare.db2util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class UtilJavaxCryptoCipherTest {

    @Test
    public void streamShorterThanCountFailsAndNextDecryptStillWorks() throws Exception {
        UtilJavaxCryptoCipher cipher = new UtilJavaxCryptoCipher("AES/CBC/PKCS5Padding",
                new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
        // These 40 ASCII bytes pad to 48 bytes of AES/CBC cipher text, so the 20-byte stream below
        // stops partway through the second block.
        byte[] plain = "forty bytes of plain text for this test.".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = cipher.encrypt(plain);
        try {
            cipher.decrypt(new ByteArrayInputStream(encrypted, 0, 20), encrypted.length, new ByteArrayOutputStream());
            fail("a stream shorter than its count was decrypted");
        } catch (UtilException expected) {
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cipher.decrypt(new ByteArrayInputStream(encrypted), encrypted.length, out);
        assertArrayEquals(plain, out.toByteArray());
    }
}
