/*
 * Builds the AWT summary panel from the shared InstallConfig state: a title naming the install
 * type and a message body below it. For an SMB install the body is the server URL. Otherwise it is
 * the recorded DSUpdate summary, or a localized success or failure line when no summary exists.
 * When the install failed and the patch engine reports a DSUpdateError, a red HTML note is
 * appended that names the dsupdate.log path stored by DSInstallSummaryDialog.queryEnter.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizardx.ui.TextDisplayComponent;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Panel;

/**
 * This class defines the AWT UI for the DSInstallSummaryDialog class.
 *
 */
public class DSInstallSummaryDialogAWTImpl extends DSDefaultAWTWizardPanelImpl {
	
	// Unique identifier for this panel.  Required by Serializable API.
	private static final long serialVersionUID = 1L;
	
	/** Defines a component for displaying the installpacks summary string */
	private TextDisplayComponent _tdcSummaryTitle = null;
	/**
	 * Holds the message body; its text is fixed once, when buildUI runs.
	 */
	private TextDisplayComponent _tdcSummary = null;
	
	/**
	 * 
	 * 
	 * @param event The InitializeEvent containing user-specified options.
	 */
	public void initialize(WizardBeanEvent event) {
		super.initialize(event);

		// The panel is built only here, so it shows InstallConfig values as they stand at
		// initialize time; entering does not rebuild it.
		buildUI();
	}
	
	/**
	 * This panel is entered.
	 *
	 * @param event The EnteringEvent containing user-specified options.
	 */
	public void entering(WizardBeanEvent event) {
		super.entering(event);

		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl: entering - start");

		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl: entering - end");
	}
	
	/**
	 * Build the UI.
	 */
	private void buildUI()
	{
		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.buildUI: start");

        InstallConfig icConfig = InstallConfig.getConfig();
        // Remains null unless one of the branches below matches.
        String installType = null;
        
        // pick the install type name shown in the summary title
        if(icConfig.getInstallType().equals("docushare_lang_pack")) {
            installType = getWizard().getServices().resolveString(
            "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installTypeLangPacks)");
        } else if(icConfig.getInstallType().equals("docushare_patch")) {
            installType = getWizard().getServices().resolveString(
            "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installTypeUpdates)");
        } else if (icConfig.getSMBInstall()) {
        	// The SMB check comes after the two type checks, so a language pack or patch install
        	// keeps its localized name even when SMB install is set.
        	installType = "DocuShare Express";
        }
        

        if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.initialize: start");

        Panel panel = new Panel(new ColumnLayout());
        
        // use a 14pt Arial font on Solaris/Linux
        if (icConfig.isSolaris() || icConfig.isLinux()) {
            panel.setFont( new Font( "Arial", Font.PLAIN, 14));
        }
        
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.add(Spacing.createVerticalSpacing(10));

		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.initialize: add spacing");

		// installType is passed as an extra argument inside the $L reference, so the wizard
		// services insert it into the localized installSummary label.
		_tdcSummaryTitle = new TextDisplayComponent(getWizard().getServices().resolveString(
				"$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallSummaryDialogAWTImpl.installSummary,"
				+ installType + ")") , true);
		_tdcSummaryTitle.setShowBorder(false);
		_tdcSummaryTitle.createComponentUI();
		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.initialize: created _tdcSummaryTitle");

		panel.add(_tdcSummaryTitle, ColumnConstraints.createLeftAlign());
		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.initialize: added _tdcSummaryTitle");

		
		panel.add(Spacing.createVerticalSpacing(10));
		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.initialize: add spacing");
		
		String sMessage = null;
		
		if (icConfig.getSMBInstall())
		{
			logMessage("DSInstallSummaryDialogAWTImpl.buildUI: host name >" + icConfig.getHostName() + "<");

			logMessage("DSInstallSummaryDialogAWTImpl.buildUI: port >" + icConfig.getTomcatConfig().getHTTPPort() + "<");
			
			sMessage =
				"Your DocuShare URL is http://" + icConfig.getHostName() + ":" +
				icConfig.getTomcatConfig().getHTTPPort() + "/docushare" +
				"\nAfter reboot.";

			logMessage("DSInstallSummaryDialogAWTImpl.buildUI: sMessage >" + sMessage + "<");

		} else {
            sMessage = icConfig.getDSUpdateSummary();
            
            if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.initialize: icConfig.getDSUpdateSummary=" + sMessage);
            
            // This fallback applies only when no DSUpdate summary was recorded. It is a newline, a
            // space and the localized success or failure text, chosen by getStatus.
            if (sMessage == null){
                if (icConfig.getStatus() == true){
                        sMessage = "\n" + " " + getWizard().getServices().resolveString(
                        "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, success)");
                } else {
                        sMessage = "\n" + " " + getWizard().getServices().resolveString(
                        "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, failure)");
                }
            } 
		}
        
        // The error note is added whenever the status is false and the patch error message
        // contains "DSUpdateError:", whichever branch built sMessage. getPatchErrorMsg must return
        // non-null because indexOf is called on it.
        if (icConfig.getStatus() != true){
        // there is a failure installing, tell users to check dsupdate.log
	        String patchErrorMsg = PatchEngineImpl.getPatchErrorMsg();
	        if (patchErrorMsg.indexOf("DSUpdateError:") >= 0) {
	        	// this indicates a DSUpdateError has occurred
	        	sMessage = sMessage + "<br><font color=red>" + getWizard().getServices().resolveString(
                    "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallSummaryDialogAWTImpl.installWithError," + 
                    icConfig.getDSUpdateLogPath() + ")") + "</font>";
	        }
        }
        
		_tdcSummary = new TextDisplayComponent();
		_tdcSummary.setShowBorder(false);
		_tdcSummary.setDisplayType(1);
		_tdcSummary.setText(sMessage);
		// This message is logged unconditionally, unlike most trace lines here, which are guarded
		// by _bDebug.
		logMessage("DSInstallSummaryDialogAWTImpl.buildUI: sMessage >" + sMessage + "<");
		_tdcSummary.createComponentUI();
		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.initialize: created _tdcSummary");

		panel.add(_tdcSummary, ColumnConstraints.createCenterAlign());
		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.initialize: added _tdcSummary");

		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.initialize: end");
    }
	
	/**
	 * This panel is exited.
	 *
	 * @param event The ExitingEvent.
	 */
	public void exiting(WizardBeanEvent event)
	{
		// Nothing is saved on exit, because the summary panel takes no input.
		super.exiting(event);

		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.exiting: start");

		if (_bDebug) logMessage("DSInstallSummaryDialogAWTImpl.exiting: end of line");

	}

}
