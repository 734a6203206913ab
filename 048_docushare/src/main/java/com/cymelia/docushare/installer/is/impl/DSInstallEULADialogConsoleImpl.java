/*
 * Shows the license agreement on the console and records whether the user accepted it. The EULA
 * HTML from the shared InstallConfig is stripped to plain text and printed in pages. A yes/no
 * question built from localized labels then decides the flag passed to
 * DSInstallEULADialog.setAgreeEULA.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.HtmlToTextConverter;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.WizardServices;

 public class DSInstallEULADialogConsoleImpl extends DSDefaultConsoleWizardPanelImpl
{
	public void initialize( WizardBeanEvent evt)
	{
	    super.initialize( evt);
	} 
	
	public void consoleInteraction( TTYDisplay display)
    {
        super.consoleInteraction( display);
        InstallConfig icConfig = InstallConfig.getConfig();

        // print page breaks out the given message into pages
        // HTMLtoText strips out the tags from the HTML message
        display.printPage(new HtmlToTextConverter().convertText(icConfig.getEULAContent()) );
        display.printLine( "");
        
        // Did user agree
        WizardServices services = getWizard().getServices();

        String sYes = services.resolveString(
            "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallEULADialogConsoleImpl.yes)");

        String sNo = services.resolveString(
            "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallEULADialogConsoleImpl.no)");

        String qEULA = services.resolveString(
                "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallEULADialog.EULAQuestion)"	);
        
        String[] choices = new String[] {sYes, sNo};

		// The no label is passed as the default, so an answer that takes the default counts as a
		// refusal.
		String yesString = TTYDisplay.queryValue(qEULA  + " ", sNo, choices, false, "");
       // Only a case-insensitive match with the yes label sets agreement to true; every other
       // answer sets it to false.
       DSInstallEULADialog.setAgreeEULA(yesString.equalsIgnoreCase(sYes));

    }}
