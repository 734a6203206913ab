package com.cymelia.docushare.impl.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

/**
 * A JavaBean interface to DocuShare Common Properties values. This object
 * supports multiple domains. One domain will be the "system" domain, based on
 * the DSCommon.properties file. Additional domains may be specified using
 * properties files named DSCommon_DomainName.properties.
 */
public class DSCommonPropsBean implements Serializable {

	static final long serialVersionUID = -8987705828915323858L;

    /** The container for all the properties maps. */
    private HashMap domainMap;

    public DSCommonPropsBean() {
		// create a new map object to contain all domains
		domainMap = new HashMap();
	}

	private Properties getValueMap() {
		// return the properties map for the system domain
		return (Properties)domainMap.get("DocuShare");
	}

    private Properties getValueMap(String domain) {
		Properties retVal;
		if (systemDomainName() == null || domain.equalsIgnoreCase(systemDomainName())) {
			retVal = (Properties)domainMap.get("DocuShare");
		} else {
			retVal = (Properties)domainMap.get(domain);
		}
		return retVal;
	}

    public String systemDomainName() {
		String retVal = null;

		Properties props = getValueMap();
		if (props != null) {
			retVal = props.getProperty("systemDomainName");
		}

		return retVal;
	}

    public void updateSystemDomainName(String name) {
    	getValueMap().setProperty("systemDomainName", name);
    }

	// build number for linux solaris and win32
	public String getBuildNumberLinux() {
	if ( getValueMap().getProperty("buildLinux") == null ) {
	    return "no value";
	}

        return getValueMap().getProperty("buildLinux");
    }

	public void setBuildNumberLinux(String buildString) {
		getValueMap().setProperty("buildLinux", buildString);
	}

	 // build number for linux solaris and win32
	public String getBuildNumberSolaris() {
	if ( getValueMap().getProperty("buildSolaris") == null ) {
	    return "no value";
	}

        return getValueMap().getProperty("buildSolaris");
    }

	public void setBuildNumberSolaris(String buildString) {
		getValueMap().setProperty("buildSolaris", buildString);
	}

	 // build number for linux solaris and win32
	public String getBuildNumberWin32() {
	if ( getValueMap().getProperty("buildWin32") == null ) {
	    return "no value";
	}

        return getValueMap().getProperty("buildWin32");
    }

	public void setBuildNumberWin32(String buildString) {
		getValueMap().setProperty("buildWin32", buildString);
	}

	// dsFileOwner
	public String getDSFileOwnerGroup() {
	if ( getValueMap().getProperty("dsFileOwnerGroup") == null ) {
	    return "nobody";
	}

        return getValueMap().getProperty("dsFileOwnerGroup");
    }

	public void setDSFileOwnerGroup(String dsFileOwnerGroupString) {
		getValueMap().setProperty("dsFileOwnerGroup", dsFileOwnerGroupString);
	}

	public String getDSFileOwnerUser() {
	if ( getValueMap().getProperty("dsFileOwnerUser") == null ) {
	    return "nobody";
	}

        return getValueMap().getProperty("dsFileOwnerUser");
    }

	public void setDSFileOwnerUser(String dsFileOwnerUserString) {
		getValueMap().setProperty("dsFileOwnerUser", dsFileOwnerUserString);
	}

	// patchesInstalled
	public String getPatchesInstalled() {
	if ( getValueMap().getProperty("patchesInstalled") == null ) {
	    return "no value";
	}

        return getValueMap().getProperty("patchesInstalled");
	}

	public void setPatchesInstalled(String patchesInstalledString) {
		getValueMap().setProperty("patchesInstalled", patchesInstalledString);
	}

	// SMTP_HOST
	public String getSMTP_HOST() {
        if (getValueMap().getProperty("SMTP_HOST") == null) {
            return "smtp.something.com";
        }
        return getValueMap().getProperty("SMTP_HOST");
    }

	public void setSMTP_HOST(String val) {
       getValueMap().setProperty("SMTP_HOST", val);
    }

	// SMTP_PORT
	public String getSMTP_PORT() {
        if (getValueMap().getProperty("SMTP_PORT") == null) {
            return "25";
        }
        return getValueMap().getProperty("SMTP_PORT");
    }

	public void setSMTP_PORT(String val) {
       getValueMap().setProperty("SMTP_PORT", val);
    }

