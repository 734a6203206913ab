package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.authentication.impl.Crypto;

import java.io.UnsupportedEncodingException;

/**
 * Encodes the passwords that clients send to the server and that the beans keep in their
 * property files: the text is encrypted with the site key (authentication Crypto) and written as
 * colon separated hex. decodeThis takes back what encodeThis made and hands any other text back
 * unchanged, so a password that was never encoded still works.
 */
public class encodeUtility {

    private Crypto crypto = null;

    private Crypto getCrypto() throws DSException {
        // Crypto is built and initialised on first use, then reused for every later call.
        if (crypto == null) {
            Crypto c = new Crypto();
            c.init(false);
            crypto = c;
        }
        return crypto;
    }

    public String encodeThis(String value) throws DSException {
        // Null passes through unchanged, as it does in decodeThis.
        if (value == null) {
            return null;
        }
        try {
            Crypto c = getCrypto();
            return c.toHexString(c.encrypt(value.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new DSException(DSException.INTERNAL_ERROR, "encodeThis failed", e);
        }
    }

    public String decodeThis(String value) throws DSException {
        // Text that is not in the encoded form comes back as it was given.
        if (value == null || !isEncoded(value)) {
            return value;
        }
        Crypto c = getCrypto();
        try {
            byte[] plain = c.decrypt(c.toByteArray(value));
            // A plain text that really ends in zero bytes loses them here.
            int len = plain.length;
            // the cipher's output size is an upper bound; the padding leaves zero bytes at the end
            while (len > 0 && plain[len - 1] == 0) {
                len--;
            }
            return new String(plain, 0, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new DSException(DSException.INTERNAL_ERROR, "decodeThis failed", e);
        } catch (DSException e) {
            // not text that encodeThis made
            return value;
        }
    }

    /**
     * Encoded text is a list of two digit hex bytes joined by colons, a multiple of the cipher
     * block (8 bytes) long.
     */
    private static boolean isEncoded(String value) {
        // The limit of -1 keeps trailing empty parts, so "0a:" yields an empty part that fails the
        // length check. Eight parts make one 8-byte block; seven are rejected.
        String[] parts = value.split(":", -1);
        if (parts.length == 0 || parts.length % 8 != 0) {
            return false;
        }
        for (String p : parts) {
            if (p.length() != 2 || Character.digit(p.charAt(0), 16) < 0 || Character.digit(p.charAt(1), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * This writes plain hex with no colons, so isEncoded does not accept its output. For example,
     * {0x0a, (byte) 0xff} gives "0aff", and the masks keep negative bytes to two digits.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] toByteArray(String hex) {
        // An odd length drops the last character, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
