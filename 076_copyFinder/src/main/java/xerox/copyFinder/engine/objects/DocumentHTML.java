package xerox.copyFinder.engine.objects;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.HTML2TXT;

/**
 * Represents a document in HTML format
 */
public final class DocumentHTML extends Document {

    /** The HTML content */
    private String content;

    /**
     * Constructs a new DocumentHTML
     * 
     * @param url
     *            the url where the document is stored
     */
    public DocumentHTML(URL url) {
        this();
        this.url = url;
    }

    /**
     * Constructs a new DocumentHTML
     * 
     * @param cont
     *            the given content that will be saved into a String temporary object
     */
    public DocumentHTML(String cont) {
        this();
        content = cont;
    }

    /**
     * Private Constructs
     */
    private DocumentHTML() {
        // Every public constructor chains here, so the format is always HTML.
        documentFormat = new DocumentFormat(DocumentFormat.HTML);
    }

    /**
     * @return Returns the string containing the file
     */
    public String getContent() {
        return content;
    }

    /**
     * URL of the document
     */
    private URL url;

    /**
     * The document format
     */
    private DocumentFormat documentFormat;

    /**
     * @return Returns the url containing the file
     */
    public URL getURL() {
        return url;
    }

    /**
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @see Document#getFormat()
     */
    public DocumentFormat getFormat() {
        return this.documentFormat;
    }

    /**
     * @param url
     *            The url to set.
     */
    public void setURL(URL url) {
        this.url = url;
    }

    /**
     * Returns the text representation of this document
     * 
     * @see Document#toText()
     * @return the text representation of this document
     */
    public String toText() throws ObjectException {
        // A null textContent means not converted yet. The result is cached, so later content
        // changes are ignored until ClearContent is called.
        try {
            if (textContent == null) {
                if (getContent() != null) {
                    // getBytes uses the platform default charset, so characters outside it may be
                    // altered before conversion.
                    InputStream istream = new ByteArrayInputStream(getContent().getBytes());
                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                    HTML2TXT h2t = new HTML2TXT();
                    h2t.convert(istream, ostream);
                    textContent = ostream.toString();
                } else {
                    // A document built from a URL has no content, so it converts to empty text;
                    // nothing is fetched here.
                    textContent = "";
                }

            }
            return textContent;
        } catch (Exception exception) {
            throw new ObjectException(1, "DocumentHTML", exception);
        }
    }

}
