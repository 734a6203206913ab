/*
 * Keeps DocuShare common settings in static fields and syncs them with a properties file under the
 * home directory through a DSCommonPropsBean. Because every field is static, all instances share
 * one home path, one set of pending values and one loaded bean, and each constructor overwrites
 * that shared state. Getters load the bean lazily on first use and then read from it, falling back
 * to a default when the file cannot be loaded. Values given to the constructors and setters reach
 * the file only when update() copies them into the bean and stores it, while setDS22CookiesSupport
 * writes its one value straight away.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A simple class that represents the DocuShare common properties.
 */
public class DSCommonProperties {

    /**
     * Read once when the class is initialised. If the system property is absent this is null, and
     * the default constructor then builds a path beginning with the text "null" by string
     * concatenation. Constructors that take a home path replace it for every instance.
     */
    private static String _sHome = System.getProperty("com.cymelia.docushare.install");

    private static boolean _bDS22CookiesSupport = false;

    private static final String _sConfigFileName = "DSCommon.properties";

    private static boolean _bDebug = false;

    private static boolean _bSubscriptions = false;

    private static boolean _bThreePermissionMode = true;

    private static String _sAdminEmail = null;

    /**
     * The loaded bean, or null when nothing is loaded yet or the last load failed, in which case
     * each getter tries loadConfigFile again. Once loaded it is kept and reused, so later getters
     * do not see edits made to the file afterwards; getIdleMinutes is the exception because it
     * reloads.
     */
    private static DSCommonPropsBean _dscpb = null;

    private static String _sUnixUser = "nobody";

    private static String _sUnixGroup = "nobody";

    /**
     * Full path of the properties file, rebuilt by each constructor as home + separator + "config"
     * + separator + file name; with home /opt/ds on Unix this is
     * /opt/ds/config/DSCommon.properties.
     */
    private static String _sConfigFile = null;

    private static String _sOSArchitecture = "32";

    private static String _sSMTPServer = null;

    private static String _sSMTPPort = null;

    private static int _idleMinutes = 10;
    private static String _sAmberStyle = null;
    private static String _sMarket = null;
    private static String _sMarketName = null;
    private static String _spatchesInstalled = null;

    /**
     * Constructs a DSCommonProperties object for the given DocuShare home directory.
     * 
     * @param sHome
     * @param sAdminEmail
     */
    private DSCommonProperties(String sHome, String sAdminEmail, boolean bSubscriptions, boolean bDS22CookiesSupport,
            String sAmberStyle) {
        super();

        // These assignments go to static fields, so creating another instance with other arguments
        // changes what any existing instance writes on update().
        _sHome = sHome;
        _sAdminEmail = sAdminEmail;
        _bSubscriptions = bSubscriptions;
        _bDS22CookiesSupport = bDS22CookiesSupport;
        _sConfigFile = _sHome + File.separator + "config" + File.separator + _sConfigFileName;
        _sAmberStyle = sAmberStyle;
    }

    /**
     * Constructs a DSCommonProperties object for the given DocuShare home directory and SMTP settings.
     * 
     * @param sHome
     * @param sAdminEmail
     * @param sSMTPServer
     * @param sSMTPPort
     */
    public DSCommonProperties(String sHome, String sAdminEmail, boolean bSubscriptions,
            boolean bDS22CookiesSupport, String sSMTPServer, String sSMTPPort, String sAmberStyle) {

        // The private constructor sets home, admin email, subscriptions, cookie support, style and
        // the config path, so only the SMTP values are added here.
        this(sHome, sAdminEmail, bSubscriptions, bDS22CookiesSupport, sAmberStyle);
        _sSMTPServer = sSMTPServer;
        _sSMTPPort = sSMTPPort;
    }

    /**
     * Constructs a DSCommonProperties object using the install directory from the system properties.
     */
    public DSCommonProperties() {
        super();
        // Uses whatever _sHome holds now: either the system property or the home given to an
        // earlier constructor call.
        _sConfigFile = _sHome + File.separator + "config" + File.separator + _sConfigFileName;
    }

    /**
     * Constructs a DSCommonProperties object for the given DocuShare home directory.
     */
    public DSCommonProperties(String sHome) {
        super();
        _sHome = sHome;
        _sConfigFile = _sHome + File.separator + "config" + File.separator + _sConfigFileName;
    }

    /**
     * Sets the Unix user that owns the DocuShare files.
     * 
     * @param sUnixUser The Unix user name
     */
    public void setUnixUser(String sUnixUser) {

        // Only the static field changes here, and the value reaches the file when update() runs
        // parseFile; the other plain setters below work the same way.
        _sUnixUser = sUnixUser;

    }

    public String getUnixUser() {
        return _sUnixUser;
    }

    public void setMarket(String sMarket) {
        // A null market stays null, which parseFile treats as leaving the stored market and brand
        // as they are. The value XRX in any letter case is stored as an empty string, which
        // parseFile does write.
        if (sMarket != null) {
            if (sMarket.equalsIgnoreCase("XRX")) {
                sMarket = "";
            }
        }
        _sMarket = sMarket;
    }

