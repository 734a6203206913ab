package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import com.cymelia.docushare.db.jdbc.setupDatabase;
import java.io.File;
import java.util.StringTokenizer;

public class PatchEngineImpl {
    private String _sEffectiveEngine = null;
    private String _sLanguageTag = null;
    private String _sDocuShareHome = null;
    private String _sTempDir = null;
    private String _sTargetDocuShareRoot = "docushare";
    private String _sCurrentDocuShareRoot = "docushare";
    private boolean _bSwitchDocuShareRoot = false;         // true when we need to switch between the above two

    private boolean _bDebug = false;

    private boolean doRun (String sAction)
    {
        if (_bDebug) logMessage("PatchEngineImpl.doRun: " + sAction);

        String sCommand       = null;
        String sPlatform      = null;
        String sDatabase      = null;
        String sRunIfDefaultLocale = "false";
        String sRun           = null;
        String sWorkingDir    = null;
        String sOutputDir     = null;
        String sRunLabel      = "PatchEngine";
        int nWaitFlag         = 1;

        try {
            StringTokenizer oToken = tokenAction(sAction);
            if (oToken == null) {
                if (_bDebug) logMessage("PatchEngineImpl.doRun return false");
                return false;
            }

            // Engines 1.1 and 1.2 expect exactly five leading tokens: command, platform, run line,
            // working dir, output dir. A missing token makes nextToken throw, which the outer
            // catch turns into a false return.
            if (_sEffectiveEngine.equals("1.1") ||
                _sEffectiveEngine.equals("1.2")) {
                sCommand    = oToken.nextToken();
                sPlatform   = oToken.nextToken();
                sRun        = oToken.nextToken();
                sWorkingDir = oToken.nextToken();
                sOutputDir  = oToken.nextToken();
            } else if (_sEffectiveEngine.equals("1.3") ||
                       _sEffectiveEngine.equals("1.4") ||
                       _sEffectiveEngine.equals("1.5") ||
                       _sEffectiveEngine.equals("1.6")) {
                // Engines 1.3 to 1.6 add a database token after the platform, and allow an
                // optional seventh token, the run-if-default-locale flag. Any other engine
                // version, including 1.0, rejects this command.
                sCommand    = oToken.nextToken();
                sPlatform   = oToken.nextToken();
                sDatabase   = oToken.nextToken();
                sRun        = oToken.nextToken();
                sWorkingDir = oToken.nextToken();
                sOutputDir  = oToken.nextToken();
                try
                {
                    // The flag is positional, so it can only be given after all six required
                    // tokens. Without it the value stays "false" and the run is never filtered by
                    // locale.
                    sRunIfDefaultLocale = oToken.nextToken();
                }
                catch(Exception e)
                {
                    // optional token, keep the default
                }
            } else {
                // this command is not defined in this patch engine version
                return false;
            }

            if (_bDebug) logMessage("PatchEngineImpl.doRun sCommand    = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doRun sPlatform   = >" + sPlatform + "<");

            if ((_sEffectiveEngine.equals("1.3") ||
                 _sEffectiveEngine.equals("1.4") ||
                 _sEffectiveEngine.equals("1.5") ||
                 _sEffectiveEngine.equals("1.6")) &&
                _bDebug) logMessage("PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<");

            if (_bDebug) logMessage("PatchEngineImpl.doRun sRun        = >" + sRun + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doRun sWorkingDir = >" + sWorkingDir + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doRun sOutputDir  = >" + sOutputDir + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doRun sRunIfDefaultLocale = >" + sRunIfDefaultLocale + "<");

            if (verifyPlatform(sPlatform) == false) {
                if (_bDebug) logMessage("PatchEngineImpl.doRun return false");
                return false;
            }
            if (_bDebug) logMessage("PatchEngineImpl.doRun passed platform check");


            boolean bPass = true;
            if (_sEffectiveEngine.equals("1.3") ||
                _sEffectiveEngine.equals("1.4") ||
                _sEffectiveEngine.equals("1.5") ||
                _sEffectiveEngine.equals("1.6")) {
                bPass = verifyDatabase(sDatabase);
                if (bPass && _bDebug) logMessage("PatchEngineImpl.doRun passed database check");
            }

            // When the database check fails, the run is skipped but the method still falls through
            // to return true. A mismatched database therefore counts as success, not failure.
            if (bPass) {
                // Only the exact word "true", in any case, enables the locale filter. Without a
                // language tag set on this engine, the filter is ignored and the command runs.
                if(sRunIfDefaultLocale != null && sRunIfDefaultLocale.equalsIgnoreCase("true"))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doRun: RunIfDefaultLocale is true");
                    if (_sLanguageTag != null && _sLanguageTag.length() > 0)
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doRun: _sLanguageTag is "+ _sLanguageTag);
                        // "en" is the fallback whenever amber.properties cannot be read or has no
                        // locale_default entry. A site without that key is therefore treated as an
                        // English site.
                        String sStieDefaultLocale = "en";
                        try 
                        {
                            String sDocuShareConfigDir = _sDocuShareHome + File.separator + "config";
                            String sAmberProperties = sDocuShareConfigDir+File.separator+ "amber.properties";

                            PropertyFileWrapper oAmberProperties = new PropertyFileWrapper();
                            oAmberProperties.load(sAmberProperties);
                            sStieDefaultLocale = oAmberProperties.getValue("locale_default");
                        }
                        catch (Exception e)
                        {
                            if (_bDebug) logMessage("PatchEngineImpl.doRun: get sStieDefaultLocale met exception:" + e.getMessage() + ". Assume sStieDefaultLocale=" + sStieDefaultLocale);
                        }
                        if (sStieDefaultLocale == null || sStieDefaultLocale.length() <= 0)
                        {
                            sStieDefaultLocale = "en";
                        }

                        // On a locale mismatch the step is skipped but reported as passed (true),
                        // so the rest of the patch goes on. The comparison ignores case, so "EN"
                        // matches "en".
                        if (!sStieDefaultLocale.equalsIgnoreCase(_sLanguageTag))
                        {
                            if (_bDebug) logMessage("PatchEngineImpl.doRun: sStieDefaultLocale=" + sStieDefaultLocale + " _sLanguageTag=" + _sLanguageTag + " NOT match, skip run the doEditPropertyFile command.");
                            bPass = true;
                            return bPass;
                        }
                    }
                }

                String sFullRun           = sRun;
                String sFullWorkingDir    = sWorkingDir;
                String sFullOutputDir     = sOutputDir;

                // Variables are expanded first and only then rewritten from the current to the
                // target root. The root rewrite therefore also applies to paths that came out of
                // the expansion.
                sFullRun        =  expandCommandLine(sFullRun);
                sFullWorkingDir =  expandCommandLine(sFullWorkingDir);
                sFullOutputDir  =  expandCommandLine(sFullOutputDir);

                // The root is only swapped when _bSwitchDocuShareRoot is set. Otherwise the
                // expanded paths are used unchanged.
                if (_bSwitchDocuShareRoot) {
                    sFullRun    =  parseDocuShareRoot(sFullRun,        _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                }
                if (_bSwitchDocuShareRoot) {
                    sFullWorkingDir =  parseDocuShareRoot(sFullWorkingDir, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                }
                if (_bSwitchDocuShareRoot) {
                    sFullOutputDir =  parseDocuShareRoot(sFullOutputDir,  _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                }

                if (_bDebug) logMessage("PatchEngineImpl.doRun sCommand    = >" + sCommand + "<");
                if (_bDebug) logMessage("PatchEngineImpl.doRun sPlatform   = >" + sPlatform + "<");
                if (_bDebug) logMessage("PatchEngineImpl.doRun sRun        = >" + sFullRun + "<");
                if (_bDebug) logMessage("PatchEngineImpl.doRun sWorkingDir = >" + sFullWorkingDir + "<");
                if (_bDebug) logMessage("PatchEngineImpl.doRun sOutputDir  = >" + sFullOutputDir + "<");

                // The wait loop below polls isAlive every 250 ms until the runner reports it is no
                // longer alive. Only then does doRun return, so the next action never starts while
                // this one is still running.
                final ProcessRunner oProcessRunner = new ProcessRunner(_bDebug,
                                                                       sFullRun,
                                                                       null,
                                                                       sRunLabel,
                                                                       sFullWorkingDir,
                                                                       sFullOutputDir,
                                                                       false);
                oProcessRunner.run();

                // wait until the process runner has finished
                while (nWaitFlag != 0)
                {
                    if (oProcessRunner.isAlive() == true)
                        mySleep (250);
                    else
                        nWaitFlag = 0;
                }
            }
            if (_bDebug) logMessage("PatchEngineImpl.doRun return true");
            return true;
        } catch (Exception e) {
            if (_bDebug) logMessage("PatchEngineImpl.doRun: caught an exception = >" + e.getMessage() + "<");
            return false;
        }
    }

    /**
     * The tables are checked only if a database is found, and both checks must pass for true. Both
     * calls pass a null config, so they depend on whatever the setupDatabase class resolves on its
     * own.
     */
    public boolean canConnectToDatabase()
    {
        if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: start");
        if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: first check if we can load the config and drivers");
        if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: com.cymelia.docushare.install = "+ System.getProperty("com.cymelia.docushare.install"));
        if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: com.cymelia.docushare.config = "+ System.getProperty("com.cymelia.docushare.config"));

        boolean bRet = setupDatabase.haveDatabase(null /*cfg*/);
        if (bRet == true)
        {
            if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: next check if there are tables");
            bRet = setupDatabase.haveTables(null /*cfg*/);
            if (bRet == true)
            {
                if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: connected");
                return bRet;
            }
            else
            {
                if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: did not connect");
                return bRet;
            }
        }
        else
        {
            if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: did not connect");
            return bRet;
        }
    }    

    private boolean doUpdateLabels (String sAction)
    {
        if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels: " + sAction);

        if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels: check effective engine version");
        // Engines 1.0 to 1.2 reject this command. Every other version string, including ones not
        // listed anywhere here, goes on to parse it.
        if (_sEffectiveEngine.equals("1.0") ||
            _sEffectiveEngine.equals("1.1") ||
            _sEffectiveEngine.equals("1.2")) {
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels: this command is not defined in this engine version");
            return false;
        }
        if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels: passed check of effective engine version");

        String sCommand       = null;
        String sPlatform      = null;
        String sDatabase      = null;
        String sSQLFile       = null;
        String sSQLFilePath   = null;
        String sCoding        = null;
        boolean bRet          = false;

        // Every call extracts to the same schema.sql in the temp dir, so each run overwrites the
        // file left by the previous one.
        String sSQLFile1 = _sTempDir + File.separator + "schema.sql";

        try {
            StringTokenizer oToken = tokenAction(sAction);
            if (oToken == null) return bRet;
            sCommand    = oToken.nextToken();
            sPlatform   = oToken.nextToken();
            sDatabase   = oToken.nextToken();
            // The fourth token is read as the coding, but it can also be the SQL file. Which one
            // it is depends on whether a fifth token follows.
            sCoding     = oToken.nextToken();

            // check to see if the sCoding value is really coding or the sql file
            try
            {
                sSQLFile = oToken.nextToken();
            } catch (Exception e) {
                // With only four tokens, the fourth is the SQL file and no coding is used. Labels
                // are then updated through the two-argument updateLabels call.
                sSQLFile = sCoding;
                sCoding = null;
            }

            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sCommand = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sPlatform = >" + sPlatform + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sDatabase = >" + sDatabase + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sCoding   = >" + sCoding + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sSQLFile = >" + sSQLFile + "<");


            sSQLFilePath = expandCommandLine(sSQLFile);
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sSQLFile = >" + sSQLFilePath + "<");
            if (verifyPlatform(sPlatform) == false) return bRet;
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels passed platform check");

            boolean bPass = true;
            bPass = verifyDatabase(sDatabase);
            if (bPass)
            {
                if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels passed Database check");
                
                // The path is passed through expandCommandLine a second time here, after the
                // expansion at the platform check.
                sSQLFile = expandCommandLine(sSQLFilePath);
                if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sSQLFile = >" + sSQLFile + "<");
                
                // sSQLFile1 contains the location of the extracted file
                if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels extract >" + sSQLFile + "< to >" + sSQLFile1 + "<");
                
                if (extractFile(sSQLFile, sSQLFile1))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels extracted >" + sSQLFile + "< to >" + sSQLFile1 + "<");

                    // Labels are only updated when a database with tables is reachable. If either
                    // check fails, the method returns false without touching the database.
                    bRet = setupDatabase.haveDatabase(null /*cfg*/);
                    if (bRet == true)
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels we have a database");
                        bRet = setupDatabase.haveTables(null /*cfg*/);
                        if (bRet == true)
                        {
                            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels we have a tables");
                            if (sCoding != null && !sCoding.equals(""))
                            {
                                if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels now calling setupDatabase.updateLabels(" + sSQLFile1 + ", " + sCoding + ", null )");
                                setupDatabase.updateLabels(sSQLFile1, sCoding,  null);
                                bRet = true;
                            }
                            else
                            {
                                if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels now calling setupDatabase.updateLabels(" + sSQLFile1 + ", null)");
                                setupDatabase.updateLabels(sSQLFile1, null);
                                bRet = true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            bRet = false;
        }

        return bRet;
    }

    private boolean doSQL (String sAction)
    {
        if (_bDebug) logMessage("PatchEngineImpl.doSQL: " + sAction);
        
        if (_bDebug) logMessage("PatchEngineImpl.doSQL: check effective engine version");
        // In engines 1.1 and 1.2 this command has no platform token. The second token names the
        // database and the third names the SQL file.
        if (_sEffectiveEngine.equals("1.1") ||
            _sEffectiveEngine.equals("1.2")) {
            // older engines: the second token names the database
            String sCommand       = null;
            String sDatabase      = null;
            String sSQLFile       = null;
            String sSQLFilePath   = null;
            boolean bRet          = false;

            String sSQLFile1 = _sTempDir + File.separator + "schema.sql";

            try {
                StringTokenizer oToken = tokenAction(sAction);
                if (oToken != null) {
                    sCommand    = oToken.nextToken();
                    sDatabase   = oToken.nextToken();
                    // The database name is matched by substring and reduced to its canonical name,
                    // in this order. "ALL" wins over everything, so any value containing ALL
                    // becomes ALL. "PostgreSQL" and "Postgres" both map to PostgreSQL. A value
                    // matching none of the names is passed to verifyDatabase as it is.
                    if (sDatabase.indexOf("ALL") != -1) {
                        sDatabase = "ALL";
                    } else if (sDatabase.indexOf("Oracle") != -1) {
                        sDatabase = "Oracle";
                    } else if (sDatabase.indexOf("SQLServer") != -1) {
                        sDatabase = "SQLServer";
                    } else if (sDatabase.indexOf("PostgreSQL") != -1) {
                        sDatabase = "PostgreSQL";
                    } else if (sDatabase.indexOf("Postgres") != -1) {
                        sDatabase = "PostgreSQL";
                    } else if (sDatabase.indexOf("MSDE") != -1) {
                        sDatabase = "MSDE";
                    } else if (sDatabase.indexOf("DB2") != -1) {
                        sDatabase = "DB2";
                    }
                    sSQLFile    = oToken.nextToken();

                    if (_bDebug) logMessage("PatchEngineImpl.doSQL sCommand = >" + sCommand + "<");
                    if (_bDebug) logMessage("PatchEngineImpl.doSQL sPlatform = >" + sDatabase + "<");
                    if (_bDebug) logMessage("PatchEngineImpl.doSQL sSQLFile = >" + sSQLFile + "<");

                    if (verifyDatabase(sDatabase))
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doSQL passed Database check");

                        sSQLFilePath = expandCommandLine(sSQLFile);
                        if (_bDebug) logMessage("PatchEngineImpl.doSQL sSQLFile = >" + sSQLFilePath + "<");

                        // Tables are created only after the file has been extracted and a database
                        // with tables is found. The short-circuit order means the database is
                        // never queried if extraction fails.
                        if (extractFile(sSQLFilePath, sSQLFile1) &&
                            setupDatabase.haveDatabase(null /*cfg*/) &&
                            setupDatabase.haveTables(null /*cfg*/))
                        {
                            setupDatabase.createTables(sSQLFile1, null);
                            bRet = true;
                        }
                    }
                }
            } catch (Exception e) {
                bRet = false;
            }

            return bRet;
        }
        // Versions 1.3 to 1.6 use the layout below. Any other version, including 1.0, returns
        // false.
        if (_sEffectiveEngine.equals("1.3") ||
            _sEffectiveEngine.equals("1.4") ||
            _sEffectiveEngine.equals("1.5") ||
            _sEffectiveEngine.equals("1.6")) {
            // continue to process
        } else {
            return false;
        }

        String sCommand       = null;
        String sPlatform      = null;
        String sDatabase      = null;
        String sSQLFile       = null;
        String sSQLFilePath   = null;
        String sCoding        = null;
        String sRunIfDefaultLocale = "false";
        boolean bRet          = false;

        String sSQLFile1 = _sTempDir + File.separator + "schema.sql";

        try {
            StringTokenizer oToken = tokenAction(sAction);
            if (oToken == null) return bRet;
            sCommand    = oToken.nextToken();
            sPlatform   = oToken.nextToken();
            sDatabase   = oToken.nextToken();
            // The SQL file is required. The coding and the run-if-default-locale flag are optional
            // and positional, so the locale flag can only be given when a coding token comes
            // before it.
            sSQLFile    = oToken.nextToken();

            try
            {
                sCoding = oToken.nextToken();
            }
            catch(Exception e)
            {
                // optional token, keep the default
            }

            try
            {
                sRunIfDefaultLocale = oToken.nextToken();
            }
            catch(Exception e)
            {
                // optional token, keep the default
            }

            
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sCommand = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sPlatform = >" + sPlatform + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sDatabase = >" + sDatabase + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sSQLFile = >" + sSQLFile + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sCoding = >" + sCoding + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sRunIfDefaultLocale = >" + sRunIfDefaultLocale + "<");

            if (verifyPlatform(sPlatform) == false) return bRet;
            if (_bDebug) logMessage("PatchEngineImpl.doSQL passed platform check");

            boolean bPass = true;
            bPass = verifyDatabase(sDatabase);
            if (bPass == false)
            {
                return bRet;
            }
            if (_bDebug) logMessage("PatchEngineImpl.doSQL passed Database check");
                
            sSQLFilePath = expandCommandLine(sSQLFile);
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sSQLFile = >" + sSQLFilePath + "<");

            // sSQLFile1 contains the location of the extracted file
            if (extractFile(sSQLFilePath, sSQLFile1))
            {
                bRet = setupDatabase.haveDatabase(null /*cfg*/);
                if (bRet == true)
                {
                    bRet = setupDatabase.haveTables(null /*cfg*/);
                    if (bRet == true)
                    {
                        // Both values fall back to their defaults, DocuShare and en, when a key is
                        // missing or empty and when the properties file fails to load.
                        String sSiteStyle="DocuShare";
                        String sStieDefaultLocale = "en";
                        try 
                        {
                            String sDocuShareConfigDir = _sDocuShareHome + File.separator + "config";
                            String sAmberProperties = sDocuShareConfigDir+File.separator+ "amber.properties";

                            PropertyFileWrapper oAmberProperties = new PropertyFileWrapper();
                            oAmberProperties.load(sAmberProperties);

                            sSiteStyle = oAmberProperties.getValue("site_style");
                            if (sSiteStyle == null || sSiteStyle.length() <= 0) sSiteStyle = "DocuShare";

                            sStieDefaultLocale = oAmberProperties.getValue("locale_default");
                            if (sStieDefaultLocale == null || sStieDefaultLocale.length() <= 0) sStieDefaultLocale = "en";
                        }
                        catch (Exception e)
                        {
                            sSiteStyle = "DocuShare";
                            sStieDefaultLocale = "en";
                            if (_bDebug) logMessage("PatchEngineImpl.doSQL: get sSiteStyle and locale_default met exception:" + e.getMessage() + ". Assume siteStyle=" + sSiteStyle + " sStieDefaultLocale=" + sStieDefaultLocale);
                        }

                        // The script runs unless all three hold: the flag is true, a language tag
                        // is set, and that tag differs from the site default locale (ignoring
                        // case). A skipped script still returns true.
                        if(sRunIfDefaultLocale == null || 
                           !sRunIfDefaultLocale.equalsIgnoreCase("true") ||
                           _sLanguageTag == null || _sLanguageTag.length() <= 0 ||
                           sStieDefaultLocale.equalsIgnoreCase(_sLanguageTag))
                        {
                            // The ImageStore style is passed to setupDatabase as "ImageManager".
                            // All other styles are passed through as they are.
                            if(sSiteStyle.equals("ImageStore"))
                            {
                                setupDatabase.setSiteType("ImageManager");
                            }
                            else
                            {
                                setupDatabase.setSiteType(sSiteStyle);
                            } 
                          
                            if (_bDebug) logMessage("PatchEngineImpl.doSQL: sSiteStyle="
                                                    + sSiteStyle + " _sLanguageTag=["
                                                    + _sLanguageTag + "] sStieDefaultLocale="
                                                    + sStieDefaultLocale);

                            // An empty coding counts the same as none and uses the two-argument
                            // createTables.
                            if (sCoding != null && !sCoding.equals(""))
                            {
                                setupDatabase.createTables(sSQLFile1, sCoding,  null);
                            }
                            else
                            {
                                setupDatabase.createTables(sSQLFile1, null);
                            }

                            bRet = true;
                            
                        }
                        else
                        {
                            bRet = true;
                            if (_bDebug) logMessage("PatchEngineImpl.doSQL: sStieDefaultLocale=" + sStieDefaultLocale + " _sLanguageTag=" + _sLanguageTag + " NOT match, skip run the sql script.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }
}
