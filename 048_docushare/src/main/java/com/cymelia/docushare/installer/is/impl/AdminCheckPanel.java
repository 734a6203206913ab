/*
 * Gates the installer on an administrator account. The wizard asks queryEnter whether to show this
 * panel, and it appears only for a non-admin user, unless the skip flag is set on a non-Windows
 * system. In silent mode, execute ends the run for a non-admin user instead. Settings come from
 * the shared InstallConfig singleton, which is read fresh on each call. build bundles the log
 * service, the config classes and the AWT, console and Swing panel bases this panel relies on at
 * run time.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.cymelia.docushare.common.impl.TomcatConfig;

import java.io.IOException;

public class AdminCheckPanel extends DSWizardPanel
 {

   //---------------------------------------
   // Panel Level Constructor
   public AdminCheckPanel()
   {
      super(); 
      // A $L(bundle, key) reference, the same form the AWT view passes to resolveString, rather
      // than literal text.
      setDescription("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckPanel.docushare50InstallerError)");
      }

   public boolean queryEnter( WizardBeanEvent evt )
   {
      boolean result = true;

      // The super result is only logged; the value returned below depends solely on the admin and
      // skip settings.
      result = super.queryEnter(evt);
      if ( _bDebug ) logMessage("AdminCheckPanel.queryEnter: super.queryEnter >"+Boolean.toString(result)+"<");

      if (_bDebug) logMessage("AdminCheckPanel.queryEnter: start");

      InstallConfig cfg = InstallConfig.getConfig();
      if (_bDebug) logMessage("AdminCheckPanel.queryEnter: got InstallConfig");

      boolean bAdmin = cfg.userAdmin();
      if (_bDebug) logMessage("AdminCheckPanel.queryEnter: user admin = "+new Boolean(bAdmin).toString());
      boolean bSkipCheck = cfg.getSkipAdminCheck();
      if (_bDebug) logMessage("AdminCheckPanel.queryEnter: skip check = "+new Boolean(bSkipCheck).toString());
         
      // if skipping admin check, don't even show this panel
      if ( bSkipCheck )
      {
         // if not windows a skip is always OK
         if ( ! cfg.isWindows() )
         {
            if (_bDebug) logMessage("AdminCheckPanel.queryEnter: skip check is set so skip panel");
            return false;
         }
         else
         {
            // On Windows the skip flag is ignored and control falls through to the admin test, so
            // a Windows non-admin sees the panel even with skip set.
            if (_bDebug) logMessage("AdminCheckPanel.queryEnter: skip check has not been enabled for windows");
            }
         }

      // Example: non-Windows with skip set returns false at the early return; Windows with skip
      // set and no admin rights returns true, so the panel is shown; any admin user on any
      // platform gets false.
      if (_bDebug) logMessage("AdminCheckPanel.queryEnter: end");
      // If the user is admin, skip this panel (return false)
      //  If the user is not admin, stay on this one (return true)
      if ( bAdmin )
         return false;
      else
         return true;

      }


   public boolean queryExit( WizardBeanEvent evt )
   {
      boolean result = true;

      // As in queryEnter, super.queryExit runs and its answer is logged but not used; leaving is
      // always allowed.
      result = super.queryExit(evt);
      if ( _bDebug ) logMessage("AdminCheckPanel.queryExit: super.queryExit >"+Boolean.toString(result)+"<");

      return true;
      }


   public void exited( WizardBeanEvent evt )
   {
      super.exited( evt );
      }


   //---------------------------------------
   // Bundle the classes and services this panel needs
   public void build( WizardBuilderSupport support )
   {
      super.build(support);
      // Each putClass can throw IOException; the first failure skips the remaining puts and is
      // logged as an error event, with no rethrow.
      try
       {
         support.putRequiredService( "logService" );
         support.logEvent( this, "msg1", "added LogService for all platforms for AdminCheckAction" );
         support.putClass( InstallConfig.class.getName() );
         support.logEvent( this, "msg1", "bundled InstallConfig for AdminCheckPanel" );
         support.putClass( TomcatConfig.class.getName() );
         support.logEvent( this, "msg1", "bundled TomcatConfig for AdminCheckPanel" );
         support.putClass( DSWizardPanel.class.getName() );
         support.logEvent( this, "msg1", "bundled DSWizardPanel for AdminCheckPanel" );
         support.putClass( DSDefaultAWTWizardPanelImpl.class.getName() );
         support.logEvent( this, "msg1", "bundled DSDefaultAWTWizardPanelImpl for AdminCheckPanel" );
         support.putClass( DSDefaultConsoleWizardPanelImpl.class.getName() );
         support.logEvent( this, "msg1", "bundled DSDefaultConsoleWizardPanelImpl for AdminCheckPanel" );
         support.putClass( DSDefaultSwingWizardPanelImpl.class.getName() );
         support.logEvent( this, "msg1", "bundled DSDefaultSwingWizardPanelImpl for AdminCheckPanel" );
          }
       catch(IOException e)
          {
         support.logEvent(this, "err", e);
          }
      }


   public void execute( WizardBeanEvent evt )
   {
      super.execute( evt );

      if (_bDebug) logMessage("AdminCheckPanel.execute: start");
      InstallConfig cfg = InstallConfig.getConfig();

      // Modes are tested in order AWT, Swing, console, silent, so the first flag that is true
      // decides; only silent mode acts beyond logging.
      if ( cfg.getAWT() )
         logMessage("AdminCheckPanel.execute: AWT Mode!");
      else if ( cfg.getSwing() )
         logMessage("AdminCheckPanel.execute: Swing Mode!");
      else if ( cfg.getConsole() )
         logMessage("AdminCheckPanel.execute: Console Mode!");
      else if ( cfg.getSilent() )
      {
         logMessage("AdminCheckPanel.execute: Silent Mode!");
         // In silent mode the admin check is enforced here: a non-admin user ends the wizard with
         // exit code 4 and the message below.
         if ( ! cfg.userAdmin() )
         {
            if (_bDebug) logMessage("AdminCheckPanel.queryEnter: The DocuShare installer must be executed from a system administration account");
            Wizard wizard = evt.getWizard();
            String sErr = "The DocuShare installer must be executed from a system administration account";
            wizard.exit(4, sErr);
         }
      }
      else
         logMessage("AdminCheckPanel.execute: Unknown Mode!");
            
      if (_bDebug) logMessage("AdminCheckPanel.execute: end of line");
      }
   }
