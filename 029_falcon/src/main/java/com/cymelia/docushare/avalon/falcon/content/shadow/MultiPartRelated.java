/*
 * Reads a multipart/related body holding two parts and turns it into a JDOM document rooted at
 * "multipart". parse takes the boundary from the media type and skips to the first delimiter. For
 * each part it then reads the header block and checks the transfer encoding. An application/xml
 * part is parsed into elements; any other part is streamed to the file at the URI from
 * ObjectOperations, and its URI and length are recorded. All readers share one buffered stream and
 * each consumes input up to and including its separator, so the calls must run in this order. A
 * closing "--" must follow the second part.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.data.Encoding;
import org.restlet.data.Parameter;
import org.restlet.representation.InputRepresentation;

// TODO - Supply a length or use chunked encoding for parts
// TODO - Add Base-64 support

/**
 * This class provides a parser for multipart/related mime type messages.
 */
public class MultiPartRelated {
    /**
     * At debug level this logs the entity's character set, encodings and media type parameters,
     * and the byte count of each readData call.
     */
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");
    private final ObjectOperations objectOperations;

    private static final byte CR = 0x0d;
    private static final byte LF = 0x0a;
    private static final byte DASH = 0x2d;

    @Inject
    public MultiPartRelated(ObjectOperations objectOperations) {
        this.objectOperations = objectOperations;
    }

    /**
     * "--" starts every delimiter, and on its own it is also the closing marker searched for after
     * the second part.
     */
    private static final byte[] BOUNDARY_PREFIX = new byte[]{DASH, DASH};
    private static final byte[] BOUNDARY_SUFFIX = new byte[]{CR, LF};
    private static final byte[] HEADER_SEPARATOR = new byte[]{CR, LF, CR, LF};
    /**
     * The line break before a delimiter belongs to the delimiter, so leaving it out of the search
     * would put it into the stored file data.
     */
    private static final byte[] DELIMITER_PREFIX = new byte[]{CR, LF};

