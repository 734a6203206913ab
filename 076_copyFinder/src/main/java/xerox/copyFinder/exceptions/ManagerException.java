package xerox.copyFinder.exceptions;

/**
 * Defined exceptions for Managers
 */
public class ManagerException extends Exceptions{

public ManagerException() {
}

public ManagerException(String m){
	super(m);
 
}
public ManagerException(int aSeverity, String aException, String m){
	super(aSeverity, aException, m);
 
}

public ManagerException(int aSeverity, String aException, String m, Exception e){
	super(aSeverity, aException, m, e);
 
}
public ManagerException(int aSeverity, String aException, Exception e){
	super(aSeverity, aException, e);

}
/**
 * ManagerException : Built from ObjectException with severity level 3
 * @param aE ObjectException
 */
public ManagerException(ObjectException aE){
	this(3,aE.getClass().getName(),aE);
}

}
