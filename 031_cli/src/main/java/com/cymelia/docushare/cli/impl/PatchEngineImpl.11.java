package com.cymelia.docushare.cli.impl;
import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * This class is the implementation for the PatchEngine; it takes care of the actual
 * act of applying the patch.
 */
public class PatchEngineImpl
{
    private String _sPatchJar = null;
    private String _sManifestVersion = null;
    private String _sEffectiveEngine = null;
    private String _sLanguageTag = null;
    private String _sPatchTag = null;
    private String _sDocuShareHome = null;
    private String _sType = null;
    private boolean _bDebug = false;

    ////////////////////////////////////////////////////////////////////////////
    //                            R E P L A C E                               //
    ////////////////////////////////////////////////////////////////////////////
    private boolean doReplaceLineToFile(String sAction) 
    {
        if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: >"+sAction+"<");
        String sCommand        = null;
        String sPlatform       = null;
        String sDatabase       = null;
        String sFile           = null;
        String sTestString     = null;
        String sReplaceFrom    = null;
        String sLine           = null;
        String sExtraRegex     = null;
        boolean bExactMatch       = true;
        boolean bOnlyReplaceFirst = false;
        boolean bOnce             = true;
        boolean bKeepExactly      = false;
        int iRelation             = 0; // 0=overwrite 1=add after, -1=add befor
        boolean bExpectedResult   = true;
        String  sRunIfDefaultLocale = null;

        boolean bRetVal = true;
        
        //---------------------------------------------------------------------
        // paramater added in patch engine 1.3
        //---------------------------------------------------------------------
        if ((_sEffectiveEngine.equals("1.0")) || 
            (_sEffectiveEngine.equals("1.1")) || 
            (_sEffectiveEngine.equals("1.2")))
        {
            if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: this command was developed for version 1.3");
            return(false);
        }

        

        try
        {
            // A null tokenizer makes the method return false without recording an error message.
            // If one of the seven required tokens is missing, nextToken throws; the outer catch
            // records that and returns false.
            StringTokenizer st = tokenAction(sAction);
            if (st != null)
            {
                sCommand        = st.nextToken();
                sPlatform       = st.nextToken();
                sDatabase       = st.nextToken();
                sFile           = st.nextToken();
                sTestString     = st.nextToken();
                sReplaceFrom    = st.nextToken();
                sLine           = st.nextToken();

                // The optional flags are positional: contains, before/after, all, first, exact,
                // extra regex, expected result, RunIfDefaultLocale. Once the tokens run out, every
                // later nextToken throws. Each catch keeps its default, so all flags after the
                // first missing one keep their defaults.
                try { 
                    String sOne = st.nextToken();
                    if ((sOne != null) && (sOne.equalsIgnoreCase("contains"))) {
                        bExactMatch = false;
                    }
                }
                catch (Exception ignore) { }


                try { 
                    String sTwo = st.nextToken();
                    if (sTwo != null) {
                        // Only "before" (-1) or "after" (1) inserts a new line. Any other word in
                        // this position overwrites (0).
                        if (sTwo.equalsIgnoreCase("before")) {
                            iRelation = -1;
                        } else if (sTwo.equalsIgnoreCase("after")) {
                            iRelation = 1;
                        } else {
                            iRelation = 0;
                        }
                    } 
                }
                catch (Exception ignore) { }

                try { 
                    String sThree = st.nextToken();
                    if ((sThree != null) && (sThree.equalsIgnoreCase("all"))) {
                        bOnce = false;
                    }
                }
                catch (Exception ignore) { }

                try { 
                    String sFour = st.nextToken();
                    // Any word other than "all" in this fourth optional position turns on
                    // first-only replacement, so "first", "one" and "x" behave the same. When the
                    // token is absent the flag stays false.
                    if ((sFour != null) && (!sFour.equalsIgnoreCase("all"))) {
                        bOnlyReplaceFirst = true;
                    }
                }
                catch (Exception ignore) { }

                try { 
                    String sFive = st.nextToken();
                    if ((sFive != null) && (sFive.equalsIgnoreCase("exact"))) {
                        bKeepExactly = true;
                    }
                }
                catch (Exception ignore) { }

                try { 
                    // When no token is left, sExtraRegex stays null and is passed on as null.
                    sExtraRegex = st.nextToken();
                }
                catch (Exception ignore) { }

                try { 
                    String sSix = st.nextToken();
                    if ((sSix != null) && (sSix.equalsIgnoreCase("false"))) {
                        bExpectedResult = false;
                    }
                }
                catch (Exception ignore) {
                    // no expected value was given, leave to default to true and keep on going.
                }

                // RunIfDefaultLocale: when true, the command only runs if the
                // site default locale matches _sLanguageTag.
                try { 
                    sRunIfDefaultLocale = st.nextToken();
                }
                catch (Exception ignore) {
                    // A missing flag is set to "false", so the locale filter below is skipped and
                    // the command runs for every locale.
                    sRunIfDefaultLocale = "false";
                }
                if (_bDebug)
                {
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sCommand            = >"+sCommand+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sPlatform           = >"+sPlatform+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sDatabase           = >"+sDatabase+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sFile               = >"+sFile+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sTestString         = >"+sTestString+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sReplaceFrom        = >"+sReplaceFrom+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sLine(replace dest) = >"+sLine+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: bExactMatch         = >"+Boolean.toString(bExactMatch)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: bOnlyReplaceFirst   = >"+Boolean.toString(bOnlyReplaceFirst)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: bOnce               = >"+Boolean.toString(bOnce)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: bKeepExactly        = >"+Boolean.toString(bKeepExactly)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExtraRegex         = >"+((sExtraRegex == null) ? "No Extra Regex Checking" : sExtraRegex)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: bExpectedResult     = >"+Boolean.toString(bExpectedResult)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sRunIfDefaultLocale = >"+sRunIfDefaultLocale+"<");
                }


                // The file path is expanded without the keep-exactly flag, so "exact" affects only
                // the text arguments, never the path.
                String sExpandedFile       = expandCommandLine(sFile);
                String sExpandedTestString = expandCommandLine(sTestString, bKeepExactly);
                String sExpandedReplaceFrom= expandCommandLine(sReplaceFrom, bKeepExactly);
                String sExpandedLine       = expandCommandLine(sLine, bKeepExactly);
                String sExpandedExtraRegex = expandCommandLine(sExtraRegex, bKeepExactly);
                if (_bDebug)
                {
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExpandedFile       = >"+sExpandedFile+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExpandedTestString = >"+sExpandedTestString+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExpandedReplaceFrom= >"+sExpandedReplaceFrom+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExpandedLine       = >"+sExpandedLine+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExpandedExtraRegex = >"+sExpandedExtraRegex+"<");
                }

                // A platform or database mismatch returns true. A step that does not apply to this
                // installation counts as success, not failure.
                if (verifyPlatform(sPlatform))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: passed platform check");
                    if (verifyDatabase(sDatabase))
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: passed database check");
                    } else { return(bRetVal); }
                } else { return(bRetVal); }

