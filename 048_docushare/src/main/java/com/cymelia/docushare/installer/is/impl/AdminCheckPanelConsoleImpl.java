/*
 * Shows the console-mode version of the admin-check message: after base processing it sets the
 * panel's navigation options and prints one line telling the user to run from a system admin
 * account.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;

public class AdminCheckPanelConsoleImpl extends DSDefaultConsoleWizardPanelImpl
 {

   //---------------------------------------
   public AdminCheckPanelConsoleImpl()
   {
      super(); 
      }


   public void initialize( WizardBeanEvent evt )
   {
      super.initialize( evt );
      }


   //---------------------------------------
   // Panel Level Console Mode
   public void consoleInteraction( TTYDisplay tty )
   {
      super.consoleInteraction(tty);
      if ( _bDebug ) logMessage("AdminCheckPanelConsoleImpl.consoleInteraction: start");
      getPanel().setNavigationOptions(4);

      tty.print("The DocuShare installation wizard must be executed from a system admin account\n");
      }
   }
