/*
 * Thrown by PDFConverter.startExecConversionJob when starting or running the external converter
 * fails.
 */
package xerox.copyFinder.pdf2html;

public class PdfConversionError extends Exception {

    public PdfConversionError() {
        super();
    }

    public PdfConversionError(String msg) {
        super(msg);
    }
}
