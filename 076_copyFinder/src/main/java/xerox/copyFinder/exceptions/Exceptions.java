/*
 * Common base for the program's checked exceptions. Only the (severity, exception, message)
 * constructor writes a Log entry to file and a trace line; the other constructors just set the
 * message.
 */
package xerox.copyFinder.exceptions;

import xerox.copyFinder.utils.Log;
import xerox.copyFinder.utils.Traces;

/**
 * Generique Exception Class :
 * 	with application standard behaviour
 */
public class Exceptions extends Exception 
{
public Exceptions() {
	super();    
  
}
protected Exceptions(String m){
	super(m);
 
}
public Exceptions(int aSeverity, String aException, String m){
	super(m);
	Log aLog = new Log(0, aSeverity, aException, m);
	aLog.writeToFile();
	Traces.traceln3(m);
}

public Exceptions(int aSeverity, String aException, String m, Exception e){
	super(m);
 
}
public Exceptions(int aSeverity, String aException, Exception e){
	// The message is e.toString(), so e must be non-null or this constructor throws
	// NullPointerException.
	super(e.toString());

}

}
