package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
  * This is the methods and member data for the Deferred License Thread.
  * It waits for a defered license time and then calls dsLicenseCheck.
  * If the check fails the then it will kill the server.
  */
class DeferredLicense extends Thread {

  /** Reference to the monitor to call the licensing check code and to kill 
    * this server, used for a deferred license requiring high capacity. */
  private MonitorServerImpl _msiMonitor = null;
  /** The logger so we can debug the code. */
  private Logger _dslLogger = Logger.getLogger(DeferredLicense.class);
  /** Amount of time to delay before the license does a full check. */
  private int _iDeferredTime = 0;
  /** The license to check after the deferred time. */
  private long _iLicenseCode  = 0;

  /** Constructor, setup reference to the calling monitor, the deferred times
    * and the license code to check when the defered time has passed. */
  public DeferredLicense(MonitorServerImpl msiMonitor,
                         int iDeferredTime,
                         long iLicenseCode) {
    _msiMonitor = msiMonitor;
    _iDeferredTime = iDeferredTime;
    _iLicenseCode = iLicenseCode;
  }
  /** On start out sleep for the defered time.  After that has past then get
    * the license state.  Either do the 1 IDOL server check or the full check.
    * If the check fails then kill the root monitor and this server.
    * If the check passes then quietly exit this thread. */
  @Override
  public void run() {
    // This thread sleeps first and checks second, so the license is checked once, after the delay,
    // and never again.
    _dslLogger.info("Deferred License activated...");
    {
      _dslLogger.info("Deferred License sleeping for " +
        _iDeferredTime + " msec");
      // An interrupt ends the sleep early and is swallowed, so the check then runs before the full
      // deferred time has passed.
      mySleep(_iDeferredTime);
    }

    boolean bIsLicensed = false;
    boolean bException = false;
    // Only the high capacity code depends on the IDOL server count. Every other code goes straight
    // to dsLicenseCheck.
    if (_iLicenseCode == DSLicenseCodes.HIGH_CAPACITY) {
      // High Capacity, both users and the number of IDOL servers.
      _dslLogger.info("Deferred License awake - find how many IDOL servers");
      try {
        _dslLogger.debug("Deferred License awake - get the IConfigurable from "
                         + "the index server");  
        IConfigurable icIndexServer = 
          (IConfigurable)DSConnect.connect("IndexServer", 2);
        
        _dslLogger.debug("Deferred License awake - got " +
          icIndexServer.toString());
        // The config is read as java.util.Properties. A null result or a missing
        // "numberOfIdolServers" key ends in the catch below.
        Properties isConfig = (Properties)icIndexServer.getConfig("123");
        _dslLogger.debug("Deferred License awake - got " +
          isConfig.toString());
        String sCount = isConfig.getProperty("numberOfIdolServers");
        _dslLogger.debug("Deferred License awake - got " + sCount);
        // A missing or non-numeric count makes parseInt throw, and that is handled as an exception
        // failure, not as a count of zero.
        int iCount = Integer.parseInt(sCount);
        _dslLogger.info("Deferred License awake - got " + iCount);
        // Check for the 1 IDOL server license is iCount is 1 or less.
        // If more than one then get the full license and return that data.
        if (iCount > 1) {
          _dslLogger.info("Deferred License awake - checking for license code " +
            _iLicenseCode);
          bIsLicensed = _msiMonitor.dsLicenseCheck(_iLicenseCode);
        } else {
          // There is only one IDOL server so the check is true.
          bIsLicensed = true;
        }
      } catch (Exception e) {
        bIsLicensed = false;
        bException = true;
        _dslLogger.warn("Deferred License awake but caught an exception - " +
          "is licensed is therefore false");
      }
      // NOTE IConfigurable icIndexServer no release method!
    } else {
      // There IS NO special high capacity check so just do the check
      // for whatever is there.
      _dslLogger.info("Deferred License awake - checking for license code " +
        _iLicenseCode);
      // This path is not inside a try, so an exception from dsLicenseCheck ends the thread without
      // logging a result or killing the monitor.
      bIsLicensed = _msiMonitor.dsLicenseCheck(_iLicenseCode);

      _dslLogger.info("Deferred License awake - checking for license code " +
        _iLicenseCode + " returned " + bIsLicensed);
    }

    // If the license check failed then we need to kill the root monitor.
    if (bIsLicensed) {
      _dslLogger.info("Deferred License passed - continue with DocuShare");
    } else {
      // When the check failed because of an exception, only warnings are printed and DocuShare
      // keeps running.
      if (bException) {
        _dslLogger.info("Deferred License failed due to an exception - "
          + "*****************************************************************************");
        System.out.println("Deferred License failed due to an exception - "
          + "*****************************************************************************");
        _dslLogger.info("Deferred License failed due to an exception - "
          + "            WARNING DOCUSHARE DEFERRED LICENSE CHECK FAILURE");
        System.out.println("Deferred License failed due to an exception - "
          + "            WARNING DOCUSHARE DEFERRED LICENSE CHECK FAILURE");
      } else {
        _dslLogger.info("Deferred License failed - "
          + "*****************************************************************************");
        System.out.println("Deferred License failed - "
          + "*****************************************************************************");
        _dslLogger.info("Deferred License failed - "
          + "            STOPPING DOCUSHARE DUE TO DEFERRED LICENSE CHECK FAILURE");
        System.out.println("Deferred License failed - "
          + "            STOPPING DOCUSHARE DUE TO DEFERRED LICENSE CHECK FAILURE");

        if (_iLicenseCode == DSLicenseCodes.HIGH_CAPACITY) {
          _dslLogger.info("Deferred License failed - "
            + "                       LICENSE FAILURE DUE TO HIGH CAPACITY KIT");
          System.out.println("Deferred License failed - "
            + "                       LICENSE FAILURE DUE TO HIGH CAPACITY KIT");
        } else {
          _dslLogger.info("Deferred License failed - "
            + "                       LICENSE FAILURE DUE TO " + _iLicenseCode);
          System.out.println("Deferred License failed - "
            + "                       LICENSE FAILURE DUE TO " + _iLicenseCode);
        }
        _dslLogger.info("Deferred License failed - "
          + "*****************************************************************************");
        System.out.println("Deferred License failed - "
          + "*****************************************************************************");

        // This is reached only when the check ran cleanly and returned false. It is the one place
        // that stops the monitor.
        _msiMonitor.killMonitor();
      }
    }
  }

  /**
   * This swallows InterruptedException, so the thread cannot be cancelled while it sleeps.
   */
  private static void mySleep(int iTime) {
    try {
      Thread.sleep(iTime);
    } catch (Exception e) {
    }
  }
}
