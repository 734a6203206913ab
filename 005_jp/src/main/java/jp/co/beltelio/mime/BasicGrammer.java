package jp.co.beltelio.mime;

/**
 * The character classes of the MIME header grammar (RFC 822, RFC 2045): linear white space,
 * tspecials, and tokens.
 */
public class BasicGrammer {

    /**
     * This is the shared instance; the protected constructor leaves room for subclasses.
     */
    public static final BasicGrammer INSTANCE = new BasicGrammer();

    /** The tspecials of RFC 2045: these end a token. */
    private static final String TSPECIALS = "()<>@,;:\\\"/[]?=";

    protected BasicGrammer() {
    }

    /**
     * Space, horizontal tab, carriage return or line feed.
     */
    public boolean isLWSPChar(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    public boolean isTSpecial(char c) {
        return TSPECIALS.indexOf(c) >= 0;
    }

    /**
     * A printable US-ASCII character that is neither white space nor a tspecial.
     */
    public boolean isTokenChar(char c) {
        // Excludes space, control characters, DEL and anything beyond US-ASCII.
        return c > ' ' && c < 127 && !isTSpecial(c);
    }

    public boolean isToken(String s) {
        // An empty string is not a token, so it is written as two quote marks.
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!isTokenChar(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the value as a token when it is one, else as a quoted string (with '"' and '\'
     * escaped).
     */
    public void appendTokenOrQuotedString(String value, StringBuffer sb) {
        // For example, a b becomes "a b" and a"b becomes "a\"b".
        if (isToken(value)) {
            sb.append(value);
            return;
        }
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        sb.append('"');
    }
}
