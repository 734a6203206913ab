/*
 * Exception type for OCR work whose constructors forward unchanged to Exceptions, so the
 * three-argument message form also logs and traces.
 */
package xerox.copyFinder.exceptions;

public class OCRException extends Exceptions {
	public OCRException() {
	}
	public OCRException(int aSeverity,String aException,Exception e) {
		super(aSeverity,aException,e);
	}
	public OCRException(int aSeverity, String aException, String m) {
		super(aSeverity, aException, m);
	}
	public OCRException(int aSeverity, String aException, String m, Exception e) {
		super(aSeverity, aException, m, e);
	}
}