	// siteName
	public String getSiteName() {
        if (getValueMap().getProperty("siteName") == null) {
            return "DocuShare";
        }
        return getValueMap().getProperty("siteName");
    }

	public void setSiteName(String siteNameString) {
		getValueMap().setProperty("siteName", siteNameString);
	}

	// version
	public String getVersion() {
	if ( getValueMap().getProperty("version") == null ) {
	    return "no value";
	}

        return getValueMap().getProperty("version");
	}

	public void setVersion(String versionString) {
		getValueMap().setProperty("version", versionString);
	}

	// edition	
	public String getEdition() {
	if ( getValueMap().getProperty("edition") == null ) {
	    return "no value";
	}

        return getValueMap().getProperty("edition");
	}

	public void setEdition(String edition) {
		getValueMap().setProperty("edition", edition);
	}

	// propertyThreshold
	public int getPropsThreshold() {
	String micky = getValueMap().getProperty("propsThreshold");
	Integer mouse = new Integer((micky==null)? "-1" : micky.trim());
        return mouse.intValue();
	}

	public void setPropsThreshold(int propsThreshold) {
		Integer mouse = new Integer(propsThreshold);
		getValueMap().setProperty("propsThreshold", mouse.toString());
	}

	public boolean getDs22Cookies() {
	if ( getValueMap().getProperty("ds22Cookies") == null ) {
	    return false;
	}

        Boolean goofy = new Boolean(getValueMap().getProperty("ds22Cookies"));
        return goofy.booleanValue();
	}

	public void setDs22Cookies(boolean ds22CookiesBool) {
		Boolean goofy = new Boolean(ds22CookiesBool);
		getValueMap().setProperty("ds22Cookies", goofy.toString());
	}

	public String getDefaultLocale() {
    	if (getValueMap().getProperty("defaultLocale") == null) {
       		return "en";
    	}
    	return getValueMap().getProperty("defaultLocale");
  	}

  	public void setDefaultLocale(String defaultLocaleString) {
    	getValueMap().setProperty("defaultLocale", defaultLocaleString);
  	}

	// Return setting for specified domain
	public String getAccountAuthority(String domain) {
		Properties props = getValueMap(domain);
		String retVal;

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		if (props.getProperty("accountAuthority") == null) {
			retVal = "guest";
		} else {
			retVal = props.getProperty("accountAuthority");
		}

		return retVal;
	}

	// Always returns setting for system domain
    public String getAccountAuthority() {
    	return getValueMap().getProperty("accountAuthority");
    }

	// set it for the specified domain
	public void setAccountAuthority(String accountAuthorityString, String domain) {
		Properties props = getValueMap(domain);

		if (props == null) {
			throw(new IllegalArgumentException("Bad domain"));
		} else if ((accountAuthorityString.equals("guest")) || (accountAuthorityString.equals("user")) || (accountAuthorityString.equals("admin"))) {
			props.setProperty("accountAuthority", accountAuthorityString);
		} else {
			String str = "Illegal value: " + accountAuthorityString;
			throw (new IllegalArgumentException(str));
		}
    }

	// Always sets the value for system domain
    public void setAccountAuthority(String accountAuthorityString) {
    	if ((accountAuthorityString.equals("guest")) || (accountAuthorityString.equals("user")) || (accountAuthorityString.equals("admin"))) {
			getValueMap().setProperty("accountAuthority", accountAuthorityString);
		} else {
			throw (new IllegalArgumentException());
		}
    }

	// Return setting for specified domain
	public String getGroupAuthority(String domain) {
		Properties props = getValueMap(domain);
		String retVal;

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		if (props.getProperty("groupAuthority") == null) {
			retVal = "guest";
		} else {
				retVal = props.getProperty("groupAuthority");
		}

		return retVal;
	}

	// Always returns setting for system domain
    public String getGroupAuthority() {
    	return getValueMap().getProperty("groupAuthority");
    }

	// set it
	public void setGroupAuthority(String groupAuthorityString, String domain) {
		Properties props = getValueMap(domain);

		if (props == null) {
			throw(new IllegalArgumentException("Bad domain"));
		} else if ((groupAuthorityString.equals("guest")) || (groupAuthorityString.equals("user")) || (groupAuthorityString.equals("admin"))) {
			props.setProperty("groupAuthority", groupAuthorityString);
		} else {
			String str = "Illegal value: " + groupAuthorityString;
			throw (new IllegalArgumentException(str));
		}
    }

