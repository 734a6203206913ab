/*
 * Holds one session's login data: the credential, identity strings, a persistence flag, and the
 * client's address and host. These are fixed at construction. Only provider and the last-access
 * time can change, and only the time has a method that changes it.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

/**
 * Encapsulates the authentication data of a session.
 */
public class AuthData
{
    /**
     * Public constant not referenced elsewhere in this class.
     */
    public static final String DOCUSHARE = "DOCUSHARE";

    final DSCredential credential;
    final String username, password, domain;
    final boolean isPersistent;
    final String remoteAddr, host;
    String provider;
    /**
     * Milliseconds since the epoch, set at construction and refreshed by updateAccessTime.
     */
    long lastAccess;
    
    public AuthData(
        DSCredential credential, String domain, String username, String password,
        boolean isPersistent, String remoteAddr, String host, String provider
    ) {
        this.credential = credential;
        this.username = username;
        this.domain = domain;
        this.password = password;
        this.isPersistent = isPersistent;
        this.lastAccess = System.currentTimeMillis();
        this.remoteAddr = remoteAddr;
        this.host = host;
        this.provider = provider;
    }
    
    public DSHandle getLoginPrincipalHandle() throws DSException
    {
    	// A null credential yields a null handle instead of an exception.
    	if (credential != null)
    		return credential.getLoginPrincipalHandle();    	
    	else
    		return null;
    }

    /**
     * Package-private and synchronized, so only classes in this package can refresh the access
     * time.
     */
    synchronized void updateAccessTime()
    {
        lastAccess = System.currentTimeMillis();
    }
    
    public long getAccessTime()
    {
    	return lastAccess;
    }

    public String getProvider()
    {
    	return provider;
    }
    
    public DSCredential getCredential()
    {
        return credential;
    }

    public String getUsername()
    {
        return username;
    }
    
    public String getDomain()
    {
        return domain;
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public String getRemoteAddr()
    {
        return remoteAddr;
    }
    
    boolean isPersistent()
    {
        return isPersistent;
    }

    /**
     * Returns the host name passed to the constructor.
     */
    public String getHost()
    {
        return host;
    }
}
