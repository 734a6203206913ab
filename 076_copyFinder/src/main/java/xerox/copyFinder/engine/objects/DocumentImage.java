package xerox.copyFinder.engine.objects;

import java.io.InputStream;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * represents a image document
 */

public final class DocumentImage extends DocumentInputStream {

    /* Constructeurs */
    /**
     * * Constructor
     * 
     * @param stream
     *            initialise a DocumentInputStream
     */
    public DocumentImage(InputStream stream) {
        super(stream, new DocumentFormat(DocumentFormat.IMAGE));
    }

    /* Implémentation abstraite */

    /**
     * Convert this document to a text document
     * 
     * @return the text representation of this image document
     * @throws ObjectException
     */
    public String toText() throws ObjectException {
        // The OCR runs once per document; the stream is consumed by the first call.
        if (textContent == null) {
            OCRProxy proxy = new OCRProxy(inputStream);
            textContent = proxy.compute();
        }
        return textContent;
    }
}
