package com.cymelia.docushare.cli.impl;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

/**
 * PatchEngineImpl contains all the logic for applying actions in the
 * docushare patch and lang-pack sections.
 */
public class PatchEngineImpl
{

  /**
   * Private internal fields
   */

  // Path of the patch jar to install
  private String _sPatchJar;

  private String _sManifestVersion;

  private String _sEffectiveEngine;

  private String _sLanguageTag;

  private String _sPatchTag;

  private String _sType;

  private String _sTargetDocuShareRoot = "docushare";

  private String _sCurrentDocuShareRoot = "docushare";

  private boolean _bSwitchDocuShareRoot;

  private boolean _bDebug;

  // used to save the patch engine logs
  private static String _sPatchEngineTempLogFile;

  private static BufferedWriter _bwPatchEngineLog;
  
  
  /**
   * Setup logfile <br>
   * 
   * @return true/false
   */
  private boolean setupLogfile()
  {
    boolean bStatus = false;
    File fLogFile = null;
    try
    {
      fLogFile = File.createTempFile("dsupd_",
                                     "xxx");
      PatchEngineImpl._sPatchEngineTempLogFile = fLogFile.getPath();
      fLogFile.deleteOnExit();
      fLogFile.createNewFile();
      PatchEngineImpl._bwPatchEngineLog = new BufferedWriter(
          new OutputStreamWriter(
                                          new FileOutputStream(
                                                                            fLogFile),
                                          "UTF8"));
      System.out.println("PatchEngineImpl.setupLogfile: Sending log output to "
          + PatchEngineImpl._sPatchEngineTempLogFile);
      bStatus = true;
    }
    catch (Exception e)
    {
      System.out
              .println("PatchEngineImpl.setupLogfile: Can't setup logfile "
                  + PatchEngineImpl._sPatchEngineTempLogFile
                  + " because of this exception: "
                  + e.getMessage());
      bStatus = false;
    }
    return bStatus;
  }
  
  
  /**
   * Shutdown logfile <br>
   */
  private void shutdownLogfile()
  {
    // Safe to call twice, because the writer is cleared after closing.
    if (PatchEngineImpl._bwPatchEngineLog != null)
    {
      try
      {
        System.out.println("PatchEngineImpl.shutdownLogfile: shutdown log file "
            + PatchEngineImpl._sPatchEngineTempLogFile);
        PatchEngineImpl._bwPatchEngineLog.flush();
        PatchEngineImpl._bwPatchEngineLog.close();
      }
      catch (Exception e)
      {
        // oh well we tried
      }
      PatchEngineImpl._bwPatchEngineLog = null;
    }
  }
  
  
  /**
   * Log Messages <br>
   * 
   * @param sMessage
   *          the message
   */
  protected void logMessage(String sMessage)
  {
    System.out.println(sMessage);
    if (PatchEngineImpl._bwPatchEngineLog != null)
    {
      try
      {
        PatchEngineImpl._bwPatchEngineLog.write(sMessage);
        PatchEngineImpl._bwPatchEngineLog.newLine();
      }
      catch (Exception e)
      {
        System.out
                .println("PatchEngineImpl.logMessage: error writing to log file. Exception:"
                    + e.getMessage());
      }
    }
  }
  
  
  /**
   * do batchUpdateJar operation <br>
   * <br>
   * Effect: calls out to parseDocuShareRoot(String, String, String) <br>
   * calls out to tokenAction(String) calls out to verifyPlatform(String) calls
   * out to verifyDatabase(String) calls out to expandCommandLine(String)
   * 
   * @return true/false
   */
  private boolean doBatchUpdateJar(String sAction)
  {
   
    if (_bDebug)
      logMessage("PatchEngineImpl.doBatchUpdateJar: " + sAction);
    boolean bStatus = false;
    StringTokenizer stAction = null;
    String sCommand = null;
    String sPlatform = null;
    String sDatabase = null;
    String sNewFile = null;
    String sNewFilePath = null;
    String sTargetJar = null;
    String sExtraRegex = null;
    int iNumArgs = 1;
   
    try
    {
      stAction = tokenAction(sAction);
      if (stAction == null) return false;
      sCommand = stAction.nextToken();
      sPlatform = stAction.nextToken();
      sDatabase = stAction.nextToken();
      sNewFile = stAction.nextToken();
      sNewFilePath = stAction.nextToken();
      sTargetJar = stAction.nextToken();
      // The seventh token is optional. When it is absent, nothing is excluded from replacement.
      try
      {
        sExtraRegex = stAction.nextToken();
      }
      catch (Exception e)
      {
        sExtraRegex = null;
      }
      
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar sCommand = >" + sCommand
            + "<");
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar sPlatform = >" + sPlatform
            + "<");
      if (_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4")
          || _sEffectiveEngine.equals("1.5") || _sEffectiveEngine.equals("1.6"))
        if (_bDebug)
          logMessage("PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<");
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar sNewFile = >" + sNewFile
            + "<");
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar sNewFilePath = >"
            + sNewFilePath + "<");
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar sTargetJar = >"
            + sTargetJar + "<");
      
      // An action for another platform counts as success so the batch continues.
      if (!verifyPlatform(sPlatform))
      {
        // That platform is not relevant for us
        return true;
      }
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar passed platform check");
      
      // Only engines 1.3 to 1.6 carry a database token that is checked. Older engines always apply
      // the action.
      boolean bMatchingDatabase = true;
      if (_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4")
          || _sEffectiveEngine.equals("1.5") || _sEffectiveEngine.equals("1.6"))
      {
        bMatchingDatabase = verifyDatabase(sDatabase);
        
        if (bMatchingDatabase)
        {
          if (_bDebug)
            logMessage("PatchEngineImpl.doCopy passed database check");
        }
      }
      if (bMatchingDatabase)
      {
        // Path variables are expanded before the docushare root is switched, so the root
        // substitution sees the final path.
        sNewFile = expandCommandLine(sNewFile);
        sTargetJar = expandCommandLine(sTargetJar);
        if (_bSwitchDocuShareRoot)
        {
          sTargetJar = parseDocuShareRoot(sTargetJar,
                                          _sCurrentDocuShareRoot,
                                          _sTargetDocuShareRoot);
        }
        sNewFilePath = expandCommandLine(sNewFilePath);
        
        if (_bDebug)
          logMessage("PatchEngineImpl.doBatchUpdateJar sNewFile = >"
              + sNewFile + "<");
        if (_bDebug)
          logMessage("PatchEngineImpl.doBatchUpdateJar sTargetJar = >"
              + sTargetJar + "<");
        if (_bDebug)
          logMessage("PatchEngineImpl.doBatchUpdateJar sNewFilePath = >"
              + sNewFilePath + "<");
        
        batchAddToJar(sNewFile,
                      sNewFilePath,
                      sTargetJar,
                      sExtraRegex);
        
        bStatus = true;
      }
    }
    catch (Exception e)
    {
      bStatus = false;
    }
    
    return bStatus;
  }
  
  
  /**
   * Replaces the entries of the target jar that match sNewFilePath with the
   * matching entries of a jar taken from the patch jar <br>
   * 
   * @param sNewFile
   *          name of the entry in the patch jar that holds the new jar
   * @param sNewFilePath
   *          regex of the entries to replace
   * @param sTargetJarPath
   *          path of the jar to update
   * @param sExtraFileName
   *          regex of the entries that are not replaced even if they match
   *          sNewFilePath
   * @return true/false
   */
  private boolean batchAddToJar(String sNewFile,
                                String sNewFilePath,
                                String sTargetJarPath,
                                String sExtraFileName)
  {
    boolean bStatus = true;
    JarInputStream jIn = null;
    JarOutputStream jOut = null;
    File fTargetJar = new File(sTargetJarPath);
    InputStream inParams = null;
    BufferedInputStream bIn = null;
    String sJarPath = fTargetJar.getParent();
    String sJarName = fTargetJar.getName();
    // Work files sit next to the target jar. The rebuilt jar is .new, the extracted patch jar is
    // .tmp and the previous target is kept as .bak. For /a/b/x.jar these are /a/b/x.jar.new,
    // /a/b/x.jar.tmp and /a/b/x.jar.bak.
    String sJarPathNew = sJarPath + File.separator + sJarName + ".new";
    String sJarPathTmp = sJarPath + File.separator + sJarName + ".tmp";
    String sJarPathBack = sJarPath + File.separator + sJarName + ".bak";
    File fTargetJarNew = new File(sJarPathNew);
    File fTargetJarTmp = new File(sJarPathTmp);
    File fTargetJarBack = new File(sJarPathBack);
    OutputStream outParams = null;
    String sManifestFile = "META-INF/MANIFEST.MF";
    byte[] chunk = new byte[4096];
    int nBytesRead = 0;
    int nBytesToRead = 0;
    DSManifest dsNewManifest = null;
    int iJarTryMax = 5;
    // Formatted in the default locale's medium date style.
    String sPatchDate = DateFormat.getDateInstance(DateFormat.MEDIUM)
                                  .format(Calendar.getInstance().getTime());
    int iJarAppend = 0;
    String sPatchReason;
    String sActualPatchTag;
    Pattern pMatched = null;
    Pattern pMatchedExtra = null;
    
    try
    {
      logMessage("PatchEngineImpl.batchAddToJar: sNewFile=" + sNewFile
          + " sNewFilePath=" + sNewFilePath + " sTargetJar=" + sTargetJarPath);

      if (sNewFilePath != null && sNewFilePath.length() > 0) {
        try
        {
          pMatched = Pattern.compile(sNewFilePath);
        }
        catch (Exception e)
        {
          logMessage("PatchEngineImpl.batchAddToJar: create new file regex pattern met Exception="
              + e.getMessage() + " sNewFilePath=" + sNewFilePath);
          return false;
        }
      }
      
      // The replace regex is required. A null or empty sNewFilePath stops here before any file is
      // touched.
      if (pMatched == null)
      {
        logMessage("PatchEngineImpl.batchAddToJar: STOP batch update jar due to new file regex pattern is NULL, sNewFilePath="
            + sNewFilePath);
        return false;
      }
      
      // The exclusion regex is optional. When it is empty, every entry matching sNewFilePath is
      // replaced.
      if (sExtraFileName != null && sExtraFileName.length() > 0) {
        try
        {
            pMatchedExtra = Pattern.compile(sExtraFileName);
        }
        catch (Exception e)
        {
          logMessage("PatchEngineImpl.batchAddToJar: create regex pattern met Exception="
              + e.getMessage() + " sExtraRegex=" + sExtraFileName);
          return false;
        }
      }
      
      // See if the new jar already exists
      if (fTargetJarNew.exists())
      {
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathNew
              + " exists - removing");
        boolean bRemoved = false;
        int iJX = 0;
        System.gc();
        // Up to six delete attempts, 250 ms apart, about 1.5 s in total. Leftover .new, .bak and
        // .tmp files from an earlier run are removed before anything is written.
        while (!bRemoved && (iJX <= iJarTryMax))
        {
          bRemoved = fTargetJarNew.delete();
          if (_bDebug && !bRemoved)
            logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathNew
                + " exists - trying to remove again ("
                + Integer.toString(iJX) + ")");
          PatchEngineImpl.mySleep(250);
          iJX = iJX + 1;
        }
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: delete status = "
              + new Boolean(bRemoved).toString());
      }
      
      // Now cleanup thr existing xxx.bak file if it exists
      if (fTargetJarBack.exists())
      {
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathBack
              + " exists - removing");
        boolean bRemoved = false;
        int iJX = 0;
        System.gc();
        while (!bRemoved && (iJX <= iJarTryMax))
        {
          bRemoved = fTargetJarBack.delete();
          if (_bDebug && !bRemoved)
            logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathBack
                + " exists - trying to remove again ("
                + Integer.toString(iJX) + ")");
          PatchEngineImpl.mySleep(250);
          iJX = iJX + 1;
        }
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: delete status = "
              + new Boolean(bRemoved).toString());
      }
      
      PatchEngineImpl.mySleep(250);
      
      jIn = new JarInputStream(new FileInputStream(fTargetJar));
      // Create the new jar
      jOut = new JarOutputStream(new FileOutputStream(sJarPathNew));
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: copy existing jar");
      
      JarEntry jEntry = null;
      // Entries matching sNewFilePath are left out of the copy (unless they also match the extra
      // regex) so the second loop can write them from the new jar without duplicate entry names.
      // find() means a match anywhere in the entry name is enough; the regex need not cover the
      // whole name.
      while ((jEntry = jIn.getNextJarEntry()) != null)
      {
        String sEntryName = jEntry.getName();
        boolean bFound = false;
        Matcher m = pMatched.matcher(sEntryName);

        if (pMatchedExtra != null) {
            Matcher mex = pMatchedExtra.matcher(sEntryName);
            bFound = (m.find() && !mex.find());
            if (bFound)
            {
              if (_bDebug) logMessage("PatchEngineImpl.batchAddToJar: skipping " + sEntryName);
              continue;
            }
        }
        else
        {
          if (m.find())
          {
            if (_bDebug) logMessage("PatchEngineImpl.batchAddToJar: pattern is null skipping " + sEntryName);
            continue;
          }
        }
        
        // Skip the manifest
        if (sManifestFile.equals(jEntry.getName()))
          continue;
        
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: adding " + sEntryName);
        
        // The original entry is reused so its name and attributes carry over into the rebuilt jar.
        jOut.putNextEntry(jEntry);
        while ((nBytesRead = jIn.read(chunk)) != -1)
          jOut.write(chunk,
                     0,
                     nBytesRead);
        jOut.closeEntry();
      }
      
      // jOut stays open after this point; the replacement entries and the manifest are appended
      // after the copied entries.
      jOut.flush();
      
      jIn.close();
      jIn = null;
      
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: add new file");
      // sNewFile names an entry inside the patch jar. Its bytes are copied to .tmp so they can be
      // opened as a JarFile for random access below.
      JarFile jarPatchJar = new JarFile(_sPatchJar);
      ZipEntry zInEntry = jarPatchJar.getEntry(sNewFile);
      inParams = jarPatchJar.getInputStream(zInEntry);
      
      // Now cleanup the existing xxx.tmp file if it exists
      if (fTargetJarTmp.exists())
      {
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathTmp
              + " exists - removing");
        boolean bRemoved = false;
        int iJX = 0;
        System.gc();
        while (!bRemoved && (iJX <= iJarTryMax))
        {
          bRemoved = fTargetJarTmp.delete();
          if (_bDebug && !bRemoved)
            logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathTmp
                + " exists - trying to remove again ("
                + Integer.toString(iJX) + ")");
          PatchEngineImpl.mySleep(250);
          iJX = iJX + 1;
        }
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: delete status = "
              + new Boolean(bRemoved).toString());
      }
      
      // Extract the new jar from the patch jar into the temp file
      outParams = new FileOutputStream(fTargetJarTmp);
      
      final byte[] buf = new byte[1024];
      int len;
      while ((len = inParams.read(buf)) > 0)
      {
        outParams.write(buf,
                        0,
                        len);
      }
      outParams.close();
      inParams.close();
      inParams = null;
      outParams = null;

      if (_bDebug)
        logMessage("Temp jar file is created.");
      
      // Read the manifest of the new jar
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: first go get the manifest in the new jar");
      // The old manifest comes from the target jar still in place, and the new manifest comes from
      // the extracted .tmp jar.
      DSManifest dsOldManifest = new DSManifest(sTargetJarPath,
          _sEffectiveEngine);
      dsNewManifest = new DSManifest(sJarPathTmp,
          _sEffectiveEngine);
      dsNewManifest.setDebug(_bDebug);

      dsNewManifest.readManifest();
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: got the manifest!");
      
      // Add the fact we patched this jar onto the Patch-Reason line of the
      // manifest
      sPatchReason = dsOldManifest
          .getManifestValue("Patch-Reason");
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: add the fact we patched this jar, old sPatchReason="
            + sPatchReason);
      if (sPatchReason == null)
        sPatchReason = "";
      
      sActualPatchTag = null;
      
      // The tag pairs a type marker with the manifest version, for example type "ds_upgrade" with
      // version "6.0" gives "u(6.0)". Unknown types fall back to the bare version.
      if (_sType.equals("ds_lang_pack"))
      {
        sActualPatchTag = _sLanguageTag + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_patch"))
      {
        sActualPatchTag = _sPatchTag + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_upgrade"))
      {
        sActualPatchTag = "u" + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_downgrade"))
      {
        sActualPatchTag = "d" + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_maintainance"))
      {
        sActualPatchTag = "m" + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_web_upgrade"))
      {
        sActualPatchTag = "w" + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_license"))
      {
        sActualPatchTag = "l" + "(" + _sManifestVersion + ")";
      }
      else
      {
        sActualPatchTag = _sManifestVersion;
      }

      // The tag is appended only if it is not already in the text, so re-running the same patch
      // does not repeat it. With a reason of " p1(2.0)" and tag "p1(2.0)" nothing changes. The
      // check is a substring test, so a tag that appears inside a longer tag also counts as
      // present.
      if (sPatchReason.indexOf(sActualPatchTag) == -1)
        sPatchReason = sPatchReason + " " + sActualPatchTag;
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: add the fact we patched this jar, new sPatchReason="
            + sPatchReason);
      dsNewManifest.appendManifestValue("Patch-Reason",
                                        sPatchReason);
      
      jarPatchJar = new JarFile(fTargetJarTmp);
      Enumeration<JarEntry> em = jarPatchJar.entries();
      // Same selection rule as the copy loop, so each selected name comes from the new jar and
      // each other name comes from the old one. If an entry cannot be looked up again, the status
      // becomes false and no further entries are copied.
      boolean bFound = true;
      while (em.hasMoreElements())
      {
        JarEntry j = em.nextElement();
        String sEntryName = j.getName();
        Matcher m = pMatched.matcher(sEntryName);

        if (pMatchedExtra != null) {
            Matcher mex = pMatchedExtra.matcher(sEntryName);
            bFound = (m.find() && !mex.find());
        }
        else
        {
          bFound = m.find();
        }
        // The manifest is skipped here and in the copy loop because exactly one
        // META-INF/MANIFEST.MF is written after this loop, built from the new jar's manifest.
        if (bFound && !sManifestFile.equals(sEntryName))
        {
          zInEntry = (ZipEntry) jarPatchJar.getEntry(sEntryName);
          if (zInEntry != null)
          {
            jOut.putNextEntry(new ZipEntry(sEntryName));
            inParams = jarPatchJar.getInputStream(zInEntry);
            bIn = new BufferedInputStream(inParams);
            while ((nBytesRead = bIn.read(chunk)) != -1)
              jOut.write(chunk,
                         0,
                         nBytesRead);
          }
          else
          {
            bStatus = false;
            break;
          }
        }
      }
      jOut.closeEntry();
      jOut.flush();
      
      // Update the manifest
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: add new manifest");
      
      // Save the manifest to the jar
      ZipEntry zManifestEntry;
      byte[] bManifest;
      zManifestEntry = new ZipEntry(sManifestFile);
      jOut.putNextEntry(zManifestEntry);

      // Engines 1.0 to 1.3 serialise the manifest to bytes, and engines 1.4 to 1.6 write it
      // straight to the stream. Any other engine value leaves the manifest entry empty.
      if (_sEffectiveEngine.equals("1.0") || _sEffectiveEngine.equals("1.1")
          || _sEffectiveEngine.equals("1.2")
          || _sEffectiveEngine.equals("1.3"))
      {
        // V1.0 to V1.3 manifest engines
        bManifest = dsNewManifest.serialiseManifest();
        // Write the new manifest
        jOut.write(bManifest,
                   0,
                   bManifest.length);
        
        // Close the entry
        jOut.closeEntry();
      }
      else if (_sEffectiveEngine.equals("1.4")
          || _sEffectiveEngine.equals("1.5")
          || _sEffectiveEngine.equals("1.6"))
      {
        // V1.4 to V1.6 manifest engines
        // Write the new manifest
        dsNewManifest.write(jOut);
        
        // Close the entry
        jOut.closeEntry();
        
        dsNewManifest.close();
        dsNewManifest = null;
      }
      dsOldManifest.close();
      dsOldManifest = null;
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: finish new manifest");
      
      jOut.flush();
      jOut.close();
      bIn.close();
      inParams.close();
      jarPatchJar.close();
      
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: rename file");
      
      // Move the old jar to the xxx.bak file
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: nap before rename file");
      PatchEngineImpl.mySleep(250);
      System.gc();
      boolean bResult = false;
      int iJY = 0;
      // The old jar must be moved to .bak before .new can take its name. Each rename is tried up
      // to six times (0 to iJarTryMax inclusive) with 250 ms pauses, and System.gc() runs first so
      // that unreachable streams can release their file handles where the platform locks open
      // files.
      while (!bResult && (iJY <= iJarTryMax))
      {
        bResult = fTargetJar.renameTo(fTargetJarBack);
        if (_bDebug && !bResult)
          logMessage("PatchEngineImpl.batchAddToJar: rename file failed - try "
              + Integer.toString(iJY));
        PatchEngineImpl.mySleep(250);
        iJY = iJY + 1;
      }
      // A failed rename clears the status but does not stop the next steps.
      bStatus = bStatus & bResult;
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: fTargetJar.renameTo(fTargetJarBack) = "
            + new Boolean(bResult).toString());
      
      // Rename the new jar in
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: nap before rename file");
      PatchEngineImpl.mySleep(250);
      System.gc();
      bResult = false;
      int iJZ = 0;
      while (!bResult && (iJZ <= iJarTryMax))
      {
        bResult = fTargetJarNew.renameTo(fTargetJar);
        if (_bDebug && !bResult)
          logMessage("PatchEngineImpl.batchAddToJar: rename file failed - try "
              + Integer.toString(iJZ));
        PatchEngineImpl.mySleep(250);
        iJZ = iJZ + 1;
      }
      bStatus = bStatus & bResult;
      
      // Cleanup the existing xxx.tmp file if it exists
      if (fTargetJarTmp.exists())
      {
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: delete temp jar "
              + sJarPathTmp);
        boolean bRemoved = false;
        int iJX = 0;
        System.gc();
        while (!bRemoved && (iJX <= iJarTryMax))
        {
          bRemoved = fTargetJarTmp.delete();
          if (_bDebug && !bRemoved)
            logMessage("PatchEngineImpl.batchAddToJar: delete temp jar "
                + sJarPathTmp + " fails - trying to remove again ("
                + Integer.toString(iJX) + ")");
          PatchEngineImpl.mySleep(250);
          iJX = iJX + 1;
        }
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: delete status = "
              + new Boolean(bRemoved).toString());
        
      }
      
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: fTargetJarNew.renameTo(fTargetJar) = "
            + new Boolean(bResult).toString());
    }
    catch (FileNotFoundException e)
    {
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: caught FileNotFoundException "
            + e.getMessage());
      bStatus = false;
    }
    catch (IOException e)
    {
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: caught IOException "
            + e.getMessage());
      bStatus = false;
    }
    return bStatus;
  }
}
