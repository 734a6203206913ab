package com.cymelia.docushare.db2util;

/**
 * Obtains security tokens used to authenticate a client to a service.
 */

public abstract class UtilSecurityContext{

  private static String footprint = "$Revision:   3.6.5.0  $";

	/**
	 * Set only by the constructor and kept as given; a null name is not rejected here.
	 */
	protected String servicePrincipalName;
/**
 * Constructs a security context for the given service.
 * 
 * @param servicePrincipalName The fully qualified domain
 * name and port of the service to connect to ("principal/qualified.domain.name:port").
 */

public UtilSecurityContext(
    String servicePrincipalName) throws UtilException {
    this.servicePrincipalName = servicePrincipalName;

}
	/**
	 * Requests and returns a client security token.
	 */
	
	public abstract byte []getSecurityToken(
		byte []serverToken) throws UtilException;
    
        /**
	 * Requests and returns a client security token.
	 */
	
	public byte []getSecurityToken2(
		byte []serverToken, int isOptimizedCode) throws UtilException
        {
          // Default when not overridden by a subclass: an empty token.

          return new byte[0]; 
        }

    /**
     * Callers must also handle getSecurityToken2 returning a zero-length token when a subclass
     * does not override it.
     */
    public abstract void cleanup()
    throws UtilException;

}