                //Filter out the command if RunIfDefaultLocale is true and _sLanguageTag is not default.
                if ((sRunIfDefaultLocale != null) && (sRunIfDefaultLocale.equalsIgnoreCase("true")))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: RunIfDefaultLocale is true");
                    // With no language tag, the locale filter is passed even when
                    // RunIfDefaultLocale is true, and the command runs.
                    if ((_sLanguageTag != null) && (_sLanguageTag.length() > 0))
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: _sLanguageTag is " +_sLanguageTag );
                        // The site locale falls back to "en" in three cases: the properties file
                        // cannot be read, the key is missing, or the value is empty. A tag of "en"
                        // therefore runs whenever the site locale is unknown.
                        String sStieDefaultLocale = "en";
                        try
                        {
                            //Get site-default-locale from amber.properties
                            String sSourceFile     = _sDocuShareHome + File.separator + "config" + File.separator + "amber.properties";
                            PropertyFileWrapper oPropertyFile = new PropertyFileWrapper();
                            oPropertyFile.load (sSourceFile);
                            sStieDefaultLocale = oPropertyFile.getValue("locale_default");
                        } catch (Exception e) {
                            sStieDefaultLocale = "en";
                            if (_bDebug) logMessage("PatchEngineImpl.doEditPropertyFile: get sStieDefaultLocale met exception:"+e.getMessage()+". Assume sStieDefaultLocale="+sStieDefaultLocale);
                        }

                        if ((sStieDefaultLocale == null ) || (sStieDefaultLocale.length() <= 0 ))
                        {
                            //if the site-default-locale is empty, assume it is "en"
                            sStieDefaultLocale = "en";
                        }

