package com.cymelia.docushare.msg2mailmsg.rtf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/** Takes the HTML out of an RTF body that Outlook made from an HTML mail (RTF marked
 *  \fromhtml1): the text of the {\*\htmltag} groups and the text outside \htmlrtf blocks make
 *  up the HTML again.  An RTF body that does not encapsulate HTML gives null.
 */
public class SimpleRTF2HTMLConverter implements RTF2HTMLConverter {

    /** Destinations whose text is no part of the HTML. */
    private static final Set<String> SKIPPED = new HashSet<String>(Arrays.asList(
        "fonttbl", "colortbl", "stylesheet", "info", "pict", "filetbl", "listtable",
        "listoverridetable", "rsidtbl", "generator", "themedata", "colorschememapping",
        "latentstyles", "datastore", "xmlnstbl", "header", "footer"));

    /** The state of one RTF group. */
    private static class Group implements Cloneable {
        /**
         * Set for destinations whose whole content is dropped; inherited by nested groups through
         * copy.
         */
        boolean skip;
        /**
         * Set by \htmlrtf and cleared by \htmlrtf0 or by entering an htmltag group.
         */
        boolean suppress;
        int ucSkip = 1;

        Group copy() {
            try {
                return (Group) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Per-call parse state, reset at the start of each rtf2html.
     */
    private String rtf;
    private int pos;
    private StringBuilder html;
    private ByteArrayOutputStream bytes;
    private Charset charset;

    public synchronized String rtf2html(String rtf) throws Exception {
        // Without a \fromhtml marker there is no HTML to recover, so null is returned before any
        // state is touched.
        if (rtf == null || rtf.indexOf("\\fromhtml") == -1) {
            return null;
        }
        this.rtf = rtf;
        this.pos = 0;
        this.html = new StringBuilder();
        this.bytes = new ByteArrayOutputStream();
        // Default code page for \'hh bytes until an \ansicpg word names another.
        this.charset = Charset.forName("windows-1252");
        Deque<Group> groups = new ArrayDeque<Group>();
        Group group = new Group();
        int skipChars = 0;
        while (pos < rtf.length()) {
            char c = rtf.charAt(pos++);
            if (c == '{') {
                groups.push(group);
                group = group.copy();
                // Skips only "\*", so "\htmltag" is read next as a control word that controlWord
                // ignores; clearing suppress lets tag text through even inside an \htmlrtf block.
                if (rtf.startsWith("\\*\\htmltag", pos)) {
                    pos += 2;
                    group.suppress = false;
                } else if (rtf.startsWith("\\*", pos)) {
                    group.skip = true;
                } else if (rtf.startsWith("\\", pos) && SKIPPED.contains(peekWord(pos + 1))) {
                    group.skip = true;
                }
            } else if (c == '}') {
                // An unbalanced '}' falls back to a fresh default state instead of failing on the
                // empty stack.
                group = groups.isEmpty() ? new Group() : groups.pop();
            } else if (c == '\\') {
                if (pos >= rtf.length()) {
                    break;
                }
                char next = rtf.charAt(pos);
                if (Character.isLetter(next)) {
                    int start = pos;
                    while (pos < rtf.length() && Character.isLetter(rtf.charAt(pos))) {
                        pos++;
                    }
                    String word = rtf.substring(start, pos);
                    int paramStart = pos;
                    if (pos < rtf.length() && rtf.charAt(pos) == '-') {
                        pos++;
                    }
                    while (pos < rtf.length() && Character.isDigit(rtf.charAt(pos))) {
                        pos++;
                    }
                    String param = rtf.substring(paramStart, pos);
                    if (pos < rtf.length() && rtf.charAt(pos) == ' ') {
                        pos++;
                    }
                    skipChars = controlWord(word, param, group, skipChars);
                } else {
                    pos++;
                    if (next == '\'') {
                        if (pos + 2 <= rtf.length()) {
                            int b = Integer.parseInt(rtf.substring(pos, pos + 2), 16);
                            pos += 2;
                            if (skipChars > 0) {
                                skipChars--;
                            } else if (!group.skip && !group.suppress) {
                                bytes.write(b);
                            }
                        }
                    } else if (next == '\r' || next == '\n') {
                        emit(group, "\r\n");
                    } else if (next == '~') {
                        emit(group, "\u00a0");
                    } else if (next == '{' || next == '}' || next == '\\') {
                        emit(group, String.valueOf(next));
                    }
                }
            } else if (c != '\r' && c != '\n') {
                if (skipChars > 0) {
                    skipChars--;
                } else {
                    emit(group, String.valueOf(c));
                }
            }
        }
        flush();
        return html.toString();
    }

    /** Applies a control word; returns the number of characters still to skip after \\u. */
    private int controlWord(String word, String param, Group group, int skipChars) {
        if (word.equals("par") || word.equals("line")) {
            emit(group, "\r\n");
        } else if (word.equals("tab")) {
            emit(group, "\t");
        } else if (word.equals("htmlrtf")) {
            // "\htmlrtf" and "\htmlrtf1" suppress, only "\htmlrtf0" ends it.
            group.suppress = !param.equals("0");
        } else if (word.equals("uc") && param.length() > 0) {
            group.ucSkip = Integer.parseInt(param);
        } else if (word.equals("u") && param.length() > 0) {
            int code = Integer.parseInt(param);
            // RTF writes code points above 32767 as negatives, e.g. -3913 + 65536 = 61623.
            emit(group, String.valueOf((char) (code < 0 ? code + 65536 : code)));
            // Starts the count of fallback characters the main loop drops.
            return group.ucSkip;
        } else if (word.equals("ansicpg") && param.length() > 0) {
            try {
                // E.g. \ansicpg1251 selects windows-1251; an unknown name keeps the previous
                // charset.
                charset = Charset.forName("windows-" + param);
            } catch (Exception e) {
                // keep the default code page
            }
        }
        return skipChars;
    }

    private String peekWord(int start) {
        int end = start;
        while (end < rtf.length() && Character.isLetter(rtf.charAt(end))) {
            end++;
        }
        return rtf.substring(start, end);
    }

    private void emit(Group group, String text) {
        // Skipped or suppressed text is dropped without flushing, so buffered bytes wait for the
        // next visible text.
        if (group.skip || group.suppress) {
            return;
        }
        // Decodes pending bytes first so they stay before this text.
        flush();
        html.append(text);
    }

    /** Decodes the bytes given as \'hh in the code page of the RTF. */
    private void flush() {
        if (bytes.size() > 0) {
            html.append(new String(bytes.toByteArray(), charset));
            bytes.reset();
        }
    }
}
