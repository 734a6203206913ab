package com.cymelia.docushare.license;

import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.license.impl.DSLicense6Impl;
import com.cymelia.docushare.license.impl.DSLicenseImplInf;

import java.util.Date;

public class DSLicense
{

    protected static DSLicense _dsLicense = null;
    protected static DSLicenseImplInf _dsLicenseImplOld = null;
    protected static DSLicenseImplInf _dsLicenseImplNew = null;
    private static DSLicenseImplInf _dsLicenseImpl = null;
    private static DSLogger _dslLogger = (DSLogger) DSLogger.getInstance(DSLicense.class);

    /**
     * Protected constructor; sets up the logging level.
     */
    protected DSLicense()
    {

        // set up Debug
        String sDebug = System.getProperty("com.cymelia.docushare.license.debug");
        if (sDebug != null) {
            _dslLogger.setLevel(DSLevel.DEBUG);
        }
        else {
            _dslLogger.setLevel(DSLevel.INFO);
        }

    }	// end DSLicense

    /**
     * Creates a DSLicense object and returns an existing DSLicense
     * object if one was previously created. When returning an existing
     * one, the license will not be refreshed.
     *
     * @return
     *		DSLicense object
     *
     * @exception DSInvalidLicenseException
     *     Thrown if the license is somehow invalid.
     */
    public static DSLicense getLicense()
            throws DSInvalidLicenseException
    {

        // If there isn't one created, create one. If it does exist, return it.
        try
        {
            // The first successful or failed attempt fixes _dsLicense. Later calls return it
            // without reading the license again.
            if (_dsLicense == null)
            {
                _dslLogger.debug("DSLicense.getLicense(): _dsLicense == null");
                // The wrapper is stored before the implementation is fetched. If line 320 throws,
                // _dsLicense is already non-null, so a second call returns it with no exception,
                // backed by the fallback object set in the catch block.
                _dsLicense = new DSLicense();
                _dslLogger.debug("DSLicense.getLicense(): got new _dsLicense");
                _dsLicenseImplNew = DSLicense6Impl.getLicense();
                _dsLicenseImpl = _dsLicenseImplNew;
                _dslLogger.debug("DSLicense.getLicense(): got new _dsLicenseImpl");
                if (_dsLicenseImpl == null)
                {
                    _dslLogger.debug("DSLicense.getLicense(): _dslLicenseImpl == null");
                }
                else
                {
                    _dslLogger.debug("DSLicense.getLicense(): _dslLicenseImpl != null");
                }

            }
        }
        catch (DSInvalidLicenseException dsile)
        {
            _dslLogger.debug("DSLicense.getLicense(): caught exception " +
                             dsile.getMessage());
            // the exception is rethrown,
            // but let's at least get an object
            if (_dsLicenseImpl == null)
            {
                _dslLogger.debug(
                    "DSLicense.getLicense(): _dsLicenseImpl == null - lets get one");
                // An implementation object is obtained even when the license is invalid, so
                // instance methods do not dereference null after the caller handles the exception.
                _dsLicenseImplNew = DSLicense6Impl.getLicenseObj();
                _dsLicenseImpl = _dsLicenseImplNew;

            }
            // The exception is always rethrown after the fallback is set up, so callers still see
            // the failure.
            throw dsile;
        }
        return _dsLicense;

    }	// end getLicense()

    /**
     * Creates a new DSLicense object, using the specified host id,
     * and stores it as the current license.
     *
     * @param sHostID    host id
     *
     * @return new DSLicense object
     *
     * @exception DSInvalidLicenseException
     */
    public static DSLicense getLicense(String sHostID)
        throws DSInvalidLicenseException
    {
        try
        {
            // Unlike getLicense(), this always replaces the shared instance and reloads for the
            // given host id.
            _dsLicense = new DSLicense();
            _dsLicenseImplNew = DSLicense6Impl.getLicense(sHostID);	// this can throw DSInvalidLicenseException

            _dsLicenseImpl = _dsLicenseImplNew;
        }
        catch (DSInvalidLicenseException dsile)
        {
            _dslLogger.debug(
                "DSLicense.getLicense(sHostID): caught exception " +
                dsile.getMessage());
            // the exception is rethrown,
            // but let's at least get an object
            if (_dsLicenseImpl == null)
            {
                _dslLogger.debug(
                    "DSLicense.getLicense(sHostID): _dsLicenseImpl == null - lets get one");
                // On failure the previous implementation, if there was one, remains in use. The
                // fallback object is only created when none exists.
                _dsLicenseImplNew = DSLicense6Impl.getLicenseObj();
                _dsLicenseImpl = _dsLicenseImplNew;
            }
            throw dsile;
        }
        _dslLogger.debug("DSLicense.getLicense(sHostID): end of line");
        return _dsLicense;
    }

    /**
     * Returns true if the specified module is licensed.
     * Module code 25 is always reported as not licensed.
     *
     * @param moduleCode
     *		moduleCode to check for.
     *
     * @return
     *		True if it is licensed, false otherwise.
     */
    public boolean isLicensed(long moduleCode)
    {
        // This check comes before the implementation is consulted, so code 25 is reported as
        // unlicensed whatever the key says.
        if (25L == moduleCode)
        {
            return false;
        }
        // All instances share one static implementation, so a later getLicense(String) call
        // changes the answer for every existing DSLicense.
        return _dsLicenseImpl.isLicensed(moduleCode);
    }

    /**
     * Returns the limit for a module
     *
     * @return
     *		The limit for the module.
     */
    public int getLimit(long moduleCode)
    {
        if (_dsLicenseImpl == null)
        {
            _dslLogger.debug("DSLicense.getLimit: _dsLicenseImpl == null");
        }
        return _dsLicenseImpl.getLimit(moduleCode);
    }

    /**
     * Returns a Date array of the effective dates of the set license.
     *
     * @return
     *		A Date array of the effective dates.
     */
    public Date[] getEffectiveDate()
    {
        return _dsLicenseImpl.getEffectiveDate();
    }

    /**
     * Returns true if the license is valid.
     *
     * @return
     *		True if the license is valid. False otherwise.
     */
    public boolean isValid()
    {
        return _dsLicenseImpl.isValid();
    }

    /**
     * Returns version of DocuShare license key.
     */
    public String getEffectiveVersion()
    {
        return _dsLicenseImpl.getEffectiveVersion();
    }

    /**
     * Returns the license key.
     *
     * @return
     *		The encoded license key.
     */
    public String getLicenseKey()
    {
        return _dsLicenseImpl.getLicenseKey();
    }

    /**
     * Sets the actual key to use.
     *
     * @param sEncodedLicenseKey
     *		String containing the actual license to set.
     *
     * @exception DSInvalidLicenseException
     */
    public void setLicenseKey(String sEncodedLicenseKey)
        throws DSInvalidLicenseException
    {
        // This changes the key on the shared implementation and so affects every DSLicense
        // instance.
        _dsLicenseImpl.setLicenseKey(sEncodedLicenseKey);
    }
}
