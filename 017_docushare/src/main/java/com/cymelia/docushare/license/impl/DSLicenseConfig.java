package com.cymelia.docushare.license.impl;

import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

public class DSLicenseConfig {

    private static DSLicenseConfig _dslConfig = null;
    private static String _sConfigFile = null;
    private static String _sLicenseKey = null;
    private static Properties _pProps = null;

    private static String _sKeyKey =  "docushare.license.key";
    private static String _sDateKey = "docushare.upgrade.date";

    private static String _sDate = null;

    private static DSLogger _dslLogger = (DSLogger)DSLogger.getInstance(DSLicenseConfig.class);

    private static Hashtable _htLicenseKeys = null;
    private static int _iPointer = 0;


    private DSLicenseConfig() {
        String sDebug = System.getProperty("com.cymelia.docushare.license.debug");

        if (sDebug != null)
            _dslLogger.setLevel(DSLevel.DEBUG);
        else
            _dslLogger.setLevel(DSLevel.INFO);
    }

    public String getConfigFileLocation() {
        return _sConfigFile;
    }

    public static DSLicenseConfig getConfig(String sConfigFile)
                                                throws DSInvalidLicenseException {
        if (sConfigFile == null) {
            _sLicenseKey = null;
            _sConfigFile = null;
            throw new DSInvalidLicenseException(2100, "Could not find file");
        }

        if (_dslConfig == null) {
            _dslConfig = new DSLicenseConfig();
            _sConfigFile = sConfigFile;
            ((DSLicenseConfig)_dslConfig).doLoad();
        }

        return _dslConfig;

    }

    public static DSLicenseConfig initConfig(String sConfigFile)
                                                throws DSInvalidLicenseException {
        if (sConfigFile == null) {
            _sLicenseKey = null;
            _sConfigFile = null;
            throw new DSInvalidLicenseException(2100, "Could not find file");
        }

        if (_dslConfig == null) {
            _dslConfig = new DSLicenseConfig();
            _sConfigFile = sConfigFile;
            _pProps = new Properties();
        }

        return _dslConfig;

    }



    public String getLicenseKey() {
        String sPointer = Integer.toString(_iPointer);

        if (_htLicenseKeys == null && _sLicenseKey != null) {
            return _sLicenseKey;
        }
        else if (_htLicenseKeys == null && _sLicenseKey == null)
            return null;
        else {
            if (_htLicenseKeys != null)
                return (String)_htLicenseKeys.get(sPointer);

            return null;
        }
    }

    public void increment() throws DSInvalidLicenseException{
        if (_iPointer+1 > _htLicenseKeys.size())
            throw new DSInvalidLicenseException(2101, "no more keys!");

        _iPointer ++;
    }

    public void reset() {
        _iPointer = 0;
    }

    public void setLicenseKey(String sLicenseKey)
                                                throws DSInvalidLicenseException {
        _dslLogger.debug("DSLicenseConfig.setLicenseKey: sLicenseKey = >"+(sLicenseKey == null ? null : "****")+"<");
        _htLicenseKeys = null;
        _sLicenseKey =sLicenseKey;
    }

    public void setDate(String sDate) {
        _sDate = sDate;
    }

    public String getDate() {
        return _sDate;
    }

    public void saveKey() throws DSInvalidLicenseException {
        _dslLogger.debug("DSLicenseConfig.saveKey: _sKeyKey     = >"+_sKeyKey+"<");
        _dslLogger.debug("DSLicenseConfig.saveKey: _sLicenseKey = >"+(_sLicenseKey == null ? null : "****")+"<");
        _dslLogger.debug("DSLicenseConfig.saveKey: _sDateKey    = >"+_sDateKey+"<");
        _dslLogger.debug("DSLicenseConfig.saveKey: _sDate       = >"+_sDate+"<");
        _dslLogger.debug("DSLicenseConfig.saveKey: _sConfigFile = >"+_sConfigFile+"<");
        if (_pProps == null)
            _dslLogger.debug("DSLicenseConfig.saveKey: _pProps is null");
        try {

            _pProps.setProperty(_sKeyKey, _sLicenseKey);
            if (_sDate != null)
                _pProps.setProperty(_sDateKey, _sDate);

            try (FileOutputStream fos = new FileOutputStream(_sConfigFile)) {
                _pProps.store(fos, "DocuShare Program Generated - DO NOT EDIT");
            }


        }
        catch (IOException ioe) {
            throw new DSInvalidLicenseException(2102, "Failed to save key", ioe);
        }
    }

    private void doLoad() throws DSInvalidLicenseException {
        try {
            _pProps = new Properties();
            try (FileInputStream fis = new FileInputStream(_sConfigFile)) {
                _pProps.load(fis);
            }

            _sLicenseKey = _pProps.getProperty(_sKeyKey);
            _sDate = _pProps.getProperty(_sDateKey);

            _htLicenseKeys = new Hashtable();
            boolean bOK = true;
            int iCount = 0;
            _iPointer = 0;

            String sSearchKey = null;
            String sKey = null;
            while (bOK) {
                if (iCount == 0)
                    sSearchKey = _sKeyKey;
                else
                    sSearchKey = _sKeyKey + "." + Integer.toString(iCount);

                sKey = _pProps.getProperty(sSearchKey);

                _dslLogger.debug("DSLicenseConfig.doLoad: for >"+sSearchKey+"< we got >"+(sKey == null ? null : "****")+"<");

                if (sKey == null || sKey.equals(""))
                    bOK = false;
                else {
                    _htLicenseKeys.put(Integer.toString(iCount), sKey);
                    _dslLogger.debug("DSLicenseConfig.doLoad: adding key to hashtable with key >"+
                                     Integer.toString(iCount)+"<");
                }
                iCount ++;
            }


        }
        catch (FileNotFoundException fnfe) {
            throw new DSInvalidLicenseException(2101, "Failed to load key", fnfe);
        }
        catch (IOException ioe) {
            throw new DSInvalidLicenseException(2101, "Failed to load key", ioe);
        }
    }
}