    public void setMarketName(String sMarketName) {
        _sMarketName = sMarketName;
    }

    public String getMarketName() {
        return _sMarketName;
    }

    public String getMarket() {
        return _sMarket;
    }

    public void setUnixGroup(String sUnixGroup) {

        _sUnixGroup = sUnixGroup;

    }

    public String getUnixGroup() {
        return _sUnixGroup;
    }

    public void setThreePermissionMode(boolean bThreePermissionMode) {

        _bThreePermissionMode = bThreePermissionMode;

    }

    public boolean getThreePermissionMode() {

        // Starts from the static field, so when the file cannot be loaded the value last set by
        // setThreePermissionMode is returned (true by default) instead of the file's value.
        boolean sResult = _bThreePermissionMode;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getThreePermissionMode();
        }

        return sResult;
    }

    public void setSMTP_HOST(String sSMTPServer) {
        _sSMTPServer = sSMTPServer;
    }

    public void setSMTP_PORT(String sSMTPPort) {
        _sSMTPPort = sSMTPPort;
    }

    public void setOSArchitecture(String sOSArchitecture) {
        _sOSArchitecture = sOSArchitecture;
    }

    /**
     * Writes the current settings into the config file.
     * 
     * @return boolean value of file write status
     */
    public boolean update() {
        boolean bResult = false;
        String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
        if (sDebug != null) {
            _bDebug = (new Boolean(sDebug)).booleanValue();
        }
        // Returns false when the file can be neither loaded nor stored, and the failure is only
        // printed, never thrown.
        bResult = parseFile();
        return bResult;
    }

    /**
     * Loads the Bean from the file
     * 
     * @return boolean value of file load status
     */
    private boolean loadConfigFile() {
        boolean bResult = false;

        // The bean is replaced before loading and cleared again if the load fails, so later
        // getters retry the load.
        _dscpb = new DSCommonPropsBean();

        try {
            _dscpb.load(_sConfigFile);
            bResult = true;
        } catch (FileNotFoundException fnfe) {
            System.out.println("DSCommonProperties.loadConfigFile: caught FileNotFoundException "
                    + fnfe.getMessage());
        } catch (IOException ioe) {
            System.out.println("DSCommonProperties.loadConfigFile: caught IOException "
                    + ioe.getMessage());
        }
        if (!bResult) {
            _dscpb = null;
        }
        return bResult;
    }

    /**
     * Saves the Bean to the file, generating an instance ID first if none is set.
     * 
     * @return boolean value of file save status
     */
    private boolean saveConfigFile() {
        boolean bResult = false;

        try {
            // An instance ID counts as missing when it is null, empty or the text "no value" in
            // any case. A new one is then made by joining two Utility.uniqueID() results, and it
            // is written to the file together with the other settings.
            String sInstanceID = _dscpb.getInstanceID();
            if (sInstanceID == null || sInstanceID.equals("")
                    || sInstanceID.equalsIgnoreCase("no value")) {
                String sID = Utility.uniqueID();
                sID = sID + Utility.uniqueID();
                _dscpb.setInstanceID(sID);
            }
            _dscpb.store(_sConfigFile);
            bResult = true;
        } catch (FileNotFoundException fnfe) {
            System.out.println("DSCommonProperties.saveConfigFile: caught FileNotFoundException "
                    + fnfe.getMessage());
        } catch (IOException ioe) {
            System.out.println("DSCommonProperties.saveConfigFile: caught IOException "
                    + ioe.getMessage());
        }
        return bResult;
    }

    /**
     * Copies the current settings into the Bean and saves it to the config file.
     */
    private boolean parseFile() {
        boolean bResult = true;

        // Reuses a bean already loaded by a getter, so properties not set below keep the values
        // that were read from the file.
        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {

            // These values are copied without any null check, so a null admin email or null SMTP
            // setting left by the default or single-path constructor is passed to the bean as
            // null.
            _dscpb.setAdminEmail(_sAdminEmail);
            _dscpb.setEnableSubscriptions(_bSubscriptions);
            _dscpb.setDs22Cookies(_bDS22CookiesSupport);
            _dscpb.setDSFileOwnerUser(_sUnixUser);
            _dscpb.setDSFileOwnerGroup(_sUnixGroup);
            _dscpb.setSMTP_HOST(_sSMTPServer);
            _dscpb.setSMTP_PORT(_sSMTPPort);
            _dscpb.setThreePermissionMode(_bThreePermissionMode);
            // A null market leaves both the stored market and the company brand untouched;
            // otherwise the same value is written to both.
            if (_sMarket != null) {
                _dscpb.setMarket(_sMarket);
            }
            if (_sMarket != null) {
                _dscpb.setCompanyBrand(_sMarket);
            }
            // _sOSArchitecture starts at "32", so it is written unless a caller has set it to
            // null.
            if (_sOSArchitecture != null) {
                _dscpb.setOSArchitecture(_sOSArchitecture);
            }

            if (_sMarketName != null) {
                _dscpb.setMarketName(_sMarketName);
            }

            // The bean is stored only after it has been loaded, so a missing or unreadable file is
            // not created here and the result is false.
            bResult = saveConfigFile();
        }

        return bResult;
    }

    /**
     * Gets the DS 2.2 compatible cookie setting. true- will provide DS 2.2 compatible cookies false- will provide
     * an empty cookie
     * 
     * @return boolean value of compatible cookie setting.
     */
    public boolean getDS22CookiesSupport() {
        // Returns false when the file cannot be loaded, because bResult then holds the failed load
        // result. getEnabledSubscriptions and getEnabledUndelete behave the same way.
        boolean bResult = true;
        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            bResult = _dscpb.getDs22Cookies();
        }
        return bResult;
    }

    /**
     * Sets the DS 2.2 compatible cookie setting. true- will provide DS 2.2 compatible cookies false- will provide
     * an empty cookie
     * 
     * @param bDS22CookiesSupport boolean value of compatible cookie setting.
     */
    public boolean setDS22CookiesSupport(boolean bDS22CookiesSupport) {
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {

            // Writes to the file at once but leaves _bDS22CookiesSupport unchanged, so a later
            // update() stores the static value in its place.
            _dscpb.setDs22Cookies(bDS22CookiesSupport);
            bResult = saveConfigFile();
        }
        return bResult;

    }

    /**
     * Get the administrator's email
     */
    public String getAdminEmail() {

        // The string getters from here on follow one pattern: load the bean if none is held, then
        // return its value, or null when the load fails.
        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getAdminEmail();
        }

        return sResult;
    }

    /**
     * Get the installed patches
     */
    public String getPatchesInstalled() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getPatchesInstalled();
        }

        return sResult;
    }

    /**
     * Get the SMTP Server
     * 
     */
    public String getSMTP_HOST() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getSMTP_HOST();
        }

        return sResult;
    }

    /**
     * Get the SMTP PORT
     * 
     */
    public String getSMTP_PORT() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getSMTP_PORT();
        }

        return sResult;
    }

    /**
     * Get the Architecture type
     */
    public String getOSArchitecture() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getOSArchitecture();
        }

        return sResult;
    }

    /**
     * Get the current DocuShare version
     */
    public String getCurrentVersion() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getVersion();
        }

        return sResult;
    }

    /**
     * Get the current System Domain Name
     * 
     */
    public String getSystemDomainName() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.systemDomainName();
        }

        return sResult;
    }

    public String getCurrentUpdates() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            // Reads the same bean value as getPatchesInstalled.
            sResult = _dscpb.getPatchesInstalled();
        }

        return sResult;
    }

    public boolean getEnabledSubscriptions() {
        boolean bResult = true;
        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            bResult = _dscpb.getEnableSubscriptions();
        }
        return bResult;
    }

    public String getSiteAccess() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getSiteAccess();
        }

        return sResult;
    }

    public String getSiteName() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getSiteName();
        }

        return sResult;
    }

    public String getInstanceID() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getInstanceID();
        }

        return sResult;
    }

    public String getGroupCreation() {

        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getGroupAuthority();
        }

        return sResult;
    }

    public String getAccountCreationAuthority() {
        String sResult = null;
        boolean bResult = true;

        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getAccountAuthority();
        }

        return sResult;
    }

    public boolean getEnabledUndelete() {
        boolean bResult = true;
        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            bResult = _dscpb.getEnableUndelete();
        }
        return bResult;
    }

    public int getTrashExpiration() {
        // 0 is returned when the file cannot be loaded.
        int iResult = 0;
        boolean bResult = true;
        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            iResult = _dscpb.getTrashExpiration();
        }
        return iResult;
    }

    public String getSMTPServer() {
        // Reads the same bean values as getSMTP_HOST, and getSMTPPort below matches getSMTP_PORT.
        String sResult = null;
        boolean bResult = true;
        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getSMTP_HOST();
        }
        return sResult;
    }

    public String getSMTPPort() {
        String sResult = null;
        boolean bResult = true;
        if (_dscpb == null) {
            bResult = loadConfigFile();
        }
        if (bResult) {
            sResult = _dscpb.getSMTP_PORT();
        }
        return sResult;
    }

    public void setIdleMinutes(int idleMinutes) {

        _idleMinutes = idleMinutes;

    }

    public int getIdleMinutes() {

        // 10 is returned when the file cannot be loaded.
        int iResult = 10;
        boolean bResult = true;

        // always reload so the current value from the file is returned
        bResult = loadConfigFile();
        // A successful reload replaces the shared bean, so later getters read this fresh copy too,
        // while a failed one leaves it null.
        if (bResult) {
            iResult = _dscpb.getIdleMinutes();
        }

        return iResult;

    }

}
