/*
 * Checked exception with an optional message and no added state.
 */
package xerox.copyFinder.pdf2html;

public class CopyProtectionException extends Exception {

    public CopyProtectionException() {
        super();
    }

    public CopyProtectionException(String msg) {
        super(msg);
    }
}
