package com.cymelia.docushare.cli;

/**
 * Base64 encoding for the command-line tools: binary column values carried as
 * text by DbCopy, passwords stored Base64-encoded in exported files. Decoding
 * skips line breaks and other characters outside the Base64 alphabet, as in
 * MIME text.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Encodes bytes as Base64 text, on one line.
     *
     * @param data the bytes to encode
     * @return the encoded characters
     */
    public static char[] encode(byte[] data) {
        // Uses the basic encoder: padded, with no line breaks however long the input.
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }

    /**
     * Decodes Base64 text.
     *
     * @param data the encoded characters
     * @return the decoded bytes
     */
    public static byte[] decode(char[] data) {
        // Malformed padding still throws IllegalArgumentException. A null array throws
        // NullPointerException.
        return java.util.Base64.getMimeDecoder().decode(new String(data));
    }
}
