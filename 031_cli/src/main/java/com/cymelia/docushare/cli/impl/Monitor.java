/*
 * Loads home/config/Monitor.xml through MonitorConfig, applies the settings given to the
 * constructor and saves the file back. The constructor stores every value in static fields, so all
 * Monitor instances share them and the most recently constructed one decides what gets written.
 * update writes all settings, while updateRMIOnly writes only the RMI port and server.
 * setPIDQueryTool only affects a later update call. A MonitorException from loading or saving
 * becomes an UpdateConfigException, and the boolean result is whatever save returned.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.cli.UpdateConfigException;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.impl.MonitorConfig;

import java.io.File;

/**
 * This class updates the Configuration XML for Monitor.
 */
public class Monitor {
   private static String _sHome = null;
   private static String _sRMI = null;
   private static String _sRMIServer = null;
   private static MonitorConfig _mcConfig = null;
   /**
    * Default level, kept when the constructor is passed a null logging string.
    */
   private static String _sLogging = "INFO";
   private static boolean _bUpgradeConfig = false;
   private static boolean _bDebug = false;
   private static int _iProcessType = -1;
   /**
    * Default tool name that update writes unless setPIDQueryTool was called first.
    */
   private static String _sPIDQueryTool = "dslistprocess";

   public Monitor(String sHome, String sRMI, String sRMIServer, int iProcessType,
      String sLogging, boolean bUpgradeConfig) {
      _sHome = sHome;
      _sRMI = sRMI;
      _sRMIServer = sRMIServer;
      _iProcessType = iProcessType;
      // A null argument keeps the current static value, which is either "INFO" or a value left by
      // an earlier instance.
      if (sLogging != null) {
         _sLogging = sLogging;
      }
      _bUpgradeConfig = bUpgradeConfig;
   }

   public boolean update() throws UpdateConfigException {
      boolean bResult = true;

      // For example, home /opt/ds on Unix gives /opt/ds/config/Monitor.xml.
      String sMonitorXML = _sHome + File.separator + "config" + File.separator + "Monitor.xml";

      try {
         if (_bDebug) {
            System.out.println("Monitor.update: sMonitorXML >" + sMonitorXML + "<");
         }
         _mcConfig = MonitorConfig.getConfig(sMonitorXML);
         if (_bDebug) {
            System.out.println("Monitor.update: got _mcConfig");
         }
         _mcConfig.setRMIPortNumber(_sRMI);
         _mcConfig.setRMIServer(_sRMIServer);
         _mcConfig.setDSServerType(_iProcessType);
         _mcConfig.setLoggingLevel(DSLevel.toDSLevel(_sLogging));
         _mcConfig.setUpgradeConfig(_bUpgradeConfig);
         _mcConfig.setPIDQueryTool(_sPIDQueryTool);
         if (_bDebug) {
            System.out.println("Monitor.update: call _mcConfig.save");
         }
         // A failed save can return false here without throwing, so callers must check the result.
         bResult = _mcConfig.save();
         if (_bDebug) {
            System.out.println("Monitor.update: called _mcConfig.save");
         }
      } catch (MonitorException me) {
         if (_bDebug) {
            System.out.println("Monitor.update: caught MonitorException");
         }
         if (_bDebug) {
            System.out.println("Monitor.update: " + me.getMessage());
         }
         // The MonitorException's own message is printed only in debug mode; the caller receives a
         // fixed message.
         throw new UpdateConfigException("Monitor.update: failed to update Monitor.xml");
      }

      return bResult;
   }


   /**
    * setPIDQueryTool.
    */
   public void setPIDQueryTool(String sPIDQueryTool) {
      _sPIDQueryTool = sPIDQueryTool;
   }


   /**
    * Updates only the RMI settings.
    */
   public boolean updateRMIOnly() throws UpdateConfigException {
      boolean bResult = true;

      String sMonitorXML = _sHome + File.separator + "config" + File.separator + "Monitor.xml";

      try {
         _mcConfig = MonitorConfig.getConfig(sMonitorXML);
         // Only the port and server are changed; every other setting is saved back exactly as it
         // was loaded.
         _mcConfig.setRMIPortNumber(_sRMI);
         _mcConfig.setRMIServer(_sRMIServer);
         bResult = _mcConfig.save();
      } catch (MonitorException me) {
         throw new UpdateConfigException("Monitor.updateRMIOnly: failed to update Monitor.xml");
      }

      return bResult;
   }
}
