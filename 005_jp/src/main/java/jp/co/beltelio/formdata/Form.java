package jp.co.beltelio.formdata;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A multipart/form-data body (RFC 2388), read at once from the stream. Field values are decoded
 * with the given encoding; the content of file parts goes to the files the FileFactory gives.
 * Each name maps to its FormEntry, or to an ArrayList of FormEntries when it came more than
 * once.
 */
public class Form {

    private final Map formEntries = new LinkedHashMap();
    private final String encoding;

    public Form(InputStream in, String boundary, String encoding, FileFactory factory) throws IOException {
        if (boundary == null || boundary.length() == 0) {
            throw new IOException("multipart/form-data without boundary");
        }
        // A null encoding falls back to ISO-8859-1; the same encoding decodes field values and
        // part header lines.
        this.encoding = (encoding == null) ? "ISO-8859-1" : encoding;
        // The BufferedInputStream gives readLine the mark and reset it needs after a lone CR. The
        // delimiter is "--" plus the boundary, as ISO-8859-1 bytes.
        parse(new BufferedInputStream(in), ("--" + boundary).getBytes("ISO-8859-1"), factory);
    }

    /**
     * name -> FormEntry, or name -> ArrayList of FormEntry for a repeated name
     */
    public Map getFormEntries() {
        // This is the map itself, not a copy, so changes to it show in getParameterValues.
        return formEntries;
    }

    /**
     * The values of the fields of that name (file parts give their file name), or null.
     */
    public String[] getParameterValues(String name) {
        // Null for a name never sent. A single entry and a list are read alike.
        Object o = formEntries.get(name);
        if (o == null) {
            return null;
        }
        List entries = (o instanceof List) ? (List) o : java.util.Collections.singletonList(o);
        String[] values = new String[entries.size()];
        int i = 0;
        for (Iterator it = entries.iterator(); it.hasNext();) {
            FormEntry entry = (FormEntry) it.next();
            values[i++] = (entry.getFile() == null) ? entry.getValue() : entry.getFileName();
        }
        return values;
    }

    private void parse(InputStream in, byte[] delimiter, FileFactory factory) throws IOException {
        // skip the preamble up to the first delimiter
        if (!skipTo(in, delimiter)) {
            // A body with no delimiter at all yields an empty form, not an error.
            return;
        }
        while (true) {
            // after a delimiter: "--" ends the body, CRLF starts a part
            int c1 = in.read();
            int c2 = in.read();
            if (c1 == '-' && c2 == '-') {
                return;
            }
            if (c1 != '\r' || c2 != '\n') {
                throw new IOException("malformed multipart/form-data body");
            }
            Map headers = readHeaders(in);
            // A part without Content-Disposition has a null name and is dropped by add. Any
            // filename parameter, even an empty one, makes it a file part.
            String disposition = (String) headers.get("content-disposition");
            String name = parameter(disposition, "name");
            String fileName = parameter(disposition, "filename");
            String contentType = (String) headers.get("content-type");
            // The CRLF before each later delimiter belongs to the delimiter, so it is not kept in
            // the content. For boundary AB this is CR LF '-' '-' 'A' 'B'.
            byte[] partDelimiter = concat(new byte[] {'\r', '\n'}, delimiter);
            FormEntry entry;
            boolean complete;
            if (fileName != null) {
                // The factory sees the name, file name and type, but no file yet.
                FormEntry pending = new FormEntry(name, null, fileName, contentType, null);
                File file = factory.newFile(pending);
                OutputStream out = new FileOutputStream(file);
                // The file is closed even when copying throws.
                try {
                    complete = copyTo(in, partDelimiter, out);
                } finally {
                    out.close();
                }
                entry = new FormEntry(name, null, fileName, contentType, file);
            } else {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                complete = copyTo(in, partDelimiter, buf);
                entry = new FormEntry(name, new String(buf.toByteArray(), encoding), null, contentType, null);
            }
            // A truncated part is still recorded, and a file part's file stays on disk, before the
            // exception ends parsing.
            add(name, entry);
            if (!complete) {
                throw new IOException("multipart/form-data body ends inside a part");
            }
        }
    }

