package com.cymelia.docushare.db2util;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Logs in through JAAS and holds the resulting Subject.
 * 
 */

public class UtilSecurityLogin {

  private static String footprint = "$Revision:   3.7.5.0  $";

    /**
     * Entry name looked up in the JAAS login configuration; setSystemProperties points that
     * configuration at JDBCDriverLogin.conf beside the driver unless it is already set.
     */
    static final private String configName = "JDBC_DRIVER_01";
    private LoginContext loginContext;
    private Subject subject;

    // Methods

    /**
     * 
     * Logs in using the JAAS login configuration JDBC_DRIVER_01.
     * 
     *
     * @exception UtilException Thrown when the Login fails.
     */  
    public UtilSecurityLogin() throws UtilException {
        try {
            // Must run before the LoginContext is created, since the login configuration it reads
            // is named by java.security.auth.login.config.
            setSystemProperties();
            
            // Only the LoginContext creation runs privileged; login() below runs with the caller's
            // permissions.
            loginContext = (LoginContext) AccessController.doPrivileged
                (new PrivilegedExceptionAction() {
                  public Object run() throws LoginException {
                      return new LoginContext(configName);
                  }
                });

            loginContext.login();
            subject = loginContext.getSubject();
        } catch (PrivilegedActionException pae) {
            // All three failure paths report TYPE4_AUTHENTICATION_FAILED with the cause's message.
            throw new UtilException(UtilLocalMessages.TYPE4_AUTHENTICATION_FAILED,    
                                    pae.getException().getMessage());
        } catch (SecurityException se) {
            throw new UtilException(UtilLocalMessages.TYPE4_AUTHENTICATION_FAILED,
                                    se.getMessage());
        } catch (LoginException le) {
            throw new UtilException(UtilLocalMessages.TYPE4_AUTHENTICATION_FAILED,
                                    le.getMessage());
        }
    }
  
    /**
     * Returns the JAAS Subject.
     *
     * @return the JAAS Subject.
     */
    public Subject getSubject() {
        return subject;
    }

    /**
     *
     * Logout the user.
     *
     * @exception UtilException Thrown if the Logout fails.
     */
    public void logout() throws UtilException {
        try {
            loginContext.logout();
        } catch (LoginException le) {
            throw new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR,
                                    le.getMessage());
        }
    }

    // Points the Kerberos and JAAS login configuration properties at the
    // driver's files, unless they are already set.
    public void setSystemProperties() {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                String driverURL = UtilSecurityLogin.class.
                    getProtectionDomain().getCodeSource().getLocation().getPath();
                
                // Decode %xx escapes in the path.
                
                StringBuffer  rawBuf = new StringBuffer();

                for (int lup = 0; lup < driverURL.length(); lup++)
                {
                    if (driverURL.charAt(lup) == '%')
                    {
                        int value = 0; 
                        // Each %xx becomes one char from its two hex digits. Example: "%20" gives
                        // a space.
                        value = (Character.digit(driverURL.charAt(++lup), 16)<<4) + 
                                Character.digit(driverURL.charAt(++lup), 16);

                        char ch = (char) value;
                        rawBuf.append(ch);
                    }
                    else
                    {
                        rawBuf.append(driverURL.charAt(lup));
                    }
                }
                driverURL = rawBuf.toString();

                // Is the jar right now what the driverURL is pointing to? 
                boolean jar = false;
                // Only a path ending in ".jar", any case, counts as a jar; its directory is then
                // used up to and including the last '/'. Example: "/opt/lib/driver.jar" gives
                // "/opt/lib/".
                if (driverURL.length() > 4) {
                    jar = driverURL.substring(
                    driverURL.length()-4, driverURL.length()).equalsIgnoreCase(".jar");
                }
                
                //    Drop leading slash off directory name if on Windows
                int startingCharacter = 0;
                // On Windows the URL path starts with a slash before the drive letter, as in
                // "/C:/lib/", and that slash is dropped.
                if ( System.getProperty("os.name").indexOf( "Windows" ) != -1 ) {
                    startingCharacter = 1;
                }
                
                int stopCharacter = (jar)?driverURL.lastIndexOf('/')+1:driverURL.length();
                String driverPath = driverURL.substring(startingCharacter,stopCharacter);

                // For a class directory the package path is appended, so the files are looked for
                // beside the class files.
                if (!jar){
                    // Not in a jar: append the package directory
                    driverPath += UtilSecurityLogin.class.getPackage().getName().replace('.','/')+'/';
                }
                
                // Properties already set are kept; only unset ones are filled in.
                if (System.getProperty("java.security.krb5.conf") == null) {
                    System.setProperty("java.security.krb5.conf", driverPath + "krb5.conf");
                }

                if (System.getProperty("java.security.auth.login.config") == null) {
                    System.setProperty("java.security.auth.login.config", driverPath + "JDBCDriverLogin.conf");
                }
                return null;
            }
        });
    }
}
