/*
 * Stand-in for com.verity.api.export.HtmlExport (Verity export SDK, not served by a registry):
 * only its format detection is called. It reads the start of the input and recognises the common
 * formats by their signatures, naming them as DSFileFormat does; the export binaries that the
 * real filter loads from the export directory are not needed.
 */
package com.verity.api.export;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HtmlExport
{
    private static final int SAMPLE_SIZE = 4096;

    private String exportDirectory;
    private InputStream inputStream;
    private String inputFile;

    public void setExportDirectory(String dir)
    {
        exportDirectory = dir;
    }

    /** The document is read from the stream; it is not closed. */
    public void setInputSource(InputStream in)
    {
        inputStream = in;
        inputFile = null;
    }

    /** The document is read from the named file. */
    public void setInputSource(String fileName)
    {
        inputFile = fileName;
        inputStream = null;
    }

    /**
     * Detects the format of the input; null when there is no input set.
     */
    public AutoDetectInfo getAutoDetectInfo() throws IOException
    {
        byte[] sample;
        if (inputFile != null) {
            InputStream in = new FileInputStream(inputFile);
            try {
                sample = readSample(in);
            } finally {
                in.close();
            }
        } else if (inputStream != null) {
            sample = readSample(inputStream);
        } else {
            return null;
        }
        return detect(sample);
    }

    private static byte[] readSample(InputStream in) throws IOException
    {
        byte[] buf = new byte[SAMPLE_SIZE];
        int n = 0;
        while (n < buf.length) {
            int r = in.read(buf, n, buf.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        byte[] sample = new byte[n];
        System.arraycopy(buf, 0, sample, 0, n);
        return sample;
    }

    private static AutoDetectInfo detect(byte[] b)
    {
        if (startsWith(b, "%PDF-")) {
            return new AutoDetectInfo("PDF_Fmt", null, "Document", pdfVersion(b), 0);
        }
        if (startsWith(b, "GIF87a")) {
            return new AutoDetectInfo("GIF_87a_Fmt", null, "Graphic", 0, 0);
        }
        if (startsWith(b, "GIF89a")) {
            return new AutoDetectInfo("GIF_89a_Fmt", null, "Graphic", 0, 0);
        }
        if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return new AutoDetectInfo("JPEG_File_Interchange_Fmt", null, "Graphic", 0, 0);
        }
        if (b.length >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new AutoDetectInfo("PNG_Fmt", null, "Graphic", 0, 0);
        }
        if (startsWith(b, "II*\0") || startsWith(b, "MM\0*")) {
            return new AutoDetectInfo("TIFF_Fmt", null, "Graphic", 0, 0);
        }
        if (startsWith(b, "BM") && b.length >= 14) {
            return new AutoDetectInfo("BMP_Fmt", null, "Graphic", 0, 0);
        }
        if (startsWith(b, "{\\rtf")) {
            return new AutoDetectInfo("MS_RTF_Fmt", null, "Document", 0, 0);
        }
        if (startsWith(b, "PK\3\4")) {
            return new AutoDetectInfo("PKZIP_Fmt", null, "Archive", 0, 0);
        }
        if (startsWith(b, "BZh")) {
            return new AutoDetectInfo("BZIP2_Fmt", null, "Archive", 0, 0);
        }
        String charset = textCharset(b);
        if (charset == null) {
            return new AutoDetectInfo("Unknown_Fmt", null, "Unknown", 0, 0);
        }
        String head = new String(b, 0, Math.min(b.length, 512), java.nio.charset.StandardCharsets.ISO_8859_1)
            .trim().toLowerCase();
        if (head.startsWith("\u00ef\u00bb\u00bf")) {
            head = head.substring(3);
        }
        if (head.startsWith("<!doctype html") || head.startsWith("<html") || head.indexOf("<html") >= 0) {
            return new AutoDetectInfo("HTML_Fmt", charset, "Document", 0, 0);
        }
        if (head.startsWith("<?xml")) {
            return new AutoDetectInfo("XML_Fmt", charset, "Document", 0, 0);
        }
        return new AutoDetectInfo("ASCII_Text_Fmt", charset, "Text", 0, 0);
    }

    private static boolean startsWith(byte[] b, String sig)
    {
        if (b.length < sig.length()) {
            return false;
        }
        for (int i = 0; i < sig.length(); i++) {
            if (b[i] != (byte) sig.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** "%PDF-1.4" gives 1400: the version times 1000. */
    private static long pdfVersion(byte[] b)
    {
        int i = 5;
        long major = 0;
        long minor = 0;
        while (i < b.length && b[i] >= '0' && b[i] <= '9') {
            major = major * 10 + (b[i++] - '0');
        }
        if (i < b.length && b[i] == '.') {
            i++;
            if (i < b.length && b[i] >= '0' && b[i] <= '9') {
                minor = b[i] - '0';
            }
        }
        return major * 1000 + minor * 100;
    }

    /**
     * The character set of a text sample, or null when the sample is not text: it holds control
     * bytes other than white space, or is empty.
     */
    private static String textCharset(byte[] b)
    {
        if (b.length == 0) {
            return null;
        }
        boolean ascii = true;
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            if (c < 0x20 && c != '\t' && c != '\n' && c != '\r' && c != '\f') {
                return null;
            }
            if (c >= 0x80) {
                ascii = false;
            }
        }
        if (ascii) {
            return "US-ASCII";
        }
        try {
            java.nio.charset.StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(b));
            return "UTF-8";
        } catch (java.nio.charset.CharacterCodingException e) {
            // a sample cut inside a multi-byte character also lands here
            return "ISO-8859-1";
        }
    }
}
