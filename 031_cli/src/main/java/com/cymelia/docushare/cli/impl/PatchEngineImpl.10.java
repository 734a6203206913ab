package com.cymelia.docushare.cli.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Executes individual patch instructions. Each do* method gets one whole instruction line. It
 * returns false when the instruction cannot run, and true when the instruction ran or was skipped
 * because the platform or database did not match.
 */
public class PatchEngineImpl {
	private String _sPatchJar = null;
	private String _sEffectiveEngine = null;
	/* flag and default values for when we switch the DocuShare rootPath */
     private String _sTargetDocuShareRoot = "docushare";
     private String _sCurrentDocuShareRoot = "docushare";
     /**
      * Only doApplyXSLT reads this flag here, and it rewrites only the XML path.
      */
     private boolean _bSwitchDocuShareRoot = false;

	private boolean _bDebug = false;


/**
 * patch action to set the Win32 registry prefix
 * @param sAction - the patch instruction
 * @return 	true: action processed
 *			false: action failed or not supported by the engine version
 */
private boolean doUpdateRegistryPrefix(String sAction){
	// _sEffectiveEngine must be set before any do* method is called. The version check below sits
	// outside the try, so a null value throws instead of returning false.
	if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: >"+sAction+"<");

	String sMatchPattern = "";
	String sMatchResult = "";

	// engines before 1.3 don't support this command
	if(!_sEffectiveEngine.equals("1.0") && !_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")){
		try {
			StringTokenizer oTokenizedString = tokenAction(sAction);
			if(oTokenizedString == null) return false;

			String sCommand   = oTokenizedString.nextToken();
			String sPlatform  = oTokenizedString.nextToken();
			String sDatabase  = oTokenizedString.nextToken();
			String sNewPrefix = oTokenizedString.nextToken();
			// A missing optional token throws inside nextToken and leaves the "" default in place.
			try {                                 // optional field
				sMatchPattern = oTokenizedString.nextToken();
			} catch (Exception e){}
			try {                                 // optional field
				sMatchResult = oTokenizedString.nextToken();
			} catch (Exception e){}

			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sCommand            = >"+sCommand+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sPlatform           = >"+sPlatform+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sDatabase           = >"+sDatabase+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sNewPrefix          = >"+sNewPrefix+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sMatchPattern       = >"+sMatchPattern+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sMatchResult        = >"+sMatchResult+"<");

			// A platform or database mismatch skips the action and still returns true. Unlike the
			// other actions, this one never appends a patch error message.
			if(verifyPlatform(sPlatform)){
				if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: passed platform check");
				if(verifyDatabase(sDatabase)){
					if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: passed database check");
					// Missing optional fields still keep their separators, so a prefix P with no
					// pattern or result is stored as "P;;".
					setPatchWin32RegistryPrefix(sNewPrefix+";"+sMatchPattern+";"+sMatchResult);
				}
			}
			return true;
		} catch (Exception e){
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: caught Exception");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: "+e.getMessage());
			return false;
		}
	}
	if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: this command was developed for version 1.3");
	return false;
}


/**
 * patch action to update a property file from a property file in the patch
 * @param sAction - the patch instruction
 * @return 	true: update worked or was skipped for this platform/database
 *			false: update failed
 */
