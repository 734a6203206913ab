/*
 * Checked exception with an optional message and no added state.
 */
package xerox.copyFinder.pdf2html;

public class OutputErrorException extends Exception {

    public OutputErrorException() {
        super();
    }

    public OutputErrorException(String msg) {
        super(msg);
    }
}
