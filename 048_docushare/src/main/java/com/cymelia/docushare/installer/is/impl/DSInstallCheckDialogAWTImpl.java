/*
 * Builds a read-only AWT summary panel that shows where the install goes, which items will be
 * installed and how existing files will be treated. All values come from the shared InstallConfig
 * singleton and from DSInstallCheckDialog.getDisplayText, which joins the display names of the
 * selected patch jars. Labels are resolved from the DSInstallLabels resource through the wizard's
 * services. The content is built once, in initialize; entering does not rebuild it, so config
 * changes made after initialization do not show here.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Panel;

public class DSInstallCheckDialogAWTImpl extends DSDefaultAWTWizardPanelImpl {

	private static final long serialVersionUID = 1L;
	private TextDisplayComponent _tdcLocationTitle = null;
	private TextDisplayComponent _tdcLocation = null;
	private TextDisplayComponent _tdcLangTitle = null;
	private TextDisplayComponent _tdcLang = null;
	private TextDisplayComponent _tdcFileStatus = null;


    /**
     * Overrides the method defined in class DSDefaultAWTWizardPanelImpl
     *
     * Called when the wizard is about to initialize this WizardPanel. 
     * Builds the UI of the panel.
     *
     * @param event a wizard event
     */	
    public void initialize( WizardBeanEvent event )
	{
        // The base initialization runs first, so the base panel is set up before buildUI adds its
        // content to the content pane.
        super.initialize(event);
        buildUI();
    }

    /**
     * Overrides the method defined in class DSDefaultAWTWizardPanelImpl
     * Called each time the wizard traverses to this WizardPanel
     */
	public void entering(WizardBeanEvent event)
	{
		  super.entering(event);

		  if(_bDebug)logMessage("DSInstallCheckDialogAWTImpl: entering - start");
		 
		  if(_bDebug)logMessage("DSInstallCheckDialogAWTImpl: entering - end");
	}

    /**
     * Create the UI
     */	


   private void buildUI()
    {
        if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl: buildUI");        
        
        if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: buildUI - start");
        
        InstallConfig config = InstallConfig.getConfig();
        
        if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: buildUI - create panel");

        // ColumnLayout stacks components top to bottom in add order: spacing, location title,
        // spacing, location, spacing, items title, spacing, items list, file status.
        Panel panel = new Panel(new ColumnLayout());

        if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: buildUI - add some spacing");
        
       	panel.add( Spacing.createVerticalSpacing( 10 ) );

       	 if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: buildUI - Unix?");
       	 
		// Only on Solaris or Linux is the panel font set to 14-point plain Arial; other platforms
		// keep the inherited font.
		if (config.isSolaris() || config.isLinux())
			{
				Font fontNew = new Font("Arial", Font.PLAIN, 14);
				panel.setFont(fontNew);
			}		
		 
		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: add some text");
		
		//intall location title
       	if (config.getInstallType().equals("docushare_lang_pack"))
       		_tdcLocationTitle = new TextDisplayComponent(
       				this.getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallCheckDialogAWTImpl.langPackInstallLocation)")
       					, true);
       	else if (config.getInstallType().equals("docushare_patch"))
       		_tdcLocationTitle = new TextDisplayComponent(
       				this.getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallCheckDialogAWTImpl.updateInstallLocation)")
       				, true);

		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: lets not see the border");
		
		// The title above is picked by install type: "docushare_lang_pack" selects the language
		// pack label and "docushare_patch" selects the update label.
		_tdcLocationTitle.setShowBorder(false);
		
		// Each text component here is set up in the same order: text and border first, then
		// createComponentUI, then it is added to the panel.
		_tdcLocationTitle.createComponentUI();
		
		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: created _tdcLocationTitle");
		panel.add(_tdcLocationTitle, ColumnConstraints.createLeftAlign());
		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: added _tdcLocationTitle");

		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: add spacing");
       	panel.add( Spacing.createVerticalSpacing( 10 ) );
				
		//add in the location of the install dir
        _tdcLocation = new TextDisplayComponent(" ", true);
        	        
        // The location starts as a single space and is replaced only when the home directory is
        // non-null and non-empty, so an unset home directory shows a blank line.
        if(config.getHomeDir() != null && config.getHomeDir().length() > 0)
        {
        		//add the text
        	_tdcLocation.setText(config.getHomeDir());
        }
        
        //force the use of no border
        _tdcLocation.setShowBorder(false);
		_tdcLocation.createComponentUI();
		
		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: created _tdcLocationTitle");
		// Value lines are centered while their titles are left-aligned.
		panel.add(_tdcLocation, ColumnConstraints.createCenterAlign());
		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: added _tdcLocationTitle");

		
       	panel.add( Spacing.createVerticalSpacing( 10 ) );

		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: add spacing");
		       	
        //add in what's being installed title
       	if (config.getInstallType().equals("docushare_lang_pack"))
       		_tdcLangTitle = new TextDisplayComponent(
       			this.getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallCheckDialogAWTImpl.langToBeInstall)")
       				, true);
       	else if (config.getInstallType().equals("docushare_patch"))
       		_tdcLangTitle = new TextDisplayComponent(
       				this.getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallCheckDialogAWTImpl.updateToBeInstall)")
       				, true);

		_tdcLangTitle.setShowBorder(false);
		
		_tdcLangTitle.createComponentUI();
		
		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: created _tdcLangTitle");
		panel.add(_tdcLangTitle, ColumnConstraints.createLeftAlign());
		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: added _tdcLangTitle");
       	panel.add( Spacing.createVerticalSpacing( 10 ) );

	    if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.initialize: add spacing");
	        	
		//add in what's being installed
        _tdcLang = new TextDisplayComponent(" ", false);
        
        // getDisplayText returns null when no patch jar is selected, and _tdcLang then keeps its
        // single space. Otherwise it gives one line per selected item, each indented by five
        // spaces: two selected items "A" and "B" give "     A\n     B".
        String strText = DSInstallCheckDialog.getDisplayText();
        if(strText != null && strText.length() > 0){
        		//add the text
        	_tdcLang.setText(strText);
        }
        
        _tdcLang.setShowBorder(false);
		_tdcLang.createComponentUI();
		panel.add(_tdcLang, ColumnConstraints.createCenterAlign());
        
        // Every branch below replaces this empty value. Overwrite with backup gives
        // overWrittenAndBackup, overwrite without backup gives overWritten, and no overwrite gives
        // notOverWritten whatever the backup flag is.
        String strFileStausMessage = "";
        
        //now based on the status show the correct text
        if(config.getOverWrite()){
        	
        	strFileStausMessage = this.getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallCheckDialogAWTImpl.overWritten)");
        	
        	// The backup flag is checked only when overwriting, and its message replaces the one
        	// just resolved.
        	if (config.getBackup()){
        		
        		strFileStausMessage = this.getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallCheckDialogAWTImpl.overWrittenAndBackup)");
        	}
        }
        else
        	strFileStausMessage = this.getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallCheckDialogAWTImpl.notOverWritten)");
	
        if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: add spacing");
 	       
        _tdcFileStatus = new TextDisplayComponent(strFileStausMessage, true);
  
        _tdcFileStatus.setShowBorder(false);
        
		_tdcFileStatus.createComponentUI();
		
		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: created _tdcFileStatus");
		panel.add(_tdcFileStatus, ColumnConstraints.createLeftAlign());
		if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: added _tdcFileStatus");
        
        if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: buildUI - add to content pane");

        // In BorderLayout NORTH the column keeps its preferred height and stays at the top of the
        // content pane.
        getContentPane().add( panel, BorderLayout.NORTH );
        
        if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.buildUI: end");
    }
    /**
     * Overrides the method defined in class DSDefaultAWTWizardPanelImpl
     *
     * Called when the wizard is about to continue from this WizardPanel to the next WizardPanel
     */	
	public void exiting(WizardBeanEvent event)
	{
        // The panel only displays values, so exiting collects nothing and just delegates and logs.
        super.exiting(event);
        if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.exiting: start");
        if(_bDebug) logMessage("DSInstallCheckDialogAWTImpl.exiting: end of line");
	}//end exiting

}
