/*
 * Console-mode counterpart of the AWT panel base. initialize reads the debug, stdout and console
 * switches from InstallConfig, fetching the log service only when debug and file logging are both
 * on. logMessage timestamps each line and writes it to that service or to standard output.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.console.DefaultConsoleWizardPanelImpl;
import com.installshield.wizard.service.log.LogService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DSDefaultConsoleWizardPanelImpl extends DefaultConsoleWizardPanelImpl
 {
   protected boolean          _bConsole = false;
   protected boolean          _bDebug = false;
   protected boolean          _bFileLog = false;
   protected SimpleDateFormat _sdFormat = new SimpleDateFormat("ddMMyyyy HH.mm.ss");
   private LogService         _lsLogService = null;

   public void initialize(WizardBeanEvent evt)
   {     
      super.initialize(evt);

      InstallConfig cfg = InstallConfig.getConfig();

      _bFileLog = !cfg.getForceStdOut();
      _bDebug = cfg.getDebug();
      _bConsole = cfg.getConsole();
      if ((_bDebug) && (_bFileLog))
       {
         try
          {
            _lsLogService = (LogService)getPanel().getServices().getService( "logService" );
            }
          catch(Exception e)
          {
            }
          }

      if (_bDebug) logMessage("DSDefaultConsoleWizardPanelImpl: initialize");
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
            // After a failed write, file logging stays off for this panel, and the recursive call
            // prints a notice to standard output in place of the lost message.
            _bFileLog = false;
            sMesg = sTemp + ": DSDefaultConsoleWizardPanelImpl.logMessage: error writing to log file";
            logMessage(sMesg);
            }
          }
      else
         System.out.println(sMesg);
      }
   }
