/*
 * Exception thrown from object code. Its constructors forward to Exceptions, so the (severity,
 * exception, message) form logs and traces while the others only set the message.
 */
package xerox.copyFinder.exceptions;

/**
 * Defined exception to be thrown in Objects
 */
public class ObjectException extends Exceptions{

	public ObjectException(){
		super();  		
	}
	
	public ObjectException(int aSeverity, String aException, String m){
		super(aSeverity, aException, m);
	}
	
	public ObjectException(int aSeverity, String aException, String m, Exception e){
		super(aSeverity, aException, m, e);
	}
	
	public ObjectException(int aSeverity, String aException, Exception e){
		super(aSeverity, aException, e);
	}
}
