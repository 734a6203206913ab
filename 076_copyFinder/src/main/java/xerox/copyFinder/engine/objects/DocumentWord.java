package xerox.copyFinder.engine.objects;

import java.io.InputStream;
import java.io.InputStreamReader;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * represents a Word Document
 */

public final class DocumentWord extends DocumentInputStream {

    /* Constructeurs */
    /**
     * * Constructor from a stream
     * 
     * @param stream
     *            the stream containing the document content
     */
    public DocumentWord(InputStream stream) {
        super(stream, new DocumentFormat(DocumentFormat.WORD));
    }

    /**
     * Constructor from String
     * 
     * @param stream
     *            the document content
     */
    public DocumentWord(String stream) {
        super(stream, new DocumentFormat(DocumentFormat.WORD));
    }

    /* Accesseurs */
    /**
     * gets the word document format
     * 
     * @return the word document format
     */
    public DocumentFormat getFormat() {
        return documentFormat;
    }

    /* Implémentation abstraite */

    /**
     * Converts this word document to a text document
     * 
     * @throws ObjectException
     * @return the text representation of this word document
     */
    public String toText() throws ObjectException {
        try {
            if (textContent == null) {
                // The raw bytes are decoded as characters with no Word format parsing; the result
                // is cached after the first read.
                InputStreamReader input = new InputStreamReader(inputStream);
                StringBuffer content = new StringBuffer();
                char[] b = new char[4096];
                for (int bytes_read = input.read(b, 0, 4096); bytes_read != -1; bytes_read = input.read(b, 0, 4096)) {
                    String s = new String(b);
                    content.append(s.substring(0, bytes_read));
                }
                textContent = content.toString();
            }
            return textContent;
        } catch (Exception e) {
            throw new ObjectException(3, getClass().getName(), e.getMessage());
        }
    }
}
