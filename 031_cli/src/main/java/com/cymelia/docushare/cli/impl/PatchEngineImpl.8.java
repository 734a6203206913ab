package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.cli.UpdateConfig;
import com.cymelia.docushare.cli.UpdateConfigException;
import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.jdbc.setupDatabase;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Runs patch-file commands one line at a time. Each do* method parses its line with tokenAction
 * and filters by platform and, where present, by database. It returns true for success or a
 * deliberate skip and false for failure. The methods rely on shared fields such as the home path
 * and effective engine being set before they are called.
 */
public  class PatchEngineImpl extends Object 
{
   private String           _sEffectiveEngine = null;

   private String           _sCurrentDatabase = null;

   private String           _sDocuShareHome = null;

   // language tag, compared with the site's default locale
   private String           _sLanguageTag = null;
  
   /**
    * When _bSwitchDocuShareRoot is set, the current root is replaced by the target root in
    * rewritten paths; both default to the same value, so the switch does nothing until they
    * differ.
    */
   private String           _sTargetDocuShareRoot = "docushare";
   private String           _sCurrentDocuShareRoot = "docushare";
   private boolean          _bSwitchDocuShareRoot = false;

   private boolean          _bDebug = false;
   
   // execute update jar command
   private boolean doUpdateJar( String sIn )
   {
      if ( _bDebug )
      {
         logMessage( "PatchEngineImpl.doUpdateJar: " + sIn );
      }
      
      // variables to hold parsed line
      String sCommand = null;
      String sPlatform = null;
      String sDatabase = null;
      String sNewFile = null;
      String sNewFilePath = null;
      String sTargetJar = null;
 
      // return value
      boolean bRValue = true;

      try
      {
         // always say successful
         bRValue = true;

         // tokenize the lines
         StringTokenizer tok = tokenAction( sIn );
         
         if ( tok == null )
         {
            return false;
         }
        
         // parse the important parts

         // for 1.1 and 1.2
         if ( _sEffectiveEngine.equals( "1.1" ) || _sEffectiveEngine.equals( "1.2" ) )
         {
            //                                                          sDatabase is not present
            sCommand      = tok.nextToken();
            // Token order for engines 1.1 and 1.2 is command, platform, new file, path in jar,
            // target jar. A line with fewer tokens throws, and the catch below turns that into
            // false.
            sPlatform     = tok.nextToken();
            sNewFile      = tok.nextToken();
            sNewFilePath  = tok.nextToken();
            sTargetJar    = tok.nextToken();
         }
         else if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
         {
            // Engines 1.3 to 1.6 add a database token as the third field, so a line written for
            // 1.1 or 1.2 shifts every later field by one.
            sCommand      = tok.nextToken();
            sPlatform     = tok.nextToken();
            sDatabase     = tok.nextToken();
            sNewFile      = tok.nextToken();
            sNewFilePath  = tok.nextToken();
            sTargetJar    = tok.nextToken();
         }
         // error - unknown version for this function
         else
         {
            // An engine version outside 1.1 to 1.6 (or a null version, which throws) makes the
            // command fail rather than guess a layout.
            return false;
         }
        
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateJar sCommand = >" + sCommand + "<" );
            logMessage( "PatchEngineImpl.doUpdateJar sPlatform = >" + sPlatform + "<" );
            if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<" );
               }
            }
            logMessage( "PatchEngineImpl.doUpdateJar sNewFile = >" + sNewFile + "<" );
            logMessage( "PatchEngineImpl.doUpdateJar sNewFilePath = >" + sNewFilePath + "<" );
            logMessage( "PatchEngineImpl.doUpdateJar sTargetJar = >" + sTargetJar + "<" );
         }
        
         // check to see if this patch entry should be executed at all
         boolean bPlatform = verifyPlatform( sPlatform );
        
         // A platform mismatch is a skip, not an error, so the command reports success without
         // touching any file.
         if ( !bPlatform )
         {
            // if not the right platform - then just return - not an error - we just don't
            // execute this command as it does not apply
            return true;
         }

         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateJar passed platform check" );
         }
        
         // check the database
         boolean bDatabase = true;

         // for 1.3 to 1.6, check for the DB object
         if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
         {
            bDatabase = verifyDatabase( sDatabase );
            if ( bDatabase )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doCopy passed database check" );
               }
            }
         }
   
         // For engines 1.1 and 1.2 no database token is parsed, so bDatabase stays true and the
         // jar update always proceeds once the platform check passes.
         if ( bDatabase ) 
         {
            // expand the file paths
            String sRealNewFile = expandCommandLine( sNewFile );
            String sRealTargetJar = expandCommandLine( sTargetJar );

            // do DocuShare root style switch if needed
            if ( _bSwitchDocuShareRoot )
            {
               // The root switch is applied only to the target jar path; the new file and its path
               // inside the jar are expanded but keep their root.
               sRealTargetJar = parseDocuShareRoot( sRealTargetJar, _sCurrentDocuShareRoot, _sTargetDocuShareRoot );
            }

            // The in-jar path is expanded after the root switch and is not passed through it, so
            // only sRealTargetJar is rewritten.
            String sRealNewFilePath = expandCommandLine( sNewFilePath );

            if ( _bDebug )
            {
               logMessage( "PatchEngineImpl.doUpdateJar sNewFile = >" + sRealNewFile + "<" );
               logMessage( "PatchEngineImpl.doUpdateJar sTargetJar = >" + sRealTargetJar + "<" );
               logMessage( "PatchEngineImpl.doUpdateJar sNewFilePath = >" + sRealNewFilePath + "<" );
            }

            // OK - now add this file to the jar
            addToJar( sRealNewFile, sRealNewFilePath, sRealTargetJar );
         }
         else
         {
            bRValue = false;
         }

      }
      catch ( Exception e )
      {
         // Any failure, including a missing token (NoSuchElementException) or an error from
         // addToJar, ends as a false return with no error message recorded.
         bRValue = false;
      }
      return bRValue;
   }


   // execute update config command
   private boolean doUpdateConfig( String sIn )
   {
      if ( _bDebug )
      {
         logMessage( "PatchEngineImpl.doUpdateConfig: " + sIn );
      }
      
      // variables to hold parsed line
      String sCommand = null;
      String sPlatform = null;
      String sDatabase = null;
 
      // return value
      boolean bRValue = true;

      try
      {
         // always say successful
         bRValue = true;

         // tokenize the lines
         StringTokenizer tok = tokenAction( sIn );
         
         if ( tok == null )
         {
            return false;
         }
        
         // parse the important parts

         // for 1.1 and 1.2
         if ( _sEffectiveEngine.equals( "1.1" ) || _sEffectiveEngine.equals( "1.2" ) )
         {
            //                  sDatabase is not present
            sCommand      = tok.nextToken();
            sPlatform     = tok.nextToken();
         }
         else if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
         {
            sCommand      = tok.nextToken();
            sPlatform     = tok.nextToken();
            sDatabase     = tok.nextToken();
         }
         // error - unknown version for this function
         else
         {
            return false;
         }
        
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig sCommand = >" + sCommand + "<" );
            logMessage( "PatchEngineImpl.doUpdateConfig sPlatform = >" + sPlatform + "<" );
            if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<" );
               }
            }
         }
        
         // check to see if this patch entry should be executed at all
         boolean bPlatform = verifyPlatform( sPlatform );
        
         // Unlike doUpdateJar and doUpgrade1, a platform mismatch here reports failure rather than
         // a silent skip.
         if ( !bPlatform )
         {
            return false;
         }

         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig passed platform check" );
         }
        
         // check the database
         boolean bDatabase = true;

         // for 1.3 to 1.6, check for the DB object
         if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
         {
            bDatabase = verifyDatabase( sDatabase );
            if ( bDatabase )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doCopy passed database check" );
               }
            }
         }
   
         if ( bDatabase ) 
         {
            // setup system variable
            System.setProperty( "com.cymelia.docushare.install", _sDocuShareHome );

            // set up UpdateConfig
            UpdateConfig config = new UpdateConfig();

            // call UpdateConfig runPatchConfig
            bRValue = config.runPatchConfig();

         } // bDatabase
         else
         {
            bRValue = false;
         }
      }
      catch ( UpdateConfigException e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig: caught UpdateConfigException" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig: " + e.getMessage() );
         }
         appendPatchErrorMsg( "PatchEngineImpl.doUpdateConfig: caught UpdateConfigException = >" + e.getMessage() + "<" );
         bRValue = false;
      }
      catch ( Exception e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig: caught Exception" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig: " + e.getMessage() );
         }
         appendPatchErrorMsg( "PatchEngineImpl.doUpdateConfig: caught Exception = >" + e.getMessage() + "<" );
         bRValue = false;
      }
      return bRValue;
   }


   // execute upgrade command
   private boolean doUpgrade1( String sIn )
   {
      if ( _bDebug )
      {
         logMessage( "PatchEngineImpl.doUpgrade1: " + sIn );
      }
      
      // this does not execute for effective engines 1.3 to 1.6
      if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
      {
          if ( _bDebug )
          {
             logMessage( "PatchEngineImpl.doUpgrade1: this will not execute as effective engine 1.3, 1.4, 1.5 or 1.6" );
          }
         // For engines 1.3 to 1.6 this command is refused with false before the line is even
         // parsed.
         return false;
      }

      // variables to hold parsed line
      String sCommand = null;
      String sPlatform = null;
 
      // return value
      boolean bRValue = true;

      try
      {
         // always say successful
         bRValue = true;

         // tokenize the lines
         StringTokenizer tok = tokenAction( sIn );
         
         if ( tok == null )
         {
            return false;
         }
        
         // parse the important parts
         sCommand      = tok.nextToken();
         sPlatform     = tok.nextToken();
        
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: sCommand = >" + sCommand + "<" );
            logMessage( "PatchEngineImpl.doUpgrade1: sPlatform = >" + sPlatform + "<" );
         }
        
         // check to see if this patch entry should be executed at all
         boolean bPlatform = verifyPlatform( sPlatform );
        
         if ( !bPlatform )
         {
            // if not the right platform - then just return - not an error - we just don't
            // execute this command as it does not apply
            return true;
         }

         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: passed platform check" );
         }
        
         // setup system variable
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: setting system variable to >" + _sDocuShareHome + "<" );
         }
         // Set before constructing UpdateConfig, and setHome is also given the same home, so both
         // routes see one value.
         System.setProperty( "com.cymelia.docushare.install", _sDocuShareHome );

         // set up UpdateConfig
         UpdateConfig config = new UpdateConfig();
         
         // now set home and the debug flag...
         config.setHome ( _sDocuShareHome );
         config.setDebug( _bDebug );

         // call UpdateConfig runConfigUpdate1
         bRValue = config.runConfigUpdate1();

      }
      catch ( UpdateConfigException e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: caught UpdateConfigException" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: " + e.getMessage() );
         }
         bRValue = false;
      }
      catch ( Exception e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: caught Exception" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: " + e.getMessage() );
         }
         bRValue = false;
      }
      return bRValue;
   }


   // execute upgrade DB command
   private boolean doUpgradeDB( String sIn )
   {
      if ( _bDebug )
      {
         logMessage( "PatchEngineImpl.doUpgradeDB: " + sIn );
      }
      
      // variables to hold parsed line
      String sCommand = null;
      String sPlatform = null;
      String sDatabase = null;
      String sVersion = null;
 
      // return value
      boolean bRValue = true;

      try
      {
         // always say successful
         bRValue = true;

         // tokenize the lines
         StringTokenizer tok = tokenAction( sIn );
         
         if ( tok == null )
         {
            return false;
         }
        
         // parse the important parts
         sCommand      = tok.nextToken();
         sPlatform     = tok.nextToken();
         sDatabase     = tok.nextToken();
         sVersion      = tok.nextToken();
        
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgradeDB: sCommand = >" + sCommand + "<" );
            logMessage( "PatchEngineImpl.doUpgradeDB: sPlatform = >" + sPlatform + "<" );
            logMessage( "PatchEngineImpl.doUpgradeDB: sDatabase = >" + sDatabase + "<" );
            logMessage( "PatchEngineImpl.doUpgradeDB: sVersion  = >" + sVersion + "<" );
         }
        
         // Unlike the other commands, this one always parses four tokens, whatever the engine
         // version. A platform or database mismatch falls through with bRValue still true.
         if ( verifyPlatform( sPlatform ) )
         {
            if ( _bDebug )
            {
               logMessage( "PatchEngineImpl.doUpdateJar: passed platform check" );
            }
            if ( verifyDatabase( sDatabase ) )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpgradeDB: passed database check" );
               }

               // set the system variable
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpgradeDB: update the system variable" );
               }
               System.setProperty( "com.cymelia.docushare.install", _sDocuShareHome );
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpgradeDB: updated" );
               }
               // generate database type number
               int iDatabaseType = getDatabaseType( _sCurrentDatabase );

               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpgradeDB: iDatabaseType = >" + Integer.toString( iDatabaseType ) +"<"  );
               }
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpgradeDB: sDatabaseType = >" + _sCurrentDatabase +"<"  );
               }

               // setup print stream for log messages

               PrintStream out = null;				
               // if logs folder exists
               File fLogDir = new File( _sDocuShareHome + File.separator + "logs" );
               String sLog = _sDocuShareHome + File.separator + "logs" + File.separator + "database_upgrade.log";
               // bExists is checked again after the upgrade, so out is non-null there exactly when
               // the logs directory was present; if it is absent, upgrade receives a null stream.
               boolean bExists = fLogDir.exists();

               if ( bExists )
               {
                  if ( _bDebug )
                  {
                     logMessage( "PatchEngineImpl.doUpgradeDB: log directory exists so log upgrade" );
                  }
                  FileOutputStream fLogOutput = null;
               
                  // does log exist
                  File fLog = new File( sLog );
   
		          // An existing log is appended to, so repeated upgrades accumulate in one file.
		          if ( fLog.exists() )
		          {
                     // create file in append mode
                     fLogOutput = new FileOutputStream( sLog, true );
		          }
		          else
		          {
                     // create file first time
		             fLogOutput = new FileOutputStream( sLog );
		          }
                  // make a print stream from it
                  out = new PrintStream( fLogOutput );
               }
               else
               {
                  if ( _bDebug )
                  {
                     logMessage( "PatchEngineImpl.doUpgradeDB: log directory does not exist oh well" );
                  }
               }
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpdateJar: about to call setupDatabase.upgrade" );
               }
               // If upgrade throws, the flush and close below are skipped and the stream is left
               // open.
               setupDatabase.upgrade( sVersion, iDatabaseType, out );
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpdateJar: back from setupDatabase.upgrade" );
               }
               if ( bExists )
               {
                  if ( _bDebug )
                  {
                     logMessage( "PatchEngineImpl.doUpgradeDB:log directory exists so flush output" );
                  }
                  out.flush();
                  out.close();
               }
            }
         }
      }
      catch( DatabaseException e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgradeDB: caught DatabaseException" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgradeDB: " + e.getMessage() );
         }
         // Unlike doUpdateJar and doUpgrade1, database and other failures are recorded through
         // appendPatchErrorMsg as well as returning false.
         appendPatchErrorMsg( "PatchEngineImpl.doUpgradeDB: caught DatabaseException = >" + e.getMessage() + "<" );
         bRValue = false;
      }
      catch ( Exception e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgradeDB: caught Exception" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgradeDB: " + e.getMessage() );
         }
         appendPatchErrorMsg( "PatchEngineImpl.doUpgradeDB: caught Exception = >" + e.getMessage() + "<" );
         bRValue = false;
      }
      return bRValue;
   }


   // execute patch property file command
   private boolean doEditPropertyFile( String sIn )
   {
      if ( _bDebug )
      {
         logMessage( "PatchEngineImpl.doEditPropertyFile: >" + sIn + "<" );
      }
      
      // variables to hold parsed line
      String sCommand = null;
      String sPlatform = null;
      String sDatabase = null;
      String sPropertyFile = null;
      String sProperty = null;
      String sPropertyValue = null;
      String sRunIfDefaultLocale = "false";
 
      // return value
      boolean bRValue = true;

      try
      {
         // always say successful
         bRValue = true;

         // tokenize the lines
         StringTokenizer tok = tokenAction( sIn );
         
         // A null tokenizer is the only path in this method that returns false before parsing; a
         // platform or database mismatch leaves bRValue true and does nothing.
         if ( tok != null )
         {
            // parse the important parts
            sCommand       = tok.nextToken();
            sPlatform      = tok.nextToken();
            sDatabase      = tok.nextToken();
            sPropertyFile  = tok.nextToken();
            sProperty      = tok.nextToken();
            sPropertyValue = tok.nextToken();
            // The seventh token is optional; when it is missing, nextToken throws and the flag
            // keeps the value "false". A missing earlier token has no such fallback and makes the
            // whole command fail.
            try
            {
               sRunIfDefaultLocale = tok.nextToken();
            }
            catch( Exception hmm )
            {
               // this arg is not necessary
               sRunIfDefaultLocale = "false";
            }

            if ( _bDebug )
            {
               logMessage( "PatchEngineImpl.doEditPropertyFile sCommand = >" + sCommand + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sPlatform = >" + sPlatform + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sDatabase = >" + sDatabase + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sPropertyFile = >" + sPropertyFile + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sProperty = >" + sProperty + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sPropertyValue = >" + sPropertyValue + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sRunIfDefaultLocale = >" + sRunIfDefaultLocale + "<" );
            }
           
            // check to see if this patch entry should be executed at all
            if ( verifyPlatform( sPlatform ) )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doEditPropertyFile passed platform check" );
               }
               if ( verifyDatabase( sDatabase ) )
               {
                  if ( _bDebug )
                  {
                     logMessage( "PatchEngineImpl.doEditPropertyFile passed database check" );
                  }
   
                  // expand the property file path
                  String sRealPropertyFile = expandCommandLine( sPropertyFile );
   
                  // check default locale
                  if( (sRunIfDefaultLocale!=null) &&
                      (sRunIfDefaultLocale.equalsIgnoreCase("true")) &&
                      (_sLanguageTag!=null) && (_sLanguageTag.length()>0) )
                  {
                      // need to check the locale_default value in amber.properties for the current STIE
                      String sStieDefaultLocale = "en";
                      try {

                          String sStiePropFile = _sDocuShareHome+File.separator+"config"+File.separator+"amber.properties";
                          PropertyFileWrapper stiePFWrapper = new PropertyFileWrapper();
                          stiePFWrapper.load( sStiePropFile );
                          sStieDefaultLocale = stiePFWrapper.getValue( "locale_default" );

                      } catch( Exception ex ) {
                          // The fallback assignment sits inside the debug check, but
                          // sStieDefaultLocale was already set to "en" before the try, and a null
                          // or empty result is reset to "en" below, so the comparison always has a
                          // value.
                          if ( _bDebug )
                          {
                             sStieDefaultLocale = "en";
                             logMessage( "PatchEngineImpl.doEditPropertyFile: get sStieDefaultLocale met exception:"+ex.getMessage()+". Assume sStieDefaultLocale="+sStieDefaultLocale );
                          }
                      }

                      if( (sStieDefaultLocale==null)||(sStieDefaultLocale.length()<=0) )
                      {
                          sStieDefaultLocale = "en";
                      }

                      // The match ignores case and is exact, so "en" matches "EN" but not "en_US";
                      // a mismatch skips the edit and still counts as success.
                      if( !sStieDefaultLocale.equalsIgnoreCase(_sLanguageTag) )
                      {
                          // sStieDefaultLocale and _sLanguageTag do not match 
                          // skip this command
                          if ( _bDebug )
                          {
                             logMessage( "PatchEngineImpl.doEditPropertyFile: sStieDefaultLocale="+sStieDefaultLocale+" _sLanguageTag="+_sLanguageTag+" NOT match, skip run the doEditPropertyFile command." );
                          }
                          bRValue = true;
                          return bRValue;
                      }
                  }

                  if ( _bDebug )
                  {
                     logMessage( "PatchEngineImpl.doEditPropertyFile sPropertyFile = >" + sRealPropertyFile + "<" );
                  }
   
                  PropertyFileWrapper pfw = new PropertyFileWrapper();
                  // try up to 5 times; if all fail, one last attempt below lets the exception through
                  boolean bIsException = true;
                  int k=0;
                  // The loop condition is checked after k++, so after five failures k is exactly
                  // 5; if any try succeeds, k stays below 5 or bIsException is false, and the
                  // final attempt is skipped.
                  for( k=0;k<5&&bIsException;k++ )
                  {
                     try 
                     {                 
                         // Every try reloads the file before it sets and stores the value, so a
                         // retry never writes a value on top of state left by a failed earlier
                         // try.
                         pfw.load( sRealPropertyFile );
                         pfw.setValue( sProperty, sPropertyValue );
                         pfw.store( sRealPropertyFile );
                         // The pause comes after the store and inside the try, so a successful
                         // write still waits 250 ms before the next command runs.
                         mySleep( 250 );
                         bIsException =  false;
                     }
                     catch( Exception ex )
                     {
                         bIsException = true;
                         if ( _bDebug )
                         {
                            logMessage( "PatchEngineImpl.doEditPropertyFile sPropertyFile = >" + sRealPropertyFile + "<"+" Tries k=["+k+"] met exception:"+ex.getMessage() );
                         }
                     }   
                  }
                  // Reached only when all five tries threw; this sixth attempt has no catch of its
                  // own, so its exception goes to the outer handler, which records the error and
                  // returns false.
                  if ( k==5 &&  bIsException )
                  {
                         pfw.load( sRealPropertyFile );
                         pfw.setValue( sProperty, sPropertyValue );
                         pfw.store( sRealPropertyFile );
                  }
               }
            }
         }
         else
         {
            bRValue = false;
         }
      }
      catch ( Exception e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doEditPropertyFile: caught Exception" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doEditPropertyFile: " + e.getMessage() );
         }
         appendPatchErrorMsg( "PatchEngineImpl.doEditPropertyFile: [" + sIn + "] caught Exception = >" + e.getMessage() + "<" );
         bRValue = false;
      }
      return bRValue;
   }

    /**
     * Returns whether any whole line of sFile equals sLineOrig, ignoring case. No trimming is
     * done, so surrounding spaces must match exactly. A read error is treated as end of file, so
     * it yields false rather than an exception; only a missing file is thrown.
     */
    private boolean isLineInFile( String sFile, String sLineOrig )
        throws FileNotFoundException
    {
        FileInputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        boolean bFound = false;
        boolean bEof = false;
        String sLine = null;

        // open the file
        try
        {
            is = new FileInputStream( sFile );
            isr = new InputStreamReader( is );
            br = new BufferedReader( isr );
        }
        catch ( FileNotFoundException e )
        {
            throw e;
        }

        // read next line from the file
        try
        {
            sLine = br.readLine();
            if ( sLine == null )
            {
                bEof = true;
            }
        }
        catch ( IOException io )
        {
            bEof = true;
        }

        // check to see if this data line is one we're looking for
        while ( !bEof)
        {
            // sLine is non-null here, because bEof is set whenever readLine returns null or fails.
            if ( sLine.equalsIgnoreCase( sLineOrig ) )
            {
                bFound = true;
                break;
            }
            // no match, read next line from file
            try
            {
                // read next line from the file
                sLine = br.readLine();
                if ( sLine == null )
                {
                   bEof = true;
                }
            }
            catch ( IOException io )
            {
                bEof = true;
            }
        }

        // close the file
        try
        {
            // Closing the underlying stream is enough to release the file; a close error is
            // ignored because the result is already known.
            is.close();
        }
        catch ( Exception ignore )
        {
        }

        return bFound;
    }

    /**
     * Builds the keys that exist in pfwAppend but not in pfwTarget, taking their values from
     * pfwAppend. Existing target keys are never overwritten. A null wrapper gives an empty set.
     * Example: target {a=1}, append {a=2,b=3} gives {b=3}.
     */
    private Properties genAppendProperties( PropertyFileWrapper pfwTarget,
                                            PropertyFileWrapper pfwAppend )
    {
        Properties props = new Properties();

        if ( (pfwTarget == null) || (pfwAppend == null) )
        {
            return props;
        }

        Enumeration enumeration = pfwAppend.propertyNames();
        String pPropName  = null;

        while ( enumeration.hasMoreElements() )
        {
            pPropName = (String) enumeration.nextElement();

            if ( pfwTarget.getValue( pPropName ) == null )
            {
                props.setProperty( pPropName, pfwAppend.getValue( pPropName ) );
            }
        }

        return props;
    }

    /**
     * Builds the keys from pfwOverWrite that already exist in both target and baseline, taking
     * their values from pfwOverWrite. A key missing from either is left out, so this never adds
     * new keys. Example: target {a,b}, baseline {a}, overwrite {a=9,b=8,c=7} gives {a=9}.
     */
    private Properties genOverWriteValProperties( PropertyFileWrapper pfwTarget,
                                                  PropertyFileWrapper pfwOverWrite,
                                                  PropertyFileWrapper pfwBaseline )
    {
        Properties props = new Properties();

        if (
            (pfwTarget == null) ||
            (pfwOverWrite == null) ||
            (pfwBaseline == null)
           )
        {
            return props;
        }

        Enumeration enumeration = pfwOverWrite.propertyNames();
        String pPropName  = null;
        String pTargetValue = null;
        String pBaselineValue = null;

        while ( enumeration.hasMoreElements() )
        {
            pPropName = (String) enumeration.nextElement();
            pTargetValue = pfwTarget.getValue( pPropName );
            pBaselineValue = pfwBaseline.getValue( pPropName );

            if ( (pTargetValue != null) && (pBaselineValue != null) )
            {
                props.setProperty( pPropName, pfwOverWrite.getValue( pPropName ) );
            }
        }

        return props;
    }

    /**
     * Returns the text before the first '=', trimmed, or "" when the line has no tokens.
     * StringTokenizer skips leading delimiters, so "=x=y" gives "x" rather than "". A line with no
     * '=' returns the whole line, trimmed.
     */
    private String getKeyStr( String sLine )
    {
        StringTokenizer tok = new StringTokenizer( sLine, "=" );
        String sKey = "";
        try
        {
            sKey = tok.nextToken().trim();
        }
        catch ( NoSuchElementException e )
        {
            sKey = "";
        }
        return sKey;
    }
}