	// Always sets the value for system domain
    public void setGroupAuthority(String groupAuthorityString) {
        if ((groupAuthorityString.equals("guest")) || (groupAuthorityString.equals("user")) || (groupAuthorityString.equals("admin"))) {
			getValueMap().setProperty("groupAuthority", groupAuthorityString);
		} else {
			throw (new IllegalArgumentException());
		}
    }

	// Return setting for specified domain
	public int getTrashExpiration(String domain) {
		Properties props = getValueMap(domain);

		if (props == null) {
			throw(new IllegalArgumentException("Bad domain"));
		} else {
			String mickey = props.getProperty("trashExpiration");
			Integer mouse = new Integer((mickey==null)? "0" : mickey.trim());

			return mouse.intValue();
		}
    }

	// Always returns setting for system domain
    public int getTrashExpiration() {
		String mickey = getValueMap().getProperty("trashExpiration");
		Integer mouse = new Integer((mickey==null)? "0" : mickey.trim());

        return mouse.intValue();
    }

	// set it
	public void setTrashExpiration(int expirationInterval, String domain) {
		Properties props = getValueMap(domain);

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		Integer mouse = new Integer(expirationInterval);
		props.setProperty("trashExpiration", mouse.toString());
    }

	// Always sets it for system domain
    public void setTrashExpiration(int expirationInterval) {
    	Integer mouse = new Integer(expirationInterval);
        getValueMap().setProperty("trashExpiration", mouse.toString());
    }

	// Return setting for specified domain
    public boolean getEnableUndelete(String domain) {
		Properties props = getValueMap(domain);
		Boolean goofy;

		if (props == null) {
			throw(new IllegalArgumentException("Bad domain"));
		} else {
			if ( props.getProperty("enableUndelete") == null ) {
				return true;
			}
			goofy = new Boolean(props.getProperty("enableUndelete"));
			return goofy.booleanValue();
		}
    }

	// Always returns setting for system domain
    public boolean getEnableUndelete() {
        Boolean goofy = new Boolean(getValueMap().getProperty("enableUndelete"));

        return goofy.booleanValue();
    }

	// set it
	public void setEnableUndelete(boolean enableUndeleteBool, String domain) {
		Properties props = getValueMap(domain);

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		Boolean goofy = new Boolean(enableUndeleteBool);
		props.setProperty("enableUndelete", goofy.toString());
    }

	// Always sets it for the system domain
    public void setEnableUndelete(boolean enableUndeleteBool) {
    	Boolean goofy = new Boolean(enableUndeleteBool);
        getValueMap().setProperty("enableUndelete", goofy.toString());
    }

	// Return value for specified domain
	public String getAdminEmail(String domain) {
		Properties props = getValueMap(domain);
		String retVal;
		
		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		if (props.getProperty("adminEmail") == null) {
			retVal = "adminEmailHere@something.com";
		} else {
			retVal = props.getProperty("adminEmail");
		}

		return retVal;
	}

	// Always returns value for system domain
    public String getAdminEmail() {
    	return getValueMap().getProperty("adminEmail");
    }

	// set it
	public void setAdminEmail(String adminEmailString, String domain) {
		Properties props = getValueMap(domain);

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		props.setProperty("adminEmail", adminEmailString);
    }

	// Always sets it for system domain
    public void setAdminEmail(String adminEmailString) {
        getValueMap().setProperty("adminEmail", adminEmailString);
    }

	// Return value for specified domain
	public String getSiteAccess(String domain) {
		Properties props = getValueMap(domain);
		String retVal;

		if (props == null)
				throw(new IllegalArgumentException("Bad domain"));

		if (props.getProperty("siteAccess") == null) {
			retVal = "guest";
		} else {
			retVal = props.getProperty("siteAccess");
		}

		return retVal;
	}

	// Always returns the value for system domain
    public String getSiteAccess() {
    	return getValueMap().getProperty("siteAccess");
    }

	// Setting for given domain
	public void setSiteAccess(String siteAccessString, String domain) {
		Properties props = getValueMap(domain);

		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else if ((siteAccessString.equals("guest")) || (siteAccessString.equals("user")) || (siteAccessString.equals("admin"))) {
				props.setProperty("siteAccess", siteAccessString);
		} else {
				String str = "Illegal value: " + siteAccessString;
				throw (new IllegalArgumentException(str));
		}
    }

