package xerox.copyFinder.engine.objects;

/**
 * Represents the type of a file
 */

public class DocumentFormat {

    /** unknown format */
    public static final int UNKNOWN = 0;

    /** image format */
    public static final int IMAGE = 1;

    /** ASCII format */
    public static final int ASCII = 2;

    /** a document word */
    public static final int WORD = 3;

    /** a PDF document */
    public static final int PDF = 4;

    /** a HTML document */
    public static final int HTML = 5;

    /**
     * format variable
     */
    private int format;

    /**
     * Attributs the format of the document
     * 
     * @param forma_t
     *            the format of the document
     */
    public DocumentFormat(int forma_t) {
        format = forma_t;
    }

    /**
     * gets the format of the document
     * 
     * @return format the format of the document
     */
    public int getFormat() {
        return format;
    }

    /**
     * gives atribute the format of the document
     * 
     * @param format
     *            the format of the document
     */
    public void setFormat(int format) {
        this.format = format;
    }

    /**
     * gives the value of the parameter format
     * 
     * @return value of the document format
     */
    public int intValue() {
        return format;
    }

    /**
     * Convert content type "[MIME type]/[MIME subtype]" to FoundDocumentFormat
     * 
     * @param contentType
     *            "[MIME type]/[MIME subtype]"
     * @return a document format for found document
     */
    public static FoundDocumentFormat convertContentTypeToFoundDocumentFormat(String contentType) {
        // A null or unmatched content type gives UNKNOWN. Matching is by substring, so parameters
        // such as a charset suffix are tolerated.
        if (contentType == null) return new FoundDocumentFormat(DocumentFormat.UNKNOWN);

        // The order of the tests matters only when several types occur in one string, since the
        // first match wins.
        if (contentType.indexOf("text/plain") != -1) {
            return new FoundDocumentFormat(DocumentFormat.ASCII);
        } else if ((contentType.indexOf("application/msword") != -1 || contentType.indexOf("application/vnd.ms-word") != -1)) {
            return new FoundDocumentFormat(DocumentFormat.WORD);
        } else if (contentType.indexOf("text/html") != -1) {
            return new FoundDocumentFormat(DocumentFormat.HTML);
        } else if (contentType.indexOf("application/pdf") != -1) {
            return new FoundDocumentFormat(DocumentFormat.PDF);
        } else {
            return new FoundDocumentFormat(DocumentFormat.UNKNOWN);
        }
    }

    /**
     * Convert extension to FoundDocumentFormat
     * 
     * @param fileName
     *            the filename
     * @return a document format for found document
     */
    public static FoundDocumentFormat convertExtensionToFoundDocumentFormat(String fileName) {
        // Extension matching is case sensitive, so ".PDF" gives UNKNOWN.
        if (fileName == null) return new FoundDocumentFormat(DocumentFormat.UNKNOWN);

        // Only the suffix is checked, with no path parsing.
        if (fileName.toString().endsWith(".txt")) {
            return new FoundDocumentFormat(DocumentFormat.ASCII);
        } else if (fileName.toString().endsWith(".doc")) {
            return new FoundDocumentFormat(DocumentFormat.WORD);
        } else if (fileName.toString().endsWith(".htm") || fileName.toString().endsWith(".html")) {
            return new FoundDocumentFormat(DocumentFormat.HTML);
        } else if (fileName.toString().endsWith(".pdf")) {
            return new FoundDocumentFormat(DocumentFormat.PDF);
        } else {
            return new FoundDocumentFormat(DocumentFormat.UNKNOWN);
        }
    }

}
