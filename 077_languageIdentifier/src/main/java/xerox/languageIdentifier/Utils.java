package xerox.languageIdentifier;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;

/**
 * Text helpers of the language identifier.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Decodes the bytes with the decoder; returns null when they are not valid in its charset.
     */
    public static String decode(byte[] data, CharsetDecoder decoder) {
        if (data == null || decoder == null) {
            return null;
        }
        try {
            decoder.reset();
            return decoder.decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    /**
     * Keeps the letters of a word: digits, punctuation and symbols are dropped.
     */
    public static String cleanWord(String word) {
        StringBuffer sb = new StringBuffer(word.length());
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (Character.isLetter(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
