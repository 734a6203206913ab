package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;

/**
 * Console view of the install check; prints text only for the language pack and patch install
 * types.
 */
public class DSInstallCheckDialogConsoleImpl extends DSDefaultConsoleWizardPanelImpl {

	public void initialize(WizardBeanEvent event) {
		super.initialize(event);
	}
    /**
     * Overrides the method defined in class DSDefaultConsoleWizardPanelImpl
     *
     * @param display - the TTYDisplay object in which interaction can be performed
     */
	public void consoleInteraction(TTYDisplay display)
	{
		InstallConfig config = InstallConfig.getConfig();
        
        // Item text comes from DSInstallCheck, not from DSInstallCheckDialog.getDisplayText as in
        // the AWT view.
        String strText = DSInstallCheck.getLangText();
        
       	// Any other install type prints nothing.
       	if (config.getInstallType().equals("docushare_lang_pack"))
       	{
			//print some blank space
	        display.printLine( "" );

			//print langpack install title
	        display.printLine( "DocuShare language packs will be installed in the following location:" );
			
			//print some blank space
	        display.printLine( "" );
	        
	        //print install location
	        display.printLine( "     " + config.getHomeDir() );

			//print some blank space
	        display.printLine( "" );
	       
	        //then print the languages
	        display.printLine( "Languages to be installed:" );

			//print some blank space
	       	display.printLine( "" );

	        //the print each language
	       	display.printLine( strText ); 

	        //lets add some more spacing for good measure
	        display.printLine( "" );

       	}
		else if ((config.getInstallType().equals("docushare_patch")) 
					||(config.getInstallType().equals("docushare_patch")))
       	{
			//print some blank space
	        display.printLine( "" );

			//print patch install title
	        display.printLine( "DocuShare updates will be installed in the following location:" );
			
			//print some blank space
	        display.printLine( "" );
	        
	        //print install location
	        display.printLine( "     " + config.getHomeDir() );

			//print some blank space
	        display.printLine( "" );
	       
	        //then print the updates
	        display.print( "Updates to be installed:" );

			//print some blank space
	        display.printLine( "" );
	       
	        //the print each update
	       	display.printLine( strText ); 

	        //lets add some more spacing for good measure
	        display.printLine( "" );

       	}

	}
}