	// Sets the value for system domain
    public void setSiteAccess(String siteAccessString) {
        if ((siteAccessString.equals("guest")) || (siteAccessString.equals("user")) || (siteAccessString.equals("admin"))) {
                getValueMap().setProperty("siteAccess", siteAccessString);
        } else {
                throw (new IllegalArgumentException());
        }
    }

	// Return value for given domain
	public boolean getEnableSubscriptions(String domain) {
		Properties props = getValueMap(domain);
		Boolean goofy;

		if (props == null) {
			throw(new IllegalArgumentException("Bad domain"));
		} else {
			if ( props.getProperty("enableSubscriptions") == null ) {
				return true;
			}
			goofy = new Boolean(props.getProperty("enableSubscriptions"));
			return goofy.booleanValue();
		}
    }

	// Always returns the value for the system domain
    public boolean getEnableSubscriptions() {
        Boolean goofy = new Boolean(getValueMap().getProperty("enableSubscriptions"));

        return goofy.booleanValue();
    }

	// Set it
	public void setEnableSubscriptions(boolean enableSubscriptionsBool, String domain) {
		Properties props = getValueMap(domain);
		
		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		Boolean goofy = new Boolean(enableSubscriptionsBool);
		props.setProperty("enableSubscriptions", goofy.toString());
    }

	// Always sets the value for the system domain
    public void setEnableSubscriptions(boolean enableSubscriptionsBool) {
        Boolean goofy = new Boolean(enableSubscriptionsBool);
        getValueMap().setProperty("enableSubscriptions", goofy.toString());
    }

	// Values for given domain
	public boolean getEnableFullTextSearch(String domain) {
		Properties props = getValueMap(domain);
		Boolean goofy;
		
		if (props == null) {
			throw(new IllegalArgumentException("Bad domain"));
		} else {
			if ( props.getProperty("enableFullTextSearch") == null ) {
				return true;
			}
			goofy = new Boolean(props.getProperty("enableFullTextSearch"));
			return goofy.booleanValue();
		}
    }

	// Set it
	public void setEnableFullTextSearch(boolean enableFullTextSearchBool, String domain) {
		Properties props = getValueMap(domain);
		
		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		Boolean goofy = new Boolean(enableFullTextSearchBool);
		props.setProperty("enableFullTextSearch", goofy.toString());
    }

	public boolean getEnableVersioning(String domain) {
		Properties props = getValueMap(domain);
		Boolean goofy;

		if (props == null)
				throw(new IllegalArgumentException("Bad domain"));
		if ( props.getProperty("enableVersioning") == null ) {
			return true;
		}
		goofy = new Boolean(props.getProperty("enableVersioning"));
		return goofy.booleanValue();
    }

	// Set it
	public void setEnableVersioning(boolean enableVersioningBool, String domain) {
		Properties props = getValueMap(domain);
		
		if (props == null)
				throw(new IllegalArgumentException("Bad domain"));
		Boolean goofy = new Boolean(enableVersioningBool);
		props.setProperty("enableVersioning", goofy.toString());
    }

	public boolean getEnableWebFolders(String domain) {
		Properties props = getValueMap(domain);
		Boolean goofy;
		
		if (props == null) {
			throw(new IllegalArgumentException("Bad domain"));
		} else {
			if ( props.getProperty("enableWebFolders") == null ) {
				return true;
			}
			goofy = new Boolean(props.getProperty("enableWebFolders"));
			return goofy.booleanValue();
		}
    }

	// Set it
	public void setEnableWebFolders(boolean enableWebFoldersBool, String domain) {
		Properties props = getValueMap(domain);

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		Boolean goofy = new Boolean(enableWebFoldersBool);
		props.setProperty("enableWebFolders", goofy.toString());
    }

	// These are domain specific values
	public int getConcurrentGuests(String domain) {
		Properties props = getValueMap(domain);
		String mickey;

		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else {
			mickey = props.getProperty("concurrentGuests");
			if (mickey == null) {
				return 0;
			}
			Integer mouse = new Integer(mickey.trim());
			return mouse.intValue();
		}
    }

	// Set it
	public void setConcurrentGuests(int concurrentGuests, String domain) {
		Properties props = getValueMap(domain);

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		Integer mouse = new Integer(concurrentGuests);
		props.setProperty("concurrentGuests", mouse.toString());
    }

