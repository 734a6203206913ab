package xerox.copyFinder.engine.objects;

/**
 * represent a document in ASCII format
 */

public final class DocumentASCII extends Document {

    /* Instance variables */

    private DocumentFormat documentFormat;

    /* Constructeurs */
    /**
     * Constructor from string
     * 
     * @param content
     *            initialise document content
     */
    public DocumentASCII(String content) {
        textContent = content;
        documentFormat = new DocumentFormat(DocumentFormat.ASCII);
    }

    /**
     * Constructor
     */
    public DocumentASCII() {
        documentFormat = new DocumentFormat(DocumentFormat.ASCII);
    }

    /* Accesseurs */
    /**
     * get the document content
     * 
     * @return the document content
     */
    public String getContent() {
        return textContent;
    }

    /**
     * Get the document format
     * 
     * @return the document format
     */
    public DocumentFormat getFormat() {
        return documentFormat;
    }

    /**
     * set the content
     * 
     * @param content
     *            the document content
     */

    public void setContent(String content) {
        textContent = content;
    }

    /**
     * Converts documents
     * 
     * @return text document
     */
    public String toText() {
        return textContent;
    }

}
