package xerox.copyFinder.exceptions;

/**
 * Defined exceptions for Wrappers
 */
public class WrapperException extends Exceptions{

public WrapperException() {
}

public WrapperException(String m){
	super(m);
 
}
public WrapperException(int aSeverity, String aException, String m){
	super(aSeverity, aException, m);
 
}

public WrapperException(int aSeverity, String aException, String m, Exception e){
	super(aSeverity, aException, m, e);
 
}
public WrapperException(int aSeverity, String aException, Exception e){
	super(aSeverity, aException, e);

}
/**
 * WrapperException : Built from ObjectException with severity level 3
 * @param aE ObjectException
 */
public WrapperException(ObjectException aE){
	this(3,aE.getClass().getName(),aE);
}

}