    private void add(String name, FormEntry entry) {
        if (name == null) {
            return;
        }
        Object old = formEntries.get(name);
        // The first entry is stored alone and the second turns it into an ArrayList in arrival
        // order. The map keeps the position of the first occurrence.
        if (old == null) {
            formEntries.put(name, entry);
        } else if (old instanceof ArrayList) {
            ((ArrayList) old).add(entry);
        } else {
            ArrayList list = new ArrayList();
            list.add(old);
            list.add(entry);
            formEntries.put(name, list);
        }
    }

    /**
     * Part headers up to the empty line; names in lower case.
     */
    private Map readHeaders(InputStream in) throws IOException {
        Map headers = new LinkedHashMap();
        while (true) {
            String line = readLine(in);
            // Headers end at an empty line or at the end of the stream.
            if (line == null || line.length() == 0) {
                return headers;
            }
            int colon = line.indexOf(':');
            // Lines without a colon, or starting with one, are ignored. A repeated header keeps
            // its last value.
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
    }

    private String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        // A line ends at CR, LF or CRLF, and the terminator is not kept.
        while ((c = in.read()) != -1) {
            if (c == '\r') {
                // mark(1) lets a CR that has no LF after it put the next byte back.
                in.mark(1);
                if (in.read() != '\n') {
                    in.reset();
                }
                break;
            }
            if (c == '\n') {
                break;
            }
            buf.write(c);
        }
        // Null only when the stream ended before any byte of the line.
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), encoding);
    }

    /**
     * A parameter of a header value, e.g. name in: form-data; name="field"; filename="a.txt".
     */
    private static String parameter(String header, String param) {
        if (header == null) {
            return null;
        }
        // The first item is the disposition type, so parameters start at index 1. Names match
        // case-insensitively and whole, so "name" does not match "filename".
        String[] items = header.split(";");
        for (int i = 1; i < items.length; i++) {
            String item = items[i].trim();
            int eq = item.indexOf('=');
            if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase(param)) {
                String value = item.substring(eq + 1).trim();
                // Surrounding quotes are removed without unescaping. An unquoted value is returned
                // trimmed.
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static boolean skipTo(InputStream in, byte[] delimiter) throws IOException {
        return copyTo(in, delimiter, null);
    }

    /**
     * Copies the stream to out (when given) up to the delimiter, which is read but not copied.
     * False when the stream ends first.
     */
    private static boolean copyTo(InputStream in, byte[] delimiter, OutputStream out) throws IOException {
        int matched = 0;
        int c;
        while ((c = in.read()) != -1) {
            // read gives 0 to 255, so the signed delimiter byte is masked before comparing.
            if (c == (delimiter[matched] & 0xff)) {
                matched++;
                if (matched == delimiter.length) {
                    return true;
                }
                continue;
            }
            // Example: with delimiter CR LF '-' '-' 'A' 'B' and input CR LF '-' '-' 'A' CR, six
            // bytes are seen. The longest suffix that starts the delimiter is CR, so five bytes go
            // out and matching resumes at 1.
            if (matched > 0) {
                // the bytes matched so far are content; find the longest prefix that still matches
                byte[] seen = new byte[matched + 1];
                System.arraycopy(delimiter, 0, seen, 0, matched);
                seen[matched] = (byte) c;
                int keep = longestPrefix(seen, delimiter);
                if (out != null) {
                    out.write(seen, 0, seen.length - keep);
                }
                matched = keep;
            } else if (out != null) {
                out.write(c);
            }
        }
        // Bytes of a partial match at the end of the stream are content and are written out.
        if (out != null && matched > 0) {
            out.write(delimiter, 0, matched);
        }
        return false;
    }

    /**
     * Length of the longest suffix of seen that is a prefix of delimiter.
     */
    private static int longestPrefix(byte[] seen, byte[] delimiter) {
        // Capped at delimiter.length - 1, so the result is always a valid index into delimiter.
        for (int len = Math.min(seen.length, delimiter.length - 1); len > 0; len--) {
            boolean match = true;
            for (int i = 0; i < len; i++) {
                if (seen[seen.length - len + i] != delimiter[i]) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return len;
            }
        }
        return 0;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
