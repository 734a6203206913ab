/*
 * Moves an application directory inside <home>/<dir>/webapps from one web-root name to another,
 * where an empty name stands for the webapps ROOT directory. The constructor copies the home, the
 * directory and both root names (passed through Utility.verifyRoot) from a TomcatConfig into
 * static fields, so every instance reads whatever the latest constructor stored. update then runs
 * checkRoot, which picks one of three rename paths and reports success as a boolean. A system
 * property switches on debug tracing to standard output.
 */
package com.cymelia.docushare.common.impl;

import java.io.File;

/**
 * <code>DocuShareRoot</code> is responsible for changing
 * the DocuShare web root (e.g. ROOT) if required.
 */
public class DocuShareRoot {

    /**
     * All fields are static yet set through this in the constructor, so creating a second instance
     * changes what an earlier instance does on update.
     */
    private static String _sHome = null;
    private static String _sCurrentRoot = null;
    private static String _sNewRoot = null;
    private static boolean _bDebug = false;
    private static String _sDir = null;
    
    /**
     * Construct a DocuShareRoot
     */
    public DocuShareRoot(final String sHome, final TomcatConfig tcConfig) {
        this._sHome = sHome;
        this._sCurrentRoot = Utility.verifyRoot(tcConfig.getCurrentRoot());
        this._sNewRoot = Utility.verifyRoot(tcConfig.getNewRoot());
        this._sDir = tcConfig.getDir();
        
	String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
	if (sDebug != null) {
	    // Boolean parsing gives true only for the text "true" in any letter case; any other value,
	    // such as "yes", leaves debug off.
	    this._bDebug = new Boolean(sDebug).booleanValue();
	}
    }
    
    /**
     * Returns true when the roots already match or the move succeeded, and false when a root is
     * null or a check or rename failed.
     */
    public boolean update() {
        
        boolean bResult = false;
        
        // check if current root is different from new root
        bResult = checkRoot();
        
        return bResult;
        
    }
    
