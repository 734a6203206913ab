/*
 * Stores a scan on/off flag and a scan type, then update writes them to Monitor.xml through
 * MonitorConfig.setScanStatus and to amber.properties as the enable_smb_scanning and
 * enable_ftp_scanning flags. The fields are static, so every Scan instance shares the last
 * constructor's values. The debug flag is re-read from a system property on each update call.
 * getScanType reads the type back from Monitor.xml. In updateMonitorXML any exception is swallowed
 * and yields false, whereas getScanType lets exceptions reach the caller.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.impl.MonitorConfig;

/**
 * This class updates the scan settings in the Monitor configuration XML
 * and in amber.properties.
 */
public class Scan {
   private static String _sHome = null;
   private static boolean _bScan = false;
   private static boolean _bDebug = false;
   /**
    * Default code 99; the branches below treat 0 as FTP only, 1 as SMB only and 2 as both.
    */
   private static int _iScanType = 99;

   public Scan(String sHome, boolean bScan, int iScanType) {
      _sHome = sHome;
      _bScan = bScan;
      _iScanType = iScanType;
   }

   public boolean update() {
      // Boolean parsing yields true only for "true" in any letter case; any other string turns
      // debug off.
      String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
      if (sDebug != null) {
         _bDebug = (new Boolean(sDebug)).booleanValue();
      }
      if (_bDebug) {
         System.out.println("Scan.update: start");
      }

      // The result of update is exactly the result of updateMonitorXML.
      boolean bResult = updateMonitorXML();
      if (_bDebug) {
         System.out.println("Scan.update: back from updateMonitorXML result = >" 
            + (new Boolean(bResult)).toString() + "<");
      }

      if (_bDebug) {
         System.out.println("Scan.update: end");
      }
      return bResult;
   }

   /**
    * updateMonitorXML.
    */
   private boolean updateMonitorXML() {
      try {
         String sXMLConfig = DSUtil.getConfigLocation("com.cymelia.docushare.monitor.config", 
            "Monitor.xml");
         if (_bDebug) {
            System.out.println("Scan.updateMonitorXML: update >" + sXMLConfig + "<");
         }
         MonitorConfig mcConfig = MonitorConfig.getConfig(sXMLConfig);
         if (_bDebug) {
            System.out.println("Scan.updateMonitorXML: _iScanType >" 
               + (new Integer(_iScanType)).toString() + "<");

         }
         if (_bDebug) {
            System.out.println("Scan.updateMonitorXML: _bScan     >" 
               + (new Boolean(_bScan)).toString() + "<");

         }
         mcConfig.setScanStatus(_iScanType, _bScan);
         // Monitor.xml is saved before amber.properties is loaded, so a later failure in the
         // properties step leaves the XML changed and still returns false.
         mcConfig.save();

         String sAmberProperties = DSUtil.getConfigLocation("amber.properties");
         if (_bDebug) {
            System.out.println("Scan.updateMonitorXML: update >" + sAmberProperties + "<");
         }
         PropertyFileWrapper pfw = new PropertyFileWrapper();
         pfw.load(sAmberProperties);
         // If scanning is enabled with a type other than 0, 1 or 2, such as the default 99,
         // neither key is set and both keep their loaded values.
         if (_bScan == true) {
            if (_iScanType == 2) { // SMB and FTP scanning
               pfw.setValue("enable_smb_scanning", "1");
               pfw.setValue("enable_ftp_scanning", "1");
            } else if (_iScanType == 0) { // FTP scanning only
               pfw.setValue("enable_smb_scanning", "0");
               pfw.setValue("enable_ftp_scanning", "1");
            } else if (_iScanType == 1) { // SMB scanning only
               pfw.setValue("enable_smb_scanning", "1");
               pfw.setValue("enable_ftp_scanning", "0");
            } 
         } else {
            // Disabling scanning turns off both protocols regardless of the scan type.
            pfw.setValue("enable_smb_scanning", "0");
            pfw.setValue("enable_ftp_scanning", "0");
         } 
         pfw.store(sAmberProperties);
         return true;
      } catch (Exception e) {
         return false;
      } 
   }

   /**
    * getScanType.
    */
   public int getScanType() throws Exception {
      int iResult = 99;
      String sXMLConfig = DSUtil.getConfigLocation("com.cymelia.docushare.monitor.config", 
         "Monitor.xml");
      if (_bDebug) {
         System.out.println("Scan.updateMonitorXML: update >" + sXMLConfig + "<");
      }
      MonitorConfig mcConfig = MonitorConfig.getConfig(sXMLConfig);
      // The initial 99 is only a placeholder; the value read from MonitorConfig is always
      // returned, and load errors propagate.
      iResult = mcConfig.getScanType();
      return iResult;
   }
}
