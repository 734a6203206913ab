package com.cymelia.docushare.cli.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class PatchEngineImpl {
	public static final String NEWLINE 	 = System.getProperty("line.separator");

	/**
	 * Static, so messages gathered by all instances accumulate in one string.
	 */
	private static String		     _sPatchErrorMsg 			= "";
	private static String 		     _sPatchWin32RegistryPrefix = "";		
	private static String		     _sPatchEngineTempLogFile   = null;

	private String				 _sPatchJar 					= null;
	private String				 _sEffectiveEngine			= null;
	private String				 _sUnixUser	      			= null;
	private String				 _sUnixGroup	      		= null;
	private String				 _sDocuShareHome	      	= null;
	private String				 _sDocuShareRoot	      	= "docushare";
	private Hashtable            _htVariables				= null;

	private String  			 _sTempDir				    = null;

	private boolean 	         _bIsWindows              	= false;
	private boolean 	         _bIsLinux                	= false;
	private boolean 	         _bIsSolaris              	= false;
	private boolean 			 _bDebug                  	= false;
	private boolean 			 _bUpdateUserGroup        	= false;

	// Locales supported by this OS
	private Vector 			     _vOSLocales       		= null;

	private int 				 _iReturnCode				= 0;
	
	/**
	 * An interruption during the sleep is swallowed and the call simply returns early.
	 */
	private static void mySleep(int iMSec) {
	try {
	    Thread.sleep(iMSec);
	} catch (Exception e){
	}
    }
	
    /**
     * The entries are always read from _sPatchJar.
     */
    public java.util.Enumeration getJarIndex(String sFileName) throws IOException {
		JarFile jSourceJarFile = new JarFile(_sPatchJar);
		Enumeration enumJarIndex = jSourceJarFile.entries();
		return enumJarIndex;
    }

    /**
     * Verify that the directory passed in exists OR can created.  It
     * is assumed that destination desires the directory creation
     * before the parameter is passed in.
     *
     * @param strDirLocation - directory spec
     * @return - status
     */
    private boolean verifyDirectory(String strDirLocation) {
		File fDirLoc = new File(strDirLocation);
	
		boolean bCreateResult = true;

		// An existing path that is not a directory fails; a missing one is created together with
		// any missing parents.
		if (fDirLoc.exists()) {
		    if (!fDirLoc.isDirectory()) {
				bCreateResult = false;
		    }
		} else {
		    bCreateResult = fDirLoc.mkdirs();
		}
	
		return bCreateResult;
    }

    /**
     * inflate to file
     *
     * jam in a lastModified date
     *
     * @param sEntryName          - file zip spec from jar location
     * @param sDestination        - file destination location
     * @return                    - status
     */
    private boolean extractFile(String sEntryName, String sDestination) {
		// Opens the patch jar afresh on each call and extracts one entry to sDestination.
		JarFile jSourceJarFile = null;
		ZipEntry zipArchiveEntry = null;
		InputStream jisInputStream = null;
		BufferedInputStream bInputStream = null;
	
		boolean bReturnStatus = true;
	
		int len = 0;
	
		byte ba[] = new byte[512];
		FileOutputStream fDestFOS = null;
		BufferedOutputStream bDestBOS = null;
		long jarLastModifiedDate = -1;
	
		try {
			try {
		    	jSourceJarFile = new JarFile(_sPatchJar);
		    	zipArchiveEntry = jSourceJarFile.getEntry(sEntryName);
		    	// A missing entry returns false without creating or touching the destination file.
		    	if (zipArchiveEntry == null) {
					bReturnStatus = false;	
		    	} else {
					// save the lastModifiedDate ...
					jarLastModifiedDate = zipArchiveEntry.getTime();

					jisInputStream = jSourceJarFile.getInputStream(zipArchiveEntry);
					bInputStream = new BufferedInputStream(jisInputStream);
					
					// now it is reasonable to make the file...
					
					fDestFOS = new FileOutputStream(sDestination);
					bDestBOS = new BufferedOutputStream(fDestFOS);
					
					// Each 512-byte block is flushed as it is written.
					while ((len = bInputStream.read(ba, 0, 512)) != -1) {
			    	bDestBOS.write(ba, 0, len);
			    	bDestBOS.flush();
					}
		    	}
			} catch (IOException ioe) {
		    	if (_bDebug ) { logMessage("PatchEngineImpl.extractFile: caught IOException = >" + ioe.getMessage() + "<");}
		    	appendPatchErrorMsg("PatchEngineImpl.extractFile: caught IOException = >" + ioe.getMessage() + "<"); 
		    	bReturnStatus = false;
			} catch (Exception e) {
		    	if (_bDebug ) { logMessage("PatchEngineImpl.extractFile: caught Exception = >" + e.getMessage() + "<");}
		    	appendPatchErrorMsg("PatchEngineImpl.extractFile: caught Exception = >" + e.getMessage() + "<"); 
		    	bReturnStatus = false;
			} finally {
		    	// Streams are closed in the finally so they are released on every path; a failure
		    	// while closing makes the result false.
		    	if (jisInputStream != null) { jisInputStream.close(); }
		    	if (bInputStream != null) { bInputStream.close(); }
		    	if (fDestFOS != null) { fDestFOS.close(); }
		    	if (bDestBOS != null) { bDestBOS.close(); }
		    	if (jSourceJarFile != null) { jSourceJarFile.close(); }
			}
		} catch (IOException ioe) {
			// closing one of the streams failed
			bReturnStatus = false;
		}
	
		// The date is set only after every stream is closed, so the final writes do not overwrite
		// it; an entry with no known time (-1) leaves the file date as written.
		if ((zipArchiveEntry != null) && (jarLastModifiedDate != -1)) {
		    // we have a zip archive entry to look at OR the last modified date...
			
		    File fDestFile = new File(sDestination);
			
		    if (fDestFile != null) {
				fDestFile.setLastModified(jarLastModifiedDate);
				if (_bDebug ) { logMessage("PatchEngineImpl.extractFile: set last modifiled date");}
		    }
		}
		return bReturnStatus;
    }


    /**
     * updateUserGroupForFile
     * run chown and chgrp for the file, or recursively for the directory
     * when the file spec ends with '*'
     *
     * @param sFile - file spec
     * @return      - status
     */
    private boolean updateUserGroupForFile(String sFile) {
		boolean bUpdateResult = true;

		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: start");}

		try {
	    	if (_bUpdateUserGroup) {
				if (sFile.endsWith("*")) {
		    		//
		    		//We have a chown and chgrp of multiple files...
		    		//
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: location is >" + sFile + "<");}

		    		String sPath = sFile.substring(0, sFile.length()-2);
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sPath is >" + sPath + "<");}
		    		File fPath = new File(sPath);
		    		String sParent = fPath.getParent();
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sParent is >" + sParent + "<");}
	  	  			String sDir = sPath.substring( sParent.length() + 1 );
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sDir is >" + sDir + "<");}
		    		
			    	String sCommand  = "run";
			    	String sPlatform = null;
			    	if (_bIsSolaris) { sPlatform = "Solaris"; }
			    	if (_bIsLinux) { sPlatform = "Linux"; }
			    	
			    	String sRun   	 = "/bin/chown -R " + _sUnixUser + " " + sDir;
			    	String sWorkingDir  = sParent;
			    	String sOutputDir = sParent;
	
					String sFullCommand;
					// The command is one colon-separated string; engines "1.0", "1.1" and "1.2"
					// take five fields, later engines take an extra "ALL" field after the
					// platform.
					if (_sEffectiveEngine.equals("1.0") || _sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2")) {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" +                       sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					} else {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" + "ALL" + ":" + sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					}
					
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sCommand      = >" + sCommand + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sPlatform     = >" + sPlatform + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sRun          = >" + sRun + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sWorkingDir   = >" + sWorkingDir + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sOutputDir    = >" + sOutputDir + "<");}
					
		    		// on Solaris the result of doRun is ignored
		    		if (_bIsSolaris) {
						doRun(sFullCommand);
		    		} else {
	    	   		 	// Off Solaris each doRun overwrites bUpdateResult, so the value returned
	    	   		 	// is that of the last command run, the chgrp.
	    	   		 	bUpdateResult = doRun(sFullCommand);
		    		}
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: back from doRun - bUpdateResult = >" + Boolean.toString(bUpdateResult) + "<");}
					
		    		// The group change is a separate command run after the owner change, reusing
		    		// the same working and output directories.
		    		sRun   	 = "/bin/chgrp -R " + _sUnixGroup + " " + sDir;
					if (_sEffectiveEngine.equals("1.0") || _sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2")) {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" +                       sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					} else {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" + "ALL" + ":" + sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					}
					
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sCommand      = >" + sCommand + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sPlatform     = >" + sPlatform + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sRun          = >" + sRun + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sWorkingDir   = >" + sWorkingDir + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sOutputDir    = >" + sOutputDir + "<");}
					
		    		// on Solaris the result of doRun is ignored
		    		if (_bIsSolaris) {
						doRun(sFullCommand);
		    		} else {
	    	   		 	bUpdateResult = doRun(sFullCommand);
		    		}
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: back from doRun - bUpdateResult = >" + Boolean.toString(bUpdateResult) + "<");}
	
				} else {
					// we have a change chown and chgrp for one file. 
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: single file is >" + sFile + "<");}
					
			    	String sCommand  = "run";
			    	String sPlatform = null;
			    	if (_bIsSolaris) { sPlatform = "Solaris"; }
			    	if (_bIsLinux) { sPlatform = "Linux"; }
			    	
			    	String sRun   	 = "/bin/chown " + _sUnixUser + " " + sFile;
			    	// A single file runs from "+DSH+/bin" rather than its own parent, so sFile is
			    	// passed to chown and chgrp exactly as given.
			    	String sWorkingDir  = "+DSH+/bin";
			    	String sOutputDir = "+DSH+/bin";

					String sFullCommand;
					
					if (_sEffectiveEngine.equals("1.0") || _sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2")) {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" +                       sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					} else {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" + "ALL" + ":" + sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sCommand      = >" + sCommand + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sPlatform     = >" + sPlatform + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sRun          = >" + sRun + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sWorkingDir   = >" + sWorkingDir + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sOutputDir    = >" + sOutputDir + "<");}
					
		    		// on Solaris the result of doRun is ignored
		    		if (_bIsSolaris) {
						doRun(sFullCommand);
		    		} else {
	    	   		 	bUpdateResult = doRun(sFullCommand);
		    		}
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: back from doRun - bUpdateResult = >" + Boolean.toString(bUpdateResult) + "<");}
	
		    		sRun   	 = "/bin/chgrp " + _sUnixGroup + " " + sFile;
					if (_sEffectiveEngine.equals("1.0") || _sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2")) {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" +                       sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					} else {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" + "ALL" + ":" + sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					}
					
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sCommand      = >" + sCommand + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sPlatform     = >" + sPlatform + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sRun          = >" + sRun + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sWorkingDir   = >" + sWorkingDir + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sOutputDir    = >" + sOutputDir + "<");}
					
		    		// on Solaris the result of doRun is ignored
		    		if (_bIsSolaris) {
						doRun(sFullCommand);
		    		} else {
	    	   		 	bUpdateResult = doRun(sFullCommand);
		    		}
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: back from doRun - bUpdateResult = >" + Boolean.toString(bUpdateResult) + "<");}
				}
			} else {
		    	if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: do not need to update"); }
			}
	    	
		} catch(Exception e) {
	    	if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: caught Exception = >" + e.getMessage() + "<"); }
	    	bUpdateResult = false;
		}
	
		return bUpdateResult;
    }
	
	/**
     * Writes the stream (representing a file already inflated)
     * to a specified directory with a specified filename and then
     * chmods the written file to the given mode.
	 * A failed chmod is ignored.
     */
    private void writeInflatedFileToDir (BufferedInputStream bInputStream,
									     String sFile, String sDir, String sMode)
	throws IOException {
		
		/* Dump the patch file to the patch directory */
    	int len = 0;
    	byte ba[] = new byte[512];
		
    	// The path is joined with "/" whatever the platform separator is.
    	StringBuffer sSB = new StringBuffer(sDir);
    	sSB.append("/");
    	sSB.append(sFile);
    	FileOutputStream fisFIS = new FileOutputStream(sSB.toString());
    	
    	try {
			BufferedOutputStream bDestBOS = new BufferedOutputStream(fisFIS);
			try {
				// The caller owns bInputStream; it is read to its end here but not closed.
				while ((len = bInputStream.read(ba, 0, 512)) != -1) {
					bDestBOS.write(ba, 0, len);
					bDestBOS.flush();
		    	}
			} finally {
				bDestBOS.close();
			}

			//
			// now chmod the file to the given mode
			//
			try {
				// chmod is run as an argument array, so no shell is involved and a path with
				// spaces stays one argument.
				String[] saChmod = new String[] { "chmod", sMode, sSB.toString() };
	
				Process dsProc = Runtime.getRuntime().exec(saChmod);
				try {
		    		// Waits for chmod to finish before returning, so the mode is in place when the
		    		// method returns.
		    		dsProc.waitFor();
				}
				finally {
		    		dsProc.destroy();
				}
			} catch (Exception e) {
				// Failed chmod    		
			}
		} finally {
			fisFIS.close();
		}
    }
	
    /**
     * Same as the four-argument version but leaves the file mode as created.
     */
    private void writeInflatedFileToDir (BufferedInputStream bInputStream,
			 							String sFile, String sDir)
		throws IOException {
		
    		/* Dump the patch file to the patch directory */
	    	int len = 0;
	    	byte ba[] = new byte[512];
			
	    	StringBuffer sSB = new StringBuffer(sDir);
	    	sSB.append("/");
	    	sSB.append(sFile);
	    	FileOutputStream fisFIS = new FileOutputStream(sSB.toString());
	    	
	    	try {
				BufferedOutputStream bDestBOS = new BufferedOutputStream(fisFIS);
				try {
					while ((len = bInputStream.read(ba, 0, 512)) != -1) {
						bDestBOS.write(ba, 0, len);
						bDestBOS.flush();
			    	}
				} finally {
					bDestBOS.close();
				}
			} finally {
				fisFIS.close();
			}
    }
    

    
    /**
     * replaceString
     * - replace all occurrences of sKey in sOrig with sReplace
     * @param sOrig - original string in which the replace will take place
     * @param sKey - key to be replaced in the original string
     * @param sReplace - replacement string
     * @return - string with sKey replaced with sReplace
     */
    private static String replaceString(String sOrig, String sKey, String sReplace) {
		String sReturn = sOrig;
		String sBeg = null;
		String sEnd = null;
	
		int i = sReturn.indexOf(sKey);
		int iKeyLength = sKey.length();
		int iReplaceLength = sReplace.length();
	
		// The search resumes after the inserted text, so a replacement that contains the key is
		// not replaced again, e.g. key "a" and replacement "aa" turn "aba" into "aabaa".
		while (i != -1) {
	    	sBeg = sReturn.substring(0, i);
	    	sEnd = sReturn.substring(i + iKeyLength);
			
	    	sReturn = sBeg + sReplace + sEnd;
	    	
	    	i = sReturn.indexOf(sKey, i + iReplaceLength);
		}
	
		return sReturn;
    }
    
	private String expandCommandLine(String sCommandLine) {
		return expandCommandLine( sCommandLine, false);
	}

    /**
     * Substitutes the patch variables and the +DSH+, +DSR+ and +DSLOCALE+
     * macros in a command line
     * @param sCommandLine command line spec
     * @param bExpandVariablesOnly only substitute the patch variables
     * @return command line with substitutions
     */
    private String expandCommandLine(String sCommandLine, boolean bExpandVariablesOnly) {
		boolean bDirsubstitution = false;
		Enumeration eVariableList = _htVariables.keys();
		String sVariableKey = null;
		
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: start");}
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine      = >" + sCommandLine + "<");}	
			
			// expand the patch variables FIRST...
			while (eVariableList.hasMoreElements()) {
				sVariableKey = (String)eVariableList.nextElement();
				
				if (sCommandLine.indexOf(sVariableKey) != -1) {
					//Found the key in the command line so substitute the value for the key
					sCommandLine = replaceString(sCommandLine, sVariableKey, (String)_htVariables.get(sVariableKey));
					bDirsubstitution = true;
				}
			}
			
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine (aft expand var) = >" + sCommandLine + "<");}
		
		// With bExpandVariablesOnly the macros are left in place and backslashes are never
		// converted.
		if (bExpandVariablesOnly) {
			return sCommandLine;
		}
		
			// deal with +DSH+
			if (sCommandLine.indexOf("+DSH+") != -1) {
				sCommandLine = replaceString(sCommandLine, "+DSH+", _sDocuShareHome);
			}
			
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine (aft expand DSH) = >" + sCommandLine + "<");}
		
			//deal with +DSR+
			if (sCommandLine.indexOf("+DSR+") != -1) {
				sCommandLine = replaceString(sCommandLine, "+DSR+", _sDocuShareRoot);
			}
			
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine (aft expand DSR) = >" + sCommandLine + "<");}
			
			//deal with +DSLOCALE+
			if (sCommandLine.indexOf("+DSLOCALE+") != -1) {
				// The locale comes from the JVM default, e.g. "en_US", not from the list in
				// _vOSLocales.
				sCommandLine = replaceString(sCommandLine, "+DSLOCALE+", Locale.getDefault().toString());
			}
			
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine (aft expand DSLOCALE) = >" + sCommandLine + "<");}
					
		// Backslashes become slashes only when no patch variable was substituted; once any
		// variable was, the whole line keeps its backslashes, including those in variable values.
		if (!bDirsubstitution) {
			//No variable was substituted: replace every '\' with '/' in the whole sCommandLine
			sCommandLine = sCommandLine.replace('\\', '/');
		}

		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine (aft expand slash)= >" + sCommandLine + "<");}
		
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: end of line");}
		
		return sCommandLine;
    }

    /**
	 * getJarCommand
     * @return - jar command spec
     */
    private String getJarCommand() {
		// use jdk 6.0 if it is here...
		String sDS_JAR = _sDocuShareHome + File.separator + "jdk1.6.0" + File.separator + "bin" + File.separator + "jar";
	
		String sDS_JAR_EXE = sDS_JAR;
		if (_bIsWindows) {
	    	sDS_JAR_EXE = sDS_JAR_EXE + ".exe";
		}
	
		// On Windows existence is checked on the ".exe" name, but the returned path has no
		// extension.
		File fDS_JAR_EXE = new File(sDS_JAR_EXE);
		if (fDS_JAR_EXE.exists()) {
	    	return sDS_JAR;
		}
		
		// then check for 1.3.1
		sDS_JAR = _sDocuShareHome + File.separator + "jdk1.3.1" + File.separator + "bin" + File.separator + "jar";
	
		sDS_JAR_EXE = sDS_JAR;
		if (_bIsWindows) {
	    	sDS_JAR_EXE = sDS_JAR_EXE + ".exe";
		}
		
		fDS_JAR_EXE = new File(sDS_JAR_EXE);
		if (fDS_JAR_EXE.exists()) {
	    	return sDS_JAR;
		}
		
		return null;
    }

    /**
     * determine the database type
     *
     * @param sDST - database type spec
     * @return - meaning of dabase type
     */
    private int getDatabaseType(String sDST) {
		// Matches are exact and case-sensitive; "PostgreSQL" and "Postgres" both give 7, and any
		// unlisted name, including the empty string, gives 6.
		if (sDST.equals("Oracle8")) {
	    	return 2;	
		} else if (sDST.equals("Oracle9")) {
	    	return 3;
		} else if (sDST.equals("Oracle")) {
	    	return 1;
		} else if (sDST.equals("SQLServer")) {
	    	return 4;
		} else if (sDST.equals("MSDE")) {
	    	return 5;
		} else if (sDST.equals("PostgreSQL")) {
	    	return 7;
		} else if (sDST.equals("Postgres")) {
	    	return 7;
		} else if (sDST.equals("DB2")) {
	    	return 8;
		} else {
			return 6;
		}
    }

    /**
     * parseDocuShareRoot
     *
     * replace sKey with sValue (ROOT for an empty or "/" value) in sOriginal
     * when sOriginal refers to tomcat
     */
    private String parseDocuShareRoot(String sOriginal, String sKey, String sValue) {
		String sReturn = sOriginal;
	
		// Both an empty root and "/" map to the web application name "ROOT".
		if (sValue.equals("")) {
	    	sValue = "ROOT";
		}
		if (sValue.equals("/")) {
	    	sValue = "ROOT";
		}
	
		// Replacement happens only when the original text contains "tomcat"; otherwise it is
		// returned unchanged.
		if (sReturn.indexOf("tomcat") != -1) {
	    	if (_bDebug ) { logMessage("PatchEngineImpl.parseDocuShareRoot: parsing >" + sOriginal + "< to replace >" + sKey + "< with >" + sValue + "<");}
	    	sReturn = replaceString(sOriginal, sKey, sValue);
	    	if (_bDebug ) { logMessage("PatchEngineImpl.parseDocuShareRoot: parsed >" + sReturn + "<");}
		}
		
		return sReturn;
    }

	/**
	 * gatherOSLocales()
	 * Runs "locale -a" on the non-Windows machines through a temporary
	 * shell script and reads its output, lower-cased, into _vOSLocales.
	 * On Windows nothing is gathered.
	 */
	private boolean gatherOSLocales(){
		// On Windows nothing is gathered and _vOSLocales is left as it was.
		if (_bIsWindows) {
			return true;
		}

		File fDestTempDir = new File(_sTempDir);
		// The temp directory must be writable, since both the shell script and its output file are
		// created there.
		if (!fDestTempDir.canWrite()) {
			if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: can not write to the temp dir >" + _sTempDir + "<");}
			return false;
		}

		String sLocalesOutputFile = _sTempDir + File.separator + "oslocales.txt";
		File fLocalesOutputFile = new File(sLocalesOutputFile);

		// delete the fLocalesOutputFile file if it already exists
		if (fLocalesOutputFile.exists()) {
			if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: temp output file exists - delete"); }
			// Garbage collection is requested before the delete, and there is a one-second pause
			// after it, before the file is created again by the script.
			System.gc();
			boolean bDeleteResult = fLocalesOutputFile.delete();
			if (!bDeleteResult) {
				if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: temp output file delete failed"); }
				return false;
			}
			
			mySleep(1000);  //sleep for a second
		}

		// write a temporary shell script, run it and wait for it
		String sCommandLine = "locale -a > " + sLocalesOutputFile;

		String sTempShellFile = _sTempDir + File.separator + "runit.sh";
		String sCreateDirCommandLine = "/bin/sh " + sTempShellFile;

		FileOutputStream fosFOS = null;
		OutputStreamWriter oswOSW = null;
		BufferedWriter bwBOFW = null;

        try {
           fosFOS = new FileOutputStream(sTempShellFile);
           oswOSW = new OutputStreamWriter(fosFOS);
           bwBOFW = new BufferedWriter(oswOSW);

           bwBOFW.write(sCommandLine);
           bwBOFW.newLine();
           bwBOFW.write(" ");
           bwBOFW.newLine();
           bwBOFW.flush();
           bwBOFW.close();
        } catch (Exception ex) {
        }

		if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: sCommandLine = >" + sCreateDirCommandLine + "<");}
		ProcessRunner prOSLocales = new ProcessRunner(_bDebug, sCreateDirCommandLine, null, "OSLocales", _sTempDir, _sTempDir, true);
		prOSLocales.start();

		if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: Installer started polling");}
		
		// Polls once a second until the runner thread ends; there is no time limit.
		while (prOSLocales.isAlive()) {
			mySleep(1000);  //sleep for a second
		}

		// The return code is saved but not checked; the method still reads whatever output file
		// exists.
		_iReturnCode = prOSLocales.returnCode();

		if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: Installer finished polling");}

		FileInputStream fisFIS = null;
		InputStreamReader isrISR = null;
		BufferedReader brBIFR = null;
		boolean bEndOfInputStream = false;
		String sOneLine = null;

		String sFile = sLocalesOutputFile;

		try {
			fisFIS = new FileInputStream(sFile);
			isrISR       = new InputStreamReader(fisFIS);
			brBIFR      = new BufferedReader(isrISR);
		} catch (Exception ex) {
			// A missing or unreadable output file gives false, leaving _vOSLocales unchanged.
			return false;
		}

		_vOSLocales = new Vector();
		
        try {
            sOneLine = brBIFR.readLine();
            if (sOneLine == null) {
                bEndOfInputStream = true;
            }
            else {
            	// Locale names are lower-cased so later comparisons can ignore case.
            	sOneLine = sOneLine.toLowerCase();
            }
        } catch (IOException e) {
            bEndOfInputStream = true;
        }

        // Reading stops at end of file or on the first read error; the lines read so far are kept.
        while (!bEndOfInputStream) {
        	_vOSLocales.add(sOneLine);
            try {
               sOneLine = brBIFR.readLine();
               if (sOneLine == null) {
                  bEndOfInputStream = true;
               } else {
               	sOneLine = sOneLine.toLowerCase();
               }
            } catch (IOException e) {
               bEndOfInputStream = true;
            }
        }

        try 
        { fisFIS.close(); } 
        catch (Exception ex) {}
		// True even when "locale -a" printed nothing, in which case _vOSLocales is empty but not
		// null.
		return true;
    }

    /**
     * Append a message with a prefix to the verbage collected in the Patch on why
     * a patch won't apply or failed
     * @param sError
     */
	public static void appendPatchErrorMsg(String sError) {
		// check to see that if Start Installing is in the string,
		if (sError.indexOf("Start installing") >= 0) {
			// output as is
			_sPatchErrorMsg = _sPatchErrorMsg + sError + NEWLINE;
			return;
		}
	    _sPatchErrorMsg = _sPatchErrorMsg + "DSUpdateError: " + sError + NEWLINE;
	}

	/**
	 * Return current value of patch error msg.
	 * @return the collected patch error messages
	 */
	public static String getPatchErrorMsg() {
		return _sPatchErrorMsg;
	}	

	/**
	 * Return the current DocuShare prefix name for the Windows Registry.
	 * @return the registry prefix
	 */
	public static String getPatchWin32RegistryPrefix() {
		return _sPatchWin32RegistryPrefix;
	}
	
	/**
	 * Setter for the DocuShare Prefix name for Windows Registry.
	 * @param sValue
	 */
	public static void setPatchWin32RegistryPrefix(String sValue) {
		_sPatchWin32RegistryPrefix = sValue;
	}
	
	/**
	 * Return the current name of the temporary log file for the PatchEngine.
	 * @return the temporary log file name
	 */
	public static String getPatchEngineTempLogFile() {
		return _sPatchEngineTempLogFile;
	}
}