    /**
     * Parse the multipart/related message
     *
     * @param entity Restlet representation
     * @return Bundle containing file and optional xml
     */
    public Document parse(InputRepresentation entity) {
        // Fetched before any reading; a non-XML part is written to the file at this URI, and the
        // URI is reported in the content element.
        URI contentURI = this.objectOperations.getURIForContent();

        // Every reader below pulls one byte at a time, so the buffer saves a call to the
        // underlying stream per byte; try-with-resources closes it on success and on exceptions.
        try (InputStream is = new BufferedInputStream(entity.getStream())) {
            if (logger.isDebugEnabled()) {
                logger.debug("getCharSet: " + entity.getCharacterSet());
                for (Encoding encoding : entity.getEncodings()) {
                    logger.debug("Encoding: " + encoding.getName());
                }
                logger.debug("getMediaType: " + entity.getMediaType().getName());
                //TODO Still need?
                for (Parameter p : entity.getMediaType().getParameters()) {
                    logger.debug("Name: " + p.getName() + ". Value: " + p.getValue());
                }
            }

            // Looks up the boundary parameter case-sensitively because ignoreCase is false;
            // without it no delimiter can be built.
            String boundaryValue = entity.getMediaType().getParameters().getFirstValue("boundary", false);
            if (boundaryValue == null) {
                throw new IllegalArgumentException("Boundary not found");
            }
            byte[] boundary = boundaryValue.getBytes("US-ASCII");


            // Expect first boundary
            boolean nextPart = readBoundary(is, constructBoundary(null, boundary, BOUNDARY_SUFFIX));
            // The opening "--boundary" plus CRLF is found by scanning from the start, so any
            // preamble is skipped; an error follows only if the stream ends first.
            if (!nextPart) {
                throw new IllegalArgumentException("Missing document part");
            }

            // Get headers for first part
            String headerPart = readHeaders(is);
            // Header names are matched case-insensitively; a part without a Content-Type is
            // processed as content.
            Map<String, String> headers = getParsedHeaders(headerPart);

            // Check transfer encoding
            String contentTransferEncoding = headers.get("Content-Transfer-Encoding");
            // A missing encoding counts as 8bit. Only 7bit, 8bit or binary pass, matched
            // case-sensitively, and the data is copied byte for byte whichever one is given.
            if (contentTransferEncoding == null || contentTransferEncoding.isEmpty()) {
                contentTransferEncoding = "8bit";
            } else if (!("7bit".equals(contentTransferEncoding)
                    || "8bit".equals(contentTransferEncoding)
                    || "binary".equals(contentTransferEncoding))) {
                throw new IllegalArgumentException("Invalid Content-Transfer-Encoding");
            }

            // If the part type is xml then process as metadata
            Document request = new Document(new Element("multipart"));
            // contains is run on the raw header value, so "application/xml; charset=UTF-8" also
            // matches. The first XML part is read up to "--boundary" plus CRLF with no leading
            // CRLF, so the line break before the delimiter stays at the end of the XML text.
            if (headers.get("Content-Type") != null && headers.get("Content-Type").contains("application/xml")) {
                Document properties = processProperties(is, getCharset(headers.get("Content-Type")),
                        constructBoundary(null, boundary, BOUNDARY_SUFFIX));
                // detach removes the parsed root from its own document; JDOM will not add an
                // element that still has a parent.
                request.getRootElement().addContent(properties.getRootElement().detach());
            } else {
                // Otherwise process as content
                int fileLength = processUploadedFile(contentURI, is,
                        constructBoundary(DELIMITER_PREFIX, boundary, BOUNDARY_SUFFIX));

                // For a first content part the search is CRLF "--boundary" CRLF. This consumes the
                // data's trailing line break and the boundary's line ending, leaving the stream at
                // the second part's headers.
                request.getRootElement().addContent(new Element("content").addContent(contentURI.toString()));
                request.getRootElement()
                        .addContent(new Element("contentLength").addContent(String.valueOf(fileLength)));
            }

            // Get headers for second part
            headers = getParsedHeaders(readHeaders(is));

            // Check transfer encoding
            contentTransferEncoding = headers.get("Content-Transfer-Encoding");
            if (contentTransferEncoding == null || contentTransferEncoding.isEmpty()) {
                contentTransferEncoding = "8bit";
            } else if (!("7bit".equals(contentTransferEncoding)
                    || "8bit".equals(contentTransferEncoding)
                    || "binary".equals(contentTransferEncoding))) {
                throw new IllegalArgumentException("Invalid Content-Transfer-Encoding");
            }

            // If the second part type is xml then process as metadata
            if (headers.get("Content-Type") != null && headers.get("Content-Type").contains("application/xml")) {

                // The second part's delimiter has no trailing CRLF, so the stream stops right
                // after "--boundary", where the closing "--" is expected.
                Document properties = processProperties(is, getCharset(headers.get("Content-Type")),
                        constructBoundary(null, boundary, null));
                request.getRootElement().addContent(properties.getRootElement().detach());
            } else {

                // Otherwise process as content

                int fileLength = processUploadedFile(contentURI, is, constructBoundary(DELIMITER_PREFIX, boundary, null));

                // A non-XML second part is stored the same way, ending at CRLF "--boundary", so
                // the delimiter's line break is not written to the file.
                request.getRootElement().addContent(new Element("content").addContent(contentURI.toString()));
                request.getRootElement()
                        .addContent(new Element("contentLength").addContent(String.valueOf(fileLength)));
            }

            // Expect end of message boundary
            boolean endOfMessage = readBoundary(is, BOUNDARY_PREFIX);
            // readBoundary scans forward for "--" and fails only if the stream ends before one
            // appears.
            if (!endOfMessage) {
                throw new IllegalArgumentException("Too many message parts");
            }

            // In part order, the root holds either the XML part's root element or a content and
            // contentLength pair for each part.
            return request;
        } catch (IOException | JDOMException ioe) {
            // IOException, including an unknown charset, and JDOMException are wrapped; the
            // IllegalArgumentException thrown by the checks above is not caught and leaves the
            // method unchanged.
            throw new WebSystemException(ioe);
        }

    }

    /**
     * Lays out prefix, "--", boundary and suffix in one array, where prefix and suffix may be
     * null. For example, boundary "xyz" with DELIMITER_PREFIX and BOUNDARY_SUFFIX gives CR LF - -
     * x y z CR LF, which is 2+2+3+2 = 9 bytes.
     */
    private byte[] constructBoundary(byte[] prefix, byte[] boundary, byte[] suffix) {

        int totalLength = boundary.length + BOUNDARY_PREFIX.length;
        if (prefix != null) totalLength += prefix.length;
        if (suffix != null) totalLength += suffix.length;
        byte[] fullBoundary = new byte[totalLength];

        int nextIndex = 0;

        if (prefix != null) {
            System.arraycopy(prefix, 0, fullBoundary, nextIndex, prefix.length);
            nextIndex += prefix.length;
        }

        System.arraycopy(BOUNDARY_PREFIX, 0, fullBoundary, nextIndex, BOUNDARY_PREFIX.length);
        nextIndex += BOUNDARY_PREFIX.length;

        System.arraycopy(boundary, 0, fullBoundary, nextIndex, boundary.length);
        nextIndex += boundary.length;

        if (suffix != null) {
            System.arraycopy(suffix, 0, fullBoundary, nextIndex, suffix.length);
        }

        return fullBoundary;
    }

    /**
     * Returns ISO-8859-1 when the Content-Type has no charset parameter.
     */
    private String getCharset(String contentType) throws UnsupportedEncodingException {
        String value = getHeaderFieldValue(contentType, "charset");
        return (value == null) ? "ISO-8859-1" : value;
    }

