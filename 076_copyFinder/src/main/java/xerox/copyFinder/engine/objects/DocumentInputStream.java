package xerox.copyFinder.engine.objects;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * Represents a document that is characterized by an InputStream
 */

public abstract class DocumentInputStream extends Document {

    /** DocumentInputStream Format */
    protected DocumentFormat documentFormat;

    /** Stream representing the document */
    protected InputStream inputStream;

    /**
     * Constructs a new DocumentInputStream
     * 
     * @param stream
     *            the stream
     * @param format
     *            the format
     */
    protected DocumentInputStream(InputStream stream, DocumentFormat format) {
        inputStream = stream;
        documentFormat = format;
    }

    /**
     * Constructs a new DocumentInputStream
     * 
     * @param stream
     *            the stream
     * @param format
     *            the format
     */
    protected DocumentInputStream(String stream, DocumentFormat format) {
        // Converts the string to bytes with the platform default charset.
        inputStream = new ByteArrayInputStream(stream.getBytes());
        documentFormat = format;
    }

    /** Gets the inputStream */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Gets the content
     * 
     * @return the document's content
     * @throws ObjectException
     */
    public String getContent() throws ObjectException {
        InputStreamReader input;
        StringBuffer content;
        char[] b;
        int bytes_read;
        String s;

        try {
            input = new InputStreamReader(inputStream);
            content = new StringBuffer();
            b = new char[4096];

            for (bytes_read = input.read(b, 0, 4096); bytes_read != -1; bytes_read = input.read(b, 0, 4096)) {
                // Copying the whole buffer and then cutting to bytes_read keeps only the
                // characters from this read.
                s = new String(b);
                content.append(s.substring(0, bytes_read));
            }

            return content.toString();
        } catch (IOException ioe) {
            throw new ObjectException(3, getClass().getName(), ioe.getMessage());
        }
    }

    /**
     * @see Document#getFormat()
     */
    public DocumentFormat getFormat() {
        return documentFormat;
    }

}
