/*
 * Moves the DocuShare web application folder under <home>/<dir>/webapps from the current root name
 * to a new one, with both names taken from a TomcatConfig and passed through Utility.verifyRoot.
 * The constructor stores these values and the debug flag in static fields shared by all instances,
 * and update() runs checkRoot. checkRoot chooses among three cases: moving into Tomcat's ROOT
 * folder, moving out of it, or renaming between two named folders. Folders that would be
 * overwritten are first kept under an .orig name, and the result is false when a root is null,
 * when the current folder is not a DocuShare web root, or when a rename fails.
 */
package com.cymelia.docushare.common.impl;

import java.io.File;

/**
 * A simple class that represents the DocuShare root.
 */
public class DocuShareRoot {

    private static String _sHome = null;

    private static String _sCurrentRoot = null;

    private static String _sNewRoot = null;

    private static boolean _bDebug = false;

    private static String _sDir = null;

    /**
     * Constructs a DocuShareRoot object with a DocuShare Home directory path and a TomcatConfig object
     * 
     * @param sHome The Path String to this users DocuShare Home directory
     * @param tcConfig The TomcatConfig object containing the encapsulated information
     */
    public DocuShareRoot(String sHome, TomcatConfig tcConfig) {
        _sHome = sHome;
        // A null from Utility.verifyRoot later makes checkRoot return false without touching any
        // folder.
        _sCurrentRoot = Utility.verifyRoot(tcConfig.getCurrentRoot());
        _sNewRoot = Utility.verifyRoot(tcConfig.getNewRoot());
        _sDir = tcConfig.getDir();
        // Debug output is on only when the property text is "true" in any letter case, following
        // Boolean's parsing rules; any other text turns it off.
        String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
        if (sDebug != null) {
            _bDebug = (new Boolean(sDebug)).booleanValue();
        }
    }

    /**
     * Renames the DocuShare root directory to the new root directory.
     * 
     * @return boolean value of rename status
     */
    public boolean update() {
        boolean bResult = false;

        bResult = checkRoot();

        return bResult;
    }