	// These are domain specific values
	public int getUserLimit(String domain) {
		Properties props = getValueMap(domain);
		String mickey;
		
		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else {
			mickey = props.getProperty("userLimit");
			if (mickey == null) {
				return 0;
			}
			Integer mouse = new Integer(mickey.trim());
			return mouse.intValue();
		}
    }

	// Set it
	public void setUserLimit(int userLimit, String domain) {
		Properties props = getValueMap(domain);
		
		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		Integer mouse = new Integer(userLimit);
		props.setProperty("userLimit", mouse.toString());
    }

		// These are domain specific values
	public int getDiskQuotaDomain(String domain) {
		Properties props = getValueMap(domain);
		String mickey;

		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else {
			mickey = props.getProperty("diskQuotaDomain");
			if (mickey == null) {
				return 0;
			}
			Integer mouse = new Integer(mickey.trim());
			return mouse.intValue();
		}
    }

	// Set it
	public void setDiskQuotaDomain(int diskQuotaDomain, String domain) {
		Properties props = getValueMap(domain);

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		Integer mouse = new Integer(diskQuotaDomain);
		props.setProperty("diskQuotaDomain", mouse.toString());
    }

	// These are domain specific values
	public String getAdminUser(String domain) {
		Properties props = getValueMap(domain);
		String retVal;

		if (props == null)
				throw(new IllegalArgumentException("Bad domain"));
		if (props.getProperty("adminUser") == null) {
			retVal = "User-2";
		} else {
			retVal = props.getProperty("adminUser");
		}

		return retVal;
    }

	// Set it
	public void setAdminUser(String adminUserString, String domain) {
		Properties props = getValueMap(domain);
		
		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		props.setProperty("adminUser", adminUserString);
    }

		// These are domain specific values
	public String getGuestUser(String domain) {
		Properties props = getValueMap(domain);
		String retVal;

		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else if (props.getProperty("guestUser") == null ) {
			retVal = "User-1";
		} else {
			retVal = props.getProperty("guestUser");
		}

		return retVal;
    }

	// Set it
	public void setGuestUser(String guestUserString, String domain) {
		Properties props = getValueMap(domain);
		
		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		props.setProperty("guestUser", guestUserString);
    }

		// These are domain specific values
	public String getContentAdmins(String domain) {
		Properties props = getValueMap(domain);
		String retVal;

		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else if (props.getProperty("contentAdmins") == null ) {
			retVal = "Group-2";
		} else {
			retVal = props.getProperty("contentAdmins");
		}

		return retVal;
    }

	// Set it
	public void setContentAdmins(String contentAdminsString, String domain) {
		Properties props = getValueMap(domain);
		
		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		props.setProperty("contentAdmins", contentAdminsString);
    }

		// These are domain specific values
	public String getAccountAdmins(String domain) {
		Properties props = getValueMap(domain);
		String retVal;

		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else if (props.getProperty("accountAdmins") == null ) {
			retVal = "Group-3";
		} else {
			retVal = props.getProperty("accountAdmins");
		}

		return retVal;
    }

	// Set it
	public void setAccountAdmins(String accountAdminsString, String domain) {
		Properties props = getValueMap(domain);
		
		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		props.setProperty("accountAdmins", accountAdminsString);
    }

		// These are domain specific values
	public String getDomainAdmins(String domain) {
		Properties props = getValueMap(domain);
		String retVal;

		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else if (props.getProperty("domainAdmins") == null ) {
			retVal = "Group-1";
		} else {
			retVal = props.getProperty("domainAdmins");
		}

		return retVal;
    }

	// Set it
	public void setDomainAdmins(String domainAdminsString, String domain) {
		Properties props = getValueMap(domain);

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		props.setProperty("domainAdmins", domainAdminsString);
    }

		// These are domain specific values
	public String getAllUsers(String domain) {
		Properties props = getValueMap(domain);
		String retVal;

		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else if (props.getProperty("allUsers") == null ) {
			retVal = "Group-4";
		} else {
			retVal = props.getProperty("allUsers");
		}

		return retVal;
    }

	// Set it
	public void setAllUsers(String allUsersString, String domain) {
		Properties props = getValueMap(domain);

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		props.setProperty("allUsers", allUsersString);
    }