    /**
     * Splits on ";" and takes the first piece whose lowercase text contains paramName, then
     * returns what follows "=" with the first and last character dropped if it starts with a
     * quote. For example, ' charset="UTF-8"' gives UTF-8. It returns null when no piece matches or
     * "=" ends the piece.
     */
    private String getHeaderFieldValue(String headerEntry, String paramName) {
        String[] parts = headerEntry.split(";");

        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() > 0) {
                String value = parts[i].trim();

                if (value.toLowerCase().indexOf(paramName) != -1) {
                    int equalsIndex = value.indexOf("=");

                    if (equalsIndex != -1 && equalsIndex < (value.length() - 1)) {
                        String trimValue = value.substring(equalsIndex + 1).trim();
                        return (trimValue.startsWith("\""))
                                ? trimValue.substring(1, trimValue.length() - 1) : trimValue;
                    }
                }
            }
        }
        return null;
    }

    private Map<String, String> getParsedHeaders(String headerPart) {
        // Keys are compared case-insensitively, so "content-type" finds "Content-Type"; a later
        // duplicate replaces an earlier one.
        Map<String, String> headerMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        String[] headers = headerPart.split("\r\n");
        for (int i = 0; i < headers.length; i++) {
            // Only an empty first line is skipped; an empty header block splits into one empty
            // string and yields an empty map.
            if (i != 0 || !headers[i].isEmpty()) {
                String[] parts = headers[i].split(":");
                // Each line must split on ":" into exactly two pieces, so a value that itself
                // contains ":" is rejected.
                if (parts.length != 2) {
                    throw new IllegalArgumentException("Malformed header: " + headers[i]);
                }

                String header = parts[0].trim();
                String value = parts[1].trim();

                // A header with a blank name or value is dropped silently.
                if (header.length() > 0 && value.length() > 0) {
                    headerMap.put(header, value);
                }
            }
        }
        return headerMap;
    }

    /**
     * Writes the part to the file named by the file-scheme URI, replacing earlier contents, and
     * returns the byte count from readData.
     */
    private int processUploadedFile(URI contentURI, InputStream is, byte[] boundary) throws IOException {
        File tempFile = new File(contentURI);
        int fileLength = 0;

        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile))) {
            fileLength = readData(is, out, boundary);
        }
        return fileLength;
    }

    /**
     * Buffers the whole XML part in memory, then decodes it with the part's charset before
     * parsing.
     */
    private Document processProperties(InputStream is, String encoding, byte[] boundary) throws IOException,
            UnsupportedEncodingException, JDOMException {
        try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            readData(is, baos, boundary);
            return JDOMUtil.jdomParse(new String(baos.toByteArray(), encoding));
        }
    }

    /** @return <code>true</code> if the boundary is encountered, or <code>false</code> for end of document.
     */
    private boolean readBoundary(InputStream is, byte[] boundary) throws IOException {
        // Discards bytes until every byte of the sequence has matched in a row, leaving the stream
        // just past it.
        int boundaryIndex = 0;
        int nextByte = is.read();

        while (nextByte != -1) {
            if (nextByte == boundary[boundaryIndex]) {
                // Increment index to find whole header/boundary
                boundaryIndex++;
            } else {
                // Reset index
                boundaryIndex = 0;
            }

            if (boundaryIndex == boundary.length) {
                return true;
            }
            nextByte = is.read();
        }

        return false;
    }

    /**
     * Copies the header block and consumes the blank line CRLF CRLF, which is not part of the
     * returned text.
     */
    private String readHeaders(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        readData(is, baos, HEADER_SEPARATOR);
        // Operating within HTTP then ISO-8859-1 character set from RFC 2616
        return baos.toString("ISO-8859-1");
    }

    /**
     * Copies bytes to out until the whole separator has been read, holding back bytes that may
     * begin it. For example, with separator CR LF CR LF and input "A:b" CR LF CR LF, 7 bytes are
     * read, "A:b" is written, and 7 - 4 = 3 is returned.
     */
    private int readData(InputStream is, OutputStream out, byte[] separator) throws IOException {
        int totalBytesRead = 0;
        int headerIndex = 0;

        while (headerIndex < separator.length) {
            int nextByte = is.read();

            // A part must end with its separator, so end of stream here is an error rather than a
            // short read.
            if (nextByte == -1) {
                throw new IOException("Unexpected end of file");
            }

            totalBytesRead++;

            if (nextByte == separator[headerIndex]) {
                // Increment index to find whole header/boundary
                headerIndex++;
            } else {
                // If there was a false start write partial separator
                if (headerIndex != 0) {
                    // Bytes that began a separator match are flushed once the match fails; the
                    // mismatching byte is then rechecked as a new start.
                    out.write(separator, 0, headerIndex);
                }

                // Reset index and write next byte unless it starts the separator
                headerIndex = (nextByte == separator[0]) ? 1 : 0;
                if (headerIndex == 0) {
                    out.write(nextByte);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Total bytes read " + totalBytesRead);
        }

        // Subtract separator from read
        return totalBytesRead - separator.length;
    }

}
