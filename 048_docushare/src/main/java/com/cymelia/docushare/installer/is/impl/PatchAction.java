package com.cymelia.docushare.installer.is.impl;

import com.ibm.db2.jcc.DB2Driver;
import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.log.LogService;
import com.microsoft.sqlserver.jdbc.SQLServerDriver;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;
import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import com.cymelia.docushare.common.impl.TomcatConfig;
import com.cymelia.docushare.common.impl.VersionWrapper;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import oracle.jdbc.OracleDriver;

public class PatchAction extends DSAsynchronousWizardAction
{

	/**
	 * This method is invoked from the thread and does the work.
	 */
	public void execute(WizardBeanEvent evt)
	{
        boolean bSolaris = System.getProperty("os.name").startsWith("Sun");
        boolean bWindows = System.getProperty("os.name").startsWith("Windows");
		
        InstallConfig icConfig  = InstallConfig.getConfig();
        _bFileLog = !icConfig.getForceStdOut();
        _bDebug   = icConfig.getDebug();
        _bConsole = icConfig.getConsole();

        String      sInstallType = null;
        sInstallType =
        getWizard()
        .getServices()
        .resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installTypeUpdates)");
        
		if( icConfig.getInstallType().equals("docushare_lang_pack") )
		{
		sInstallType =
		getWizard()
		.getServices()
		.resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installTypeLangPacks)");
	    }
		else if( icConfig.getInstallType().equals("docushare_patch") )
		{
		sInstallType =
		getWizard()
		.getServices()
		.resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installTypeUpdates)");
	    }

        boolean bSuccess = true;
        if((_bDebug) && (_bFileLog))
        {
        	try 
        	{
        		 _lsLogService = (LogService) getService("logService");
        	}
        	catch (Exception e) 
        	{ 
        		if(_bDebug)logMessage("PatchAction.execute: exception getting LogService");
        		if(_bFileLog != true)e.printStackTrace(System.out);
        	}
        }
        else
        {
        	if(_bDebug)logMessage("PatchAction.execute: not get LogService");
        }
        
        if(_bDebug)logMessage("PatchAction.execute: start");
        if(_bDebug)logMessage("PatchAction.execute: _bFileLog = " + (new Boolean(_bFileLog)).toString());
        if(_bDebug)logMessage("PatchAction.execute: _bDebug   = " + (new Boolean(_bDebug))  .toString());
        if(_bDebug)logMessage("PatchAction.execute: _bConsole = " + (new Boolean(_bConsole)).toString());
        
        String  sInstallLocation = null;
        sInstallLocation = icConfig.getHomeDir();
        
        if(sInstallLocation == null)
        {
			sInstallLocation = resolveString("$P(absoluteInstallLocation)");
			icConfig.setHomeDir(sInstallLocation);
        }
        if(_bDebug)logMessage("PatchAction.execute: sInstallLocation = " + sInstallLocation);

        //now we find out if win64 or win32
        int        iIterationCount = 0;
        Win32RegistryService        wrsService  = null;
        String                      sSystemRoot = null;
        String osArchitecture = "32";
        String idolArchitecture = "32";
        
        if (bWindows)
        {
	        try 
	        {
	            wrsService  = (Win32RegistryService) getService("win32RegistryService");
	        
	            boolean b64Bit = false;
	            if(_bDebug)logMessage("PatchAction.execute: lets find if 32 or 64 bit OS");
	        
	            b64Bit       = wrsService.keyExists(4, "SOFTWARE\\WOW6432Node ");
	            if(_bDebug)logMessage("PatchAction.execute: b64Bit = >" + (new Boolean(b64Bit)).toString() + "<");
	        
	            if(b64Bit == true)
	            {
	                osArchitecture = "64";
	            }
	            else
	            {
	                if(_bDebug)logMessage("PatchAction.execute: did not find the key, lets look a little deeper");
	            
	                boolean bWinNTKey = false;
	                bWinNTKey = wrsService.keyExists(4, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion");
	                if(_bDebug)logMessage("AdminCheckAction: bWinNTKey = >" + (new Boolean(bWinNTKey)).toString() + "<");
	            
	                if(bWinNTKey == true)
	                {
	                    sSystemRoot = wrsService.getStringValue (4,
	                                                             "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion",
	                                                             "SystemRoot",
	                                                             true);
	                    if(_bDebug)logMessage("AdminCheckAction: sSystemRoot = >" + sSystemRoot + "<");
	                }
	                //now sSystemRoot will be set to the path of the system
	            
	                //a 64 bit system running 32 bit processes (windows on windows or WOW) has a SysWOW64 folder
	                String sCheckPath = sSystemRoot + File.separator + "SysWOW64";
	                if(_bDebug)logMessage("PatchAction.execute: lets check for >" + sCheckPath + "<" );
	                if( (new File(sCheckPath))  .exists() )
	                {
	                    if(_bDebug)logMessage("PatchAction.execute: >" + sCheckPath + "< exists lets go with 64bit");
	                    osArchitecture = "64";
	                }
	                else
	                {
	                    if(_bDebug)logMessage("PatchAction.execute: >" + sCheckPath + "< does not exist lets go with 32bit");
	                    osArchitecture = "32";
	                }
	            }
		if(_bDebug)logMessage("PatchAction.execute: b64Bit >" + b64Bit + "<");
	        } 
			catch(ServiceException se) 
	        {
			    if(_bDebug)logMessage("PatchAction.execute: failed to get the win32registry service se = " + se.getMessage());
				
				if(_bConsole)
				{
				TTYDisplay tDisplay = new TTYDisplay(); 
				TTYPrompt win32registryService_driver_fail = new TTYPrompt(); 
	
				win32registryService_driver_fail.setOptions(new String[] { "Close" }); 
				win32registryService_driver_fail.setDefaultValue("Close"); 
				win32registryService_driver_fail.setIgnoreCase(true); 

				
				win32registryService_driver_fail.setText( getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.failGetWinRegService)"));
				tDisplay.prompt(win32registryService_driver_fail);
				}
				else
				{
					 (new MessageDialog
							(
							 new Frame(),
							 getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.failGetWinRegService)"),
							 getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installationError)"),
							 new String[] { "Close" }
							 )
					 ).setVisible(true);
				}
				
				
				String msgText = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.failGetWinRegService)");
		        evt.getWizard().exit(4, msgText);
			}
        }
        else if(System.getProperty("os.name").startsWith("Linux"))
        {
        	File f = new File("/lib64");
        	
        	if(f.exists())
        	{
        		osArchitecture = "64";
        	}
        	else
        	{
        		osArchitecture = "32";
        	}
        }
        else if(bSolaris)
        {
        	if(_bDebug)logMessage("PatchAction.execute: solaris is 64 bit, from DS6.6, use 64 for IDOL.");
        	osArchitecture = "64";
        	idolArchitecture = checkIDOLBit(icConfig, osArchitecture);
	        if(_bDebug)logMessage("PatchAction.execute: checkIDOLBit >" + idolArchitecture + "<");
        }
		
        //check if 32 or 64 bit java
        String jdkArchitecture = checkJDKBit(icConfig, osArchitecture);
        
        //deal with any patches
        Hashtable htPatchJars = icConfig.getPatchJars();
        if(htPatchJars == null)
        {
            if(_bDebug)logMessage("PatchAction.execute: htPatchJars == null - not setup?");
            getState().setStatusDetail(
                getWizard()
                .getServices()
                .resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.unableReadPackage)"));
        }
        else
        {
            Enumeration         eKeys               = htPatchJars.keys();
            int                 iPatchTotal         = htPatchJars.size();
            String              sKey                = null;
            PatchEngineImplWrapper       pewrWrapper    = null;
            PatchEngineImpl             pei     = null;

            //tell the user what we are doing
            getState().setStatusDetail(
            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.nowInstall," + sInstallType + ")"));
            getState().setStatusDescription(
            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.verifyInstallOrder)"));
            getState().setPercentComplete(0);
            
            SmoothProgress smooth = null; 
            smooth = new  SmoothProgress(this, 0 ,100, 3000);
            smooth.start();
            mySleep(3000);
            
            boolean bCheck         = true;
            int     iCheckCount    = 0;

            String[]      sJarKeyList  =  new String[iPatchTotal+1];
            int                 iJarKeySub   = 0 ;
            String              sCurrentKey  =  null ;

            DecimalFormat        dfDecimalFormat =  new DecimalFormat("0000");
            String               sDisplayOrder   =  null;
            ArrayList alList              = new ArrayList();

            String              sParsed  =  null;

            String              sNineThousandAndForty =  "9999" ;
            int                 iNineThousandAndForty =  9999 ;
            while(eKeys.hasMoreElements())
            {
                sParsed = "";
                sKey            =  (String) eKeys.nextElement();
                pewrWrapper        =  (PatchEngineImplWrapper)htPatchJars.get(sKey);
                sDisplayOrder     = pewrWrapper.getPatchEngineImpl().getDisplayOrder();
                try 
                {
                    iNineThousandAndForty  =  Integer.parseInt(sDisplayOrder);
                }
                catch(Exception e) 
                {
                    iNineThousandAndForty  =  9999;
                }
                sParsed = dfDecimalFormat.format(iNineThousandAndForty) + sKey;
                alList.add(sParsed);
            }

            //now that we have the ordered list lets fix the keys
            Collections.sort(alList);
            iJarKeySub = 0;
            for(Iterator it = alList.iterator(); it.hasNext(); ) 
            {
                sCurrentKey    = (String)(it.next());
                sJarKeyList[iJarKeySub++] = sCurrentKey.substring(4);
            }

            if(_bDebug)logMessage("PatchAction.execute: key list:");
            for(int i = 0; i < iPatchTotal; i++)
            {
                if(_bDebug)logMessage("PatchAction.execute:       " + Integer.toString(i) + "->" + sJarKeyList[i] + "<");
            }

            
            //next we print out the install order                                       
            ///////////////////////////////////////////////////////////////////////////

            if(_bDebug)logMessage("PatchAction.execute: the current install order is:");
            for(int iIteration = 0; iIteration < iPatchTotal; iIteration ++)
            {
                pewrWrapper  = (PatchEngineImplWrapper)htPatchJars.get(sJarKeyList[iIteration]);

                if(pewrWrapper.getSelected())
                {
                    if(_bDebug)logMessage("PatchAction.execute:       " + Integer.toString(iIteration) + "->" + sJarKeyList[iIteration] + "<");
                }

            }

            if(_bDebug)logMessage("PatchAction.execute: now see if the order can be improved");
            
            if (icConfig.getFullInstLangPackEnable()) //full installer LP enabled
            {
                ArrayList<String> alPre_Inst_JarKeyList = new ArrayList<String>();
				ArrayList<String> alLangPack_JarKeyList = new ArrayList<String>();
				ArrayList<String> alPost_Inst_JarKeyList = new ArrayList<String>();
                
                
                ArrayList<String> alSelectedLangKey = new ArrayList<String>();
                for(int iIteration = 0; iIteration < iPatchTotal; iIteration ++)
                {
                    pei = ((PatchEngineImplWrapper)htPatchJars.get(sJarKeyList[iIteration]))  .getPatchEngineImpl();
                    if(_bDebug) 
                    {	
                    	logMessage("PatchAction.execute: LIST jarLoc="+pei.getJarLocation()+" langTag= "+pei.getLanguageTag()+" Manifest="+pei.getManifest());
                    }
                    String sJarLocation = pei.getJarLocation();
                    if (sJarLocation.contains("langPacks"))
                    {
                         alSelectedLangKey.add(pei.getLanguageTag());
                         if(_bDebug) logMessage("PatchAction.execute: jarLoc="+pei.getJarLocation() + " add "+pei.getLanguageTag() + " into SelectedLangKey.");                      	
                    }
                }

                for (int i = 0; i < iPatchTotal; i++)
                {
                   pei = ((PatchEngineImplWrapper)htPatchJars.get(sJarKeyList[i]))  .getPatchEngineImpl();

                   String sJarLocation = pei.getJarLocation();
                   
                   if (sJarLocation.contains("langPacks") )
                   {
                        alPre_Inst_JarKeyList.add(sJarKeyList[i]);
                        if(_bDebug) logMessage("PatchAction.execute: add "+sJarKeyList[i] + " into InstallFirst.");
                   }
                   else
                   {
                	   String sManifest = pei.getManifest();
                	   if (sManifest.contains("langControl.properties"))
                       {
	                       if (alSelectedLangKey.contains(pei.getLanguageTag()))
	                       {
	                       	   alPost_Inst_JarKeyList.add(sJarKeyList[i]);
		                       if(_bDebug) logMessage("PatchAction.execute: add "+sJarKeyList[i] + " into InstallThird because langTag matched.");
	                       }
	                       else
	                       {
	                       	   if(_bDebug) logMessage("PatchAction.execute: language mismatch, skip "+pei.getJarLocation());
	                       }
                       }
                       else
                       {
                           alLangPack_JarKeyList.add(sJarKeyList[i]);
                           if(_bDebug) logMessage("PatchAction.execute: add "+sJarKeyList[i] + " into InstallSecond.");
                       }
                    }
                }
                 int iListPos = 0;

                 iPatchTotal = alPre_Inst_JarKeyList.size()+alLangPack_JarKeyList.size()+alPost_Inst_JarKeyList.size();

                 sJarKeyList = new String[iPatchTotal+1];
                 
                 for(Iterator t = alPre_Inst_JarKeyList.iterator(); t.hasNext(); ) 
                 {
                      sJarKeyList[iListPos]=(String)t.next();
                      iListPos=iListPos+1;
                 }
                 for(Iterator y = alLangPack_JarKeyList.iterator(); y.hasNext(); ) 
                 {
                      sJarKeyList[iListPos]=(String)y.next();
                      iListPos=iListPos+1;
                 }
                 for(Iterator u = alPost_Inst_JarKeyList.iterator(); u.hasNext(); ) 
                 {
                     sJarKeyList[iListPos]=(String)u.next();
                     iListPos=iListPos+1;
                 }
                 if(_bDebug) logMessage("PatchAction.execute: full installer patch LP final install order is:");
                 for(int i = 0; i < iPatchTotal; i++)
                 {
                     if(_bDebug) logMessage("PatchAction.execute: Post_FullInstall_FinalOrder     " + Integer.toString(i) + "->" + sJarKeyList[i] + "<");
                 }
            }
            else //normal flow for update patch
            {
            while(bCheck == true)
            {
                if(iCheckCount++ > 10)break;

                bCheck = false;
                for(int iIteration = 0; iIteration < iPatchTotal; iIteration ++)
                {
                    sKey = sJarKeyList[iIteration];

                    //then we see if the sKey has requirements
                    if(_bDebug)logMessage("PatchAction.execute: check on >" + sKey + "<");

                    pewrWrapper  = (PatchEngineImplWrapper)htPatchJars.get(sKey);

                    if(!pewrWrapper.getSelected())
                    {
                        if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< not selected - ignore");
                        continue;
                    }

                    pei = pewrWrapper.getPatchEngineImpl();
                    pei.setDebug(true);
                    if(pei.hasRequirements())
                    {
                        if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< has requirements");
                        Enumeration eEnumeration = pei.getRequirements().elements();
                        String      sRequirement = null;
                        while(eEnumeration.hasMoreElements())
                        {
                            sRequirement = (String)eEnumeration.nextElement();
                            if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< requirement >" + sRequirement + "<");
                            if(sRequirement.indexOf("|") != -1)             if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< requirement >" + sRequirement + "< is an OR");
                        }

                        if(pei.requirementsMet())
                        {
                            if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< requirements met");
                        }
                        else
                        {
                            if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< requirements not met - checking other selections");

                            //so we know the patches we have installed
                            //we know the requirements
                            if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< first check on patches installed first");

                            Vector vTest = new Vector();
                            for(int iIteration2 = 0; iIteration2 < iIteration; iIteration2 ++)
                            {
                                PatchEngineImplWrapper pewrWrapperTest = (PatchEngineImplWrapper)htPatchJars.get(sJarKeyList[iIteration2]);

                                if(pewrWrapperTest.getSelected())
                                {
                                    String sTestTag      =  pewrWrapperTest.getPatchEngineImpl()   .getTag();
                                    if(_bDebug)logMessage("PatchAction.execute: adding >" + sTestTag + "<");
                                    vTest.add(sTestTag);
                                }
                            }

                            if(vTest == null)
                            {
                                if(_bDebug)logMessage("PatchAction.execute: test vector is null");
                            }
                            else
                            {
                                if(_bDebug)logMessage("PatchAction.execute: test vector contains");
                            }

                            eEnumeration = vTest.elements();
                            String sTestKey = null;

                            while(eEnumeration.hasMoreElements())
                            {
                                sTestKey = (String)eEnumeration.nextElement();
                                if(_bDebug)logMessage("PatchAction.execute:       >" + sTestKey + "<");
                            }

                            if(pei.meetsUnmetRequirements(vTest))
                            {
                                if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< patches installed first will meet requirements");
                            }
                            else
                            {
                                if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< patched installed first will not meet requirements");
                                if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< check on patches installed later");

                                for(int iIteration2 = iIteration + 1; iIteration2 < iPatchTotal; iIteration2 ++)
                                {
                                    PatchEngineImplWrapper pewrWrapperTest = (PatchEngineImplWrapper)htPatchJars.get(sJarKeyList[iIteration2]);

                                    if(pewrWrapperTest.getSelected())
                                    {
                                        String sTestTag      =  pewrWrapperTest.getPatchEngineImpl()   .getTag();
                                        if(_bDebug)logMessage("PatchAction.execute: adding >" + sTestTag + "<");
                                        vTest.add(sTestTag);
                                    }
                                }

                                if(vTest == null)
                                {
                                    if(_bDebug)logMessage("PatchAction.execute: test vector is null");
                                }
                                else
                                {
                                    if(_bDebug)logMessage("PatchAction.execute: test vector contains");
                                }

                                while(eEnumeration.hasMoreElements())
                                {
                                    sTestKey = (String)eEnumeration.nextElement();
                                    if(_bDebug)logMessage("PatchAction.execute:       >" + sTestKey + "<");
                                }

                                if(pei.meetsUnmetRequirements(vTest))
                                {
                                    if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< patched installed first and later will meet requirements");
                                    if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< time to update the install order and restart check");
		
                                    String sHolder = sKey;
                                    for(int iIndex = iIteration; iIndex < iPatchTotal - 1; iIndex++)
                                    {
                                        sJarKeyList[iIndex] = sJarKeyList[iIndex + 1];
                                    }

                                    //and couple of lines to insure that we move sKey from one place to another
                                    sJarKeyList[iPatchTotal - 1] = sHolder;

                                    //and we move back to the start and do the check all over again
                                    bCheck = true;

                                    //next we print out the install order                                                        
                                    ///////////////////////////////////////////////////////////////////////////

                                    if(_bDebug)logMessage("PatchAction.execute: the current install order is:");
                                    for(int iIteration3 = 0; iIteration3 < iPatchTotal; iIteration3 ++)
                                    {
                                        pewrWrapper  = (PatchEngineImplWrapper)htPatchJars.get(sJarKeyList[iIteration3]);

                                        if(pewrWrapper.getSelected())
                                        {
                                            if(_bDebug)logMessage("PatchAction.execute:       " + Integer.toString(iIteration3) + "->" + sJarKeyList[iIteration3] + "<");
                                        }
                                    }

                                    if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< break to restart check");
                                    break;
                                }
                                else
                                {
                                    if(_bDebug)logMessage("PatchAction.execute: >" + sKey + "< patched installed later will not meet requirements");
                                }
                            }
                        }
                    }
                }
            }
           }           

            smooth.stopMe();

            String sNewLine = "";
           String patchSummary = "";

            for(int iIteration = 0; iIteration < iPatchTotal; iIteration ++)
            {
                sKey = sJarKeyList[iIteration];
                pewrWrapper  = (PatchEngineImplWrapper)htPatchJars.get(sKey);
                if(pewrWrapper.getSelected())
                {
                    bSuccess = true;
                    PatchEngineImpl.appendPatchErrorMsg("Start installing " + sKey + "." );
                    pei = pewrWrapper.getPatchEngineImpl();
                    getState().setStatusDescription(
                        getWizard()
                        .getServices()
                        .resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.installingStatus," + sKey + ")"));
                    smooth = new  SmoothProgress(this, 0 ,100, 3000);
                    smooth.start();
                    mySleep(3000);

                    if(_bDebug)logMessage("PatchAction.execute: now installing " + sKey);

                    if(_bDebug)logMessage("PatchAction.execute: first check if requirements are met");

                    boolean bRunPatch = true;
                    if(pei.hasRequirements())
                    {
                        Vector     vRequirements = pei.getRequirements();
                        String     sRequirement  = null;
                        if(vRequirements != null)
                        {
                            Enumeration eRequirements = vRequirements.elements();

                            if(_bDebug)logMessage("PatchAction.execute: the requirements are:");

                            while(eRequirements.hasMoreElements())
                            {
                                sRequirement = (String)eRequirements.nextElement();
                                if(_bDebug)logMessage("PatchAction.execute:        ->: >" + sRequirement + "<");
                            }
                        }
                        else
                        {
                            if(_bDebug)logMessage("PatchAction.execute: vRequirements null !!!!");
                        }

                        if(pei.requirementsMet())
                        {
                            if(_bDebug)logMessage("PatchAction.execute: the requirements have been met");
                        }
                        else
                        {
                            if(_bDebug)logMessage("PatchAction.execute: the requirements have not been met");

                            bRunPatch = false;

                            Vector     vUnmetRequirements = pei.getUnmetRequrements();
                            String     sAllUnmetRequirements = "";
                            if(vUnmetRequirements != null)
                            {
                                Enumeration eRequirements = vUnmetRequirements.elements();

                                if(_bDebug)logMessage("PatchAction.execute: the unmet requirements are:");

                                while(eRequirements.hasMoreElements())
                                {
                                    sRequirement = (String)eRequirements.nextElement();
                                    if(_bDebug)logMessage("PatchAction.execute:        ->: >" + sRequirement + "<");
                                    sAllUnmetRequirements += sRequirement + " ";
                                }
                            }
                            else
                            {
                                if(_bDebug)logMessage("PatchAction.execute: vUnmetRequirements null !!!!");
                            }
                            
							if( icConfig.getInstallType().equals("docushare_lang_pack"))
                            {
                      				showMsg(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.langPackInstall)"), getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.langPackReqNotMet," + sAllUnmetRequirements + ")"));
                            }
							else if( icConfig.getInstallType().equals("docushare_patch"))
                            {
                      				showMsg(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.upgradeInstall)"), getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.updateReqNotMet," + sAllUnmetRequirements + ")"));
                            }

                            bSuccess = false;
                        }
                    }
                    else
                    {
                        if(_bDebug)logMessage("PatchAction.execute: no requirements - lets move on");
                    }

                    if(bRunPatch == true)
                    {
                        if(_bDebug)logMessage("PatchAction.execute: setting database to " + icConfig.getDatabaseTypeStr());
                        pei.setCurrentDatabase(icConfig.getDatabaseTypeStr());
                        
                        String sJDKVersion = checkJDKVersion(icConfig);
                         if(_bDebug)logMessage("PatchAction.execute: setting JDK Architecture to " + sJDKVersion);
                        pei.set_sJDKVersion(sJDKVersion);
                        
                        if(_bDebug)logMessage("PatchAction.execute: setting OS Architecture to " + osArchitecture + " JDK Architecture to " + jdkArchitecture);
                        if (bSolaris)
                        {
	                        pei.setOSArchitecture(idolArchitecture);
	                        pei.setJDKArchitecture(jdkArchitecture);
                        }
                        else
                        {
	                        pei.setOSArchitecture(osArchitecture);
	                        pei.setJDKArchitecture(jdkArchitecture);
                        }
                        
                        if(icConfig.getUpgraderPatch())
                        {	
                         if(_bDebug)logMessage("PatchAction.execute: upgrader patch - not setting docushare root");
                        }
                        else
                        {
	                        if(_bDebug)logMessage("PatchAction.execute: setting docushare root to " + icConfig.getDocuShareRoot());			
	                        if(_bDebug)logMessage("PatchAction.execute: first check on icConfig.getTomcatConfig()");
	                        if(icConfig.getTomcatConfig() == null)
	                        {
	                            if(_bDebug)logMessage("PatchAction.execute: icConfig.getTomcatConfig() == null - let's use icConfig.getDocuShareRoot()");			
	                            if(_bDebug)logMessage("PatchAction.execute: setting docushare root to " + icConfig.getDocuShareRoot());
	                            pei.setDocuShareRoot(icConfig.getDocuShareRoot());			
	                        }
	                        else
	                        {
	                            if(_bDebug)logMessage("PatchAction.execute: icConfig.getTomcatConfig() != null - let's check tc.getCurrentRoot()");
	                            TomcatConfig tc = icConfig.getTomcatConfig();
	                            if(tc.getCurrentRoot() == null)
	                            {
	                                if(_bDebug)logMessage("PatchAction.execute: tc.getCurrentRoot() == null - let's use icConfig.getDocuShareRoot()");
	                                if(_bDebug)logMessage("PatchAction.execute: setting docushare root to " + icConfig.getDocuShareRoot());
	                                pei.setDocuShareRoot(icConfig.getDocuShareRoot());
	                            }
	                            else
	                            {
	                                if(_bDebug)logMessage("PatchAction.execute: tc.getCurrentRoot() != null - let's use it!");
	                                if(_bDebug)logMessage("PatchAction.execute: setting docushare root to " + icConfig.getTomcatConfig().getCurrentRoot());
	                                pei.setDocuShareRoot(icConfig.getTomcatConfig().getCurrentRoot());
	                            }
	                        }
                        }
                        if(_bDebug)logMessage("PatchAction.execute: setting over write to " + (new Boolean(icConfig.getOverWrite())).toString());
                        pei.setOverWrite(icConfig.getOverWrite());

                        if(_bDebug)logMessage("PatchAction.execute: setting backup to " + (new Boolean(icConfig.getBackup())).toString());
                        pei.setBackUp(icConfig.getBackup());

                        if(_bDebug)logMessage("PatchAction.execute: setting debug to " + (new Boolean(icConfig.getDebug())).toString());
                        pei.setDebug(true);

						try
						{
	                        MarketInfo	misStatus = null;
	                        Market		mkMarket  = null;		
							misStatus = MarketInfo.getMarketInfo();
							if(misStatus != null)
							{
								mkMarket = misStatus.getMarket();
								if(mkMarket == null)
								{
									//we are fail but we don't care
								}
								else
								{
									pei.setMarket(mkMarket.getName());
								}
							}
							else
							{
								//we are fail but we don't care
							}
						}
						catch(Exception e2)
						{
							if(_bDebug)logMessage("PatchAction.execute: caught exception trying to set market");
							//we are fail but we don't care
						}
						
                        String sDSRootCheck = null;
                        if(_bDebug)logMessage("PatchAction.execute: current DocuShare Installation = " + icConfig.getCurrentVersion());
                        if(_bDebug)logMessage("PatchAction.execute: checking of jar working with DocuShare version " + icConfig.getCurrentVersion());

                        sDSRootCheck = icConfig.getCurrentVersion();
                        if(_bDebug)logMessage("PatchAction.execute: checking of jar working with DocuShare version " + sDSRootCheck);

                        sDSRootCheck = sDSRootCheck.substring(0,8);
                        if(_bDebug)logMessage("PatchAction.execute: checking of jar working with DocuShare version " + sDSRootCheck);

                        if(pei.canPatch())
                        {
                            if(_bDebug)logMessage("PatchAction.execute: seriously pei.canPatch() is true ");

                            String      sEffectiveEngine = null;
                            String      sEffectiveServer = null;
                            String      sEffectivePack   = null;

                            sEffectiveEngine = pei.getEffectiveEngine();
                            sEffectiveServer = pei.getEffectiveServer();
                            sEffectivePack   = pei.getEffectivePack();

                            if(_bDebug)logMessage("PatchAction.execute: effective engine = " + sEffectiveEngine);
                            if(_bDebug)logMessage("PatchAction.execute: effective server = " + sEffectiveServer);
                            if(_bDebug)logMessage("PatchAction.execute: effective pack   = " + sEffectivePack);

							if(icConfig.getUpgraderPatch())
                            {
                            	if(_bDebug)logMessage("PatchAction.execute: upgrader patch - not checking for sql commands");
                            }
							else
							{
								if(_bDebug)logMessage("PatchAction.execute: check for sql commands");
								try
								{
									if(pei.containsSQLCommands(sEffectiveServer))
									{
										if(_bDebug)logMessage("PatchAction.execute: sql commands - try database");
										if(pei.canConnectToDatabase())
										{
										}
										else
										{
										    if( icConfig.getInstallType().equals("docushare_lang_pack") )
											{
												showMsg(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.langPackInstall)"), getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.langPackDBConnectionFail)"));
											}
											if( icConfig.getInstallType().equals("docushare_patch") )
											{
												showMsg(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.upgradeInstall)"), getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.updateDBConnectionFail)"));
											}
											bSuccess = false;
										}
									}
									else
									{
										if(_bDebug)logMessage("PatchAction.execute: no sql commands");
									}
								}
								catch(IOException e)
								{
									if(_bDebug)logMessage("PatchAction.execute: problem reading control file for sql statements");
								}
							}
                            if(_bDebug)logMessage("PatchAction.execute: performing patch");
                            int iIteration2;
                            try
                            {
                                pei.setParseDocuShareRoot(false);
                                if(_bDebug)logMessage("PatchAction.execute: already set docushare root to " + pei.getDocuShareRoot());

								if(_bDebug)logMessage("PatchAction.execute: check to see if the unix user/group should be updated");

								pei.setUpdateUserGroup(false);

								if(bSolaris)
								{
					                String sUnixUser = icConfig.getUnixUser();
					                if(_bDebug)logMessage("PatchAction.execute: checked user is >" + sUnixUser + "<");
									if(sUnixUser.equals("root"))
									{
										if(_bDebug)logMessage("PatchAction.execute: checked user is root - no need to update<");
									}
									else
									{
										if(_bDebug)logMessage("PatchAction.execute: checked user is not root - we must update!");
										pei.setUnixUser(icConfig.getUnixUser());
										pei.setUnixGroup(icConfig.getUnixGroup());
										pei.setUpdateUserGroup(true);
									}
								}
								else if(System.getProperty("os.name").startsWith("Linux"))
								{
					                String sUnixUser = icConfig.getUnixUser();
					                if(_bDebug)logMessage("PatchAction.execute: checked user is >" + sUnixUser + "<");
									if(sUnixUser.equals("root"))
									{
										if(_bDebug)logMessage("PatchAction.execute: checked user is root - no need to update<");
									}
									else
									{
										if(_bDebug)logMessage("PatchAction.execute: checked user is not root - we must update!");
										pei.setUnixUser(icConfig.getUnixUser());
										pei.setUnixGroup(icConfig.getUnixGroup());
										pei.setUpdateUserGroup(true);
									}
								}
								
								if(_bDebug)logMessage("PatchAction.execute; update the install type");	
								if(icConfig.getUpgraderPatch())
								{
									if(_bDebug)logMessage("PatchAction.execute; This is a upgrader patch");
									pei.setInstallType("UpgradeInstall");
								}
                                
                                if(_bDebug)logMessage("PatchAction.execute: ready! do the patch!");
                                boolean bPatchResult = bSuccess && pei.performPatch(sEffectiveServer);
                                icConfig.setStatus(bPatchResult);
                                
                                if(bPatchResult)
                                {
                                    if(_bDebug)logMessage("PatchAction.execute: patch success - update config files");
                                    boolean bSuccessConfig = false;
                                    bSuccessConfig = pei.updateConfigFiles();
									if(bSuccessConfig)
									{
										if(_bDebug)logMessage("PatchAction.execute: update config success");
									}
									else
									{
										if(_bDebug)logMessage("PatchAction.execute: update config failure");
									}
                                }
                                else
                                {
                                    if(_bDebug)logMessage("PatchAction.execute: as patch failed do not update config files");

                                    bSuccess = false;
                                }
                            }
                            catch(IOException e)
                            {
                                if(_bDebug)logMessage("PatchAction.execute: problem reading control file for patching action");
                                bSuccess = false;
                            }
                            catch(Exception e)
                            {
                                if(_bDebug)logMessage("PatchAction.execute: here is the problem "+e);
                                bSuccess = false;
                            }
                            catch(Throwable t)
                            {
                                if(_bDebug)logMessage("PatchAction.execute: its a throwable"+t);
                                bSuccess = false;
                            }
                        }
                        else
                        {
                            if(_bDebug)logMessage("PatchAction.execute: its in this else condition");

							if( icConfig.getInstallType().equals("docushare_lang_pack"))
                            {
                      				showMsg(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.langPackInstall)"), getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.langPackNotWorkwith)"));
                            }
							else if( icConfig.getInstallType().equals("docushare_patch"))
                            {
                      				showMsg(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.upgradeInstall)"), getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, PatchAction.updateNotWorkwith)"));
                            }
                            
                            if(_bDebug)logMessage("PatchAction.execute: bSuccess is going to be false");
                            bSuccess = false;
                        }
                    }
                    if(_bDebug)logMessage("PatchAction.execute: bSuccess before smooth.stopMe() is " + bSuccess);
                    
                    smooth.stopMe();
                    if(_bDebug)logMessage("PatchAction.execute: bSuccess after smooth.stopMe() is " + bSuccess);
                    
					if (bSuccess)
					{ 
						sNewLine = "<font color=black>" + sKey +  " &nbsp;&nbsp;&nbsp;&nbsp; " + getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, success)") + " </font><br>\n";
						patchSummary += sNewLine;
						getState().setStatusDescription(
                                    getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, success)"));
					}
					else 
					{
						if(_bDebug)logMessage("PatchAction.execute: bSuccess iyes its false");
						if(_bDebug)logMessage("PatchAction.execute: bSuccess iyes itslog file path is " + PatchEngineImpl.getPatchEngineTempLogFile());
						
						sNewLine = "<b><font color=red>" + sKey +  " &nbsp;&nbsp;&nbsp;&nbsp; " + getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, failure)") + " </font></b><br>\n";
						patchSummary += sNewLine;
						getState().setStatusDescription(
                                    getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, failure)"));
						
					}
					
					copyPatchEngineLogFile(PatchEngineImpl.getPatchEngineTempLogFile());
					
					//This way we will pick up the last one only
					icConfig.setStatus(bSuccess);
					
                    getState().setPercentComplete(100);
                    mySleep(3000);
                }
            } // for loop end here
            
			icConfig.setDSUpdateSummary(patchSummary);
			if(_bDebug)logMessage("PatchAction.execute: patchSumarry is " + patchSummary);
			
			String sPre611JDBCWR = icConfig.getPre611JDBCWorkaround();
			if(_bDebug)logMessage("PatchAction.execute Chown deleteStdOutAndStdError: sPre611JDBCWR: " + sPre611JDBCWR);
			if(sPre611JDBCWR != null && sPre611JDBCWR.length() > 1)
			{
				FileService fs = null;
				try 
				{
					fs = (FileService) getService("fileService");
					if(_bDebug)logMessage("PatchAction.execute delete temp file for JDBC workaround: look for " + sPre611JDBCWR);
					boolean bdeleteFile = false;
					bdeleteFile = deleteFile(sPre611JDBCWR, fs);
					if(_bDebug)logMessage("PatchAction.execute delete temp file for JDBC workaround: deleteFile returned " + (new Boolean(bdeleteFile)).toString());
				}
				catch(ServiceException se) 
				{
					if(_bDebug)logMessage("PatchAction.execute Chown deleteStdOutAndStdError: met ServiceException: " + se.getMessage());
				}
				catch(Exception e) 
				{
					if(_bDebug)logMessage("PatchAction.execute Chown deleteStdOutAndStdError: met exception: " + e.getMessage());
				}
				catch(Throwable t) 
				{
					if(_bDebug)logMessage("PatchAction.execute Chown deleteStdOutAndStdError: met Throwable: " + t.getMessage());
				}
			}

            String  sConfigInstallType = icConfig.getInstallType();
			if(_bDebug)logMessage("PatchAction.execute Before Chown: isLinux = " + icConfig.isLinux() +" isSolaris="+icConfig.isSolaris() +" installType=" + sConfigInstallType);
						
			if(((icConfig.isLinux())||(icConfig.isSolaris()))&&
			   ((sConfigInstallType.equalsIgnoreCase("docushare_lang_pack"))||(sConfigInstallType.equalsIgnoreCase("docushare_patch"))))
            {
                String			sInstallDir = null;
			    String			sRoot       = null;
				String          sRootDir    = null;
                String          sCommandLine  = null;
                String          sOutputDir    = null;
                String          sOutputName   = null;
                String          sWorkingDir   = null;

				sInstallDir  = icConfig.getHomeDir();
                int iLevel = sInstallDir.lastIndexOf('/');
                iLevel = iLevel + 1;
				sRoot    = sInstallDir.substring(iLevel);
				
                sRootDir = sInstallDir.substring(0, iLevel - 1);

                //first we create the shell script
                /////////////////////////////////////////

                //create the temp file object we will use to hold the chown shell script
                File    fChown     = null;
                sCommandLine  = "";
                try
                {
                    fChown = File.createTempFile("chown",".sh");

                    //create the file writer and buffered writer objects
                    BufferedWriter myOutputFile  = new BufferedWriter(new FileWriter(fChown));

                    //chown everything in the install dir except the documents
                    myOutputFile.write("#!/bin/sh"
					                   + "\n"
					                   + "\n"
									   + "ls -d "
									   + shellQuote(icConfig.getHomeDir())
									   + "/*"
									   + " | grep -v documents"
									   + " | xargs /bin/chown -R " 
									   + shellQuote(icConfig.getUnixUser()
									   + ":"
									   + icConfig.getUnixGroup())
									   );
                     
					//close the file
                    myOutputFile.close();
                    myOutputFile = null;
                    
                    //we construct the command line
					sCommandLine = "sh " + fChown.getAbsolutePath();
                }
                catch(IOException e) 
                {
	                if(_bDebug)logMessage("ConfigureAction.configSetupViaFile: failed to create temp file = >" + e.getMessage());
                }

                sOutputDir    = icConfig.getHomeDir(); ;
                sOutputName   = "Chown";
                sWorkingDir   = sRootDir;

                if(_bDebug)logMessage("PatchAction.execute Chown: start - sCommandLine = >" + sCommandLine + "<");
                if(_bDebug)logMessage("PatchAction.execute Chown: start - sWorkingDir = >" + sWorkingDir   + "<");
                if(_bDebug)logMessage("PatchAction.execute Chown: start - sOutputDir = >" + sOutputDir    + "<");
                if(_bDebug)logMessage("PatchAction.execute Chown: start - sOutputName = >" + sOutputName   + "<");
                
                boolean bResult  = false;
                bResult = spawnAndWait(sCommandLine, sOutputName, sOutputDir, sWorkingDir, true);

                if (fChown != null)fChown.deleteOnExit();
                if(_bDebug)logMessage("PatchAction.execute Chown: finish - bResult = >" + (new Boolean(bResult)).toString() + "<");

                //remove the stdOut and stdError files left by spawnAndWait
                FileService fs = null;
                try 
                {
                    fs = (FileService) getService("fileService");
                    String sFilePath = null;
                    sFilePath   = icConfig.getHomeDir()   + File.separator + "Chown";
                    
                    sFilePath = sFilePath + ".stdOut";
                    if(_bDebug)logMessage("PatchAction.execute Chown deleteStdOutAndStdError: look for " + sFilePath);
                    boolean bdeleteFile = false;
                    bdeleteFile = deleteFile(sFilePath, fs);
                    if(_bDebug)logMessage("PatchAction.execute Chown deleteStdOutAndStdError: deleteFile returned " + (new Boolean(bdeleteFile)).toString());
                    
                    sFilePath = icConfig.getHomeDir()  + File.separator + "Chown";
                    sFilePath = sFilePath + ".stdError";
                    if(_bDebug)logMessage("PatchAction.execute Chown deleteStdOutAndStdError: look for " + sFilePath);
                    boolean bdeleteFile2 = false;
                    bdeleteFile2 = deleteFile(sFilePath, fs);
                    if(_bDebug)logMessage("PatchAction.execute Chown deleteStdOutAndStdError: deleteFile returned " + (new Boolean(bdeleteFile2)).toString());
                }
                catch(ServiceException se) 
                {
	                if(_bDebug)logMessage("PatchAction.execute Chown deleteStdOutAndStdError: met exception: " + se.getMessage());
                } 
            }
        }
	}

	/**
	 * quotes a value so the shell reads it as a single word
	 */
	private static String shellQuote(String sValue)
	{
		return "'" + String.valueOf(sValue).replace("'", "'\"'\"'") + "'";
	}

	private String checkIDOLBit(InstallConfig icConfig, String sOSArchitecture)
	{
		String retArch			= null;
		String sIDOLCommandLine	= null;
		FileInputStream		fisStream = null;
		InputStreamReader	isrReader = null;
		BufferedReader		brBuffer  = null;
		String				sIDOLFile = null;
		String              sInputLine = null;
		boolean             bDone = false;
		String		        sOutputDir = null;
		String		        sOutputName = null;
		String              sWorkingDir = null;
		boolean             bOpenedFile = true;
		sIDOLFile = null;
		
		boolean bFound64 = false;
		
		if (sOSArchitecture.equals("32")) 
		{
			return "32";
		}
		sIDOLFile = icConfig.getHomeDir() + File.separator + "IDOLServer" + File.separator + "IDOL" +  File.separator + "AutonomyIDOLServer.exe";
		
			
		try
		{
			File f = new File(sIDOLFile);
			if(f.exists())
			{
				if(_bDebug)logMessage("PatchAction.checkIDOLBit: found AutonomyIDOLServer.ext at = >" + sIDOLFile + "<");
			}
			else
			{
				if(_bDebug)logMessage("PatchAction.checkIDOLBit: cannot found AutonomyIDOLServer.ext at = >" + sIDOLFile + "<");
			}
			
			sIDOLCommandLine = "file " + sIDOLFile;
			
            sOutputName   = "CheckIDOLServer";
            sOutputDir    = icConfig.getHomeDir();
            sWorkingDir = icConfig.getHomeDir() + File.separator + "bin";
            
            if(_bDebug)logMessage("PatchAction.checkIDOLBit: sJDKCommandLine = >" + sIDOLFile + "<");
	        if(_bDebug)logMessage("PatchAction.checkIDOLBit: sOutputName = >" + sOutputName + "<");
	        if(_bDebug)logMessage("PatchAction.checkIDOLBit: sOutputDir = >" + sOutputDir + "<");
	        if(_bDebug)logMessage("PatchAction.checkIDOLBit: sWorkingDir = >" + sWorkingDir + "<");

	        spawnAndWait(sIDOLCommandLine, sOutputName, sOutputDir, sWorkingDir, true);
		}
		catch(Exception e)
		{
			if(_bDebug)logMessage("PatchAction.checkIDOLBit: caught exception while gathering current config");
			if(_bDebug)logMessage("PatchAction.checkIDOLBit: " + e.getMessage());
		}
		sInputLine  = null;
		if(sIDOLFile == null)
		{
			if(_bDebug)logMessage("PatchAction.checkIDOLBit: sIDOLCommandLine = >" + sIDOLFile + "< so bFound64 >" + bFound64 + "<");
		}
		else
		{
			sIDOLFile = icConfig.getHomeDir() + File.separator + "CheckIDOLServer.stdError";
			if(_bDebug)logMessage("PatchAction.checkIDOLBit: first check sIDOLFile >" + sIDOLFile + "<");
			
			
			bOpenedFile = true;
			bDone = false;
			try
			{
				fisStream = new FileInputStream(sIDOLFile);
				isrReader = new InputStreamReader(fisStream);
				brBuffer  = new BufferedReader(isrReader);
			}
			catch(Exception e)
			{
				bOpenedFile = false;
			}
			if(_bDebug)logMessage("PatchAction.checkIDOLBit: bOpenedFile >" + bOpenedFile + "<");

			if(bOpenedFile)
			{
				try
				{
					sInputLine = brBuffer.readLine();
					
					if(sInputLine == null)
					{
						bDone = true;
					}
					else
					{
						sInputLine = sInputLine.toLowerCase();
					}
				}
				catch(IOException e)
				{
					bDone = true;
				}
				if(_bDebug)logMessage("PatchAction.checkIDOLBit: bDone >" + bDone + "<");
				
				while(!bDone)
				{
					if(_bDebug)logMessage("PatchAction.checkIDOLBit: sInputLine = >" + sInputLine + "<");
					
					if(sInputLine.indexOf("64-bit") != -1)
					{
					   if(_bDebug)logMessage("PatchAction.checkIDOLBit: sInputLine = >" + sInputLine + "< found 64!");
					   bFound64 = true;
					}
					try
					{
						sInputLine = brBuffer.readLine();
						
						if(sInputLine == null)
						{
							bDone = true;
						}
						else
						{
							sInputLine = sInputLine.toLowerCase();
						}
					}
					catch(IOException e)
					{
						bDone = true;
					}
				}
				
				try
				{
					fisStream.close();
				}
				catch(Exception e)
				{
				}					
			}

			if(bFound64)
			{
				if(_bDebug)logMessage("PatchAction.checkIDOLBit: Found 64 bit java so moving on");
			}
			else
			{
				if(_bDebug)logMessage("PatchAction.checkIDOLBit: did not find 64 bit java so look at stdout");
				
				sIDOLFile = icConfig.getHomeDir() + File.separator + "CheckIDOLServer.stdOut";
				if(_bDebug)logMessage("PatchAction.checkIDOLBit: sIDOLFile >" + sIDOLFile + "<");
				
				bOpenedFile = true;
				boolean bDone2 = false;
				try
				{
					fisStream = new FileInputStream(sIDOLFile);
					isrReader = new InputStreamReader(fisStream);
					brBuffer  = new BufferedReader(isrReader);
				}
				catch(Exception e)
				{
					bOpenedFile = false;
				}
				if(_bDebug)logMessage("PatchAction.checkIDOLBit: bOpenedFile >" + bOpenedFile + "<");

				if(bOpenedFile)
				{
					try
					{
						sInputLine = brBuffer.readLine();
						
						if(sInputLine == null)
						{
							bDone2 = true;
						}
						else
						{
							sInputLine = sInputLine.toLowerCase();
						}
					}
					catch(IOException e)
					{
						bDone2 = true;
					}
					if(_bDebug)logMessage("PatchAction.checkIDOLBit: bDone >" + bDone2 + "<");
					
					while(!bDone2)
					{
						if(_bDebug)logMessage("PatchAction.checkIDOLBit: sInputLine = >" + sInputLine + "<");
						
						if(sInputLine.indexOf("64-bit") != -1)
						{
						   if(_bDebug)logMessage("PatchAction.checkIDOLBit: sInputLine = >" + sInputLine + "< found 64!");
						   bFound64 = true;
						}
						try
						{
							sInputLine = brBuffer.readLine();
							
							if(sInputLine == null)
							{
								bDone2 = true;
							}
							else
							{
								sInputLine = sInputLine.toLowerCase();
							}
						}
						catch(IOException e)
						{
							bDone2 = true;
						}
					}
					
					try
					{
						fisStream.close();
					}
					catch(Exception e)
					{
					}					
				}				
			}
		}
		
		if(_bDebug)logMessage("PatchAction.checkIDOLBit: bFound64 >" + bFound64 + "<");

   		if(bFound64)
		{
		   retArch = "64";
		}
		else
		{
		   retArch = "32";
		}
      
		return retArch;
	}	
	
	
	private String checkJDKVersion(InstallConfig icConfig)
	{
		String sJDK     = null;
		String retJdkVersion			= "8";
		boolean 		    _bWindows	 = System.getProperty("os.name").startsWith("Windows");
		String				sJDKPath	    = null;
		File                fRoot       = null;
		String	        sOutputDir	 = null;
		String		        sOutputName	 = null;
		FileInputStream		fisStream	 = null;
		InputStreamReader	isrReader	 = null;
		BufferedReader		brBuffer	 = null;
		String 				sJDKFile	 = null;
		String              sInputLine   = null;
		
		String		        sWorkingDir	 = null;
		String              sJDKCommandLine   = null;
		boolean             bDone           = false;
		
		boolean             bOpenedFile     = true;

		sJDK = icConfig.getHomeDir() + File.separator + "jdk";
		
		try
		{
			fRoot = new File(icConfig.getHomeDir() + File.separator + "jdk");
			if(fRoot.exists())
			{
				if(_bDebug)logMessage("PatchAction.checkJDKVersion: found jdk at = >" + sJDK + "<");
				
			}
			else
			{
				if(_bDebug)logMessage("PatchAction.checkJDKVersion: found jdk = > 6 <");
				return "6";
			}

			sJDKPath = sJDK;

			if(sJDKPath != null)
			{
				sJDKCommandLine = sJDKPath + File.separator + "bin" + File.separator + "java";
				
				if(_bWindows)
				{
					sJDKCommandLine = sJDKCommandLine + ".exe";
				}
								
				sJDKCommandLine = sJDKCommandLine + " -version";
	            sOutputName   = "CheckJDK";
	            sOutputDir    = icConfig.getHomeDir();
	            sWorkingDir = icConfig.getHomeDir() + File.separator + "bin";
	            
	            if(_bDebug)logMessage("PatchAction.checkJDKVersion: sJDKCommandLine = >" + sJDKCommandLine + "<");
		        if(_bDebug)logMessage("PatchAction.checkJDKVersion: sOutputName = >" + sOutputName + "<");
		        if(_bDebug)logMessage("PatchAction.checkJDKVersion: sOutputDir = >" + sOutputDir + "<");
		        if(_bDebug)logMessage("PatchAction.checkJDKVersion: sWorkingDir = >" + sWorkingDir + "<");

		        spawnAndWait(sJDKCommandLine, sOutputName, sOutputDir, sWorkingDir, true);
			}
		}
		catch(Exception e)
		{
			if(_bDebug)logMessage("PatchAction.checkJDKVersion: caught exception while gathering current config");
			if(_bDebug)logMessage("PatchAction.checkJDKVersion: " + e.getMessage());
			
            if(_bFileLog != true)e.printStackTrace(System.out);
		}
		
		sInputLine  = null;
		
		sJDKFile = icConfig.getHomeDir() + File.separator + "CheckJDK.stdError";
		if(_bDebug)logMessage("PatchAction.checkJDKVersion: first check sJDKFile >" + sJDKFile + "<");
		
		
		bOpenedFile = true;
		bDone = false;
		try
		{
			fisStream = new FileInputStream(sJDKFile);
			isrReader = new InputStreamReader(fisStream);
			brBuffer  = new BufferedReader(isrReader);
		}
		catch(Exception e)
		{
			bOpenedFile = false;
		}
		if(_bDebug)logMessage("PatchAction.checkJDKVersion: bOpenedFile >" + bOpenedFile + "<");

		if(bOpenedFile)
		{
			try
			{
				sInputLine = brBuffer.readLine();
				
				if(sInputLine == null)
				{
					bDone = true;
				}
				else
				{
					sInputLine = sInputLine.toLowerCase();
				}
			}
			catch(IOException e)
			{
				bDone = true;
			}
			if(_bDebug)logMessage("PatchAction.checkJDKVersion: bDone >" + bDone + "<");
			
			while(!bDone)
			{
				if(_bDebug)logMessage("PatchAction.checkJDKVersion: sInputLine = >" + sInputLine + "<");
				
				if(sInputLine.indexOf("version") != -1)
				{
					if(_bDebug)logMessage("PatchAction.checkJDKVersion: sInputLine = >" + sInputLine + "< found hotspot!");
				   
				   	if(sInputLine.indexOf("\"1.8.") != -1)
					{
						if(_bDebug)logMessage("PatchAction.checkJDKVersion: sInputLine = >" + sInputLine + "< found JDK 8!");
						retJdkVersion = "8";
					}
					else if(sInputLine.indexOf("\"11.") != -1)
					{
						if(_bDebug)logMessage("PatchAction.checkJDKVersion: sInputLine = >" + sInputLine + "< found 11!");
						retJdkVersion = "11";
					}
					else
					{
						if(_bDebug)logMessage("PatchAction.checkJDKVersion: sInputLine = >" + sInputLine + "< found unknown java version!");
						retJdkVersion = "Error";
					}
				}
				try
				{
					sInputLine = brBuffer.readLine();
					
					if(sInputLine == null)
					{
						bDone = true;
					}
					else
					{
						sInputLine = sInputLine.toLowerCase();
					}
				}
				catch(IOException e)
				{
					bDone = true;
				}
			}
			
			try
			{
				fisStream.close();
			}
			catch(Exception e)
			{
			}					
		}

		if(_bDebug)logMessage("PatchAction.checkJDKVersion: jdkVersion >" + retJdkVersion + "<");

		return retJdkVersion;
	}
	
	private String checkJDKBit(InstallConfig icConfig, String sOSArchitecture)
	{
		String retArch			     = null;
		boolean bSolaris = System.getProperty("os.name").startsWith("Sun");
        boolean _bWindows       = System.getProperty("os.name").startsWith("Windows");
        String sJDK             = null;
		String                      sJDKPath          = null;
		File                        fRoot             = null;
		String                      sOutputDir        = null;
		String                      sOutputName       = null;
		String                      sWorkingDir       = null;
		String                      sJDKCommandLine   = null;
		FileInputStream             fisStream         = null;
		InputStreamReader           isrReader         = null;
		BufferedReader              brBuffer          = null;
		String                      sInputLine        = null;
		boolean                     bOpenedFile       = true;
		String                      sJDKFile          = null;
		boolean                     bDone           = false;
		
		boolean bFound64 = false;
		if (bSolaris)
		{
			return "32";
		}
		if (sOSArchitecture.equals("32")) 
		{
			return "32";
		}
		if(_bDebug)logMessage("PatchAction.checkJDKBit: OS Architecture is" + sOSArchitecture + ", now we check JDK Architecture");	
		sJDK = icConfig.getHomeDir() + File.separator + "jdk";
		try
		{
			fRoot = new File(icConfig.getHomeDir() + File.separator + "jdk");
			if(fRoot.exists())
			{
				if(_bDebug)logMessage("PatchAction.checkJDKBit: found jdk at = >" + sJDK + "<");
			}
			else
			{
				fRoot = new File(icConfig.getHomeDir() + File.separator + "jdk1.6.0");
				if (fRoot.exists())
				{
					sJDK = icConfig.getHomeDir() + File.separator + "jdk1.6.0";
					if(_bDebug)logMessage("PatchAction.checkJDKBit: found jdk at = >" + sJDK + "<");
				}
				else
				{					
					if(_bDebug)logMessage("PatchAction.checkJDKBit: did not find jdk - go with 32 bit");	
					sJDK = null;
				}
			}
			
			sJDKPath = sJDK;

			if(sJDKPath != null)
			{
				sJDKCommandLine = sJDKPath + File.separator + "bin" + File.separator + "java";
				
				if(_bWindows)
				{
					sJDKCommandLine = sJDKCommandLine + ".exe";
				}
								
				sJDKCommandLine = sJDKCommandLine + " -version";
	            sOutputName   = "CheckJDK";
	            sOutputDir    = icConfig.getHomeDir();
	            sWorkingDir = icConfig.getHomeDir() + File.separator + "bin";
	            
	            if(_bDebug)logMessage("PatchAction.checkJDKBit: sJDKCommandLine = >" + sJDKCommandLine + "<");
		        if(_bDebug)logMessage("PatchAction.checkJDKBit: sOutputName = >" + sOutputName + "<");
		        if(_bDebug)logMessage("PatchAction.checkJDKBit: sOutputDir = >" + sOutputDir + "<");
		        if(_bDebug)logMessage("PatchAction.checkJDKBit: sWorkingDir = >" + sWorkingDir + "<");

		        spawnAndWait(sJDKCommandLine, sOutputName, sOutputDir, sWorkingDir, true);
			}
		}
		catch(Exception e)
		{
			if(_bDebug)logMessage("PatchAction.checkJDKBit: caught exception while gathering current config");
			if(_bDebug)logMessage("PatchAction.checkJDKBit: " + e.getMessage());
			
            if(_bFileLog != true)e.printStackTrace(System.out);
		}
		sInputLine  = null;
		if(sJDK == null)
		{
			if(_bDebug)logMessage("PatchAction.checkJDKBit: sJDKCommandLine = >" + sJDKCommandLine + "< so bFound64 >" + bFound64 + "<");
		}
		else
		{
			sJDKFile = icConfig.getHomeDir() + File.separator + "CheckJDK.stdError";
			if(_bDebug)logMessage("PatchAction.checkJDKBit: first check sJDKFile >" + sJDKFile + "<");
			
			
			bOpenedFile = true;
			bDone = false;
			try
			{
				fisStream = new FileInputStream(sJDKFile);
				isrReader = new InputStreamReader(fisStream);
				brBuffer  = new BufferedReader(isrReader);
			}
			catch(Exception e)
			{
				bOpenedFile = false;
			}
			if(_bDebug)logMessage("PatchAction.checkJDKBit: bOpenedFile >" + bOpenedFile + "<");

			if(bOpenedFile)
			{
				try
				{
					sInputLine = brBuffer.readLine();
					
					if(sInputLine == null)
					{
						bDone = true;
					}
					else
					{
						sInputLine = sInputLine.toLowerCase();
					}
				}
				catch(IOException e)
				{
					bDone = true;
				}
				if(_bDebug)logMessage("PatchAction.checkJDKBit: bDone >" + bDone + "<");
				
				while(!bDone)
				{
					if(_bDebug)logMessage("PatchAction.checkJDKBit: sInputLine = >" + sInputLine + "<");
					
					if(sInputLine.indexOf("hotspot") != -1)
					{
					   if(_bDebug)logMessage("PatchAction.checkJDKBit: sInputLine = >" + sInputLine + "< found hotspot!");
					   
					   if(sInputLine.indexOf("64") != -1)
					   {
						   if(_bDebug)logMessage("PatchAction.checkJDKBit: sInputLine = >" + sInputLine + "< found 64!");
						   bFound64 = true;
					   }
					   
					}
					try
					{
						sInputLine = brBuffer.readLine();
						if(sInputLine == null)
						{
							bDone = true;
						}
						else
						{
							sInputLine = sInputLine.toLowerCase();
						}
					}
					catch(IOException e)
					{
						bDone = true;
					}
				}
				
				try
				{
					fisStream.close();
				}
				catch(Exception e)
				{
				}					
			}

			if(bFound64)
			{
				if(_bDebug)logMessage("PatchAction.checkJDKBit: Found 64 bit java so moving on");
			}
			else
			{
				if(_bDebug)logMessage("PatchAction.checkJDKBit: did not find 64 bit java so look at stdout");
				
				sJDKFile = icConfig.getHomeDir() + File.separator + "CheckJDK.stdOut";
				if(_bDebug)logMessage("PatchAction.checkJDKBit: sJDKFile >" + sJDKFile + "<");
				
				bOpenedFile = true;
				boolean bDone2 = false;
				try
				{
					fisStream = new FileInputStream(sJDKFile);
					isrReader = new InputStreamReader(fisStream);
					brBuffer  = new BufferedReader(isrReader);
				}
				catch(Exception e)
				{
					bOpenedFile = false;
				}
				if(_bDebug)logMessage("PatchAction.checkJDKBit: bOpenedFile >" + bOpenedFile + "<");

				if(bOpenedFile)
				{
					try
					{
						sInputLine = brBuffer.readLine();
						
						if(sInputLine == null)
						{
							bDone2 = true;
						}
						else
						{
							sInputLine = sInputLine.toLowerCase();
						}
					}
					catch(IOException e)
					{
						bDone2 = true;
					}
					if(_bDebug)logMessage("PatchAction.checkJDKBit: bDone >" + bDone2 + "<");
					
					while(!bDone2)
					{
						if(_bDebug)logMessage("PatchAction.checkJDKBit: sInputLine = >" + sInputLine + "<");
						
						if(sInputLine.indexOf("hotspot") != -1)
						{
						   if(_bDebug)logMessage("PatchAction.checkJDKBit: sInputLine = >" + sInputLine + "< found hotspot!");
						   if(sInputLine.indexOf("64") != -1)
						   {
							   if(_bDebug)logMessage("PatchAction.checkJDKBit: sInputLine = >" + sInputLine + "< found 64!");
							   bFound64 = true;
						   }
						}
						try
						{
							sInputLine = brBuffer.readLine();
							if(sInputLine == null)
							{
								bDone2 = true;
							}
							else
							{
								sInputLine = sInputLine.toLowerCase();
							}
						}
						catch(IOException e)
						{
							bDone2 = true;
						}
					}
					
					try
					{
						fisStream.close();
					}
					catch(Exception e)
					{
					}					
				}				
			}
		}
		
		if(_bDebug)logMessage("PatchAction.checkJDKBit: bFound64 >" + bFound64 + "<");

   		if(bFound64)
		{
		   retArch = "64";
		}
		else
		{
		   retArch = "32";
		}
      
		return retArch;
	}
	
	
	private void copyPatchEngineLogFile(String logFile)
	{
		try 
		{
			BufferedReader in = new BufferedReader(new FileReader(logFile));
			String str;
			while ((str = in.readLine()) != null) 
			{
				_lsLogService.writeToOutput(str);
			}
		}
		catch(Exception e)
		{
		   	try
			{
				_lsLogService.writeToOutput("PatchAction.copyPatchEngineLogFile: copy log file " + logFile + " failed. Exception:" + e.getMessage() );
			}
			catch(Exception ee)
			{
			   //nothing here either
			}                                    
		}
		
	}
	
	
    /**
     * method that shows notice to users
     */
    private void showMsg(String title, String msg) 
    {
    	
        try 
        {
            getWizard().getServices().displayUserMessage(title, msg, 1);
        } 
        catch (Exception e) 
        {
            throw new Error(); // if user can't be warned, bail out
        }
    }
    
    
    /**
     * method run by GUI installer to get requred classes and services
     */
	@Override
	public void build(WizardBuilderSupport support) 
    {
		try 
		{
	        support.putClass(SmoothProgress.class.getName());
	        support.logEvent(this, "msg1", "bundled SmoothProgress for PatchAction");
	        
	        support.putRequiredService("fileService");
	        support.logEvent(this, "msg1", "bundled FileService for PatchAction");
	        
	        support.putClass(SQLServerDriver.class.getName());
	        support.logEvent(this, "msg1", "bundled SQLServerDriver for PatchAction");
	        
	        support.putClass(OracleDriver.class.getName());
	        support.logEvent(this, "msg1", "bundled OracleDriver for PatchAction");
	        
	        support.putClass(DB2Driver.class.getName());
	        support.logEvent(this, "msg1", "bundled DB2Driver for PatchAction");
	
	        support.putClass(PatchEngineImpl.class.getName());
	        support.logEvent(this, "msg1", "bundled PatchEngineImpl for PatchAction");
	        
	        support.putClass(PatchEngineImplWrapper.class.getName());
	        support.logEvent(this, "msg1", "bundled PatchEngineImplWrapper for PatchAction");
	                
	        support.putClass(VersionWrapper.class.getName());
	        support.logEvent(this, "msg1", "bundled VersionWrapper for PatchAction");
	        
	        support.putRequiredService("logService");
		    support.logEvent(this, "msg1", "added LogService for all platforms for PatchAction");
		    
		    support.putClass(PropertyFileWrapper.class.getName());
	        support.logEvent(this, "msg1", "bundled PropertyFileWrapper for PatchAction");
	        
	        if( System.getProperty("os.name").startsWith("Windows") )
	        {
		        support.putRequiredService("win32RegistryService");
		        support.logEvent(this, "msg1", "added the Win32RegistryService service for AdminCheckAction");
	        }
		}
		
		catch (IOException e) 
		{
		    e.printStackTrace();
		    support.logEvent(this, "err", "error trying to bundle "+e.getMessage());
		}
    }

	private void addLangKeysToDSCommon(PatchEngineImpl pei) throws IOException,
			FileNotFoundException
	{
		String sLanguageKey = pei.getLanguageKey();
		String sLanguageTag = pei.getLanguageTag();
		
		InstallConfig icConfig  = InstallConfig.getConfig();
		String sFilePath = icConfig.getHomeDir() + File.separator + "config" + File.separator + "DSCommon.properties";
		
		Properties properties = new Properties();
		FileInputStream fis = new FileInputStream(new File(sFilePath));
		properties.load(fis);
		fis.close();

		String sLangKeyList = properties.getProperty("installed_languages");
		if(sLangKeyList == null)
		{
			sLangKeyList = sLanguageTag;
		}
		else
		{
			if (sLangKeyList.indexOf(sLanguageTag) == -1)
			{
				sLangKeyList += "," + sLanguageTag;
			}
		}
		properties.setProperty("installed_languages", sLangKeyList);
		properties.setProperty("messages_" + sLanguageTag, sLanguageKey);
		properties.setProperty("version_" + sLanguageTag, pei.getJarVersion());
		
		FileOutputStream fos = new FileOutputStream(new File(sFilePath));
		properties.store(fos, "DSCommon Properties - DO NOT EDIT");
		fos.flush();
		fos.close();
	}
}
