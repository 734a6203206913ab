package jp.co.beltelio.mime;

/**
 * Splits a MIME header value into tokens, quoted strings and special characters; white space
 * and comments in parentheses are skipped. next returns TOKEN or QUOTED_STRING (the text is
 * then in getValue), a special character as itself, or -1 at the end.
 */
public class BasicGrammerParser {

    /**
     * Both lie above every char value, so they never clash with a special character returned as
     * itself.
     */
    public static final int TOKEN = Integer.MAX_VALUE;
    public static final int QUOTED_STRING = Integer.MAX_VALUE - 1;
    public static final int END = -1;

    private final BasicGrammer grammer = BasicGrammer.INSTANCE;
    private final String text;
    private int pos = 0;
    private String value = null;

    public BasicGrammerParser(String text) {
        this.text = (text == null) ? "" : text;
    }

    public int next() {
        // Cleared so that getValue is null after a special character or END.
        value = null;
        skipSpacesAndComments();
        if (pos >= text.length()) {
            return END;
        }
        char c = text.charAt(pos);
        if (c == '"') {
            pos++;
            StringBuffer sb = new StringBuffer();
            // An unclosed quoted string runs to the end of the text. A backslash takes the next
            // character literally, and a trailing one is kept.
            while (pos < text.length() && text.charAt(pos) != '"') {
                char d = text.charAt(pos++);
                if (d == '\\' && pos < text.length()) {
                    d = text.charAt(pos++);
                }
                sb.append(d);
            }
            // This passes the end when the quote was unclosed, and the next call then returns END.
            pos++; // the closing quote
            value = sb.toString();
            return QUOTED_STRING;
        }
        if (grammer.isTokenChar(c)) {
            int start = pos;
            while (pos < text.length() && grammer.isTokenChar(text.charAt(pos))) {
                pos++;
            }
            value = text.substring(start, pos);
            return TOKEN;
        }
        // A tspecial, or a character below space or beyond US-ASCII, comes back as its own code.
        pos++;
        return c;
    }

    /**
     * The text of the last token or quoted string.
     */
    public String getValue() {
        return value;
    }

    private void skipSpacesAndComments() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (grammer.isLWSPChar(c)) {
                pos++;
            } else if (c == '(') {
                // The opening '(' raises depth to 1 and nested comments count up. An unclosed
                // comment swallows the rest of the text.
                int depth = 0;
                while (pos < text.length()) {
                    char d = text.charAt(pos++);
                    if (d == '\\') {
                        pos++;
                    } else if (d == '(') {
                        depth++;
                    } else if (d == ')' && --depth == 0) {
                        break;
                    }
                }
            } else {
                return;
            }
        }
    }
}
