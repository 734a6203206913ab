package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

// Holds the DSCommon properties, one Properties set per domain. The main
// set is kept under the key "DocuShare".
public class DSCommonPropsBean implements Serializable {

    static final long serialVersionUID = -8987705828915323858L;

    private HashMap domainMap = new HashMap();
    private boolean singleConfig = true;

    public DSCommonPropsBean() {
        singleConfig = true;
    }

    private Properties getValueMap() {
        return getValueMap("DocuShare");
    }

    private Properties getValueMap(String domain) {
        if (singleConfig || "DocuShare".equals(domain) ||
            (systemDomainName() == null) ||
            domain.equalsIgnoreCase(systemDomainName())) {
            domain = "DocuShare";
        }
        if (domainMap.get(domain) != null) {
            return (Properties) domainMap.get(domain);
        } else {
            Properties newDomainProps = new Properties();
            domainMap.put(domain, newDomainProps);
            return newDomainProps;
        }
    }

    public String systemDomainName() {
        String name = null;
        // Take pains to return null in the default case...
        final Properties valueMap = getValueMap();
        if (valueMap != null) {
            name = valueMap.getProperty("systemDomainName");
        }
        return name;
    }
    
    public void updateSystemDomainName(String name) {
        getValueMap().setProperty("systemDomainName", name);
    }    
    
    public void configByDomain (boolean useMultiples) {
        singleConfig = !useMultiples;
    }

    public String getBuildNumberLinux() {
        if (getValueMap().getProperty("buildLinux") == null) {
            return "no value";
        }
        return getValueMap().getProperty("buildLinux");
    }

    public void setBuildNumberLinux(String buildString) {
        getValueMap().setProperty("buildLinux", buildString);
    }

    public String getBuildNumberSolaris() {
        if (getValueMap().getProperty("buildSolaris") == null) {
            return "no value";
        }
        return getValueMap().getProperty("buildSolaris");
    }

    public void setBuildNumberSolaris(String buildString) {
        getValueMap().setProperty("buildSolaris", buildString);
    }

    public String getBuildNumberWin32() {
        if (getValueMap().getProperty("buildWin32") == null) {
            return "no value";
        }
        return getValueMap().getProperty("buildWin32");
    }

    public void setBuildNumberWin32(String buildString) {
        getValueMap().setProperty("buildWin32", buildString);
    }

    public String getInstanceID() {
        if (getValueMap().getProperty("instanceID") == null) {
            return "no value";
        }
        return getValueMap().getProperty("instanceID");
    }

    public void setInstanceID(String buildString) {
        getValueMap().setProperty("instanceID", buildString);
    }

    public String getOSArchitecture() {
        if (getValueMap().getProperty("architecture") == null) {
            return "no value";
        }
        return getValueMap().getProperty("architecture");
    }

    public void setOSArchitecture(String architecture) {
        getValueMap().setProperty("architecture", architecture);
    }

    public String getDSFileOwnerGroup() {
        if (getValueMap().getProperty("dsFileOwnerGroup") == null) {
            return "nobody";
        }
        return getValueMap().getProperty("dsFileOwnerGroup");
    }

    public void setDSFileOwnerGroup(String dsFileOwnerGroupString) {
        getValueMap().setProperty("dsFileOwnerGroup", dsFileOwnerGroupString);
    }

    public String getDSFileOwnerUser() {
        if (getValueMap().getProperty("dsFileOwnerUser") == null) {
            return "nobody";
        }
        return getValueMap().getProperty("dsFileOwnerUser");
    }

    public void setDSFileOwnerUser(String dsFileOwnerUserString) {
        getValueMap().setProperty("dsFileOwnerUser", dsFileOwnerUserString);
    }

    public String getPatchesInstalled() {
        if (getValueMap().getProperty("patchesInstalled") == null) {
            return "no value";
        }
        return getValueMap().getProperty("patchesInstalled");
    }

    public void setPatchesInstalled(String patchesInstalledString) {
        getValueMap().setProperty("patchesInstalled", patchesInstalledString);
    }
    
    public String getSMTP_HOST() {
        if (getValueMap().getProperty("SMTP_HOST") == null) {
            return "smtp.something.com";
        }
        return getValueMap().getProperty("SMTP_HOST");
    }
    
    public void setSMTP_HOST(String val) {
        getValueMap().setProperty("SMTP_HOST", val);
    }

