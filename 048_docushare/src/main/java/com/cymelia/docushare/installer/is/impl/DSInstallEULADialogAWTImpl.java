package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.AWTText;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.ChoiceComponentEvent;
import com.installshield.wizardx.ui.ChoiceComponentListener;

import java.awt.BorderLayout;
import java.awt.Panel;

/**
 * This class defines the AWT UI for the DSInstallEULADialog class.
 * 
 *
 */
public class DSInstallEULADialogAWTImpl extends DSDefaultAWTWizardPanelImpl implements ChoiceComponentListener {
	
	// Unique identifier for this panel.  Required by Serializable API.
	private static final long serialVersionUID = 1L;
	
	/** EULA text area */
	private AWTText text = null;
	/**
	 * Radio-style choice where index 0 is agree and index 1 is disagree; exiting() relies on that
	 * order.
	 */
	private ChoiceComponent choiceComp = null;
	
	/**
	 * 
	 * 
	 * @param event The InitializeEvent containing user-specified options.
	 */
	public void initialize(WizardBeanEvent event) {
		// The superclass must initialize first so getWizard() and getContentPane() are ready
		// before buildUI uses them.
		super.initialize(event);

		buildUI();
	}
	
	/**
	 * This panel is entered.
	 *
	 * @param event The EnteringEvent containing user-specified options.
	 */
	public void entering(WizardBeanEvent event) {
		super.entering(event);

		if (_bDebug)
			logMessage("DSInstallEULADialogAWTImpl: entering - start");

		if (_bDebug)
		logMessage("DSInstallEULADialogAWTImpl: entering - end");
	}
	
	/**
	 * Build the UI.
	 */
	private void buildUI()
	{
		if (_bDebug) logMessage("DSInstallEULADialogAWTImpl.buildUI: start");

		// get the EULA content
        InstallConfig icConfig = InstallConfig.getConfig();
        // The EULA content comes from the shared InstallConfig singleton, so this panel shows
        // whatever text was loaded there.
        String eulaContent = icConfig.getEULAContent();

		// set text area items
		text = new AWTText(eulaContent, 1, true);
		
		// add components
		getContentPane().setLayout(new BorderLayout());
		// ColumnLayout stacks the parts top to bottom: spacing, EULA text, spacing, then the
		// choice.
		Panel panel = new Panel(new ColumnLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.add(Spacing.createVerticalSpacing(10));
		if (_bDebug) logMessage("DSInstallEULADialogAWTImpl.initialize: add spacing");
		// Both-fill lets the EULA text take all the spare space, leaving the choice row at its
		// natural height.
		panel.add(text, ColumnConstraints.createBothFill());
		if (_bDebug) logMessage("DSInstallEULADialogAWTImpl.initialize: added EULA");
		panel.add(Spacing.createVerticalSpacing(10));

        WizardServices services = getWizard().getServices();
        
        // Labels resolve through the wizard services at runtime, so option text follows the
        // installer locale.
        String agreeEULA = services.resolveString(
		"$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallEULADialog.agreeEULA)"	);
        
        String disagreeEULA = services.resolveString(
        "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallEULADialog.disagreeEULA)"	);
        
         // create the UI for the choice component
        choiceComp = new ChoiceComponent();
        // The order here sets the indices: agree is 0 and disagree is 1.
        choiceComp.setOptions(new String[] { agreeEULA, disagreeEULA});
        choiceComp.setMultipleSelection(false);
        // Component type 3 is passed as given to ChoiceComponent before its UI is built.
        choiceComp.setComponentType(3);
        
        // add a listener to listen to choice selection changes
        choiceComp.addChoiceComponentListener(this);
        
        // create the visual UI
        choiceComp.createComponentUI();
        
        // set the disagree EULA option to be the default value
        choiceComp.setSelectedIndex(1);  // default to disagree EULA
        
		// Horizontal fill keeps the choice row as wide as the panel without growing it vertically.
		panel.add(choiceComp, ColumnConstraints.createHorizontalFill());

		if (_bDebug) logMessage("DSInstallEULADialogAWTImpl.initialize: add spacing");

		if (_bDebug) logMessage("DSInstallEULADialogAWTImpl.initialize: added EULA");

		if (_bDebug) logMessage("DSInstallEULADialogAWTImpl.initialize: end");
    }
	
	/**
	 * This panel is exited.
	 *
	 * @param event The ExitingEvent.
	 */
	public void exiting(WizardBeanEvent event)
	{
		// Agreement is recorded on every exit from the panel, so the last selection made is the
		// one that counts.
		super.exiting(event);

		if (_bDebug) logMessage("DSInstallEULADialogAWTImpl.exiting: start");

		// the user agreed unless the disagree option is selected
        DSInstallEULADialog.setAgreeEULA(!(choiceComp.getSelectedIndex() == 1));

		if (_bDebug) logMessage("DSInstallEULADialogAWTImpl.exiting: end of line");

	}
		
	/**
	 * Postprocess the bean.
	 *
	 * @param wbs A WizardBuilderSupport instance used to provide build-time support when
	 * processing a Visual Bean.
	 */
	public void build(WizardBuilderSupport wbs)
	{
		super.build(wbs);

		// bundle the ice.htmlbrowser package
		try
		{
			// Errors while bundling are only logged, so the build goes on even if the package
			// cannot be added.
			wbs.putPackage("ice.htmlbrowser",true);
		}
		catch(Exception e) 
		{
			wbs.logEvent(this,"err",e);
		}
	}
	

	/**
	 * This method is invoked automatically by the ChoiceComponent when its state has 
	 * changed.
	 * 
	 * @param event The event
	 */
	public void choiceComponentStateChanged(ChoiceComponentEvent event)
	{
		if (_bDebug) logMessage("DSInstallEULADialogAWTImpl.choiceComponentStateChanged: start");

		// The selection is only logged here; exiting() reads the chosen index again.
		ChoiceComponent cc = (ChoiceComponent)event.getSource();

		if (_bDebug) logMessage("DSInstallEULADialogAWTImpl.choiceComponentStateChanged: selected idx=" + cc.getSelectedIndex());


	}

}
