/*
 * Base class for the installer's AWT panel views. It reads debug and logging switches from
 * InstallConfig during initialize and offers a timestamped logMessage. Until initialize runs,
 * debug is off and logMessage prints to standard output.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.service.log.LogService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DSDefaultAWTWizardPanelImpl extends DefaultAWTWizardPanelImpl
 {
   static final long serialVersionUID = 1L;

   protected boolean          _bConsole = false;
   protected boolean          _bDebug = false;
   protected boolean          _bFileLog = false;
   protected SimpleDateFormat _sdFormat = new SimpleDateFormat("ddMMyyyy HH.mm.ss");
   private LogService         _lsLogService = null;

   public void initialize(WizardBeanEvent evt)
   {     
      super.initialize(evt);

      InstallConfig cfg = InstallConfig.getConfig();

      // File logging is on unless stdout is forced, but the log service is fetched only when debug
      // is also on. With debug off and file logging on, the service stays null, so the first
      // logMessage call fails, switches file logging off and falls back to standard output.
      _bFileLog = !cfg.getForceStdOut();
      _bDebug = cfg.getDebug();
      _bConsole = cfg.getConsole();
      if ((_bDebug) && (_bFileLog))
       {
         try
          {
            // Any failure to get the service is ignored and leaves it null, which logMessage then
            // handles through its catch.
            _lsLogService = (LogService)getPanel().getServices().getService( "logService" );
            }
          catch(Exception e)
          {
            }
          }

      if (_bDebug) logMessage("DSDefaultAWTWizardPanelImpl: initialize");
      if (_bDebug) logMessage("DSDefaultAWTWizardPanelImpl: _bFileLog >"+Boolean.toString(_bFileLog)+"<");
      if (_bDebug) logMessage("DSDefaultAWTWizardPanelImpl: _bDebug   >"+Boolean.toString(_bDebug)+"<");
      if (_bDebug) logMessage("DSDefaultAWTWizardPanelImpl: _bConsole >"+Boolean.toString(_bConsole)+"<");
      }


   protected void logMessage(String sMesg)
   {
      String sTemp = _sdFormat.format(new Date());
      sMesg = sTemp + ": " + sMesg;
         
      if (_bFileLog)
       {
         try
          {
            _lsLogService.writeToOutput(sMesg); 
            }
          catch(Exception e)
          {
            _bFileLog = false;
            sMesg = sTemp + ": DSDefaultAWTWizardPanelImpl.logMessage: error writing to log file";
            logMessage(sMesg);
            }
          }
      else
         System.out.println(sMesg);
      }
   }