    public String getSMTP_PORT() {
        if (getValueMap().getProperty("SMTP_PORT") == null) {
            return "25";
        }
        return getValueMap().getProperty("SMTP_PORT");
    }
    
    public void setSMTP_PORT(String val) {
        getValueMap().setProperty("SMTP_PORT", val);
    }

    public String getMarket() {
        if (getValueMap().getProperty("market") == null) {
            return "XRX";
        }
        return getValueMap().getProperty("market");
    }
    
    public void setMarket(String val) {
        getValueMap().setProperty("market", val);
    }

    public String getMarketName() {
        if (getValueMap().getProperty("marketName") == null) {
            return "XRX";
        }
        return getValueMap().getProperty("marketName");
    }
    
    public void setMarketName(String val) {
        getValueMap().setProperty("marketName", val);
    }    
    
    public String getSiteName() {
        if (getValueMap().getProperty("siteName") == null) {
            return "DocuShare";
        }
        return getValueMap().getProperty("siteName");
    }

    public void setSiteName(String siteNameString) {
        getValueMap().setProperty("siteName", siteNameString);
    }

    public String getSiteDescription() {
        if (getValueMap().getProperty("siteDescription") == null) {
            return "";
        }
        return getValueMap().getProperty("siteDescription");
    }

    public void setSiteDescription(String siteDescriptionString) {
        getValueMap().setProperty("siteDescription", siteDescriptionString);
    }

    public String getVersion() {
        if (getValueMap().getProperty("version") == null) {
            return "no value";
        }
        return getValueMap().getProperty("version");
    }

    public void setVersion(String versionString) {
        getValueMap().setProperty("version", versionString);
    }

    public String getEdition() {
        if (getValueMap().getProperty("edition") == null) {
            return "no value";
        }
        return getValueMap().getProperty("edition");
    }

    public void setEdition(String edition) {
        getValueMap().setProperty("edition", edition);
    }

    public int getPropsThreshold() {
        if (getValueMap().getProperty("propsThreshold") == null) {
            return -1;
        }
        return new Integer(
                getValueMap().getProperty("propsThreshold").trim())
                .intValue();
    }

    public void setPropsThreshold(int propsThreshold) {
        getValueMap().setProperty("propsThreshold", new Integer(
                propsThreshold).toString());
    }

    public boolean getDs22Cookies() {
        if (getValueMap().getProperty("ds22Cookies") == null) {
            return false;
        }
        return new Boolean(
                getValueMap().getProperty("ds22Cookies")).booleanValue();
    }

    public void setDs22Cookies(boolean ds22CookiesBool) {
        getValueMap().setProperty("ds22Cookies", new Boolean(
                ds22CookiesBool).toString());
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

    public int getMaxHandlesInEvent() {
        if (getValueMap().getProperty("maxHandlesInEvent") == null) {
            return 250;
        }
        return new Integer(getValueMap().getProperty("maxHandlesInEvent").trim()).intValue();
    }

    public void setMaxHandlesInEvent(int maxHandlesInEvent) {
        getValueMap().setProperty("maxHandlesInEvent",
                new Integer(maxHandlesInEvent).toString());
    }

    public String getCompanyBrand() {
        if (getValueMap().getProperty("companyBrand") == null) {
            return "";
        }
        return getValueMap().getProperty("companyBrand").trim().toUpperCase();
    }

    public void setCompanyBrand(String companyBrand) {
        getValueMap().setProperty("companyBrand", companyBrand);
    }

    public String getDatabaseCycleCount() {
        if (getValueMap().getProperty("DatabaseCycleCount") == null) {
            return "";
        }
        return (getValueMap().getProperty(
                "DatabaseCycleCount")).trim();
    }

    public void setDatabaseCycleCount(String DatabaseCycleCount) {
        getValueMap().setProperty("DatabaseCycleCount", DatabaseCycleCount);
    }

    public String getAccountAuthority(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("accountAuthority") == null) {
            return "guest";
        }
        return valueMap.getProperty("accountAuthority");
    }

    public String getAccountAuthority() {
        if (getValueMap().getProperty("accountAuthority") == null) {
            return "guest";
        }
        return getValueMap().getProperty("accountAuthority");
    }

