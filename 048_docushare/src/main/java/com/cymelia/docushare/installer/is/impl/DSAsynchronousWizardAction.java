/*
 * Base class for the installer's long-running actions, supplying shared helpers rather than a run
 * flow of its own. Subclasses call resetProgress once and then incrementProgress repeatedly to
 * drive a progress bar that slows near the end. spawnAndWait runs an external command and records
 * its exit code in _iReturnCode, and small wrappers cover registry, file, password and
 * console-prompt tasks. logMessage writes to the LogService when _bFileLog is set and to standard
 * output otherwise; nothing in this class sets that flag or the service.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.log.LogService;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.server.encodeUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class DSAsynchronousWizardAction extends AsynchronousWizardAction
 {
   /**
    * Pacing state: seconds between 1% steps, the percent at which the pace next halves, and when
    * the last step was taken. resetProgress must run first; with these zero defaults the doubling
    * keeps the interval at zero and every call steps.
    */
   protected int        _iSecondsPerIncrement = 0;
   protected int        _iPercentMilestone = 0;
   protected long       _lLastTime = 0;
   protected boolean    _bDebug = false;
   protected boolean    _bFileLog = false;
   protected LogService _lsLogService = null;
   protected boolean    _bConsole = false;
   /**
    * Exit code of the last process run by spawnAndWait; it keeps its previous value when that call
    * fails with an exception.
    */
   protected int        _iReturnCode      = 0;
   /**
    * Day-month-year then hours.minutes.seconds, prefixed to every log line.
    */
   protected SimpleDateFormat _sdFormat = new SimpleDateFormat("ddMMyyyy HH.mm.ss");


   protected void resetProgress()
   {
      _iSecondsPerIncrement = 1;
      _iPercentMilestone    = 33;
      _lLastTime = System.currentTimeMillis();
      getState().setPercentComplete(0);
      }


   /**
    * Meant to be called often from a polling loop; it advances by at most 1% per call, and only
    * once the current interval has passed. Traced from resetProgress: at 33% the milestone moves
    * to 33+67/2=66 and the interval to 2 s, then to 83 at 4 s, 91 at 8 s, then 95, 97, 98 and 99,
    * each doubling the wait, so the bar keeps creeping but never passes 99 through this method.
    */
   protected void incrementProgress()
   {
      // Each time a milestone is reached, the next one is halfway to 100%
      // and the progress bar advances half as fast
      if ( getState().getPercentComplete() < 99 )
      {                                        
         if ( getState().getPercentComplete() >= _iPercentMilestone )
         {                                                                             
            // Only one milestone is passed per call, even if the percent has jumped past several.
            _iPercentMilestone = _iPercentMilestone + (int)Math.floor((100 - _iPercentMilestone) / 2);
            _iSecondsPerIncrement = _iSecondsPerIncrement * 2;
            }
         
         // Elapsed time is truncated to whole seconds, so with a 1 s interval a step needs a full
         // 1000 ms.
         if ( ((System.currentTimeMillis() - _lLastTime) / 1000) >= _iSecondsPerIncrement )
         {                                                                             
            getState().incrementProgress(1);
            _lLastTime = System.currentTimeMillis();
            }
         }   
      }


   protected void logMessage(String sMesg)
   {
      String sTemp = _sdFormat.format(new Date());

      sMesg = sTemp + ": " + sMesg;
         
      if (_bFileLog)
       {
         try
          {
            _lsLogService.writeToOutput(sMesg); 
            }
          catch(Exception e)
          {
            // On a write failure, file logging is turned off for good and the recursive call
            // prints a notice to standard output; the message that failed is not written anywhere.
            _bFileLog = false;
            sMesg = sTemp + ": DSAsynchronousWizardAction.logMessage: error writing to log file";
            logMessage(sMesg);
            }
          }
      else
         System.out.println(sMesg);
      }


   protected String getPortNumber( String sFrom,
                                   String sDefault )
      throws DSException
   {

      if ( _bDebug ) logMessage("DSAsynchronousWizardAction.getPortNumber: start");
      if ( _bDebug ) logMessage("DSAsynchronousWizardAction.getPortNumber: sFrom >"+sFrom+"< sDefault >"+sDefault+"<");
      // sDefault must be a decimal integer; the unchecked NumberFormatException from parseInt is
      // not caught here. sFrom is only logged.
      int iTemp = Integer.parseInt(sDefault);
      InstallConfig cfg = InstallConfig.getConfig();
      iTemp = cfg.findOpenPort(iTemp);

      if ( _bDebug ) logMessage("DSAsynchronousWizardAction.getPortNumber: iTemp >"+Integer.toString(iTemp)+"<");
      // That's all folks. Return the result
      return Integer.toString(iTemp);
      }
   
   
   /**
    * Starts a ProcessRunner and blocks, checking isAlive once a second until it ends. The boolean
    * only says whether starting and waiting threw: a command that exits with an error still
    * returns true, leaving its code in _iReturnCode for the caller.
    */
   protected boolean spawnAndWait( String sCommandLine,
                                   String sOutputName,
                                   String sOutputDir,
                                   String sWorkingDir,
                                   boolean bOutputCommand )
   {
      boolean bReturn = true;
      
      // output message if not told not to
      if ( bOutputCommand )
         logMessage("DSAsynchronousWizardAction.spawnAndWait: sCommandLine = >" + sCommandLine + "<");
      
      try
       {
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: first create ProcessRunner to see if I can");
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: created test ProcessRunner");

         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: _lsLogService  >" + _lsLogService + "<");
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: sCommandLine   >" + sCommandLine + "<");
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: sOutputName    >" + sOutputName + "<");
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: sOutputDir     >" + sOutputDir + "<");
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: sWorkingDir    >" + sWorkingDir + "<");
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: bOutputCommand >" + bOutputCommand + "<");
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: create ProcessRunner for this command");
         ProcessRunner prTemp = new ProcessRunner(_lsLogService, sCommandLine, null, sOutputName, 
                                                  sOutputDir, sWorkingDir, true, bOutputCommand);
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: ProcessRunner created - now run command");
         prTemp.start();
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: Installer started polling");
         // Poll until the process has finished
         while (prTemp.isAlive())
         {
            mySleep(1000);
            }         
         _iReturnCode = prTemp.returnCode();
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: Installer finished polling - return code >" + _iReturnCode + "<");
          }
       catch(Exception e)
       {
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: caught an exception");
         if ( _bDebug ) logMessage("DSAsynchronousWizardAction.spawnAndWait: >"+e.getMessage()+"<");
         bReturn = false;
         }

      return bReturn;
      }


   /**
    * An interrupt ends the sleep early and is swallowed, so callers such as spawnAndWait simply
    * poll again.
    */
   protected static void mySleep( int iMilliseconds )
   {
      try
       {
         Thread.sleep(iMilliseconds);
         }
       catch(Exception e)
       {
         }
      }


   /**
    * Maps the JVM's user.language and file.encoding to one of five region codes. For Chinese, the
    * encoding is checked first (MS950 or GBK), and only when neither matches does the default
    * locale decide: zh_TW goes one way and everything else goes to the PRC code. Languages other
    * than zh, ja and ko give XRX.
    */
   protected String detectOSViaLocale( )
   {
      String sOSUserLang = System.getProperty("user.language");
      String sOSFileEncoding = System.getProperty("file.encoding");

      if ( _bDebug ) logMessage("DSAsynchronousWizardAction.detectOSLocale: osUserLang="+sOSUserLang+" osFileEncoding="+sOSFileEncoding);

      if( sOSUserLang.equalsIgnoreCase("zh") )
      {
        if ( sOSFileEncoding.equalsIgnoreCase( "MS950" ) )
           return "FX_AP"; // Taiwan
        else if ( sOSFileEncoding.equalsIgnoreCase( "GBK" ) )
           return "FX_PRC"; // PRC
        else if ( Locale.getDefault().toString().equalsIgnoreCase("zh_TW") )
           return "FX_AP";     // Taiwan
        else
           return "FX_PRC";    // Assume PRC is the default for Chinese
        }
      else if( sOSUserLang.equalsIgnoreCase("ja") )
         return "FX_J";      // Japan
      else if( sOSUserLang.equalsIgnoreCase("ko") )
         return "FX_AP_KO";    // Korea
      else
         return "XRX";
      }


   /**
    * Builds a fresh display and prompt on each call, with sDefault as the prompt's default and
    * case ignored when matching.
    */
   protected String consoleQuery( String sText,
                                  String sDefault )
   {
      TTYDisplay tty = new TTYDisplay();
      TTYPrompt ttyPrompt = new TTYPrompt();
      ttyPrompt.setDefaultValue(sDefault);
      ttyPrompt.setIgnoreCase(true);
      ttyPrompt.setText(sText);
      return tty.prompt(ttyPrompt);
      }


   /**
    * Decodes with encodeUtility; if decoding throws, the input comes back unchanged, so callers
    * cannot tell a failed decode from a plain value.
    */
   protected String getPassword( String sTemp )
   {
      try
       {
         encodeUtility cu = new encodeUtility();
         return cu.decodeThis(sTemp);
          }
       catch(Exception e)
       {
         return sTemp;
          }
      }


   /**
    * Mirror of getPassword for encoding, with the same fall-back to the unchanged input on any
    * exception.
    */
   protected String setPassword(String sTemp)
   {
      try
       {
         encodeUtility cu = new encodeUtility();
         return cu.encodeThis(sTemp);
          }
       catch(Exception e)
       {
         return sTemp;
          }
      }


   /**
    * Rewrites the Path value under the given key without the matching entries. With bExact only
    * entries equal to sEnvVar go; otherwise any entry containing it goes. Example, non-exact with
    * sEnvVar ds: C:\a;C:\ds\bin;C:\b becomes C:\a;C:\b. Empty segments vanish because
    * StringTokenizer skips them, and if nothing is kept, sNewPathValue stays null and that is what
    * is passed on.
    */
   protected boolean win32RemoveFromPath( Win32RegistryService svcReg,
                                          String sEnvVar,
                                          boolean bExact )
   {
      boolean bStatus = true;
      String sFromPath = "SYSTEM\\ControlSet001\\Control\\Session Manager\\Environment";
      String sSubEntry = "Path";
      int iRoot = 4;
      String sThemPath = null;

      try
       {
         String sPaths = svcReg.getStringValue(iRoot,sFromPath,sSubEntry,true);
         StringTokenizer stPaths = new StringTokenizer(sPaths, ";");

         String sNewPathValue = null;
         while (stPaths.hasMoreTokens())
          {
            sThemPath = stPaths.nextToken();
            boolean bKeep = true;
            if ( bExact )
             {
               if ( sThemPath.equals(sEnvVar) )
                  bKeep = false;
                }
            else if ( sThemPath.indexOf(sEnvVar) != -1 )
               bKeep = false;
               
            if ( bKeep )
             {
               if( sNewPathValue == null )
                  sNewPathValue = sThemPath;
               else
                  sNewPathValue = sNewPathValue + ";" + sThemPath;
               }
            }
         // The value is written once, after the whole list is rebuilt; any exception on the way
         // makes the method return false.
         svcReg.setStringValue(iRoot,sFromPath,sSubEntry,true,sNewPathValue);
          } 
       catch (Exception e)
       {
         bStatus = false;
          }
      return bStatus;
      }


   protected boolean deleteKeyIfNoChildren(Win32RegistryService svcReg,String sFromPath,String sSubKey)
   {
      boolean bStatus = true;
      int iRoot = 4;
      try
       {
         // The full key path is joined with File.separator, which is a backslash on Windows.
         String sCheckKey = sFromPath+File.separator+sSubKey;
         // The subkey is deleted only when the registry service reports it empty; a key with
         // children is left in place and still counts as success.
         if (svcReg.isKeyEmpty(iRoot,sCheckKey))
          {
            svcReg.deleteKey(iRoot,sFromPath, sSubKey,true);
             }
          }
       catch (Exception e)
       {
         bStatus = false;
          }
      return bStatus;
      }


   protected boolean deleteFile(String sPath, FileService svcFile)
   {
      try
       {
         if (_bDebug) logMessage("DSAsynchronousWizardAction.deleteFile: "+sPath);
         // A missing file is not an error: the method returns true whether or not anything was
         // deleted, and false only when a service call throws.
         if ( svcFile.fileExists(sPath) )
          {
            if (_bDebug) logMessage("DSAsynchronousWizardAction.deleteFile: "+sPath+" exists - delete");
            svcFile.deleteFile(sPath);
             }
         else if (_bDebug) logMessage("DSAsynchronousWizardAction.deleteFile: "+sPath+" does not exist");
         return true;
          }
       catch (Exception e)
       {
         if (_bDebug) logMessage("DSAsynchronousWizardAction.deleteFile: caught Exception "+e.getMessage());
         return false;
          }
      }


   protected boolean deleteDir(String sPath, FileService svcFile)
   {
      try
       {
         if (_bDebug) logMessage("DSAsynchronousWizardAction.deleteDir: "+sPath);
         // Same contract as deleteFile: a path that is not a directory, including one that does
         // not exist, returns true untouched.
         if ( svcFile.isDirectory(sPath) )
          {
            if (_bDebug) logMessage("DSAsynchronousWizardAction.deleteDir: "+sPath+" passed directory test");
            if (_bDebug) logMessage("DSAsynchronousWizardAction.deleteFile: "+sPath+" exists - delete");
            svcFile.deleteDirectory(sPath, false, true);
             }
         else if (_bDebug) logMessage("DSAsynchronousWizardAction.deleteFile: "+sPath+" does not exist");
         return true;
          }
       catch (Exception e)
       {
         if (_bDebug) logMessage("DSAsynchronousWizardAction.deleteFile: caught Exception "+e.getMessage());
         return false;
          }
      }


   protected boolean renameDir(String sOrigPath,String sNewPath, FileService svcFile)
   {
      try
       {
         if (_bDebug) logMessage("DSAsynchronousWizardAction.renameDir: "+sOrigPath);
         // A missing source directory also returns true, so success does not mean a move happened.
         if ( svcFile.isDirectory(sOrigPath) )
          {
            if (_bDebug) logMessage("DSAsynchronousWizardAction.renameDir: rename "+sOrigPath+" to "+sNewPath);
            svcFile.moveFile(sOrigPath,sNewPath,true);
             }
         else if (_bDebug) logMessage("DSAsynchronousWizardAction.renameDir: "+sOrigPath+" does not exist");
         return true;
          }
       catch (Exception e)
       {
         if (_bDebug) logMessage("DSAsynchronousWizardAction.renameDir: caught Exception "+e.getMessage());
         return false;
          }
      }
   }
