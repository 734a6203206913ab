/*
 * Stand-in for org.inconspicuous.jsmin.JSMin, a JavaScript minifier that no public registry
 * serves. Written from its callers (RepresentationStreamFilterJSMIN): it copies a script from
 * an input stream to an output stream without its comments and without the white space that
 * the script does not need, leaving string, template and regular expression literals as they
 * are. A line break is kept where leaving it out could change the meaning (automatic
 * semicolon insertion). Bytes are handled as they come, so any ASCII-compatible encoding such
 * as UTF-8 passes through unchanged.
 */
package org.inconspicuous.jsmin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JSMin {

    /** The script cannot be minified: a comment or literal is not closed. */
    public static class JSMinException extends Exception {
        private static final long serialVersionUID = 1L;

        public JSMinException(String message) {
            super(message);
        }
    }

    private final InputStream in;
    private final OutputStream out;

    private byte[] src;
    private int pos;
    private final ByteArrayOutputStream result = new ByteArrayOutputStream();
    /** Last byte written, or -1 at the start. */
    private int last = -1;

    public JSMin(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * Reads the whole input, writes the minified script to the output.
     */
    public void jsmin() throws IOException, JSMinException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1;) {
            buffer.write(chunk, 0, n);
        }
        src = buffer.toByteArray();
        pos = 0;
        // A byte order mark at the start is dropped.
        if (src.length >= 3 && (src[0] & 0xFF) == 0xEF && (src[1] & 0xFF) == 0xBB && (src[2] & 0xFF) == 0xBF) {
            pos = 3;
        }
        while (pos < src.length) {
            int c = src[pos] & 0xFF;
            int next = (pos + 1 < src.length) ? (src[pos + 1] & 0xFF) : -1;
            if (isSpace(c) || (c == '/' && (next == '/' || next == '*'))) {
                skipSpaceAndComments();
            } else if (c == '\'' || c == '"' || c == '`') {
                copyQuoted(c);
            } else if (c == '/' && regexAllowed()) {
                copyRegex();
            } else {
                emit(c);
                pos++;
            }
        }
        result.writeTo(out);
        out.flush();
    }

    /**
     * Skips a run of white space and comments, then writes what must stand in its place: a line
     * break, a space or nothing.
     */
    private void skipSpaceAndComments() throws JSMinException {
        boolean newline = false;
        while (pos < src.length) {
            int c = src[pos] & 0xFF;
            int next = (pos + 1 < src.length) ? (src[pos + 1] & 0xFF) : -1;
            if (c == '\n' || c == '\r') {
                newline = true;
                pos++;
            } else if (isSpace(c)) {
                pos++;
            } else if (c == '/' && next == '/') {
                while (pos < src.length && src[pos] != '\n' && src[pos] != '\r') {
                    pos++;
                }
            } else if (c == '/' && next == '*') {
                int end = indexOf('*', '/', pos + 2);
                if (end < 0) {
                    throw new JSMinException("Unterminated comment.");
                }
                for (int i = pos; i < end; i++) {
                    if (src[i] == '\n' || src[i] == '\r') {
                        newline = true;
                    }
                }
                pos = end + 2;
            } else {
                break;
            }
        }
        if (last == -1 || pos >= src.length) {
            return;
        }
        int next = src[pos] & 0xFF;
        if (newline && endsStatement(last) && startsStatement(next)) {
            emit('\n');
        } else if ((isIdentifier(last) && isIdentifier(next))
                || ((last == '+' || last == '-') && next == last)
                || (last == '/' && next == '/')) {
            emit(' ');
        }
    }

    private void copyQuoted(int quote) throws JSMinException {
        emit(quote);
        pos++;
        while (true) {
            if (pos >= src.length) {
                throw new JSMinException("Unterminated string literal.");
            }
            int c = src[pos] & 0xFF;
            emit(c);
            pos++;
            if (c == quote) {
                return;
            }
            if (c == '\\') {
                if (pos >= src.length) {
                    throw new JSMinException("Unterminated string literal.");
                }
                emit(src[pos] & 0xFF);
                pos++;
            } else if ((c == '\n' || c == '\r') && quote != '`') {
                throw new JSMinException("Unterminated string literal.");
            }
        }
    }

    private void copyRegex() throws JSMinException {
        emit('/');
        pos++;
        boolean inClass = false;
        while (true) {
            if (pos >= src.length) {
                throw new JSMinException("Unterminated regular expression literal.");
            }
            int c = src[pos] & 0xFF;
            if (c == '\n' || c == '\r') {
                throw new JSMinException("Unterminated regular expression literal.");
            }
            emit(c);
            pos++;
            if (c == '\\') {
                if (pos >= src.length) {
                    throw new JSMinException("Unterminated regular expression literal.");
                }
                emit(src[pos] & 0xFF);
                pos++;
            } else if (c == '[') {
                inClass = true;
            } else if (c == ']') {
                inClass = false;
            } else if (c == '/' && !inClass) {
                return;
            }
        }
    }

    /**
     * A slash starts a regular expression where an operand is expected: at the start, after an
     * operator or opening bracket, or after a keyword such as return.
     */
    private boolean regexAllowed() {
        if (last == -1) {
            return true;
        }
        if ("(,=:[!&|?{};~+-*%<>^\n".indexOf(last) >= 0) {
            return true;
        }
        byte[] written = result.toByteArray();
        for (String keyword : new String[] { "return", "typeof", "case", "do", "else", "in", "instanceof", "new", "delete", "void", "throw" }) {
            if (endsWithWord(written, keyword)) {
                return true;
            }
        }
        return false;
    }

    private static boolean endsWithWord(byte[] written, String word) {
        int start = written.length - word.length();
        if (start < 0) {
            return false;
        }
        for (int i = 0; i < word.length(); i++) {
            if (written[start + i] != word.charAt(i)) {
                return false;
            }
        }
        return start == 0 || !isIdentifier(written[start - 1] & 0xFF);
    }

    private int indexOf(char a, char b, int from) {
        for (int i = from; i + 1 < src.length; i++) {
            if (src[i] == a && src[i + 1] == b) {
                return i;
            }
        }
        return -1;
    }

    private void emit(int c) {
        result.write(c);
        last = c;
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == 0x0B;
    }

    private static boolean isIdentifier(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '_' || c == '$' || c == '\\' || c >= 128;
    }

    /** A line break after this character may end a statement. */
    private static boolean endsStatement(int c) {
        return isIdentifier(c) || ")]}\"'`+-/".indexOf(c) >= 0;
    }

    /** A line break before this character may start a new statement. */
    private static boolean startsStatement(int c) {
        return isIdentifier(c) || "([{\"'`+-!~/".indexOf(c) >= 0;
    }
}
