package jp.co.beltelio.docushare.webdav.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the base64 token of a BASIC Authorization header ("user:password").
 */
public class Base64Decoder {

    private final String encoded;

    public Base64Decoder(String encoded) {
        this.encoded = encoded;
    }

    /**
     * The decoded text, read as UTF-8 or else as ISO-8859-1; null when the token is not base64.
     */
    public String execute() {
        if (encoded == null) {
            return null;
        }
        byte[] bytes;
        try {
            // Only surrounding spaces are trimmed; anything outside the base64 alphabet gives
            // null.
            bytes = Base64.getDecoder().decode(encoded.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        try {
            // REPORT makes bad UTF-8 throw instead of turning into U+FFFD, so the fallback runs.
            // ISO-8859-1 maps every byte: a lone 0xE9 becomes "é".
            return StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }
}