private boolean doUpdatePropertyFile(String sAction){
	final String sPrefix = "PatchEngineImpl.doUpdatePropertyFile:";
	if(_bDebug) logMessage(sPrefix+" >"+sAction+"<");

	boolean bRet = true;

	// engines before 1.3 don't support this command
	if(!_sEffectiveEngine.equals("1.0") && !_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")){
		try {
			StringTokenizer oTokenizedString = tokenAction(sAction);
			if(oTokenizedString == null) return false;

			// Tokens are positional. A missing required token throws, the outer catch records the
			// error, and the method returns false.
			String sCommand    = oTokenizedString.nextToken();
			String sPlatform   = oTokenizedString.nextToken();
			String sDatabase   = oTokenizedString.nextToken();
			String sLabel      = oTokenizedString.nextToken();
			String sTargetFile = oTokenizedString.nextToken();
			String sSrcFile    = oTokenizedString.nextToken();
			String sOverWrite;
			try {                                 // optional field
				sOverWrite = oTokenizedString.nextToken();
				// A missing overwrite token becomes "", and that "" still goes through
				// expandCommandLine before being passed on.
				if(sOverWrite == null) sOverWrite = "";
			} catch (Exception e){
				sOverWrite = "";
			}

			if(_bDebug){
				logMessage(sPrefix+" sCommand            = >"+sCommand+"<");
				logMessage(sPrefix+" sPlatform           = >"+sPlatform+"<");
				logMessage(sPrefix+" sDatabase           = >"+sDatabase+"<");
				logMessage(sPrefix+" sLabel              = >"+sLabel+"<");
				logMessage(sPrefix+" sTargetFile         = >"+sTargetFile+"<");
				logMessage(sPrefix+" sSrcFile            = >"+sSrcFile+"<");
				logMessage(sPrefix+" sOverWrite          = >"+sOverWrite+"<");
			}

			String sExpandedTargetFile = expandCommandLine(sTargetFile);
			String sExpandedSrcFile    = expandCommandLine(sSrcFile);
			String sExpandedOverWrite  = expandCommandLine(sOverWrite);

			if(_bDebug){
				logMessage(sPrefix+" sExpandedTargetFile = >"+sExpandedTargetFile+"<");
				logMessage(sPrefix+" sExpandedSrcFile    = >"+sExpandedSrcFile+"<");
				logMessage(sPrefix+" sExpandedOverWrite  = >"+sExpandedOverWrite+"<");
			}

			if(verifyPlatform(sPlatform)){
				if(_bDebug) logMessage(sPrefix+" passed platform check");
				if(verifyDatabase(sDatabase)){
					if(_bDebug) logMessage(sPrefix+" passed database check");
					if(_bDebug) logMessage(sPrefix+" Update target property file");
					if(updatePropertyFile(sLabel, sExpandedTargetFile, sExpandedSrcFile, sExpandedOverWrite)){
						if(_bDebug) logMessage(sPrefix+" Updated property file");
						bRet = true;
					} else {
						if(_bDebug) logMessage(sPrefix+" Update property file failed");
						bRet = false;
						appendPatchErrorMsg(sPrefix+" ["+sAction+"] on file:"+sExpandedTargetFile+" failed<");
					}
					// The pause runs only after an update was attempted, whether it succeeded or
					// failed.
					mySleep(250);
				}
			}
			return bRet;
		} catch (Exception e){
			if(_bDebug) logMessage(sPrefix+" caught Exception");
			if(_bDebug) logMessage(sPrefix+" "+e.getMessage());
			appendPatchErrorMsg(sPrefix+" ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
			return false;
		}
	}
	if(_bDebug) logMessage(sPrefix+" this command was developed for version 1.3");
	return false;
}


/**
 * patch action to restore commented out entries of a property file
 * @param sAction - the patch instruction
 * @return 	true: restore worked or was skipped for this platform/database
 *			false: restore failed
 */
private boolean doRestorePropertyFile(String sAction){
	// This log prefix lacks the "do" of the method name, so search logs for "RestorePropertyFile".
	final String sPrefix = "PatchEngineImpl.RestorePropertyFile:";
	if(_bDebug) logMessage(sPrefix+" >"+sAction+"<");

	boolean bRet = true;

	// engines before 1.3 don't support this command
	if(!_sEffectiveEngine.equals("1.0") && !_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")){
		try {
			StringTokenizer oTokenizedString = tokenAction(sAction);
			if(oTokenizedString == null) return false;

			String sCommand    = oTokenizedString.nextToken();
			String sPlatform   = oTokenizedString.nextToken();
			String sDatabase   = oTokenizedString.nextToken();
			String sLabel      = oTokenizedString.nextToken();
			String sTargetFile = oTokenizedString.nextToken();

			if(_bDebug){
				logMessage(sPrefix+" sCommand            = >"+sCommand+"<");
				logMessage(sPrefix+" sPlatform           = >"+sPlatform+"<");
				logMessage(sPrefix+" sDatabase           = >"+sDatabase+"<");
				logMessage(sPrefix+" sLabel              = >"+sLabel+"<");
				logMessage(sPrefix+" sTargetFile         = >"+sTargetFile+"<");
			}

			String sExpandedTargetFile = expandCommandLine(sTargetFile);
			if(_bDebug) logMessage(sPrefix+" sExpandedTargetFile = >"+sExpandedTargetFile+"<");

			if(verifyPlatform(sPlatform)){
				if(_bDebug) logMessage(sPrefix+" passed platform check");
				if(verifyDatabase(sDatabase)){
					if(_bDebug) logMessage(sPrefix+" passed database check");
					if(_bDebug) logMessage(sPrefix+" Update target property file");
					// Any failure is recorded in the patch error message and returns false. A
					// platform or database mismatch returns true.
					if(restorePropertyFile(sLabel, sExpandedTargetFile)){
						if(_bDebug) logMessage(sPrefix+" Updated property file");
						bRet = true;
					} else {
						if(_bDebug) logMessage(sPrefix+" Update property file failed");
						bRet = false;
						appendPatchErrorMsg(sPrefix+" ["+sAction+"] on file:"+sExpandedTargetFile+" failed<");
					}
					mySleep(250);
				}
			}
			return bRet;
		} catch (Exception e){
			if(_bDebug) logMessage(sPrefix+" caught Exception");
			if(_bDebug) logMessage(sPrefix+" "+e.getMessage());
			appendPatchErrorMsg(sPrefix+" ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
			return false;
		}
	}
	if(_bDebug) logMessage(sPrefix+" this command was developed for version 1.3");
	return false;
}


/**
 * patch action to add a line to a file
 * optional fields: "contains" (no exact match), "before" (insert before), "all" (not once only)
 * @param sAction - the patch instruction
 * @return 	true: line added, already there or skipped for this platform/database
 *			false: line add failed
 */
private boolean doAddLineToFile(String sAction){
	if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: >"+sAction+"<");

	// These defaults give an exact match, insertion after the test line, and a single insertion.
	boolean bExactMatch = true;
	boolean bAfter = true;
	boolean bOnce = true;
	boolean bRet = true;

	// engines before 1.3 don't support this command
	if(!_sEffectiveEngine.equals("1.0") && !_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")){
		try {
			StringTokenizer oTokenizedString = tokenAction(sAction);
			if(oTokenizedString != null){
				String sCommand    = oTokenizedString.nextToken();
				String sPlatform   = oTokenizedString.nextToken();
				String sDatabase   = oTokenizedString.nextToken();
				String sFile       = oTokenizedString.nextToken();
				String sTestString = oTokenizedString.nextToken();
				String sLine       = oTokenizedString.nextToken();
				// The options are positional. The first optional token is tested only for
				// "contains", the second only for "before" and the third only for "all". To use
				// "all" alone, two placeholder tokens must come before it.
				try {
					String sOption = oTokenizedString.nextToken();
					if(sOption != null && sOption.equalsIgnoreCase("contains")) bExactMatch = false;
				} catch (Exception e){}
				try {
					String sOption = oTokenizedString.nextToken();
					if(sOption != null && sOption.equalsIgnoreCase("before")) bAfter = false;
				} catch (Exception e){}
				try {
					String sOption = oTokenizedString.nextToken();
					if(sOption != null && sOption.equalsIgnoreCase("all")) bOnce = false;
				} catch (Exception e){}

				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sCommand            = >"+sCommand+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sPlatform           = >"+sPlatform+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sDatabase           = >"+sDatabase+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sFile               = >"+sFile+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sTestString         = >"+sTestString+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sLine               = >"+sLine+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: bExactMatch         = >"+Boolean.toString(bExactMatch)+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: bAfter              = >"+Boolean.toString(bAfter)+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: bOnce               = >"+Boolean.toString(bOnce)+"<");

				String sExpandedFile       = expandCommandLine(sFile);
				String sExpandedTestString = expandCommandLine(sTestString);
				String sExpandedLine       = expandCommandLine(sLine);

				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sExpandedFile       = >"+sExpandedFile+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sExpandedTestString = >"+sExpandedTestString+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sExpandedLine       = >"+sExpandedLine+"<");

				if(verifyPlatform(sPlatform)){
					if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: passed platform check");
					if(verifyDatabase(sDatabase)){
						if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: passed database check");
						if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: first check to see if the line is already there");
						try {
							// The check looks for the line to be added, not for the test string.
							// If the file already holds the line, nothing is written and true is
							// returned.
							if(isLineInFile(sExpandedFile, sExpandedLine)){
								if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: line all ready there - skip");
								return true;
							}
						} catch (FileNotFoundException e){
							if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: file not found during check - exit method");
							return false;
						}
						mySleep(250);
						if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: line not found so lets add it");
						if(addLineToFile(sExpandedFile, sExpandedTestString, sExpandedLine, bExactMatch, bAfter, bOnce)){
							if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: line added");
							bRet = true;
						} else {
							if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: line add failed");
							bRet = false;
							appendPatchErrorMsg("PatchEngineImpl.doAddLineToFile: ["+sAction+"] on file:"+sExpandedFile+" failed<");
						}
						mySleep(250);
						return bRet;
					}
				}
				// Reached only on a platform or database mismatch, where bRet is still true.
				return bRet;
			}
			// A null tokenizer returns false here without an error message.
			return false;
		} catch (Exception e){
			if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: caught Exception");
			if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: "+e.getMessage());
			appendPatchErrorMsg("PatchEngineImpl.doAddLineToFile: ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
			return false;
		}
	}
	if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: this command was developed for version 1.3");
	return false;
}


/**
 * patch action to transform an xml file with an xsl file from the patch jar
 * @param sAction - the patch instruction
 * @return 	true: transform worked or was skipped for this platform/database
 *			false: transform failed
 */
private boolean doApplyXSLT(String sAction){
	if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: "+sAction);

	JarFile oPatchJar = null;
	InputStream oXslStream = null;

	// engines before 1.3 don't support this command
	if(!_sEffectiveEngine.equals("1.0") && !_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")){
		try {
			StringTokenizer oTokenizedString = tokenAction(sAction);
			if(oTokenizedString == null) return false;

			String sCommand  = oTokenizedString.nextToken();
			String sPlatform = oTokenizedString.nextToken();
			String sDatabase = oTokenizedString.nextToken();
			String sXML      = oTokenizedString.nextToken();
			String sXSL      = oTokenizedString.nextToken();

			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sCommand  = >"+sCommand+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sPlatform = >"+sPlatform+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sDatabase = >"+sDatabase+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sXML      = >"+sXML+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sXSL      = >"+sXSL+"<");

			// A mismatch counts as success, and no files are touched.
			if(!verifyPlatform(sPlatform)) return true;
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: passed platform check");
			if(!verifyDatabase(sDatabase)) return true;
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT passed Database check");

			String sExpandedXML = expandCommandLine(sXML);
			String sExpandedXSL = expandCommandLine(sXSL);
			// Only the XML target path is rewritten to the switched root. The XSL name is an entry
			// inside the patch jar and stays as given.
			if(_bSwitchDocuShareRoot){
				sExpandedXML = parseDocuShareRoot(sExpandedXML, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
			}
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT after SwitchDocuShareRoot sXML     = >"+sExpandedXML+"<");

			boolean bRet;
			try {
				File oXmlFile = new File(sExpandedXML);
				// A missing target XML is a failure, but it is only logged and not appended to the
				// patch error message.
				if(!oXmlFile.exists()){
					if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sXML     = >"+sExpandedXML+" doesn't exists<");
					return false;
				}
				oPatchJar = new JarFile(_sPatchJar);
				// The XSL is looked up by its expanded name as a jar entry path, not as a file on
				// disk.
				ZipEntry oXslEntry = oPatchJar.getEntry(sExpandedXSL);
				if(oXslEntry == null){
					if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sXSL = >"+sExpandedXSL+" doesn't exists in jar file<");
					bRet = false;
				} else {
					// The jar entry's time is kept so the transformed file can take on the XSL's
					// timestamp rather than the moment the patch ran.
					long lTime = oXslEntry.getTime();
					oXslStream = oPatchJar.getInputStream(oXslEntry);
					// Output goes to "<xml>.hld" first, so the original stays intact if the
					// transform throws. In that case the hold file may be left behind.
					String sHoldFile = sExpandedXML+".hld";
					if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT find XSL file in jar file = >"+sExpandedXSL+"<");

					// transform into a hold file, then replace the original with it
					File oHoldFile = new File(sHoldFile);
					StreamSource oXmlSource = new StreamSource(oXmlFile);
					StreamSource oXslSource = new StreamSource(oXslStream);
					TransformerFactory.newInstance().newTransformer(oXslSource)
							.transform(oXmlSource, new StreamResult(oHoldFile));

					// The original is deleted and the hold file renamed in separate steps with
					// pauses between them. Only the rename result is checked, so if the delete
					// fails, the failure shows up as a failed rename.
					System.gc();
					mySleep(250);
					oXmlFile.delete();
					mySleep(250);
					boolean bRenamed = oHoldFile.renameTo(new File(sExpandedXML));
					mySleep(250);
					if(!bRenamed){
						if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT:  "+sHoldFile+" to "+sExpandedXML+" file failed.");
						appendPatchErrorMsg("PatchEngineImpl.doApplyXSLT: ["+sAction+"] failed on rename "+sHoldFile+" to "+sExpandedXML+" <");
						bRet = false;
					} else {
						if(oHoldFile != null){
							// Sets the final file's modification time to the XSL entry time read
							// above.
							new File(sExpandedXML).setLastModified(lTime);
							if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: set last modifiled date");
						}
						// After a successful rename, the overall result depends on
						// updateUserGroupForFile.
						bRet = updateUserGroupForFile(sExpandedXML);
						if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: finish apply XSLT");
					}
				}
			} catch (Exception e){
				if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: "+e.getMessage());
				// The "1" marker here and the "2" in the outer catch tell the two failure points
				// apart in the error text.
				appendPatchErrorMsg("PatchEngineImpl.doApplyXSLT: 1 ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
				return false;
			} finally {
				// These closes run on every path, including the early return above. If close
				// throws, the outer catch reports it with the "2" marker.
				if(oXslStream != null) oXslStream.close();
				if(oPatchJar != null) oPatchJar.close();
			}
			return bRet;
		} catch (Exception e){
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: caught exception "+e.getMessage());
			appendPatchErrorMsg("PatchEngineImpl.doApplyXSLT: 2 ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
			return false;
		}
	}
	if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: this command was developed for version 1.3");
	return false;
}

} // end class PatchEngineImpl
