/*
 * Exception type that adds no behaviour of its own; each constructor forwards to Exceptions, so
 * only the (severity, exception, message) form writes a log entry and a trace.
 */
package xerox.copyFinder.exceptions;

public class DAVException extends Exceptions	{

/**
 * DAVException constructor
 */	
public DAVException() {
}

public DAVException(int aSeverity,String aException,Exception e)
{
	super(aSeverity,aException,e);
}
public DAVException(int aSeverity, String aException, String m) {
	super(aSeverity, aException, m);
}
public DAVException(int aSeverity, String aException, String m, Exception e) {
	super(aSeverity, aException, m, e);
}
public DAVException(String m){
	super(m);
}

}
