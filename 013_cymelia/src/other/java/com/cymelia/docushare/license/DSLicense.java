package com.cymelia.docushare.license;

import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.license.impl.DSLicenseImpl;

import java.util.Date;

/**
 * This Object is used to make licensing checks within the DocuShare system.
 * 
 */
public class DSLicense
{
  /**
   * This is shared by all callers. getLicense(String) replaces it on every call.
   */
  protected static DSLicense _dsLicense = null;
  private static DSLicenseImpl _dsLicenseImpl = null;

  private static DSLogger _dslLogger = (DSLogger)DSLogger.getInstance(DSLicense.class);
  
  /** 
   * The constructor for the DSLicense object.  Set to protected to 
   * enforce use of DSLicense.getLicense() factory mechanism.
   */
  protected DSLicense()
  {
    // Any value of the property enables debug logging, even an empty string.
    String sDebug = System.getProperty("com.cymelia.docushare.debug");

    if (sDebug != null)
    {
      _dslLogger.setLevel(DSLevel.DEBUG);
    }
    else
    {
      _dslLogger.setLevel(DSLevel.INFO);
    }
  }
  

  /**
   * Get the current DSLicense object from the license library.
   * @throws DSInvalidLicenseException If the license is invalid.
   */
  public static DSLicense getLicense()
      throws DSInvalidLicenseException
  {
    try
    {
      if (_dsLicense == null) 
      {
        _dslLogger.debug("DSLicense.getLicense(): _dsLicense == null");
        // This is assigned before the impl is fetched, so if that fetch throws, later calls to
        // getLicense() return this instance without retrying.
        _dsLicense = new DSLicense();
      
        _dslLogger.debug("DSLicense.getLicense(): got new _dsLicense");
        _dsLicenseImpl = DSLicenseImpl.getLicense();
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
    catch(DSInvalidLicenseException dsile)
    {
      _dslLogger.debug("DSLicense.getLicense(): caught exception " +
                       dsile.getMessage());
      if (_dsLicenseImpl == null)
      {
        _dslLogger.debug("DSLicense.getLicense(): _dsLicenseImpl == null - lets get one");

        // The fallback object gives the instance methods a non-null impl before the exception is
        // rethrown.
        _dsLicenseImpl = DSLicenseImpl.getLicenseObj();
      }

      throw dsile;
    }

    return _dsLicense;
  }

  /**
   * Used for working with a specific hostid.
   *
   * @param sHostID Host ID string
   * @throws DSInvalidLicenseException If the license is invalid.
   */
  public static DSLicense getLicense(String sHostID)
    throws DSInvalidLicenseException
  {
    try
    {
      // A new instance is always built, replacing the one that getLicense() returns to every other
      // caller.
      _dsLicense = new DSLicense();

      // make sure we get a new one
      _dsLicenseImpl = DSLicenseImpl.getLicense(sHostID);
    }
    catch(DSInvalidLicenseException dsile)
    {
      _dslLogger.debug("DSLicense.getLicense(sHostID): caught exception " +
                       dsile.getMessage());
      if (_dsLicenseImpl == null)
      {
        _dslLogger.debug("DSLicense.getLicense(sHostID): _dsLicenseImpl == null - lets get one");

        _dsLicenseImpl = DSLicenseImpl.getLicenseObj();
      }

      throw dsile;
    }
    
    return _dsLicense;
  }
  
  /**
   * Check if a module is licensed.
   *
   * @param moduleCode Module Code to check license for.
   * @return boolean True if module is licensed.
   * @see #getLimit(long)
   */
  public boolean isLicensed(long moduleCode)
  {
    // Every instance delegates to the one static impl, so the latest getLicense call determines
    // the answers for all instances.
    return _dsLicenseImpl.isLicensed(moduleCode);
  }

  /**
   * Get the limit of a module. 
   * @param moduleCode Module code to get max.
   * @return int Max limit of the license.
   */
  public int getLimit(long moduleCode)
  {
    _dslLogger.debug("DSLicense.getLimit(" + Long.toString(moduleCode) + "): start");

    if(_dsLicenseImpl == null)
    {
      _dslLogger.debug("DSLicense.getLimit: _dsLicenseImpl == null");
    }
    
    _dslLogger.debug("DSLicense.getLimit: returning _dsLicenseImpl.getLimit()");

    // The log line above only records a null impl; the call still goes to _dsLicenseImpl.
    return _dsLicenseImpl.getLimit(moduleCode);
  }
  
  /**
   * Get the effective licensing dates.
   * @return Date[] An array containing the effective dates.
   */
  public Date[] getEffectiveDate()
  {
    return _dsLicenseImpl.getEffectiveDate();
  }  
  
  /**
   * Indicates if the license is valid.
   * @return boolean
   */
  public boolean isValid()
  {
    return _dsLicenseImpl.isValid();
  }

  /**
   * Indicates the effective version of the license code
   * @return String
   */
  public String getEffectiveVersion()
  {
    return _dsLicenseImpl.getEffectiveVersion();
  }
	
  /**
   * Returns the encoded license key associated with the license.
   * @return String
   */
  public String getLicenseKey()
  {
    return _dsLicenseImpl.getLicenseKey();
  }
	
  /**
   * Sets the license key within the store.
   * @param sEncodedLicenseKey Encoded License key to set.
   * @throws DSInvalidLicenseException if the license key is invalid.
   */
  public void setLicenseKey(String sEncodedLicenseKey)
    throws DSInvalidLicenseException
  {
    _dsLicenseImpl.setLicenseKey(sEncodedLicenseKey);
  }  
}
