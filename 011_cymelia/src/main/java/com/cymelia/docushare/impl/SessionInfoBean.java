package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * Holds information about a login session.
 */
public class SessionInfoBean implements java.io.Serializable {
  
    /**
     * Fixed so that serialized forms stay compatible while the fields are unchanged.
     */
    static final long serialVersionUID = -7349480873063436858L;

    //
    // Access to the backend session object.
    //
    BackendSession  bsession = null;
    
    //
    // Principal represented by this session.
    //
    DSHandle    loginPrincipalhandle = null;
    /**
     * Domain of the login principal, as passed in at login.
     */
    String      domain = null;
    
    //
    //  Informational State information about this session.
    //
    String      userLevel = null;
    Locale locale  = null;

	/**
	 * User levels covered by licenses, stored as given and never copied.
	 */
	String[]		licensedUserLevels = null;
    
    // 1 = admin, 2 = read only, 3 = read write
    int        systemMode = -1;
    /**
     * Handles of the groups the principal belongs to, stored as given; callers share the array.
     */
    DSHandle[] membership;
    boolean    isAnyAdmin = false;

	boolean glyphScanIsRunning = false;
	
	// true if the user should change their password on this login 
    boolean		changePassword = false;

    // date and time of when the password will expire.
    Date passwordExpiration = null;
    
    // Directory in server machine where Content from this
    // authenticated session will be put...
	String contentWorkingDir = null;

    // version of the database schema the server runs on
    long schemaVersion = 0;

    /**
     * serverMode must not be null, since equals is called on it. A value other than "Admin",
     * "ReadWrite" or "ReadOnly" leaves systemMode at -1.
     */
    public SessionInfoBean(BackendSession bsession,
                           DSHandle loginPrincipal,
                           String domain,
                           String userLevel,
                           String serverMode,
                           DSHandle[] membership,
                           boolean isAnyAdmin,
													 String licensedUserLevels[],
													 boolean glyphScanRunning,
											 boolean changePassword,
											 Date passwordExpiration,
											 String contentWorkingDir)
      
        throws DSException 
    {
        this.bsession         = bsession;
        this.loginPrincipalhandle = loginPrincipal;
        this.domain               = domain;
        this.userLevel            = userLevel;
        // The locale always starts unset; setLocale fills it in later.
        this.locale               = null;
		this.licensedUserLevels   = licensedUserLevels;
        this.glyphScanIsRunning   = glyphScanRunning;
        this.changePassword       = changePassword;
        this.passwordExpiration   = passwordExpiration;
        this.contentWorkingDir    = contentWorkingDir;

        // update the system level cached property...
        if (serverMode.equals("Admin")) {
            systemMode = 1;
        }
        if (serverMode.equals("ReadWrite")) {
            systemMode = 3;
        }
        if (serverMode.equals("ReadOnly")) {
            systemMode = 2;
        }

        this.membership           = membership;
        this.isAnyAdmin           = isAnyAdmin;
    }

    /**
     * Like the constructor above, with the version of the server's database schema.
     */
    public SessionInfoBean(BackendSession bsession, DSHandle loginPrincipal, String domain,
                           String userLevel, String serverMode, DSHandle[] membership,
                           boolean isAnyAdmin, String licensedUserLevels[], boolean glyphScanRunning,
                           boolean changePassword, Date passwordExpiration, long schemaVersion,
                           String contentWorkingDir)
        throws DSException
    {
        this(bsession, loginPrincipal, domain, userLevel, serverMode, membership, isAnyAdmin,
             licensedUserLevels, glyphScanRunning, changePassword, passwordExpiration, contentWorkingDir);
        this.schemaVersion = schemaVersion;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public BackendSession getBSession() {
        return bsession;
    }

    public DSHandle getLoginPrincipalHandle() {
        return loginPrincipalhandle;
    }

    public String getDomain() {
        return domain;
    }   

    public String getUserLevel() {
        return userLevel;
    }

    public Locale getLocale() {
        return locale;
    }
    public void setLocale(Locale locale) {
        this.locale = locale;
    }
    
    
    /**
     * Returns 1 for admin, 2 for read only, 3 for read write, or -1 if the server mode was not
     * recognized.
     */
    public int getSystemMode() {
        return systemMode;
    }
    public DSHandle[] getMembership() {
        return membership;
    }

    public boolean isAnyAdmin() {
        return isAnyAdmin;
    }

	public String[] getLicensedUserLevels() {
		return this.licensedUserLevels;
	}

	public boolean glyphScanIsRunning() {
		return this.glyphScanIsRunning;
	}


	/**
	*	Whether or not this bean says that the user
	*	should change his/her password.
	**/
 	public boolean getChangePasswordAtLogin() {
    	return changePassword;
    }

    /**
	*	The date when the password will expire.
	**/
	public Date getPasswordExpiration() {
		return passwordExpiration;
	}

	public String getContentWorkingDir() {
		return contentWorkingDir;
	}
}
