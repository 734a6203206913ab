/*
 * Prints a plain-text install summary on the console for language pack and patch installs. The
 * heading depends on the install type and the result line on InstallConfig.getStatus. Any other
 * install type prints nothing.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;

/**
 * This class defines the console UI for the DSInstallSummaryDialog class.
 *
 */
public class DSInstallSummaryDialogConsoleImpl
	extends DSDefaultConsoleWizardPanelImpl {

	public void initialize(WizardBeanEvent evt) {
		super.initialize(evt);
	}
	
	/**
	 * Prints the install summary for language pack and patch installs.
	 */
	public void consoleInteraction(WizardBeanEvent evt) {
                
        InstallConfig icConfig = InstallConfig.getConfig();
        // A new TTYDisplay is created here, because this method receives a WizardBeanEvent rather
        // than a display.
        TTYDisplay display = new TTYDisplay();
        
        // Only the two install type strings checked here produce output; every other value falls
        // through to the return.
        if(icConfig.getInstallType().equals("docushare_lang_pack")) {
            //
            // Display the installpacks summary
            //
            display.print("\n");
            display.print("DocuShare language pack installation summary:\n");
            display.print("\n");

            // A true status prints Success and anything else prints Failure. Unlike the AWT panel,
            // no DSUpdate summary or log-path note is shown, and the text is fixed English.
            if (icConfig.getStatus() == true){
	            display.print("     Success\n");
            } else {
	            display.print("     Failure\n");
            }
            display.print("\n");
        }
        else if(icConfig.getInstallType().equals("docushare_patch")) {
            //
            // Display the upgrade summary
            //
            display.print("\n");
            display.print("DocuShare upgrade installation summary:\n");
            display.print("\n");

            if (icConfig.getStatus() == true){
	            display.print("     Success\n");
            } else {
	            display.print("     Failure\n");
            }
            display.print("\n");
        }
         
        return;
	}
}
