/*
 * Exception type for utility code whose constructors forward unchanged to Exceptions, so the
 * message form also logs and traces.
 */
package xerox.copyFinder.exceptions;

public class UtilsException extends Exceptions {
	
	public UtilsException() {
	}
	public UtilsException(int aSeverity,String aException,Exception e) {
		super(aSeverity,aException,e);
	}
	public UtilsException(int aSeverity, String aException, String m) {
		super(aSeverity, aException, m);
	}
	public UtilsException(int aSeverity, String aException, String m, Exception e) {
		super(aSeverity, aException, m, e);
	}
}