    /**
     * Compares the current root and the new root and renames the DocuShare root directory to the new root
     * directory if they differ
     * 
     * @return boolean value of rename status
     */
    private boolean checkRoot() {

        if (_bDebug) {

            System.out.println("DocuShareRoot.checkRoot: _sCurrentRoot >" + _sCurrentRoot + "<");

        }
        if (_bDebug) {
            System.out.println("DocuShareRoot.checkRoot: _sNewRoot >" + _sNewRoot + "<");
        }

        // Equal roots need no rename and count as success.
        if (_sCurrentRoot == null || _sNewRoot == null) {
            return false;
        }
        if (_sCurrentRoot.equals(_sNewRoot)) {
            return true;
        }
        boolean bResult = true;

        if (_bDebug) {
            System.out.println("DocuShareRoot.checkRoot: continuing");
        }
        // an empty root means the Tomcat ROOT web application
        if (_sNewRoot.equals("")) {
            // Paths are <home>/<dir>/webapps/<name>; for example, home /opt/ds, dir tomcat and
            // root docushare give /opt/ds/tomcat/webapps/docushare on Unix. In this case the new
            // DocuShare root and Tomcat's ROOT are the same path.
            String sTomcatRoot = _sHome + File.separator + _sDir + File.separator + "webapps" + File.separator
                    + "ROOT";
            String sTomcatRootBack = _sHome + File.separator + _sDir + File.separator + "webapps" + File.separator
                    + "ROOT.orig";
            String sNewDocuShareRoot = _sHome + File.separator + _sDir + File.separator + "webapps" + File.separator
                    + "ROOT";
            String sCurrentDocuShareRoot = _sHome + File.separator + _sDir + File.separator + "webapps"
                    + File.separator + _sCurrentRoot;

            // When ROOT already verifies as a DocuShare web root, nothing is moved and bResult
            // stays true.
            if (!Utility.verifyDocuShareWebRoot(sNewDocuShareRoot)) {
                File fTomcatRoot = new File(sTomcatRoot);
                File fTomcatRootBack = new File(sTomcatRootBack);
                File fCurrentDocuShareRoot = new File(sCurrentDocuShareRoot);
                File fNewDocuShareRoot = new File(sNewDocuShareRoot);
                // Any earlier ROOT.orig is deleted so that the existing ROOT can be renamed into
                // its place. If that rename still fails, ROOT itself is deleted so that the
                // DocuShare folder can take its name.
                if (fTomcatRootBack.exists()) {
                    Utility.delTree(fTomcatRootBack);
                }

                if (!fTomcatRoot.renameTo(fTomcatRootBack)) {
                    Utility.delTree(fTomcatRoot);
                }

                // The method's result is this final rename only.
                bResult = fCurrentDocuShareRoot.renameTo(fNewDocuShareRoot);
            }
        } else if (_sCurrentRoot.equals("")) {
            // Reverse case: the DocuShare folder is currently ROOT and gets the new name, after
            // which Tomcat's backed-up ROOT.orig is put back if it exists.
            String sTomcatRoot = _sHome + File.separator + _sDir + File.separator + "webapps" + File.separator
                    + "ROOT";
            String sTomcatRootBack = _sHome + File.separator + _sDir + File.separator + "webapps" + File.separator
                    + "ROOT.orig";
            String sNewDocuShareRoot = _sHome + File.separator + _sDir + File.separator + "webapps" + File.separator
                    + _sNewRoot;
            String sCurrentDocuShareRoot = _sHome + File.separator + _sDir + File.separator + "webapps"
                    + File.separator + "ROOT";

            // Nothing moves when the target name already verifies as a DocuShare web root.
            if (!Utility.verifyDocuShareWebRoot(sNewDocuShareRoot)) {
                File fTomcatRoot = new File(sTomcatRoot);
                File fTomcatRootBack = new File(sTomcatRootBack);
                File fCurrentDocuShareRoot = new File(sCurrentDocuShareRoot);
                File fNewDocuShareRoot = new File(sNewDocuShareRoot);
                // The result reflects only this rename, and restoring ROOT.orig does not change
                // it.
                bResult = fCurrentDocuShareRoot.renameTo(fNewDocuShareRoot);
                if (fTomcatRootBack.exists() && fTomcatRootBack.renameTo(fTomcatRoot)) {
                    Utility.delTree(fTomcatRootBack);
                }
            }
        } else {

            String sNewDocuShareRoot = _sHome + File.separator + _sDir + File.separator + "webapps"
                    + File.separator + _sNewRoot;

            if (_bDebug) {
                System.out.println("************ sNewDocuShareRoot >" + sNewDocuShareRoot + "< ***************");
            }
            String sCurrentDocuShareRoot = _sHome + File.separator + _sDir + File.separator + "webapps"
                    + File.separator + _sCurrentRoot;

            if (_bDebug) {
                System.out.println("************ sCurrentDocuShareRoot >" + sCurrentDocuShareRoot
                        + "< ***************");
            }

            // pick a pass through directory name that does not exist yet by appending "z"
            String sPassThroughRoot = sCurrentDocuShareRoot + ".hld";

            if (_bDebug) {
                System.out.println("************ sPassThroughRoot >" + sPassThroughRoot + "< ***************");
            }

            File fCurrentDocuShareRoot = new File(sCurrentDocuShareRoot);
            File fNewDocuShareRoot = new File(sNewDocuShareRoot);
            File fPassThroughRoot = new File(sPassThroughRoot);
            // For example, if docushare.hld and docushare.hldz both exist, the loop settles on
            // docushare.hldzz.
            while (fPassThroughRoot.exists()) {
                sPassThroughRoot = sPassThroughRoot + "z";
                fPassThroughRoot = new File(sPassThroughRoot);
            }

            if (_bDebug) {
                System.out.println("************ verify web root sCurrentDocuShareRoot >" + sCurrentDocuShareRoot
                        + "< ***************");
            }

            // Computed here only for the debug output; the check below calls the method again.
            boolean bVerify = Utility.verifyDocuShareWebRoot(sCurrentDocuShareRoot);
            if (_bDebug) {
                System.out.println("************ verify web root sCurrentDocuShareRoot >" + sCurrentDocuShareRoot
                        + "< >" + Boolean.toString(bVerify) + "< ***************");
            }
            // The current folder must be a DocuShare web root, otherwise false is returned before
            // any folder is renamed.
            if (!Utility.verifyDocuShareWebRoot(sCurrentDocuShareRoot)) {
                if (_bDebug) {
                    System.out.println("************ verify web root failed - returning false ***************");
                }
                return false;
            }

            if (_bDebug) {
                System.out
                        .println("************ verify web root sNewDocuShareRoot >" + sNewDocuShareRoot
                                + "< ***************");
            }

            // on Windows, roots that differ only by case are the same directory, so the new root is not checked
            boolean bCheckNewRoot = true;
            // os.name is compared in lower case, so any value starting with Windows in any letter
            // case matches.
            if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                if (_bDebug) {
                    System.out
                            .println("************ windows so check if current root and new root are same buy mixed case ***************");
                }
                if (sCurrentDocuShareRoot.equalsIgnoreCase(sNewDocuShareRoot)) {
                    if (_bDebug) {
                        System.out
                                .println("************ windows and mixed case so don't check new root ***************");
                    }
                    bCheckNewRoot = false;
                }
            }
            if (bCheckNewRoot) {
                bVerify = Utility.verifyDocuShareWebRoot(sNewDocuShareRoot);
                if (_bDebug) {
                    System.out.println("************ verify web root sNewDocuShareRoot >" + sNewDocuShareRoot
                            + "< >" + Boolean.toString(bVerify) + "< ***************");
                }

                // if the new root already exists, back it up
                if (Utility.verifyDocuShareWebRoot(sNewDocuShareRoot)) {
                    String sBackupNewRoot = sNewDocuShareRoot + ".orig";
                    if (_bDebug) {
                        System.out.println("************ sBackupNewRoot >" + sBackupNewRoot + "< ***************");
                    }
                    File fBackupNewRoot = new File(sBackupNewRoot);
                    // An older backup is removed first, because renameTo would fail while the
                    // target exists. The result is only logged.
                    if (fBackupNewRoot.exists()) {
                        Utility.delTree(fBackupNewRoot);
                    }
                    boolean bRename = fNewDocuShareRoot.renameTo(fBackupNewRoot);
                    if (_bDebug) {
                        System.out.println("************ sBackupNewRoot >" + sBackupNewRoot + "< >"
                                + Boolean.toString(bRename) + "< ***************");
                    }
                    // Waits one second after the backup before the move begins.
                    Utility.mySleep(1000);
                }

            }

            // rename in two steps through the pass through directory, retrying each step up to 10 times
            if (_bDebug) {
                System.out.println("************ now rename >" + sCurrentDocuShareRoot + "< to >"
                        + sNewDocuShareRoot + "< ***************");
            }
            // Each try is followed by a one-second sleep, even a successful one, so a root change
            // takes at least two seconds and up to about twenty when every try of both steps
            // fails.
            boolean bWorked = false;
            int iCount = 0;
            while (!bWorked && iCount < 10) {
                bResult = fCurrentDocuShareRoot.renameTo(fPassThroughRoot);
                bWorked = bResult;
                iCount++;
                Utility.mySleep(1000);
            }
            // The second step runs only if the folder reached the pass-through name. If that step
            // then fails, the folder stays under the pass-through name and false is returned.
            if (bResult) {
                bWorked = false;
                iCount = 0;
                while (!bWorked && iCount < 10) {
                    bResult = fPassThroughRoot.renameTo(fNewDocuShareRoot);
                    bWorked = bResult;
                    iCount++;
                    Utility.mySleep(1000);
                }
            }
            if (_bDebug) {
                System.out.println("************ sNewDocuShareRoot >" + sNewDocuShareRoot + "< >"
                        + Boolean.toString(bResult) + "< ***************");
            }

        }
        // In the two ROOT cases, bResult stays true when the target already verified as a web root
        // and no rename was done.
        return bResult;
    }
}
