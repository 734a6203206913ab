package com.cymelia.docushare.db2util;

/**
* UtilSecurityContextCreator allows the creation of a Type2 or 
* Type4 UtilSecurityContext. 
*/

public class UtilSecurityContextCreator {
    private static String footprint =
        "$Revision:   3.3.4.0  $";
    
    /**
     * Compared as a float with UtilJDKVersionChecker.getJVMVersion(), so a reported 1.3 is
     * rejected and 1.4 or higher passes.
     */
    static final float FIRST_JVM_TO_SUPPORT_INTEGRATED_SECURITY = (float) 1.4;

     /**
      * Instantiates an object of type UtilType2SecurityContext.
     */
 	public static UtilType2SecurityContext createType2SecurityContext(
	    final String jdbcDB2Path,
        final int sendFlags, 
        final String losslessReplacementString)
        throws UtilException
	{
		return new UtilType2SecurityContext(
            jdbcDB2Path, sendFlags, losslessReplacementString);
    }

     /**
      * Instantiates an object of type UtilType2SecurityContext
      * with send flags of 1.
     */
 	public static UtilType2SecurityContext createType2SecurityContext(
	    final String jdbcDB2Path,
        final String losslessReplacementString)
        throws UtilException
	{
		return createType2SecurityContext(jdbcDB2Path, 
		            1, 
                    losslessReplacementString);
    }

     /**
      * Instantiates an object of type UtilType4SecurityContext.
      * 
     * @param servicePrincipalName the fully qualified domain name and port of the service
     * to connect to ("principal/qualified.domain.name:port").
     */
	public static UtilType4SecurityContext createType4SecurityContext(
	    final String servicePrincipalName)
        throws UtilException
	{
        // verify the version of the JVM being used.  
        // if an earlier version than what first supported integrated 
        // security, then throw an exception.
        if (UtilJDKVersionChecker.getJVMVersion() < FIRST_JVM_TO_SUPPORT_INTEGRATED_SECURITY)
        {
            // Thrown before any context is built, so no UtilType4SecurityContext is created on an
            // older JVM.
            throw new UtilException (
                            1036);
        }
    
		return new UtilType4SecurityContext(servicePrincipalName);
	}
      
}