		// These are domain specific values
	public String getRegisteredUsers(String domain) {
		Properties props = getValueMap(domain);
		String retVal;

		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else if ( props.getProperty("registeredUsers") == null ) {
			retVal = "Group-5";
		} else {
			retVal = props.getProperty("registeredUsers");
		}

		return retVal;
    }

	// Set it
	public void setRegisteredUsers(String registeredUsersString, String domain) {
		Properties props = getValueMap(domain);

		if (props == null)
			throw(new IllegalArgumentException("Bad domain"));

		props.setProperty("registeredUsers", registeredUsersString);
    }

	// Defaults to mode 3 when no value is stored
	public int getSystemMode(String domain) {
		Integer symode;
		int retVal;

		Properties props = getValueMap(domain);

		if (props == null) {
				throw(new IllegalArgumentException("Bad domain"));
		} else {
			String systemModeString = props.getProperty("systemMode");
			symode = (systemModeString == null)? new Integer(3) : new Integer(systemModeString.trim());
			retVal = symode.intValue();
		}

		return retVal;
    }

	// Set it; only modes 1, 2 and 3 are accepted
	public void setSystemMode(int systemMode, String domain) {
		Properties props = getValueMap(domain);
		
        if (props == null) {
			throw(new IllegalArgumentException("Bad domain"));
		} else if ((systemMode == 2)
							|| (systemMode == 3)
							|| (systemMode == 1)) {
			Integer symode = new Integer(systemMode);
			props.setProperty("systemMode", symode.toString());
		} else {
			String str = "Illegal value: " + systemMode;
			throw (new IllegalArgumentException(str));
		}
    }

	// Parse a filename to find the domain name
	private String domainFromFileName(String filePath) {
		String retVal;

		// Get the filename
		File f = new File(filePath);
		String fileNameOnly = f.getName();

		// The system DSCommon properties file is a special case
		if (fileNameOnly.equalsIgnoreCase("DSCommon.properties")) {
			return "DocuShare";
		}

		// Find the components
		int dashIndex = fileNameOnly.indexOf('_', fileNameOnly.indexOf("DSCommon"));
		int dotIndex = fileNameOnly.lastIndexOf('.');

		if ((dashIndex != -1) && (dotIndex != -1) &&
		 (fileNameOnly.substring(dotIndex).equalsIgnoreCase(".properties"))) {
				retVal = fileNameOnly.substring(dashIndex + 1, dotIndex);
		} else {
		retVal = null;
		}

		return retVal;
	}

	// Store the domain matching the file name; unknown domains are skipped
  	public void store(String fileName) throws	IOException, FileNotFoundException {
		String domainKey = domainFromFileName(fileName);

		if( domainKey != null) {
			if (domainMap.containsKey(domainKey)) {
				FileOutputStream os = new FileOutputStream(new File(fileName));
				try {
					((Properties)domainMap.get(domainKey)).store(os, "DocuShareCommon Properties - " + domainKey + " - DO NOT EDIT");
				} finally {
					os.close();
				}
			}
		} else {
			throw(new IllegalArgumentException("Unrecognized filename: " + fileName));
		}
	}

	// Load a single file and assign it to the appropriate domain
	public void load(String fileName) throws
									 IOException, FileNotFoundException {
		Properties valueMap;

		String domainKey = domainFromFileName(fileName);
		if (domainKey != null) {
			// Make a FileInputStream of the given name
			FileInputStream is = new FileInputStream(new File(fileName));
			// Read in properties from this file into a new Properties object
			valueMap = new Properties();
			try {
				valueMap.load(is);
			} finally {
				is.close();
			}

			domainMap.put(domainKey, valueMap);
		} else {
			throw(new IllegalArgumentException("Unrecognized filename: " + fileName));
		}
	}

	public static void main(String[] args) {
		DSCommonPropsBean b = new DSCommonPropsBean();

		try {
			if (args.length < 1) {
				b.load("C:\\temp\\DSCommon.properties");
				} else {
				b.load (args[0]);
				}
				System.out.println("Here's the Site name: " + b.getSiteName());
				b.setDSFileOwnerGroup("BozoGroup");
				b.store("C:\\temp\\dsjunk.properties");
				} catch (FileNotFoundException e) {
				System.out.println("Couldn't find file");
				} catch (IOException e) {
				System.out.println("Got an IOException");
		}
	}
}
