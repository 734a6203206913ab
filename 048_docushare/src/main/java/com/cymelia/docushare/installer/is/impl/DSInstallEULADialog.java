/*
 * A wizard panel bean for the license agreement step that does not let the wizard leave until
 * acceptance is recorded. Acceptance is one static flag shared by all instances, set and read
 * through setAgreeEULA and getAgreeEULA. queryExit returns that flag, so the panel holds until
 * some code sets it to true. build bundles the log service and InstallConfig, and execute only
 * logs the user interface mode.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.swing.SwingWizardUI;

import java.io.IOException;

public class DSInstallEULADialog extends DSWizardPanel 
{

	/**
	 * Starts false and changes only through setAgreeEULA. Being static, a true value stays set for
	 * later visits in the same run.
	 */
	private static boolean bAgreeEULA = false;
	public static void setAgreeEULA(boolean b){
		bAgreeEULA = b;
	}
	public static boolean getAgreeEULA(){
		return bAgreeEULA;
	}
	

	public DSInstallEULADialog()
	{
		setDescription( "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSInstallEULADialog.description)" );	
	}

   public boolean queryEnter(WizardBeanEvent event)
	{
		// The base answer is only logged; entering always returns true.
		boolean result = super.queryEnter(event);

		if(_bDebug)logMessage("DSInstallEULADialog.queryEnter: super.queryEnter >" + Boolean.toString(result) + "<");
		if(_bDebug)logMessage("DSInstallEULADialog.queryEnter: start");

	    return (true);	        
	}

    public boolean queryExit(WizardBeanEvent event)
    {

    	// The base answer is only logged, so the exit decision rests on the agreement flag alone.
    	boolean result = super.queryExit(event);

        if(_bDebug) logMessage("DSInstallEULADialog.queryExit: super.queryExit >" + Boolean.toString(result) + "<");
        if(_bDebug) logMessage("DSInstallEULADialog.queryExit: end");
       
		//the panel can only be left once the EULA has been accepted
        return getAgreeEULA();	           
    }
	
    public void build( WizardBuilderSupport support )
	{
    	super.build( support );

        try
        {
            //--- put for all platforms
            //---Bundled Classes
            support.putRequiredService( "logService" );
            support.logEvent( this, "msg1", "added LogService for all platforms for DSInstallEULADialog" );

            support.putClass( InstallConfig.class.getName() );
            support.logEvent( this, "msg1", "bundled InstallConfig for DSInstallEULADialog" );
        }
        catch( IOException e )
        {
            support.logEvent( this, "err", e );
        }
	}
	
    public void execute(WizardBeanEvent event)
    {
    	super.execute( event );
			
        if(_bDebug) logMessage("DSInstallEULADialog.execute: start");

		// Any interface that is not AWT, Swing or console is logged as silent mode; no install
		// values are set here.
		if ( event.getUserInterface() instanceof AWTWizardUI)
	     {
	     		logMessage("DSInstallEULADialog.execute: AWT Mode!");
	     }
		 else if ( event.getUserInterface() instanceof SwingWizardUI)
	     {	
				logMessage("DSInstallEULADialog.execute: Swing Mode!");
		 }
		 else if ( event.getUserInterface() instanceof ConsoleWizardUI)
	     {		
				logMessage("DSInstallEULADialog.execute: Console Mode!");
	     }
		 else
	     {	
				logMessage("DSInstallEULADialog.execute: Silent Mode!");
		 }

		 if(_bDebug) logMessage("DSInstallEULADialog.execute: end of line");
    }

	/**
     * Overrides the method defined in class WizardPanel
     *
     * Called when it is time to exit this WizardPanel bean.
     */
     public void exited(WizardBeanEvent event)
	 {
         super.exited(event);
		 if(_bDebug) logMessage("DSInstallEULADialog.exited: exited");
	}//end exited
}
