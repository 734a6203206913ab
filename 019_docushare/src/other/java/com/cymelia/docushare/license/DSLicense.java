/*
 * Gives callers one shared license object whose queries all forward to a static DSLicenseImplInf
 * loaded through DSLicense6Impl. getLicense() builds the instance and loads the implementation on
 * the first call, then returns the same instance on later calls; getLicense(sHostID) rebuilds both
 * on every call. When loading fails, either method keeps any implementation it already holds, or
 * else stores the one from getLicenseObj, before rethrowing. The instance methods read only static
 * fields, so every instance answers from the implementation that was set last.
 */
package com.cymelia.docushare.license;

import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.license.impl.DSLicense6Impl;
import com.cymelia.docushare.license.impl.DSLicenseImplInf;

import java.util.Date;

public class DSLicense
{
  protected static DSLicense        _dsLicense = null;

  protected static DSLicenseImplInf _dsLicenseImplOld = null;

  protected static DSLicenseImplInf _dsLicenseImplNew = null;

  private static DSLicenseImplInf   _dsLicenseImpl = null;

  private static DSLogger _dslLogger = (DSLogger) DSLogger.getInstance(DSLicense.class);

  protected DSLicense()
  {
    // If the system property com.cymelia.docushare.license.debug is set to any value, this class's
    // shared logger is switched to debug output; otherwise it is set to INFO. Each constructor
    // call sets the level again.
    String sDebug = System.getProperty("com.cymelia.docushare.license.debug");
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
   * Returns the shared instance, loading the license on first use.
   */
  public static DSLicense getLicense()
    throws DSInvalidLicenseException
  {
    try
    {
      if (_dsLicense == null)
      {
        _dslLogger.debug("DSLicense.getLicense(): _dsLicense == null");
 
        _dsLicense = new DSLicense();
        
        _dslLogger.debug("DSLicense.getLicense(): got new _dsLicense");
        
        _dsLicenseImplNew = DSLicense6Impl.getLicense();
        _dsLicenseImpl = _dsLicenseImplNew;
        _dslLogger.debug("DSLicense.getLicense(): got new _dsLicenseImpl");
 
        if(_dsLicenseImpl == null)
        {
          _dslLogger.debug("DSLicense.getLicense(): _dslLicenseImpl == null");
        }
        else
        {
          _dslLogger.debug("DSLicense.getLicense(): _dslLicenseImpl != null");
        }
      } // end of if (_dsLicense == null)
    }
    catch (DSInvalidLicenseException dsile)
    {
      _dslLogger.debug("DSLicense.getLicense(): caught exception " 
          + dsile.getMessage());
      
      if (_dsLicenseImpl == null)
      {
        _dslLogger.debug("DSLicense.getLicense(): _dsLicenseImpl == null - "
            + "lets get one");
        _dsLicenseImplNew = DSLicense6Impl.getLicenseObj();
        
        _dsLicenseImpl = _dsLicenseImplNew;
      }
      // The exception is always rethrown, so the caller gets no instance even when a fallback
      // implementation has just been stored.
      throw dsile;
    } //end of catch()
    return _dsLicense;
  }

  /**
   * Constructs a new DSLicense instance, loading the license for the given host ID
   */
  public static DSLicense getLicense(String sHostID)
    throws DSInvalidLicenseException
  {
    try
    {
      // The new instance replaces the shared one before the load runs, so it stays in place even
      // if loading for this host ID fails.
      _dsLicense = new DSLicense();
      _dsLicenseImplNew = DSLicense6Impl.getLicense(sHostID);
      _dsLicenseImpl = _dsLicenseImplNew;
    }
    catch (DSInvalidLicenseException dsile)
    {
      _dslLogger.debug("DSLicense.getLicense(sHostID): caught exception "
          + dsile.getMessage());

      if (_dsLicenseImpl == null)
      {
        _dslLogger.debug("DSLicense.getLicense(sHostID): _dsLicenseImpl == null "
            + "- lets get one");
        _dsLicenseImplNew = DSLicense6Impl.getLicenseObj();
        
        _dsLicenseImpl = _dsLicenseImplNew;
      }
      
      throw dsile;
    } //end of catch
    
    _dslLogger.debug("DSLicense.getLicense(sHostID): end of line");
    return _dsLicense;
  }

  /**
   * Every query below forwards to the static implementation, so one of the getLicense methods must
   * have set it first.
   */
  public boolean isLicensed(long moduleCode)
  {
    return _dsLicenseImpl.isLicensed(moduleCode);
  }

  public int getLimit(long moduleCode) 
  {
    if(_dsLicenseImpl == null)
    {
      _dslLogger.debug("DSLicense.getLimit: _dsLicenseImpl == null");
    }
    
    return _dsLicenseImpl.getLimit(moduleCode);
  }

  public Date[] getEffectiveDate()
  {
    return _dsLicenseImpl.getEffectiveDate();
  }

  public boolean isValid()
  {
    return _dsLicenseImpl.isValid();
  }

  public String getEffectiveVersion()
  {
    return _dsLicenseImpl.getEffectiveVersion();
  }

  public String getLicenseKey()
  {
    return _dsLicenseImpl.getLicenseKey();
  }

  public void setLicenseKey(String sEncodedLicenseKey)
    throws DSInvalidLicenseException
  {
    _dsLicenseImpl.setLicenseKey(sEncodedLicenseKey);
  }
}