    public void setAccountAuthority(
            String accountAuthorityString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (!accountAuthorityString.equals("guest") &&
            !accountAuthorityString.equals("user") &&
            !accountAuthorityString.equals("admin")) {
            throw new IllegalArgumentException("Illegal value: "
                                               + accountAuthorityString);
        }
        valueMap.setProperty("accountAuthority", accountAuthorityString);
    }

    public void setAccountAuthority(String accountAuthorityString) {
        if (!accountAuthorityString.equals("guest") &&
            !accountAuthorityString.equals("user") &&
            !accountAuthorityString.equals("admin")) {
            throw new IllegalArgumentException();
        }
        getValueMap().setProperty("accountAuthority", accountAuthorityString);
    }

    public String getGroupAuthority(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("groupAuthority") == null) {
            return "user";
        }
        return valueMap.getProperty("groupAuthority");
    }

    public String getGroupAuthority() {
        if (getValueMap().getProperty("groupAuthority") == null) {
            return "guest";
        }
        return getValueMap().getProperty("groupAuthority");
    }

    public void setGroupAuthority(
            String groupAuthorityString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (!groupAuthorityString.equals("guest") &&
            !groupAuthorityString.equals("user") &&
            !groupAuthorityString.equals("admin")) {
            throw new IllegalArgumentException("Illegal value: "
                                               + groupAuthorityString);
        }
        valueMap.setProperty("groupAuthority", groupAuthorityString);
    }

    public void setGroupAuthority(String groupAuthorityString) {
        if (!groupAuthorityString.equals("guest") &&
            !groupAuthorityString.equals("user") &&
            !groupAuthorityString.equals("admin")) {
            throw new IllegalArgumentException();
        }
        getValueMap().setProperty("groupAuthority", groupAuthorityString);
    }

    public int getTrashExpiration(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("trashExpiration") == null) {
            return 0;
        }
        return new Integer(
            valueMap.getProperty("trashExpiration").trim()).intValue();
    }

    public int getTrashExpiration() {
        String s = getValueMap().getProperty("trashExpiration");
        return new Integer(s == null ? "0" : s.trim()).intValue();
    }

    public void setTrashExpiration(
            int expirationInterval, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("trashExpiration", new Integer(
                expirationInterval).toString());
    }

    public void setTrashExpiration(int expirationInterval) {
        getValueMap().setProperty("trashExpiration", new Integer(
                expirationInterval).toString());
    }

    public boolean getEnableUndelete(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("enableUndelete") == null) {
            return true;
        }
        return new Boolean(
                valueMap.getProperty("enableUndelete")).booleanValue();
    }

    public boolean getEnableUndelete() {
        if (getValueMap().getProperty("enableUndelete") == null) {
            return true;
        }
        return new Boolean(
                getValueMap().getProperty("enableUndelete")).booleanValue();
    }

    public void setEnableUndelete(
            boolean enableUndeleteBool, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("enableUndelete", new Boolean(
                enableUndeleteBool).toString());
    }

    public void setEnableUndelete(boolean enableUndeleteBool) {
        getValueMap().setProperty("enableUndelete", new Boolean(
                enableUndeleteBool).toString());
    }

    public String getAdminEmail(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("adminEmail") == null) {
            return "adminEmailHere@something.com";
        }
        return valueMap.getProperty("adminEmail");
    }

    public String getAdminEmail() {
        if (getValueMap().getProperty("adminEmail") == null) {
            return "adminEmailHere@something.com";
        }
        return getValueMap().getProperty("adminEmail");
    }

    public void setAdminEmail(String adminEmailString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("adminEmail", adminEmailString);
    }

    public void setAdminEmail(String adminEmailString) {
        getValueMap().setProperty("adminEmail", adminEmailString);
    }

    public String getSiteAccess(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("siteAccess") == null) {
            return "guest";
        }
        return valueMap.getProperty("siteAccess");
    }

    public String getSiteAccess() {
        if (getValueMap().getProperty("siteAccess") == null) {
            return "guest";
        }
        return getValueMap().getProperty("siteAccess");
    }

    public void setSiteAccess(String siteAccessString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (!siteAccessString.equals("guest") &&
            !siteAccessString.equals("user") &&
            !siteAccessString.equals("admin")) {
            throw new IllegalArgumentException("Illegal value: "
                                               + siteAccessString);
        }
        valueMap.setProperty("siteAccess", siteAccessString);
    }

    public void setSiteAccess(String siteAccessString) {
        if (!siteAccessString.equals("guest") &&
            !siteAccessString.equals("user") &&
            !siteAccessString.equals("admin")) {
            throw new IllegalArgumentException();
        }
        getValueMap().setProperty("siteAccess", siteAccessString);
    }

    public boolean getEnableSubscriptions(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("enableSubscriptions") == null) {
            return true;
        }
        return new Boolean(
                valueMap.getProperty("enableSubscriptions")).booleanValue();
    }

    public boolean getEnableSubscriptions() {
        if (getValueMap().getProperty("enableSubscriptions") == null) {
            return true;
        }
        return new Boolean(
                getValueMap().getProperty("enableSubscriptions")).booleanValue();
    }

    public void setEnableSubscriptions(
            boolean enableSubscriptionsBool, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("enableSubscriptions", new Boolean(
                enableSubscriptionsBool).toString());
    }

    public void setEnableSubscriptions(boolean enableSubscriptionsBool) {
        getValueMap().setProperty("enableSubscriptions", new Boolean(
                enableSubscriptionsBool).toString());
    }

    public boolean getEnableFullTextSearch(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("enableFullTextSearch") == null) {
            return true;
        }
        return new Boolean(
                valueMap.getProperty("enableFullTextSearch")).booleanValue();
    }

    public void setEnableFullTextSearch(
            boolean enableFullTextSearchBool, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("enableFullTextSearch", new Boolean(
                enableFullTextSearchBool).toString());
    }

    public boolean getEnableVersioning(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("enableVersioning") == null) {
            return true;
        }
        return new Boolean(
                valueMap.getProperty("enableVersioning")).booleanValue();
    }

    public void setEnableVersioning(
            boolean enableVersioningBool, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("enableVersioning", new Boolean(
                enableVersioningBool).toString());
    }

    public boolean getEnableWebFolders(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("enableWebFolders") == null) {
            return true;
        }
        return new Boolean(
                valueMap.getProperty("enableWebFolders")).booleanValue();
    }

    public void setEnableWebFolders(
            boolean enableWebFoldersBool, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("enableWebFolders", new Boolean(
                enableWebFoldersBool).toString());
    }

    public int getConcurrentGuests(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        String s = valueMap.getProperty("concurrentGuests");
        if (s == null) {
            return 0;
        }
        return new Integer(s.trim()).intValue();
    }

    public void setConcurrentGuests(
            int concurrentGuests, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("concurrentGuests", new Integer(
                concurrentGuests).toString());
    }

    public int getUserLimit(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        String s = valueMap.getProperty("userLimit");
        if (s == null) {
            return 0;
        }
        return new Integer(s.trim()).intValue();
    }

    public void setUserLimit(int userLimit, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("userLimit", new Integer(userLimit)
                .toString());
    }

    public int getDiskQuotaDomain(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        String s = valueMap.getProperty("diskQuotaDomain");
        if (s == null) {
            return 0;
        }
        return new Integer(s.trim()).intValue();
    }

    public void setDiskQuotaDomain(
            int diskQuotaDomain, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("diskQuotaDomain", new Integer(
                diskQuotaDomain).toString());
    }

    public String getAdminUser(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("adminUser") == null) {
            return "User-2";
        }
        return valueMap.getProperty("adminUser");
    }

    public void setAdminUser(String adminUserString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("adminUser", adminUserString);
    }

    public String getGuestUser(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("guestUser") == null) {
            return "User-1";
        }
        return valueMap.getProperty("guestUser");
    }

    public void setGuestUser(String guestUserString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("guestUser", guestUserString);
    }

    public String getContentAdmins(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("contentAdmins") == null) {
            return "Group-2";
        }
        return valueMap.getProperty("contentAdmins");
    }

    public void setContentAdmins(
            String contentAdminsString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("contentAdmins", contentAdminsString);
    }

    public String getAccountAdmins(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("accountAdmins") == null) {
            return "Group-3";
        }
        return valueMap.getProperty("accountAdmins");
    }

    public void setAccountAdmins(String accountAdminsString,
            String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("accountAdmins", accountAdminsString);
    }

    public String getDomainAdmins(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("domainAdmins") == null) {
            return "Group-1";
        }
        return valueMap.getProperty("domainAdmins");
    }

    public void setDomainAdmins(
            String domainAdminsString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("domainAdmins", domainAdminsString);
    }

    public String getAllUsers(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("allUsers") == null) {
            return "Group-4";
        }
        return valueMap.getProperty("allUsers");
    }

    public void setAllUsers(String allUsersString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("allUsers", allUsersString);
    }

    public String getRegisteredUsers(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("registeredUsers") == null) {
            return "Group-5";
        }
        return valueMap.getProperty("registeredUsers");
    }

    public void setRegisteredUsers(
            String registeredUsersString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("registeredUsers", registeredUsersString);
    }

    public String getMinimumUsers(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("minimumUsers") == null) {
            return "Group-6";
        }
        return valueMap.getProperty("minimumUsers");
    }

    public void setMinimumUsers(
            String minimumUsersString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("minimumUsers", minimumUsersString);
    }

    public String getAllButReadonlyUsers(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("allButReadonly") == null) {
            return "Group-7";
        }
        return valueMap.getProperty("allButReadonly");
    }

    public void setAllButReadonlyUsers(
            String allButReadonlyUsersString, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("allButReadonly", allButReadonlyUsersString);
    }

    public int getSystemMode(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        String s = valueMap.getProperty("systemMode");
        if (s != null) {
            s = s.trim();
        }
        return s == null ? 3 : new Integer(s).intValue();
    }

    public void setSystemMode(int systemMode, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (systemMode != 2 && systemMode != 3 && systemMode != 1) {
            throw new IllegalArgumentException("Illegal value: "
                                               + systemMode);
        }
        valueMap.setProperty("systemMode", new Integer(systemMode)
                .toString());
    }

    public boolean getRetainAllRecordVersions() {
        if (getValueMap().getProperty("retainAllRecordVersions") == null) {
            return true;
        }
        return new Boolean(
            getValueMap().getProperty("retainAllRecordVersions")).booleanValue();
    }

    public void setRetainAllRecordVersions(boolean retainAllRecordVersionsBool) {
        getValueMap().setProperty("retainAllRecordVersions", new Boolean(
                retainAllRecordVersionsBool).toString());
    }

    public int getDefaultRMFilingMode() {
        String s = getValueMap().getProperty("defaultRMFilingMode");
        return s == null ? 1 : new Integer(s).intValue();
    }

    public void setDefaultRMFilingMode(int defaultRMFilingMode) {
        getValueMap().setProperty("defaultRMFilingMode",
                                  new Integer(defaultRMFilingMode).toString());
    }
    
    public String getRecordPresetPrecedence() {
        if (getValueMap().getProperty("recordPresetPrecedence") == null) {
            return "Collection,Group,User";
        }
        return getValueMap().getProperty("recordPresetPrecedence");
    }

    public void setRecordPresetPrecedence(String recordPresetPrecedence) {
        getValueMap().setProperty("recordPresetPrecedence", recordPresetPrecedence);
    }    

    public boolean getEnableArchiving() {
        if (getValueMap().getProperty("enableArchiving") == null) {
            return false;
        }
        return new Boolean(getValueMap().getProperty("enableArchiving")).
                booleanValue();
    }

    public void setEnableArchiving(boolean enableArchiving) {
        getValueMap().setProperty("enableArchiving", new Boolean(enableArchiving).toString());
    }

    public boolean getEnableContextSearch() {
        if (getValueMap().getProperty("enableContextSearch") == null) {
            return false;
        }
        return new Boolean(getValueMap().getProperty("enableContextSearch")).
                booleanValue();
    }

    public void setEnableContextSearch(boolean enableContextSearch) {
        getValueMap().setProperty("enableContextSearch", new Boolean(enableContextSearch).toString());
    }

    public int getTimeIntervalForInactiveSessions() {
        if (getValueMap().getProperty("timeIntervalForInactiveSessions") == null) {
            // Largest value when the property has not been set.
            return Integer.MAX_VALUE;
        }
        return Integer.parseInt(getValueMap().getProperty("timeIntervalForInactiveSessions").trim());
    }
    
    public void setTimeIntervalForInactiveSessions(
            int timeIntervalForInactiveSessions) {
        getValueMap().setProperty("timeIntervalForInactiveSessions", Integer.toString(timeIntervalForInactiveSessions));
    }

    public String getFederationName() {
        if (getValueMap().getProperty("federationName") == null) {
            return "DocuShare Federation";
        }
        return getValueMap().getProperty("federationName");
    }
    
    public void setFederationName(String federationNameString) {
        getValueMap().setProperty("federationName", federationNameString);
    }
    
    public String getFederationDescription() {
        if (getValueMap().getProperty("federationDescription") == null) {
            return "";
        }
        return getValueMap().getProperty("federationDescription");
    }
    
    public void setFederationDescription(
            String federationDescriptionString) {
        getValueMap().setProperty("federationDescription",
                federationDescriptionString);
    }
    
    public String getFederatedRegistryAccess() {
        if (getValueMap().getProperty("federatedRegistryAccess") == null) {
            return "guest";
        }
        return getValueMap().getProperty("federatedRegistryAccess");
    }

    public void setFederatedRegistryAccess(
            String federatedRegistryAccessString) {
        if (!federatedRegistryAccessString.equals("guest") &&
            !federatedRegistryAccessString.equals("user") &&
            !federatedRegistryAccessString.equals("admin")) {
            throw new IllegalArgumentException("Illegal value: "
                                               + federatedRegistryAccessString);
        }
        getValueMap().setProperty("federatedRegistryAccess",
                federatedRegistryAccessString);
    }

    public boolean getEnableJobTicket(String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        if (valueMap.getProperty("enableJobTicket") == null) {
            return false;
        }
        return new Boolean(
                valueMap.getProperty("enableJobTicket")).booleanValue();
    }
    
    public void setEnableJobTicket(
            boolean enableJobTicketBool, String domain) {
        Properties valueMap = getValueMap(domain);
        if (valueMap == null) {
            throw new IllegalArgumentException("Bad domain");
        }
        valueMap.setProperty("enableJobTicket", new Boolean(
                enableJobTicketBool).toString());
    }
    
    public String getDefaultLoginDomain() {
        if (getValueMap().getProperty("defaultLoginDomain") == null) {
            return systemDomainName();
        }
        return getValueMap().getProperty("defaultLoginDomain");
    }
    
	public void setDefaultLoginDomain(String defaultLoginDomainString) {
        getValueMap().setProperty("defaultLoginDomain", defaultLoginDomainString);
    }

    public boolean getEnableGlyphScan() {
        if (getValueMap().getProperty("enableGlyphScan") == null) {
            return true;
        }
        return new Boolean(getValueMap().getProperty("enableGlyphScan")).
                booleanValue();
    }

    public void setEnableGlyphScan(boolean enableGlyphScanBool) {
        getValueMap().setProperty("enableGlyphScan", 
                new Boolean(enableGlyphScanBool).toString());
    }
    
    public boolean getCheckACLOnAbstract(){
    	if (getValueMap().getProperty("checkACLOnAbstract") == null) {
    		return false; // defaults to false
    	}
    	
    	return new Boolean(getValueMap().getProperty("checkACLOnAbstract"))
    		.booleanValue();
    }
    
    public void setCheckACLOnAbstract(boolean checkACLOnAbstract){
    	getValueMap().setProperty("checkACLOnAbstract", 
    			new Boolean(checkACLOnAbstract).toString());    	
    }
    
    public boolean getShowACLOnManageAccess(){
    	if (getValueMap().getProperty("showACLOnManageAccess") == null) {
    		return false; // defaults to false
    	}
    	
    	return new Boolean(getValueMap().getProperty("showACLOnManageAccess"))
    		.booleanValue();
    }
    
    public void setShowACLOnManageAccess(boolean showACLOnManageAccess){
    	getValueMap().setProperty("showACLOnManageAccess", 
    			new Boolean(showACLOnManageAccess).toString());    	
    }

    public boolean getThreePermissionMode() {
    	if (getValueMap().getProperty("threePermissionMode") == null) {
    		return false; // defaults to false
    	}
        
    	return new Boolean(
                getValueMap().getProperty("threePermissionMode")).
                booleanValue();
    }
    
    public void setThreePermissionMode(boolean threePermissionMode) {
    	getValueMap().setProperty("threePermissionMode",
    			new Boolean(threePermissionMode).toString());
    }
    
    public boolean getDisplayShowAll() {
    	if (getValueMap().getProperty("displayShowAll") == null) {
    		return true; // defaults to true
    	}
        
    	return new Boolean(
                getValueMap().getProperty("displayShowAll")).
                booleanValue();
    }
    
    public void setDisplayShowAll(boolean displayShowAll) {
    	getValueMap().setProperty("displayShowAll",
    			new Boolean(displayShowAll).toString());
    }
    
    public boolean getViewThumbnails() {
    	if (getValueMap().getProperty("viewThumbnails") == null) {
    		return false; // defaults to false
    	}
        
    	return new Boolean(
                getValueMap().getProperty("viewThumbnails")).
                booleanValue();
    }
    
    public void setViewThumbnails(boolean viewThumbnails) {
    	getValueMap().setProperty("viewThumbnails",
    			new Boolean(viewThumbnails).toString());
    }

    public boolean getViewPersonalTrashcan() {
    	if (getValueMap().getProperty("viewPersonalTrashcan") == null) {
    		return true; // defaults to true
    	}
        
    	return new Boolean(
                getValueMap().getProperty("viewPersonalTrashcan")).
                booleanValue();
    }
    
    public void setViewPersonalTrashcan(boolean viewPersonalTrashcan) {
    	getValueMap().setProperty("viewPersonalTrashcan",
    			new Boolean(viewPersonalTrashcan).toString());
    }

    public boolean getViewContentMap() {
    	if (getValueMap().getProperty("viewContentMap") == null) {
    		return true; // defaults to true
    	}
        
    	return new Boolean(
                getValueMap().getProperty("viewContentMap")).
                booleanValue();
    }
    
    public void setViewContentMap(boolean viewContentMap) {
    	getValueMap().setProperty("viewContentMap",
    			new Boolean(viewContentMap).toString());
    }

    public int getMaxCPXDocumentByteCount() {
        if (getValueMap().getProperty("maxCPXDocumentByteCount") == null) {
            return -1;
        }
        return new Integer(
                getValueMap().getProperty("maxCPXDocumentByteCount").trim())
                .intValue();
    }
	
    public void setMaxCPXDocumentByteCount(int maxCPXDocumentByteCount) {
        getValueMap().setProperty("maxCPXDocumentByteCount", new Integer(
                maxCPXDocumentByteCount).toString());
    }

    public int getMaxDocuShareDocumentByteCount() {
        if (getValueMap().getProperty("maxDocuShareDocumentByteCount") == null) {
            return -1;
        }
        return new Integer(
                getValueMap().getProperty(
                        "maxDocuShareDocumentByteCount").trim()).intValue();
    }
	
    public void setMaxDocuShareDocumentByteCount(
            int maxDocuShareDocumentByteCount) {
        getValueMap().setProperty("maxDocuShareDocumentByteCount", new Integer(
                maxDocuShareDocumentByteCount).toString());
    }

    public String getIllegalSpaceNameCharacters() {
        if (getValueMap().getProperty("illegalSpaceNameCharacters") == null) {
            return ";&?/ ";
        }
        String illegalSpaceNameCharacters = getValueMap().getProperty("illegalSpaceNameCharacters");

        // must always have a space in illegalSpaceNameCharacters
        if (illegalSpaceNameCharacters.indexOf(" ") == -1) {
            illegalSpaceNameCharacters += " ";
        }
        return illegalSpaceNameCharacters;
    }
	
    public void setIllegalSpaceNameCharacters(String illegalSpaceNameCharacters) {
        getValueMap().setProperty("illegalSpaceNameCharacters", illegalSpaceNameCharacters);
    }

    /*
     * Builds the file name for a domain's properties: the part of the
     * given file name before its first dot, then "_" and the domain name,
     * with the ".properties" extension, in the same directory.
     * @param fileName The filename being used for the properties bean read/write
     * @param domainName The domain name to be used in making the filename unique
     * @return The new fileName
     */
    private String domainToFileName(String fileName, String domainName) {
        File base = new File(fileName);
        String justName = base.getName();
        String filenamePrefix = justName.substring(0, justName.indexOf("."));
        String dirpath = base.getParent();
        return dirpath + File.separator +
                filenamePrefix + "_" + domainName + ".properties";
    }

    /*
     * Given a fileName, extract a domain...
     * The main constructed-from-install value looks like: DSCommon.properties.
     * Extended constructed-from-default are probably domained:
     * DSCommon_domain1.properties.
     * We may sometimes be handed a fileName that does not have this form
     * Deal with it.
     * @param filePath the construction file
     * @return The domain derived, if it looks useful, null otherwise.
     */
    private String domainFromFileName(String filePath) {
        File f = new File(filePath);
        String fileNameOnly = f.getName();
        if (fileNameOnly.equalsIgnoreCase("DSCommon.properties")) {
            return "DocuShare";
        } else {
            if (singleConfig) {
                return null;
            } else {
                int dashIndex = fileNameOnly.indexOf('_', fileNameOnly.indexOf("DSCommon"));
                int dotIndex = fileNameOnly.lastIndexOf('.');
                // if that all went OK...
                if ((dashIndex != -1) && (dotIndex != -1) &&
                fileNameOnly.substring(dotIndex).equalsIgnoreCase(".properties")) {
                    String domain = fileNameOnly.substring(dashIndex + 1, dotIndex);
                    return domain;
                }
            }
        }
        return null;
    }

    /*
     * Iterate through the keyset of domainMap. For every domain other than
     * "DocuShare", assert that all the user and group names are set.
     */
    public void checkConfig() throws DSException {
        String[] keyNames =
                            (String[])domainMap.keySet().toArray(
                                                new String[domainMap.size()]);
        for (int i = 0; i < keyNames.length; i++) {
            String domainKey = keyNames[i];
            if (!domainKey.equals("DocuShare")) {
                // This is an multi-domain entry to scrutinize
                if (
                    (getAdminUser(domainKey) == null) ||
                    (getGuestUser(domainKey) == null) ||
                    (getContentAdmins(domainKey) == null) ||
                    (getAccountAdmins(domainKey) == null) ||
                    (getDomainAdmins(domainKey) == null) ||
                    (getAllUsers(domainKey) == null) ||
                    (getRegisteredUsers(domainKey) == null) ||
                    (getMinimumUsers(domainKey) == null) ||
                    (getAllButReadonlyUsers(domainKey) == null)
                   ) {
                    throw new DSException("Illegal DSCommon domain configuration.  This domain lacks all of the necessary data: " + domainKey);
                }
            }
        }
    }

    public void store(String mainConfigFileName)
                throws IOException, FileNotFoundException {
        Properties baseValues = (Properties) domainMap.get("DocuShare");
        try (FileOutputStream os = new FileOutputStream(
            new File(mainConfigFileName))) {
            baseValues.store(os, "DocuShareCommon Properties - DO NOT EDIT");
        }

        if (singleConfig) {
            return;
        }

        // Every other domain is written to its own file, named after the
        // main configuration file.
        String[] keyNames =
                            (String[])domainMap.keySet().toArray(
                                                new String[domainMap.size()]);
        for (int i = 0; i < keyNames.length; i++) {
            String domainKey = keyNames[i];
            if (!domainKey.equals("DocuShare")) {
                String fileName = domainToFileName(
                                mainConfigFileName, domainKey);
                try (FileOutputStream fos = new FileOutputStream(new File(fileName))) {
                    ((Properties) domainMap.get(domainKey)).store(
                                                fos,
                                                "DocuShareCommon Properties - " +
                                                domainKey + " - DO NOT EDIT");
                }
            }
        }
    }

    public void load(String fileName)
                throws IOException, FileNotFoundException {
        String domainKey = domainFromFileName(fileName);
        if (domainKey == null) {
            throw new IllegalArgumentException("Unrecognized filename: " +
                                               fileName);
        }
        Properties valueMap = new Properties();
        try (FileInputStream is = new FileInputStream(new File(fileName))) {
            valueMap.load(is);
        }
        domainMap.put(domainKey, valueMap);
    }

    public static void main(String[] args) {
        DSCommonPropsBean b = new DSCommonPropsBean();
        try {
            if (args.length < 1) {
                // default file
                b.load("C:\\temp\\DSCommon.properties");
            } else {
                b.load(args[0]);
            }
            System.out.println("Here's the Site name: " + b.getSiteName());
            b.setDSFileOwnerGroup("BozoGroup");
            b.store("C:\\temp\\DSCommon.properties");
        } catch (FileNotFoundException e) {
           System.out.println("Couldn't find file");
        } catch (IOException e) {
          System.out.println("Got an IOException");

        }
    }


	// Number of minutes of inactivity for a web session.
	// OK if there is no property; defaults to 10.
	public int getIdleMinutes() {
		if (getValueMap().getProperty("idleMinutes") == null) {
			return 10;
		}
		return new Integer(getValueMap().getProperty("idleMinutes").trim()).intValue();
	} 
		
	public void setIdleMinutes(int idleVal) {
		
		getValueMap().setProperty("idleMinutes", 
												  new Integer(idleVal).toString());
	}	

}
