package com.cymelia.docushare.cli.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;

public class PatchEngineImpl {


    /**
     * Path of the patch jar that extract reads its entries from.
     */
    private String _sPatchJar = null;

    /**
     * Engine version string. It decides the token layout of each action and how backups are named.
     */
    private String _sEffectiveEngine = null;

    /**
     * The current and target root names are used only when _bSwitchDocuShareRoot is set, to
     * rewrite disk paths from one root to the other.
     */
    private String _sTargetDocuShareRoot = "docushare";
    private String _sCurrentDocuShareRoot = "docushare";
    private boolean _bSwitchDocuShareRoot = false;

    /**
     * Overwrite and backup are on by default, so existing files are replaced and their old
     * versions are kept.
     */
    private boolean _bOverWrite = true;
    private boolean _bBackUp = true;
    private boolean _bDebug = false;


    private boolean doExtract(String sAction) {
        if (_bDebug) logMessage("PatchEngineImpl.doExtract: >" + sAction + "<");
        if (_bDebug) logMessage("PatchEngineImpl.doExtract: _sEffectiveEngine >" + _sEffectiveEngine + "<");

        String sDatabase = null;
        boolean bResult = true;
        boolean bReplaceOnly = false;
        try {
            StringTokenizer st = tokenAction(sAction);
            if (st == null) return false;

            String sCommand;
            String sPlatform;
            String sJarFile;
            String sDiskFile;
            // engines 1.3 to 1.6 carry a database token after the platform token
            if (!_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")) {
                if (!_sEffectiveEngine.equals("1.3") && !_sEffectiveEngine.equals("1.4")
                        && !_sEffectiveEngine.equals("1.5") && !_sEffectiveEngine.equals("1.6")) {
                    // An engine outside 1.1 to 1.6 rejects the action before any token is read.
                    return false;
                }
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sDatabase = st.nextToken();
                sJarFile = st.nextToken();
                sDiskFile = st.nextToken();
            } else {
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sJarFile = st.nextToken();
                sDiskFile = st.nextToken();
            }

            // the overwrite and replace tokens are optional
            String sOverWrite;
            // Missing trailing tokens are treated as null, so an action line may stop right after
            // the disk file.
            try {
                sOverWrite = st.nextToken();
            } catch (NoSuchElementException e) {
                if (_bDebug) logMessage("PatchEngineImpl.doExtract caught an NoSuchElementException for sOverWrite - oh well");
                sOverWrite = null;
            }
            String sReplace;
            try {
                sReplace = st.nextToken();
            } catch (NoSuchElementException e) {
                if (_bDebug) logMessage("PatchEngineImpl.doExtract caught an NoSuchElementException for sReplace - oh well");
                sReplace = null;
            }

            if (_bDebug) logMessage("PatchEngineImpl.doExtract sCommand = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doExtract sPlatform = >" + sPlatform + "<");
            if ((_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) && _bDebug) {
                logMessage("PatchEngineImpl.doExtract sDatabase = >" + sDatabase + "<");
            }
            if (_bDebug) logMessage("PatchEngineImpl.doExtract sJarFile = >" + sJarFile + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doExtract sDiskFile = >" + sDiskFile + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doExtract sOverWrite = >" + sOverWrite + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doExtract sReplace = >" + sReplace + "<");

            // Any value other than exactly "replaceOnly" means a normal extract.
            if (sReplace != null && sReplace.equals("replaceOnly")) {
                bReplaceOnly = true;
            }

            if (verifyPlatform(sPlatform)) {
                if (_bDebug) logMessage("PatchEngineImpl.doExtract passed platform check");
                boolean bDatabaseOk = true;
                if (_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4")
                        || _sEffectiveEngine.equals("1.5") || _sEffectiveEngine.equals("1.6")) {
                    bDatabaseOk = verifyDatabase(sDatabase);
                    if (bDatabaseOk && _bDebug) logMessage("PatchEngineImpl.doExtract passed database check");
                }
                if (bDatabaseOk) {
                    String sJarPattern = expandCommandLine(sJarFile);
                    String sDiskTarget = expandCommandLine(sDiskFile);
                    if (_bSwitchDocuShareRoot) {
                        sDiskTarget = parseDocuShareRoot(sDiskTarget, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                    }
                    if (_bDebug) logMessage("PatchEngineImpl.doExtract sJarFile = >" + sJarPattern + "<");
                    if (_bDebug) logMessage("PatchEngineImpl.doExtract sDiskFile = >" + sDiskTarget + "<");

                    if (sJarPattern.endsWith("*")) {
                        // a trailing * extracts every jar entry below the given path
                        if (_bDebug) logMessage("PatchEngineImpl.doExtract sJarFile ends with a *");
                        String sSearchPath = sJarPattern.substring(0, sJarPattern.length() - 1);
                        if (_bDebug) logMessage("PatchEngineImpl.doExtract sSearchPath >" + sSearchPath + "<");
                        // Also drops the last character of the disk target, so the disk target is
                        // expected to end with a "*" or a separator, just like the jar pattern.
                        String sDiskPath = sDiskTarget.substring(0, sDiskTarget.length() - 1);
                        if (_bDebug) logMessage("PatchEngineImpl.doExtract sDiskPath >" + sDiskPath + "<");

                        Enumeration jarIndex = getJarIndex(_sPatchJar);
                        while (jarIndex.hasMoreElements()) {
                            JarEntry je = (JarEntry) jarIndex.nextElement();
                            String sJarPath = je.getName();
                            if (_bDebug) logMessage("PatchEngineImpl.doExtract: sJarPath = >" + sJarPath + "<");
                            // An entry matches when it contains the search path anywhere, not only
                            // when it starts with it.
                            if (sJarPath.indexOf(sSearchPath) != -1) {
                                if (je.isDirectory()) {
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: sJarPath is a directory");
                                    String sTarget;
                                    // A longer entry name lies below the pattern and keeps its
                                    // remainder. Otherwise the entry is the search directory
                                    // itself and maps straight onto the disk path.
                                    if (sJarPattern.length() < sJarPath.length()) {
                                        String sRemainder = sJarPath.substring(sSearchPath.length());
                                        sTarget = sDiskPath + sRemainder;
                                        // Entries whose remainder would resolve outside the disk
                                        // path, for example through "..", are skipped and never
                                        // created.
                                        if (!isWithinDirectory(sDiskPath, sTarget)) {
                                            if (_bDebug) logMessage("PatchEngineImpl.doExtract: skipping >" + sJarPath + "< - outside of >" + sDiskPath + "<");
                                            continue;
                                        }
                                    } else {
                                        sTarget = sDiskPath + "/";
                                    }
                                    if (_bSwitchDocuShareRoot) {
                                        sTarget = parseDocuShareRoot(sTarget, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                                    }
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: verify directory extract >" + sTarget + "<");
                                    bResult = verifyDirectory(sTarget);
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: verify result = " + new Boolean(bResult).toString());
                                    continue;
                                }
                                String sTarget;
                                // Same mapping as for directories: the remainder after the search
                                // path is appended to the disk path and must stay inside it.
                                if (sJarPattern.length() < sJarPath.length()) {
                                    String sRemainder = sJarPath.substring(sSearchPath.length());
                                    sTarget = sDiskPath + sRemainder;
                                    if (!isWithinDirectory(sDiskPath, sTarget)) {
                                        if (_bDebug) logMessage("PatchEngineImpl.doExtract: skipping >" + sJarPath + "< - outside of >" + sDiskPath + "<");
                                        continue;
                                    }
                                } else {
                                    sTarget = sDiskPath + "/";
                                }
                                if (_bSwitchDocuShareRoot) {
                                    sTarget = parseDocuShareRoot(sTarget, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                                }
                                if (_bDebug) logMessage("PatchEngineImpl.doExtract: extract >" + sJarPath + "< to >" + sTarget + "<");
                                File file = new File(sTarget);
                                // When overwrite is off, an existing file is left untouched and is
                                // not backed up either.
                                if (file.exists() && !_bOverWrite) {
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: " + sTarget + " exists and _bOverWrite is false");
                                    continue;
                                }
                                // The backup renames the existing file to ".bak" before
                                // extraction. By the time the replace-only check below runs, the
                                // file is already at its backup name.
                                if (file.exists() && _bBackUp) {
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: " + sTarget + " exists and _bBackup is true");
                                    backupFile(sTarget);
                                }
                                if (bReplaceOnly) {
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: replace only - check to see if the file exists");
                                    if (file.exists()) {
                                        if (_bDebug) logMessage("PatchEngineImpl.doExtract: replace only - file exists - replace");
                                        bResult = extractFile(sJarPath, sTarget);
                                    } else if (_bDebug) {
                                        logMessage("PatchEngineImpl.doExtract: replace only - files does not exist");
                                    }
                                } else {
                                    // bResult holds only the last entry's outcome. Per-entry
                                    // failures show up only in the debug log.
                                    bResult = extractFile(sJarPath, sTarget);
                                }
                                if (_bDebug) logMessage("PatchEngineImpl.doExtract: extract result = " + new Boolean(bResult).toString());
                                if (_bDebug) logMessage("PatchEngineImpl.doExtract: extract result = " + new Boolean(bResult).toString());
                            }
                        }
                        // Ownership is updated once, on the wildcard disk target, not on each
                        // extracted file.
                        updateUserGroupForFile(sDiskTarget);
                    } else if (bReplaceOnly) {
                        if (new File(sDiskTarget).exists()) {
                            extractFile(sJarPattern, sDiskTarget);
                            updateUserGroupForFile(sDiskTarget);
                        }
                    } else {
                        extractFile(sJarPattern, sDiskTarget);
                        updateUserGroupForFile(sDiskTarget);
                    }
                }
            }
            // Returns true once parsing succeeds, including when the platform or database does not
            // match and nothing is extracted.
            return true;
        } catch (Exception e) {
            if (_bDebug) logMessage("PatchEngineImpl.doExtract: caught exception " + e.getMessage());
            return false;
        }
    }

    private boolean isWithinDirectory(String sBase, String sTarget) throws IOException {
        String sBasePath = new File(sBase).getCanonicalPath();
        String sTargetPath = new File(sTarget).getCanonicalPath();
        String sPrefix = sBasePath.endsWith(File.separator) ? sBasePath : sBasePath + File.separator;
        return sTargetPath.equals(sBasePath) || sTargetPath.startsWith(sPrefix);
    }

    private void backupFile(String sFileName) {
        String sBackupName = sFileName + ".bak";
        File file = new File(sFileName);
        File backup = new File(sBackupName);
        // an existing backup is never replaced
        if (backup.exists()) return;

        // The file is moved rather than copied, so sFileName no longer exists after this call
        // unless the rename fails.
        file.renameTo(backup);
        boolean bUpdated = updateUserGroupForFile(sBackupName);
        if (_bDebug) logMessage("PatchEngineImpl.backupDir: the update of user/group for >" + sBackupName + "< returned >"
                + Boolean.toString(bUpdated) + "<");
        mySleep(250);
    }

    private void backupFileByCopy(String sFileName) {
        try {
            String sBackupName = sFileName + ".bak";
            File file = new File(sFileName);
            File backup = new File(sBackupName);
            // Engines after 1.2 ask getBackupName for a name and keep the plain ".bak" name when
            // it returns null. Engines 1.1 and 1.2 delete an existing ".bak" first and reuse the
            // name.
            if (!_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")) {
                sBackupName = getBackupName(sFileName, ".bak");
                if (sBackupName != null) {
                    backup = new File(sBackupName);
                }
            } else if (backup.exists()) {
                System.gc();
                backup.delete();
                mySleep(250);
            }
            FileOutputStream outStream = new FileOutputStream(backup);
            FileInputStream inStream = new FileInputStream(file);
            // The cast truncates the length of files over 2 GB. The read loop still copies
            // everything, because it runs until end of stream.
            int iLength = (int) file.length();
            // The buffer is sized to the whole file, but at least one byte. With a zero-length
            // buffer, read would return 0 instead of -1 on an empty file and the loop would never
            // end.
            byte[] buffer = new byte[Math.max(iLength, 1)];
            int n;
            while ((n = inStream.read(buffer, 0, buffer.length)) != -1) {
                outStream.write(buffer, 0, n);
            }
            outStream.flush();
            outStream.close();
            inStream.close();
            mySleep(1000);
            // The backup takes the user and group through updateUserGroupForFile after the streams
            // are closed.
            boolean bUpdated = updateUserGroupForFile(sBackupName);
            if (_bDebug) logMessage("PatchEngineImpl.backupFileByCopy user/group result >"
                    + Boolean.toString(bUpdated) + "<");
        } catch (FileNotFoundException e) {
            if (_bDebug) logMessage("PatchEngineImpl.backupFileByCopy: caught FileNotFoundException " + e.getMessage());
        } catch (IOException e) {
            if (_bDebug) logMessage("PatchEngineImpl.backupFileByCopy: caught IOException " + e.getMessage());
        }
    }

    private boolean doBackup(String sAction) {
        if (_bDebug) logMessage("PatchEngineImpl.doBackup: " + sAction);

        String sTarget = null;
        String sDatabase = null;
        boolean bResult = true;
        try {
            StringTokenizer st = tokenAction(sAction);
            if (st == null) return false;

            String sCommand;
            String sPlatform;
            String sFrom;
            String sForce;
            // engines 1.3 to 1.6 carry a database token after the platform token
            if (!_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")) {
                if (!_sEffectiveEngine.equals("1.3") && !_sEffectiveEngine.equals("1.4")
                        && !_sEffectiveEngine.equals("1.5") && !_sEffectiveEngine.equals("1.6")) {
                    return false;
                }
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sDatabase = st.nextToken();
                sFrom = st.nextToken();
                sForce = st.nextToken();
            } else {
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sFrom = st.nextToken();
                sForce = st.nextToken();
            }
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sCommand  = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sPlatform = >" + sPlatform + "<");
            if ((_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) && _bDebug) {
                logMessage("PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<");
            }
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sFrom     = >" + sFrom + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sTarget   = >" + sTarget + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sForce    = >" + sForce + "<");

            // Only "true", in any letter case, gives true. A missing value or any other text means
            // no force.
            boolean bForce = new Boolean(sForce).booleanValue();
            if (_bDebug) logMessage("PatchEngineImpl.doBackup bForce    = >" + Boolean.toString(bForce) + "<");

            // A platform or database that does not match counts as success, so the action is
            // silently skipped.
            if (!verifyPlatform(sPlatform)) return bResult;
            if (_bDebug) logMessage("PatchEngineImpl.doBackup passed platform check");

            boolean bDatabaseOk = true;
            if (_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) {
                bDatabaseOk = verifyDatabase(sDatabase);
                if (bDatabaseOk && _bDebug) logMessage("PatchEngineImpl.doCopy passed database check");
            }
            if (!bDatabaseOk) return bResult;

            String sSource = expandCommandLine(sFrom);
            if (_bSwitchDocuShareRoot) {
                sSource = parseDocuShareRoot(sSource, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
            }
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sFrom     = >" + sSource + "<");

            File file = new File(sSource);
            // A source that does not exist is a failure, unlike a platform mismatch.
            if (!file.exists()) return false;

            if (file.isDirectory()) {
                // directories are backed up into a jar beside them
                String sBackupName = sSource + ".jar";
                if (_bDebug) logMessage("PatchEngineImpl.doBackup sTarget  = >" + sBackupName + "<");
                File backup = new File(sBackupName);
                // An existing archive is kept unless force is given.
                if (backup.exists() && !bForce) return false;

                if (!_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")) {
                    if (backup.exists() && bForce) {
                        // From engine 1.3 on, forcing picks a new archive name instead of deleting
                        // the old one.
                        sBackupName = getBackupName(sBackupName, ".jar");
                    }
                } else if (backup.exists() && bForce) {
                    System.gc();
                    backup.delete();
                    mySleep(250);
                }
                if (_bDebug) logMessage("PatchEngineImpl.doBackup about to call backupDir");
                bResult = backupDir(sSource, sBackupName);
                if (_bDebug) logMessage("PatchEngineImpl.doBackup back from backupDir");
                mySleep(250);
                return bResult;
            }

            String sBackupName = sSource + ".bak";
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sTarget  = >" + sBackupName + "<");
            File backup = new File(sBackupName);
            // An existing ".bak" is replaced only when forced. Otherwise the method returns false.
            if (!backup.exists() || bForce) {
                if ((_sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2")) && backup.exists()
                        && bForce) {
                    System.gc();
                    backup.delete();
                    mySleep(250);
                }
                // The result of the copy is not checked, so this branch always returns true.
                backupFileByCopy(sSource);
                return bResult;
            }
            return false;
        } catch (Exception e) {
            if (_bDebug) logMessage("PatchEngineImpl.doMove: caught exception " + e.getMessage());
            return false;
        }
    }

    private boolean doMove(String sAction) {
        if (_bDebug) logMessage("PatchEngineImpl.doMove: " + sAction);

        String sDatabase = null;
        try {
            StringTokenizer st = tokenAction(sAction);
            if (st == null) return false;

            String sCommand;
            String sPlatform;
            String sFrom;
            String sTo;
            String sForce;
            // engines 1.3 to 1.6 carry a database token after the platform token
            if (!_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")) {
                if (!_sEffectiveEngine.equals("1.3") && !_sEffectiveEngine.equals("1.4")
                        && !_sEffectiveEngine.equals("1.5") && !_sEffectiveEngine.equals("1.6")) {
                    return false;
                }
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sDatabase = st.nextToken();
                sFrom = st.nextToken();
                sTo = st.nextToken();
                sForce = st.nextToken();
            } else {
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sFrom = st.nextToken();
                sTo = st.nextToken();
                sForce = st.nextToken();
            }
            if (_bDebug) logMessage("PatchEngineImpl.doMove sCommand  = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doMove sPlatform = >" + sPlatform + "<");
            if ((_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) && _bDebug) {
                logMessage("PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<");
            }
            if (_bDebug) logMessage("PatchEngineImpl.doMove sFrom     = >" + sFrom + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doMove sTo       = >" + sTo + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doMove sForce    = >" + sForce + "<");

            // As in doBackup, only "true" in any letter case enables force.
            boolean bForce = new Boolean(sForce).booleanValue();
            if (_bDebug) logMessage("PatchEngineImpl.doMove bForce    = >" + Boolean.toString(bForce) + "<");

            // As in doBackup, a platform or database that does not match is treated as done and
            // returns true.
            if (!verifyPlatform(sPlatform)) return true;
            if (_bDebug) logMessage("PatchEngineImpl.doMove passed platform check");

            boolean bDatabaseOk = true;
            if (_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) {
                bDatabaseOk = verifyDatabase(sDatabase);
                if (bDatabaseOk && _bDebug) logMessage("PatchEngineImpl.doCopy passed database check");
            }
            if (!bDatabaseOk) return true;

            String sSource = expandCommandLine(sFrom);
            String sDestination = expandCommandLine(sTo);
            // The root switch is applied to both ends, so a move within the current root lands in
            // the target root.
            if (_bSwitchDocuShareRoot) {
                sSource = parseDocuShareRoot(sSource, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
            }
            if (_bSwitchDocuShareRoot) {
                sDestination = parseDocuShareRoot(sDestination, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
            }
            if (_bDebug) logMessage("PatchEngineImpl.doMove sFrom     = >" + sSource + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doMove sTo       = >" + sDestination + "<");

            File file = new File(sSource);
            File destination = new File(sDestination);
            if (!file.exists()) return false;

            // Backups of the destination and the source are copied before anything moves, so both
            // originals stay on disk even if the rename fails.
            if (destination.exists() && _bBackUp) {
                backupFileByCopy(sDestination);
            }
            if (file.exists() && _bBackUp) {
                backupFileByCopy(sSource);
            }
            // An existing destination is replaced only when forced. Without force, the move
            // returns false and nothing is renamed.
            if (!destination.exists() || bForce) {
                if (destination.exists() && bForce) {
                    System.gc();
                    destination.delete();
                    mySleep(250);
                }
                // The result of renameTo is not checked. True is returned whether or not the move
                // took place.
                file.renameTo(destination);
                mySleep(250);
                return true;
            }
            return false;
        } catch (Exception e) {
            if (_bDebug) logMessage("PatchEngineImpl.doMove: caught exception " + e.getMessage());
            return false;
        }
    }

}