    private boolean checkRoot() {
        
        if (this._bDebug) System.out.println("DocuShareRoot.checkRoot: _sCurrentRoot >" + this._sCurrentRoot + "<");
        if (this._bDebug) System.out.println("DocuShareRoot.checkRoot: _sNewRoot >" + this._sNewRoot + "<");
        
        // A null root from the config or from verifyRoot leaves nothing to decide, so no directory
        // is touched.
        if ((this._sCurrentRoot == null) || (this._sNewRoot == null)) {
            return false;
        }
        
        if (this._sCurrentRoot.equals(this._sNewRoot)) {
            return true;
        }
        
        boolean bResult = true;
        if (this._bDebug) System.out.println("DocuShareRoot.checkRoot: continuing");
        
        // Roots are different so make the change
        if (this._sNewRoot.equals("")) {
            String sTomcatRoot = this._sHome + File.separator + this._sDir + File.separator + "webapps" + File.separator + "ROOT";
            String sTomcatRootBack = this._sHome + File.separator + this._sDir + File.separator + "webapps" + File.separator + "ROOT.orig";
            String sNewDocuShareRoot = this._sHome + File.separator + this._sDir + File.separator + "webapps" + File.separator + "ROOT";
            String sCurrentDocuShareRoot =this._sHome + File.separator + this._sDir + File.separator + "webapps" + File.separator + this._sCurrentRoot;
            if (!Utility.verifyDocuShareWebRoot(sNewDocuShareRoot)) {
                File fTomcatRoot = new File(sTomcatRoot);
                File fTomcatRootBack = new File(sTomcatRootBack);
                File fCurrentDocuShareRoot = new File(sCurrentDocuShareRoot);
                File fNewDocuShareRoot = new File(sNewDocuShareRoot);
                if (fTomcatRootBack.exists()) {
                    Utility.delTree(fTomcatRootBack);
                }
                // ROOT is cleared first so that its name is free for the rename of the current
                // directory below.
                if (!fTomcatRoot.renameTo(fTomcatRootBack)) {
                    Utility.delTree(fTomcatRoot);
                }
                bResult = fCurrentDocuShareRoot.renameTo(fNewDocuShareRoot);
            }
        } else if (this._sCurrentRoot.equals("")) {
            String sTomcatRoot = this._sHome + File.separator + this._sDir + File.separator + "webapps" + File.separator + "ROOT";
            String sTomcatRootBack = this._sHome + File.separator + this._sDir + File.separator + "webapps" + File.separator + "ROOT.orig";
            String sNewDocuShareRoot = this._sHome + File.separator + this._sDir + File.separator + "webapps" + File.separator + this._sNewRoot;
            String sCurrentDocuShareRoot =this._sHome + File.separator + this._sDir + File.separator + "webapps" + File.separator + "ROOT";
            if (!Utility.verifyDocuShareWebRoot(sNewDocuShareRoot)) {
                File fTomcatRoot = new File(sTomcatRoot);
                File fTomcatRootBack = new File(sTomcatRootBack);
                File fCurrentDocuShareRoot = new File(sCurrentDocuShareRoot);
                File fNewDocuShareRoot = new File(sNewDocuShareRoot);
                bResult = fCurrentDocuShareRoot.renameTo(fNewDocuShareRoot);
                if (fTomcatRootBack.exists()) {
                	if (fTomcatRootBack.renameTo(fTomcatRoot)) {
                        Utility.delTree(fTomcatRootBack);
                    }
                }
            }
        } else {
        	String sNewDocuShareRoot = this._sHome + File.separator + this._sDir + File.separator + "webapps" + File.separator + this._sNewRoot;
        	if (this._bDebug) System.out.println("************ sNewDocuShareRoot >" + sNewDocuShareRoot + "< ***************");
        	String sCurrentDocuShareRoot =this._sHome + File.separator + this._sDir + File.separator + "webapps" + File.separator + this._sCurrentRoot;
       		if (this._bDebug) System.out.println("************ sCurrentDocuShareRoot >" + sCurrentDocuShareRoot + "< ***************");
			File fCurrentDocuShareRoot = new File(sCurrentDocuShareRoot);
			File fNewDocuShareRoot = new File(sNewDocuShareRoot);
			if (this._bDebug) System.out.println("************ verify web root sCurrentDocuShareRoot >" + sCurrentDocuShareRoot + "< ***************");
			boolean bVerify = Utility.verifyDocuShareWebRoot(sCurrentDocuShareRoot);
			if (this._bDebug) System.out.println("************ verify web root sCurrentDocuShareRoot >" + sCurrentDocuShareRoot + "< >" + Boolean.toString(bVerify) + "< ***************");
            if (!Utility.verifyDocuShareWebRoot(sCurrentDocuShareRoot)) {
                if (this._bDebug) System.out.println("************ verify web root failed - returning false ***************");
            	return false;
            }
			if (this._bDebug) System.out.println("************ verify web root sNewDocuShareRoot >" + sNewDocuShareRoot + "< ***************");
			bVerify = Utility.verifyDocuShareWebRoot(sNewDocuShareRoot);
			if (this._bDebug) System.out.println("************ verify web root sNewDocuShareRoot >" + sNewDocuShareRoot + "< >" + Boolean.toString(bVerify) + "< ***************");
			// A web root already at the target name is moved aside to <name>.orig, replacing any
			// older backup, before the main rename. The outcome of this backup rename is only
			// logged, and a one-second pause follows it.
			if (Utility.verifyDocuShareWebRoot(sNewDocuShareRoot)) {
				String sBackupNewRoot = sNewDocuShareRoot + ".orig";
				if (this._bDebug) System.out.println("************ sBackupNewRoot >" + sBackupNewRoot + "< ***************");
				File fBackupNewRoot = new File(sBackupNewRoot);
				if (fBackupNewRoot.exists()) {
					Utility.delTree(fBackupNewRoot);
				}
				boolean bRename = fNewDocuShareRoot.renameTo(fBackupNewRoot);
				if (this._bDebug) System.out.println("************ sBackupNewRoot >" + sBackupNewRoot + "< >" + Boolean.toString(bRename) + "< ***************");
				Utility.mySleep(1000);
			}
			if (this._bDebug) System.out.println("************ now rename >" + sCurrentDocuShareRoot + "< to >" + sNewDocuShareRoot + "< ***************");
			boolean bWorked = false;
			int iCount = 0;
			// The rename is tried up to ten times, one second apart, and the sleep also runs after
			// a successful attempt. bResult holds the outcome of the last attempt, so ten failures
			// return false after about ten seconds.
			while (!bWorked && iCount < 10) {
	        	bResult = fCurrentDocuShareRoot.renameTo(fNewDocuShareRoot);
				bWorked = bResult;
				iCount += 1;  // just in case we get stuck in a loop
				Utility.mySleep(1000);
			}
			if (this._bDebug) System.out.println("************ sNewDocuShareRoot >" + sNewDocuShareRoot + "< >" + Boolean.toString(bResult) + "< ***************");
        }
        
        return bResult;
    }
    
}