                        //If DS site default locale doesn't match the _sLanguageTag, skip this step.
                        if (!sStieDefaultLocale.equalsIgnoreCase(_sLanguageTag)) 
                        {
                            if (_bDebug) logMessage("PatchEngineImpl.doEditPropertyFile: sStieDefaultLocale="+sStieDefaultLocale+" _sLanguageTag="+_sLanguageTag+" NOT match, skip run the doEditPropertyFile command.");   
                            return (true);
                        }
                    }
                }
                

                // pause a 1/4 second between file writes
                mySleep(250);

                if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: start call replaceLineToFile with: bExactMatch="+bExactMatch+" bOnlyReplaceFirst="+bOnlyReplaceFirst+" bOnce="+bOnce);
                // On a false result the error message quotes the raw action text, before
                // expansion, together with the expanded file path.
                if (replaceLineToFile(sExpandedFile, sExpandedTestString, sExpandedReplaceFrom, sExpandedLine, bExactMatch, bOnlyReplaceFirst, bOnce, iRelation, sExpandedExtraRegex, bExpectedResult))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: line added");
                }
                else
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: line add failed");
                    bRetVal = false;
                    appendPatchErrorMsg("PatchEngineImpl.doReplaceLineToFile: ["+sAction+"] on file:"+sExpandedFile+" failed<");
                }

                // give the file a change to rewrite
                mySleep(250);
            } 
            else
            {
                bRetVal = false;
            } 
        } catch (Exception e) {
            if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: caught Exception");
            if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: "+e.getMessage());
            appendPatchErrorMsg("PatchEngineImpl.doReplaceLineToFile: ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
            bRetVal = false;
        }
        return(bRetVal);
    } // doReplaceLineToFile



    ////////////////////////////////////////////////////////////////////////////
    //                             R E M O V E                                //
    ////////////////////////////////////////////////////////////////////////////
    private boolean doRemoveLineFromFile(String sAction)
    {
        if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: >"+sAction+"<");
        String  sCommand     = null;
        String  sPlatform    = null;
        String  sDatabase    = null;
        String  sFile        = null;
        String  sLine        = null;
        boolean bRetVal      = true;
        boolean bExactMatch  = true;
        boolean bOnce        = true;


        //---------------------------------------------------------------------
        // paramater added in patch engine 1.3
        //---------------------------------------------------------------------
        if ((_sEffectiveEngine.equals("1.0")) || 
            (_sEffectiveEngine.equals("1.1")) || 
            (_sEffectiveEngine.equals("1.2")))
        {
            if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: this command was developed for version 1.3");
            return(false);
        }
        

        try
        {
            // A null tokenizer returns false without an error message. If one of the five required
            // tokens is missing, the outer catch records it and returns false.
            StringTokenizer st = tokenAction(sAction);
            if (st != null)
            {
                sCommand     = st.nextToken();
                sPlatform    = st.nextToken();
                sDatabase    = st.nextToken();
                sFile        = st.nextToken();
                sLine        = st.nextToken();

                // Two positional flags follow: "contains" for substring matching and "all" for
                // removing every match. If the first is absent, the second is absent too.
                try 
                {
                    // in version 1.3 of the patch engine we have new flags
                    String sOne = st.nextToken();
                    if ((sOne != null) && (sOne.equalsIgnoreCase("contains")))
                    {
                        bExactMatch = false;
                    }
                }
                catch (Exception ignore)
                {
                }

                try 
                {
                    // in version 1.3 of the patch engine we have new flags
                    String sTwo = st.nextToken();
                    if ((sTwo != null) && (sTwo.equalsIgnoreCase("all")))
                    {
                        bOnce = false;
                    }
                }
                catch (Exception ignore)
                {
                }

                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: sCommand            = >"+sCommand+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: sPlatform           = >"+sPlatform+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: sDatabase           = >"+sDatabase+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: sFile               = >"+sFile+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: sLine               = >"+sLine+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: bExactMatch         = >"+Boolean.toString(bExactMatch)+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: bOnce               = >"+Boolean.toString(bOnce)+"<");


                // These values are expanded without a keep-exactly flag, unlike the replace
                // command, which has no "exact" option.
                String sExpandedFile   = expandCommandLine(sFile);
                String sExpandedLine   = expandCommandLine(sLine);
                if (_bDebug)
                {
                    logMessage("PatchEngineImpl.doRemoveLineFromFile: sExpandedFile       = >"+sExpandedFile+"<");
                    logMessage("PatchEngineImpl.doRemoveLineFromFile: sExpandedLine       = >"+sExpandedLine+"<");
                }

                // A platform or database mismatch returns true, so a step that does not apply
                // counts as success.
                if (verifyPlatform(sPlatform))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: passed platform check");
                    if (verifyDatabase(sDatabase))
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: passed database check");
                    } else { return(bRetVal); }
                } else { return(bRetVal); }

                try
                {
                    if (removeLineFromFile(sExpandedFile, sExpandedLine, bExactMatch, bOnce))
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: line removed");
                    }
                    else
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: line remove failed");
                        bRetVal = false;
                        appendPatchErrorMsg("PatchEngineImpl.doRemoveLineFromFile: ["+sAction+"] on file:"+sExpandedFile+" failed<");
                    }
                }
                catch (java.io.FileNotFoundException fnfe)
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: file not found during check - exit method");
                    return(false);
                }

                // give the file a change to rewrite
                mySleep(250);
            }
            else
            {
                bRetVal = false;
            }
        }
        catch (Exception e)
        {
            if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: caught Exception");
            if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: "+e.getMessage());
            appendPatchErrorMsg("PatchEngineImpl.doRemoveLineFromFile: ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
            bRetVal = false;
        }
        return(bRetVal);
    } // doRemoveLineFromFile

    /** 
     * addToJar - replace or add the selected file to the jar file
     *
     * P A R A M E T E R S
     * @param sPatchEntry  - name of the zip/jar entry in the patch file
     * @param sTargetEntry - name of zip/jar entry to delete in the target file - in most cases the same as in sPatchEntry
     * @param sTargetJar   - name and path to target jar
     * @return boolean     - true means everything went OK
     */
    private boolean addToJar(String sPatchEntry, String sTargetEntry, String sTargetJar)
    {

        JarInputStream  fSourceJar      = null;
        JarOutputStream fTargetJar      = null;
        JarFile         fPatchJar       = null;    

        File fTargetJarFile = new File(sTargetJar);
        InputStream oSourcePatchInput = null;
        BufferedInputStream oSourcePatch = null;

        String sRoot  = fTargetJarFile.getParent();
        String sJar   = fTargetJarFile.getName();
        String sName  = sRoot + File.separator + sJar + ".new";
        String sNameB = sRoot + File.separator + sJar + ".bak";
        File fTargetJarNew = new File(sName);
        File fTargetJarBack = new File(sNameB);
        JarEntry fJarEntry = null;
        boolean bStatus = true;

        // This one buffer serves both the copy of the existing entries and the copy of the patch
        // entry.
        byte[] buffer = new byte[4096];
        //  jobs to do:
        //  ------------
        // 1) copy each entry from the existing jar except for the one we want to update or the manifest
        // 2) add the updated entry from the patch jar
        // 3) create new manifest and output final jar

        int iRetry     = 5;


        String sPatchDate = null;
        DateFormat oDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
        sPatchDate = oDateFormatter.format(Calendar.getInstance().getTime());

        try
        {
            //---------------------------------------------------------------------
            // BEGIN: remove leftover .new and .bak files first
            //---------------------------------------------------------------------
            if (fTargetJarNew.exists())
            {
                if (_bDebug) logMessage("PatchEngineImpl.addToJar: " + sName + " exists - removing");
                boolean fRetVal = false;
                int iCount = 0;
                System.gc();
                // The loop runs while iCount <= iRetry, so with iRetry = 5 there are up to six
                // delete attempts. Each attempt is followed by a 250 ms sleep, about 1.5 seconds
                // in all. The gc call above releases handles held by streams that are no longer
                // referenced, because on some platforms an open handle blocks delete. If every
                // attempt fails, only the debug log shows it and processing continues.
                while ((fRetVal != true) && (iCount <= iRetry))
                {
                    fRetVal = fTargetJarNew.delete();
                    if ((_bDebug) && (fRetVal != true))
                    {
                        logMessage("PatchEngineImpl.addToJar: " + sName + " exists - trying to remove again (" + Integer.toString(iCount) + ")");
                    }
                    iCount++;
                    mySleep(250);
                }
                if (_bDebug) logMessage("PatchEngineImpl.addToJar: delete status = " + (new Boolean(fRetVal)).toString());
            }
            if (fTargetJarBack.exists())
            {
                if (_bDebug) logMessage("PatchEngineImpl.addToJar: " + sNameB + " exists - removing");
                boolean fRetVal = false;
                int iCount = 0;
                System.gc();
                while ((fRetVal != true) && (iCount <= iRetry))
                {
                    fRetVal = fTargetJarBack.delete();
                    if ((_bDebug) && (fRetVal != true))
                    {
                        logMessage("PatchEngineImpl.addToJar: " + sNameB + " exists - trying to remove again (" + Integer.toString(iCount) + ")");
                    }
                    iCount++;
                    mySleep(250);
                }
                if (_bDebug) logMessage("PatchEngineImpl.addToJar: delete status = " + (new Boolean(fRetVal)).toString());
            }
            //---------------------------------------------------------------------
            // END:
            //---------------------------------------------------------------------


            mySleep(250);

            if (_bDebug) logMessage("PatchEngineImpl.addToJar: first go get the manifest in the current jar");

            // The manifest must be read from the jar as it is now, before any copying. The
            // Patch-Reason added below is then part of the manifest written at the end.
            DSManifest oManifest = new DSManifest(sTargetJar, _sEffectiveEngine);
            oManifest.setDebug(_bDebug);
            oManifest.readManifest();

            if (_bDebug) logMessage("PatchEngineImpl.addToJar: got the manifest!");
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: add the fact we patched this jar");
            // by putting the new entry here it will be in the manifest when we regenerate it
  
            String sPatchReason = null;
            // Patch-Reason format by type: a language pack gives tag(version), for example
            // "fr(2.1)". A patch gives patchtag(version). Upgrade, downgrade, maintenance, web
            // upgrade and license give a one-letter prefix, for example "u(2.1)". Any other type
            // gives the bare manifest version. _sType must not be null.
            if (_sType.equals("ds_lang_pack"))
            {
                sPatchReason = _sLanguageTag + "(" + _sManifestVersion + ")";
            }
            else if (_sType.equals("ds_patch"))
            {
                sPatchReason = _sPatchTag + "(" + _sManifestVersion + ")";
            }
            else if (_sType.equals("ds_upgrade"))
            {       
                sPatchReason = "u(" + _sManifestVersion + ")"; 
            }
            else if (_sType.equals("ds_downgrade"))
            {       
                sPatchReason = "d(" + _sManifestVersion + ")"; 
            }
            else if (_sType.equals("ds_maintainance"))
            {       
                sPatchReason = "m(" + _sManifestVersion + ")";
            }
            else if (_sType.equals("ds_web_upgrade"))
            { 
                sPatchReason = "w(" + _sManifestVersion + ")"; 
            }
            else if (_sType.equals("ds_license"))
            { 
                sPatchReason = "l(" + _sManifestVersion + ")"; 
            } 
            else
            { 
                sPatchReason = _sManifestVersion; 
            }
            oManifest.appendManifestValue("Patch-Reason", sPatchReason);

            // open source and target
            fSourceJar = new JarInputStream(new FileInputStream(fTargetJarFile));
            fTargetJar = new JarOutputStream(new FileOutputStream(sName));

            if (_bDebug) logMessage("PatchEngineImpl.addToJar: copy existing jar");

            // copy everything over that is not the manifest or the file to delete
            while ((fJarEntry = fSourceJar.getNextJarEntry()) != null) 
            {
	            String sFilename = fJarEntry.getName();
	            // The name match is exact and case-sensitive. Only an entry with exactly this name
	            // is dropped and later replaced, so a target entry not present in the jar is
	            // simply added.
	            if (sFilename.equals(sTargetEntry))
	            {
                    if (_bDebug) logMessage("PatchEngineImpl.addToJar: skipping " + sFilename);
                    continue;
                }

                // The manifest is held back here so that exactly one copy is written, as the last
                // entry.
                boolean MANIFEST_FOLDER = "META-INF/MANIFEST.MF".equals(fJarEntry.getName());
                if (MANIFEST_FOLDER) continue;

                // copy the entry
                fTargetJar.putNextEntry(fJarEntry);


                int count;
                while ((count = fSourceJar.read(buffer)) != -1)
                {
                    fTargetJar.write(buffer, 0, count);
                }
                fTargetJar.closeEntry();

            }

            fTargetJar.flush();
            // The source stream is closed before the rename. An open handle on the original jar
            // can make the rename to .bak fail on some platforms.
            fSourceJar.close();

            if (_bDebug) logMessage("PatchEngineImpl.addToJar: add new file");

            // now add the new files
            fPatchJar = new JarFile(_sPatchJar);
            ZipEntry oInputEntry = fPatchJar.getEntry(sPatchEntry);
            if (oInputEntry == null)
            {
                bStatus = false;
            }
            else
            {
                 // Add ZIP entry to the archive output stream.
            
                fTargetJar.putNextEntry(new ZipEntry(sTargetEntry));
            
                // Transfer bytes from the ZIP file to the archive output stream.
            
                // Read file bytes from input stream.
                oSourcePatchInput = fPatchJar.getInputStream(oInputEntry);
                oSourcePatch = new BufferedInputStream(oSourcePatchInput);
            
                 int oZipLength;
            
                // Write bytes to output stream.
                 while ((oZipLength = oSourcePatch.read(buffer)) != -1) 
                {
                    fTargetJar.write(buffer, 0, oZipLength);
                }
                
                fTargetJar.closeEntry();
    
    
            }

            fTargetJar.flush();
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: add new manifest");
            // now make sure the manifest is at the end of the archive
            fTargetJar.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));

            // engines 1.0 - 1.3 write the serialised manifest, 1.4 - 1.6 let the manifest write itself
            if ((_sEffectiveEngine.equals("1.0")) || (_sEffectiveEngine.equals("1.1")) || 
                (_sEffectiveEngine.equals("1.2")) || (_sEffectiveEngine.equals("1.3")))
            {
                byte [] oSerializedManifest = oManifest.serialiseManifest();
                fTargetJar.write(oSerializedManifest, 0, oSerializedManifest.length);
                fTargetJar.closeEntry();
            }
            else if ((_sEffectiveEngine.equals("1.4")) || (_sEffectiveEngine.equals("1.5")) || 
                (_sEffectiveEngine.equals("1.6")))
            {
                oManifest.write(fTargetJar);
                fTargetJar.closeEntry();
                oManifest.close();
                oManifest = null;
            }

            if (_bDebug) logMessage("PatchEngineImpl.addToJar: finish new manifest");

            // close target jar
            fTargetJar.flush();
            // The target jar must be fully closed before the renames below, or .new may be locked
            // or incomplete.
            fTargetJar.close();

            // close patch jar
            oSourcePatch.close();
            oSourcePatchInput.close();    


            if (_bDebug) logMessage("PatchEngineImpl.addToJar: rename file");


            if (_bDebug) logMessage("PatchEngineImpl.addToJar: nap before rename file");
            mySleep(250);

            // give the garbage collector a chance before we attempt this
            System.gc();

            boolean bAttempt1RetVal = false;
            int iCount = 0;
            // Order matters here. The original is moved to .bak first, so that .new can then take
            // its name. Each rename gets up to six tries, 250 ms apart, like the deletes above.
            while ((bAttempt1RetVal != true) && (iCount <= iRetry))
            {
                bAttempt1RetVal = fTargetJarFile.renameTo(fTargetJarBack);
                if ((_bDebug) && !bAttempt1RetVal)
                    logMessage("PatchEngineImpl.addToJar: rename file failed - try " + Integer.toString(iCount));
                iCount++;
                mySleep(250);
            }
            //---------------------------------------------------------------------
            // added success boolean
            //---------------------------------------------------------------------
            bStatus = (bStatus & bAttempt1RetVal);
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: fTargetJar.renameTo(fTargetJarBack) = " + ((new Boolean(bAttempt1RetVal)).toString()));
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: nap before rename file");

            mySleep(250);

            // give the garbage collector a chance before we attempt this
            System.gc();


            boolean bAttempt2RetVal = false;
            iCount = 0;
            while ((bAttempt2RetVal != true) && (iCount <= iRetry))
            {
                // This rename succeeds only after the first rename has freed the target name. If
                // the first failed, this one is expected to fail as well.
                bAttempt2RetVal = fTargetJarNew.renameTo(fTargetJarFile);
                if ((_bDebug) && !bAttempt2RetVal)
                    logMessage("PatchEngineImpl.addToJar: rename file failed - try " + Integer.toString(iCount));
                iCount++;
                mySleep(250);
            }
            //---------------------------------------------------------------------
            // added success boolean
            //---------------------------------------------------------------------
            bStatus = (bStatus & bAttempt2RetVal);
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: fTargetJarNew.renameTo(fTargetJar) = " + ((new Boolean(bAttempt2RetVal)).toString()));
        }
        catch (java.io.FileNotFoundException fnfe)
        {
            bStatus = false;
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: caught FileNotFoundException " + fnfe.getMessage());
        }
        catch (java.io.IOException ioe)
        {
            bStatus = false;
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: caught IOException " + ioe.getMessage());
        }

        return(bStatus);
    }

}
