package com.cymelia.docushare.cli.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * The PatchEngine accepts instructions for patching a DocuShare
 * installation. Each command provided to the patch engine is called an action.
 */
public class PatchEngineImpl {

    /**
     * This holds the patch engine level as a string such as "1.3". It decides the field layout and
     * the delimiter of each action. It must be set before any action is parsed.
     */
    private String        _sEffectiveEngine      = null;

    private String        _sCurrentDatabase      = null;
    /**
     * These hold "32" or "64", which verifyPlatform compares as strings. The OS and the JDK are
     * tracked separately because a 32-bit JDK can run on a 64-bit OS.
     */
    private String        _sOSArchitecture       = "32";
    private String        _sJDKArchitecture      = "32";
    private String        _sDeliminator          = ":";
    private String        _sTargetDocuShareRoot  = "docushare";
    private String        _sCurrentDocuShareRoot = "docushare";

    /**
     * When this flag is true, doDelete and doMkDir rewrite each location from the current root to
     * the target root.
     */
    private boolean       _bSwitchDocuShareRoot  = false;
    private boolean       _bIsWindows            = false;
    private boolean       _bIsLinux              = false;
    private boolean       _bIsSolaris            = false;
    private boolean       _bDebug                = false;

    /**
     * backup adds a source directory as a compressed jar, so restoring can
     * be accomplished somewhat easily
     * 
     * 
     * @param sLocation
     *            path info
     * 
     * @param sBackupJar
     *            path to the JAR file with all backup files
     * 
     * 
     * @return false for failure, true for success
     * 
     */
    private boolean backupDir(String sLocation, String sBackupJar) {

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: sLocation = >" + sLocation
                    + "<");

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: sBackupJar = >"
                    + sBackupJar + "<");

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: first find the backup files");

        // this is used to build a vector of the files to backup
        Vector vFiles = new Vector();

        File fLocation = new File(sLocation);
        String sLocationParent = fLocation.getParent();

        // The parent length is used later to cut each absolute path down to a jar entry name.
        // getParent() returns null for a path with no parent, and this line then throws before the
        // directory check runs.
        int iLocationParentLength = sLocationParent.length();

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: sLocationParent = >"
                    + sLocationParent + "<");

        if (!fLocation.isDirectory()) {
            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "sLocation is not a directory "
                        + "- returning false");

            return false;
        }

        // find the files to backup. return false is something went wrong
        vFiles = findFiles(fLocation, vFiles);
        // findFiles signals failure with null. This is a different case from an empty result.
        if (vFiles == null) {

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "file vector == null " + "- returning false");

            return false;
        }

        // return true if there are no files
        if (vFiles.isEmpty()) {

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "file list empty " + "- returning true");

            return true;
        }

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: "
                    + "now create the backup jar");

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: "
                    + "now create the backup jar " + sBackupJar);

        // if the sBackupJar exists - delete it
        File fBackupJar = new File(sBackupJar);
        // An old backup jar is deleted rather than opened over. If it cannot be removed, the
        // backup fails, so the old jar is never mixed with the new one.
        if (fBackupJar.exists()) {

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "backup jar exists " + "- deleting");

            // The garbage collection is requested before deleting, so that unreachable streams
            // still holding the jar open can be finalized. Without this, the delete can fail on
            // platforms that lock open files.
            System.gc();
            boolean bSuccess = fBackupJar.delete();

            if (!bSuccess) {
                if (_bDebug)
                    logMessage("PatchEngineImpl.backupDir: "
                            + "backup jar delete failed " + "- returning false");
                return false;
            }

            // This pause gives the file system time to settle after the delete, before a new
            // stream reopens the same path.
            mySleep(250);
        }

        // jar magic

        JarOutputStream jos = null;
        FileInputStream fis = null;
        File fEntry = null;
        String sEntry = null;
        byte[] buf = null;
        int in = 0;

        // use an enumerator to get all the fles to add to
        // the backup file
        Enumeration enumFiles = vFiles.elements();

        String sEntryName = null;

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: lets make the jar");

        try {

            // set up all the streams
            jos = new JarOutputStream(new FileOutputStream(sBackupJar));
            // The copy buffer size only sets how much is read per call. Any positive size gives
            // the same jar contents.
            buf = new byte[18024];

            // lets navigate the files
            while (enumFiles.hasMoreElements()) {
                fEntry = (File) enumFiles.nextElement();

                // the entry name is the path relative to the parent of
                // sLocation
                sEntry = fEntry.getAbsolutePath();
                // Entry names are the absolute path with the parent directory and its separator
                // removed. For a parent of "/opt" (length 4), "/opt/docushare/lib/a.jar" becomes
                // "docushare/lib/a.jar". This assumes every file found lies under that parent.
                sEntryName = sEntry.substring(iLocationParentLength + 1);

                if (_bDebug)
                    logMessage("PatchEngineImpl.backupDir: lets add >" + sEntry + "<");

                if (_bDebug)
                    logMessage("PatchEngineImpl.backupDir: " + "     as  >"
                            + sEntryName + "<");

                // send the ZipEntry stream to the jar, initialize the
                // stream from the file
                jos.putNextEntry(new ZipEntry(sEntryName));
                fis = new FileInputStream(fEntry);

                // test for zero length files
                int iLen = (int) fEntry.length();
                // Zero-length files still get an entry, and it is left empty. Only the copy loop
                // is skipped, so the stream is still closed below. The length is cast to int, but
                // it is only compared with zero.
                if (iLen == 0) {
                    if (_bDebug)
                        logMessage("PatchEngineImpl.backupDir: "
                                + ">" + sEntry + "< " + "zero length "
                                + "- closing");
                } else {

                    // copy in into out until the end of the file is reached
                    while ((in = fis.read(buf)) > 0) {
                        jos.write(buf, 0, in);

                    }
                }

                // file is copied, close and proceed to next file
                fis.close();
                jos.closeEntry();
            }

            // done so flush the stream
            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "done so flush the stream");

            jos.flush();
            jos.flush();
            jos.close();

            // set the permissions to allow backup/restore
            mySleep(250);
            // The ownership update result is only logged. A failure here does not change the true
            // return of backupDir.
            boolean bResult = updateUserGroupForFile(sBackupJar);

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "the update of user/group for " + ">" + sBackupJar
                        + "<" + " returned " + ">" + Boolean.toString(bResult)
                        + "<");

        } catch (java.io.IOException e) {

            // a dismal failure happened, lets leave
            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "caught IOException " + "- returning false");

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: " + e.getMessage());

            return false;

        } catch (Exception e) {

            // a dismal failure happened, lets leave
            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: " + "caught Exception "
                        + "- returning false");

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: " + e.getMessage());

            return false;
        }

        // all went well, returning true
        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: end of line");

        return true;
    }

    /**
     * doDelete deletes a local file or directory. If a directory, the complete
     * branch will be deleted
     * 
     * 
     * PatchEngine Command Line:
     * 
     * Command : Platform : Database (1.3 and later) : Location
     *
     * 
     * @param sAction
     *            command string
     * @return false for failure, true for success or when the action does
     *         not apply to this platform or database
     */
    private boolean doDelete(String sAction) {

        if (_bDebug)
            logMessage("PatchEngineImpl.doDelete: " + sAction);

        String sCommand = null;
        String sPlatform = null;
        String sDatabase = null;
        String sLocation = null;
        boolean bResult = true;

        StringTokenizer st = null;

        try {

            // tokenAction never returns null in the code shown, so this early return never fires.
            // A null _sEffectiveEngine makes it throw, and the catch turns that into false.
            st = tokenAction(sAction);
            if (st == null) {
                return bResult;
            }

            // parse command line
            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete: " + "parse command line");

            // 1.3 and later add the Database as a parameter, 1.1 and 1.2 did not
            if (_sEffectiveEngine.equals("1.1")
                    || _sEffectiveEngine.equals("1.2")) {

                if (_bDebug)
                    logMessage("PatchEngineImpl.doDelete: "
                            + "parse command line 1.1 or 1.2");

                // command
                sCommand = st.nextToken();

                // platform
                sPlatform = st.nextToken();

                // source location
                sLocation = st.nextToken();

            } else if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) {
            
                if (_bDebug)
                    logMessage("PatchEngineImpl.doDelete: "
                            + "parse command line 1.3, 1.4, 1.5, or 1.6");

                // command
                sCommand = st.nextToken();

                // platform
                sPlatform = st.nextToken();

                // database
                sDatabase = st.nextToken();

                // source location
                sLocation = st.nextToken();

            } else {
                if (_bDebug)
                    logMessage("PatchEngineImpl.doDelete: "
                            + "parse command line returning false");

                return false;
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete " + "sCommand  = >"
                        + sCommand + "<");

            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete " + "sPlatform = >"
                        + sPlatform + "<");

            if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")
                    ) {

                if (_bDebug)
                    logMessage("PatchEngineImpl.doDelete " + "sDatabase = >"
                            + sDatabase + "<");
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete " + "sLocation = >"
                        + sLocation + "<");

            // platform check, a different platform is skipped with success
            if (!verifyPlatform(sPlatform)) {
                return bResult;
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete "
                        + "passed platform check");

            // database check
            boolean bDatabaseMatch = true;
            if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")
                    ) {
                bDatabaseMatch = verifyDatabase(sDatabase);
                if ((bDatabaseMatch == true) && (_bDebug)) {
                    logMessage("PatchEngineImpl.doCopy "
                            + "passed database check");
                }
            }
            // a different database is skipped with success
            if (bDatabaseMatch == false) {
                return bResult;
            }

            // expand environment variables
            sLocation = expandCommandLine(sLocation);

            // parse docushare root location
            if (_bSwitchDocuShareRoot) {
                sLocation = parseDocuShareRoot(sLocation,
                        _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
            }
            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete " + "sLocation     = >"
                        + sLocation + "<");

            // is the source a file. if so, does it exist
            File fLocation = new File(sLocation);
            // Deleting a path that does not exist counts as a failure, not a skipped action.
            if (fLocation.exists()) {

                // if this is a dir, use deleteDir for recursive deletion
                if (fLocation.isDirectory()) {

                    if (_bDebug)
                        logMessage("PatchEngineImpl.doDelete "
                                + "call deleteDir " + "for >" + sLocation + "<");

                    bResult = deleteDir(fLocation);

                    if (_bDebug)
                        logMessage("PatchEngineImpl.doDelete "
                                + "back from deleteDir and " + "bResult = >"
                                + Boolean.toString(bResult) + "<");

                    // just a file
                } else {
                    if (_bDebug)
                        logMessage("PatchEngineImpl.doDelete "
                                + "single file - " + "delete >" + sLocation
                                + "<");

                    // As in backupDir, garbage collection is requested first so that unreachable
                    // handles to the file can be released before deletion.
                    System.gc();
                    bResult = fLocation.delete();

                    if (_bDebug)
                        logMessage("PatchEngineImpl.doDelete " + "delete "
                                + "bResult = >" + Boolean.toString(bResult)
                                + "<");
                }
            } else {
                if (_bDebug)
                    logMessage("PatchEngineImpl.doDelete >" + sLocation
                            + "< does not exist");

                return false;
            }

        } catch (Exception e) {
            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete " + "caught exception "
                        + e.getMessage());
            return false;
        }

        return bResult;
    }

    /**
     * doMkDir creates a local directory
     * 
     * 
     * PatchEngine Command Line:
     * 
     * Command : Platform : Database (1.3 and later) : Location
     *
     * 
     * @param sAction
     *            command string
     * @return false for failure, true for success or when the action does
     *         not apply to this platform
     */
    private boolean doMkDir(String sAction) {

        if (_bDebug)
            logMessage("PatchEngineImpl.doMkDir: " + sAction);

        String sCommand = null;
        String sPlatform = null;
        String sDatabase = null;
        String sLocation = null;
        boolean bResult = true;

        StringTokenizer st = null;

        try {

            st = tokenAction(sAction);
            if (st == null) {
                return bResult;
            }

            // parse command line
            if (_sEffectiveEngine.equals("1.1")
                    || _sEffectiveEngine.equals("1.2")) {

                // command
                sCommand = st.nextToken();

                // platform
                sPlatform = st.nextToken();

                // source location
                sLocation = st.nextToken();

            } else if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")
                    ) {

                // command
                sCommand = st.nextToken();

                // platform
                sPlatform = st.nextToken();

                // database
                sDatabase = st.nextToken();

                // source location
                sLocation = st.nextToken();

            } else {
                return false;
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir " + "sCommand  = >"
                        + sCommand + "<");

            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir " + "sPlatform = >"
                        + sPlatform + "<");

            if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")
                    ) {

                if (_bDebug)
                    logMessage("PatchEngineImpl.doCopy " + "sDatabase = >"
                            + sDatabase + "<");
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir " + "sLocation = >"
                        + sLocation + "<");

            // platform check, a different platform is skipped with success
            if (!verifyPlatform(sPlatform)) {
                if (_bDebug)
                    logMessage("PatchEngineImpl.doMkDir " + "returning with result = >"
                            + Boolean.toString(bResult) + "<");
                return bResult;
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir "
                        + "passed platform check");

            // database check
            if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")
                    ) {
                // In doMkDir, the database check reuses bResult. A database mismatch therefore
                // returns false, while doDelete skips a mismatch with success.
                bResult = verifyDatabase(sDatabase);
                if ((bResult == true) && (_bDebug)) {
                    logMessage("PatchEngineImpl.doCopy "
                            + "passed database check");
                }
            }
            // if return is false, bail
            if (bResult == false) {
                return bResult;
            }

            // expand environment variables
            sLocation = expandCommandLine(sLocation);

            // parse docushare root location
            if (_bSwitchDocuShareRoot) {
                sLocation = parseDocuShareRoot(sLocation,
                        _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
            }
            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir " + "sLocation     = >"
                        + sLocation + "<");

            // an existing directory is skipped
            File fLocation = new File(sLocation);
            // An existing path counts as success whether it is a file or a directory. No check is
            // made that it is actually a directory.
            if (fLocation.exists()) {

                if (_bDebug)
                    logMessage("PatchEngineImpl.doMkDir "
                            + ">" + sLocation + "<" + "  exists - skipping");

                // create directory
            } else {

                // Walk up the parents until the first writable directory
                // is found. sCurrentPath then holds the topmost directory
                // that is still missing; the full path is created with
                // mkdirs() and the user/group is updated for that topmost
                // new directory.

                // variable declarations
                String sParent = null;
                File fParent = fLocation;
                String sCurrentPath = "";

                // establish the path
                if (_bDebug)
                    logMessage("PatchEngineImpl.doMkDir "
                            + "about to create the directory");

                // a missing parent at the root ends in an exception,
                // which is reported as failure below
                do {

                    sCurrentPath = fParent.getAbsolutePath();
                    sParent = fParent.getParent();

                    if (_bDebug)
                        logMessage("PatchEngineImpl.doMkDir "
                                + "current parent is >" + sParent + "<");

                    fParent = new File(sParent);

                } while (fParent == null || !fParent.isDirectory()
                        || !fParent.canWrite());

                // not null
                if (fParent != null) {

                    if (_bDebug)
                        logMessage("PatchEngineImpl.dkMkDir fParent != null");

                    // directory?
                    if (fParent.isDirectory() && fParent.canWrite()) {

                        if (_bDebug)
                            logMessage("PatchEngineImpl.doMkDir fParent is directory and can write, we will create full path fLocation="
                                    + fLocation.getAbsolutePath());

                        // fLocation is the full path that must be crerted
                        bResult = fLocation.mkdirs();

                        if (_bDebug)
                            logMessage("PatchEngineImpl.doMkDir " + "result >"
                                    + Boolean.toString(bResult) + "<");

                        // set the permissions to allow backup/restore
                        boolean bUserGroupResult = updateUserGroupForFile(sCurrentPath);

                        if (_bDebug)
                            logMessage("PatchEngineImpl.doMkDir "
                                    + "user/group result >"
                                    + Boolean.toString(bUserGroupResult) + "<");

                    }

                }
            }
        } catch (SecurityException se) {
            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir "
                        + "caught a security exception >" + se.getMessage()
                        + "<");
            return false;
        } catch (Exception e) {
            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir "
                        + "caught an exception >" + e.getMessage() + "<");
            return false;
        }

        if (_bDebug)
            logMessage("PatchEngineImpl.doMkDir " + "returning with result = >"
                    + Boolean.toString(bResult) + "<");

        return bResult;
    }

    /**
     * Do a deep verification of the platform string.
     * 
     * @param sPlatform
     *            the platform string
     * 
     * @return true or false
     * 
     * 
     */
    private boolean verifyPlatform(String sPlatform) {

        // "ALL" matches on any platform. The other names also need the matching OS flag. The
        // "Only" names test the OS bitness and the "JDK" names test the JDK bitness, both as the
        // strings "32" or "64".
        if (sPlatform.equalsIgnoreCase("ALL")) {
            return true;
        }

        // Windows
        if (sPlatform.equalsIgnoreCase("Win32") && _bIsWindows) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Win32Only") && _bIsWindows
                && "32".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Win64Only") && _bIsWindows
                && "64".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Win32JDK") && _bIsWindows
                && "32".equals(_sJDKArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Win64JDK") && _bIsWindows
                && "64".equals(_sJDKArchitecture)) {
            return true;
        }

        // Linux
        if (sPlatform.equalsIgnoreCase("Linux") && _bIsLinux) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Linux32Only") && _bIsLinux
                && "32".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Linux64Only") && _bIsLinux
                && "64".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Linux32JDK") && _bIsLinux
                && "32".equals(_sJDKArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Linux64JDK") && _bIsLinux
                && "64".equals(_sJDKArchitecture)) {
            return true;
        }

        // Solaris
        if (sPlatform.toLowerCase().equalsIgnoreCase("solaris") && _bIsSolaris) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Solaris32Only") && _bIsSolaris
                && "32".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Solaris64Only") && _bIsSolaris
                && "64".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Solaris32JDK") && _bIsSolaris
                && "32".equals(_sJDKArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Solaris64JDK") && _bIsSolaris
                && "64".equals(_sJDKArchitecture)) {
            return true;
        }

        return false;
    }

    /**
     * Check the database string against the current database
     * 
     * 
     * @param sDatabase
     *            the database string
     * 
     * @return true or false
     * 
     * 
     */
    private boolean verifyDatabase(String sDatabase) {
        if (_bDebug) {
            logMessage("PatchEngineImpl.verifyDatabase: start");
            logMessage("PatchEngineImpl.verifyDatabase: sDatabase         = >"
                    + sDatabase + "<");
            logMessage("PatchEngineImpl.verifyDatabase: _sCurrentDatabase = >"
                    + _sCurrentDatabase + "<");
        }

        // The database name is matched case-sensitively, unlike the platform name. "ALL" matches
        // any database, including when _sCurrentDatabase is null.
        if (sDatabase.equals("ALL")) {
            return true;
        }

        // Database
        if (sDatabase.equals(_sCurrentDatabase)) {
            return true;
        }

        return false;
    }

 
    /**
     * tokenize the camd string using a deliminator depdending on the
     * effective patchengine level
     * 
     * @param sAction
     *            command string
     * 
     * @return a StringTokenizer
     */
    private StringTokenizer tokenAction(String sAction) {

        StringTokenizer st = null;

        // parse command line
        // 1.0 through 1.2 use : as delimiter, later levels use the
        // configured delimiter
        if (_sEffectiveEngine.equals("1.0")
                || _sEffectiveEngine.equals("1.1")
                || _sEffectiveEngine.equals("1.2")) {
            st = new StringTokenizer(sAction, ":");
            
        } else {
            st = new StringTokenizer(sAction, _sDeliminator);
            
        }

        return st;
    }

}
