package com.cymelia.docushare.cli.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class PatchEngineImpl {

	// property  - name
	// of the JAR file containing the various patch commands
	private String _sPatchJar = null;

	// property  - name of
	// the manifest file
	private String _sManifest = null;

	// the patch engine version used to interpret this patch
	private String _sEffectiveEngine = null;

	// the homed market code
	private String _sMarket = null;

	// the full name of the
	// market
	private String _sMarketName = "XRX";

	// ServerInstall or
	// UpgradeInstall
	private String _sInstallType = "ServerInstall";

	// the deliminator used
	// to separate version and market in a dsVersion entry
	private String _sDeliminator = ":";

	// the env
	// variable name for the target DocuShare Root
	private String _sTargetDocuShareRoot = "docushare";

	// the env
	// variable name for the system DS_ROOT
	private String _sCurrentDocuShareRoot = "docushare";

	// switch
	// DocuShare Root variable name
	private boolean _bSwitchDocuShareRoot = false;

	// backup when
	// replacing files
	private boolean _bBackUp = true;

	private boolean _bDebug = false;

	/**
	 * Applies the manifest in _sPatchJar to this install. Returns false if worksWith rejects
	 * pathVersion or a critical command fails, and true otherwise. Opening the JAR can throw
	 * IOException.
	 */
	public boolean performPatch(String pathVersion) throws IOException {
		boolean countPass = worksWith(pathVersion);

		if (_bDebug)
			logMessage("PatchEngineImpl.performPatch - start");

		if (!countPass)
			return false;

		JarFile rcFile = new JarFile(_sPatchJar);
		ZipEntry xEntry = rcFile.getEntry(_sManifest);
		boolean bExecuteCommand = false;

		if (xEntry != null) {
			InputStream in = rcFile.getInputStream(xEntry);
			if (in != null) {
				InputStreamReader sr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(sr);
				String line = null;
				boolean eof = false;

				try {
					line = br.readLine();
					if (line == null) {
						eof = true;
					}
				} catch (IOException ioe) { // read error ends the loop
					eof = true;
				}

				String sCurrentVersion;

				String key;
				String value;
				StringTokenizer st;
				String sCommand;
				boolean bStatus;

				// bExecuteCommand carries over from the latest dsVersion line, so each dsVersion
				// line gates all cmd lines up to the next one. cmd lines before any dsVersion line
				// are skipped.
				while (!eof) {
					if (_bDebug)
						logMessage(line);

					// A non-empty line with no text besides "=" makes nextToken throw, and that
					// ends the whole method with an exception.
					if (!line.equals("")) {
						st = new StringTokenizer(line, "=");
						if (st != null) { // process command line

							if (_bDebug)
								logMessage("PatchEngineImpl.performPatch - process command line");

							key = st.nextToken();

							if (key.equals("dsVersion")) {
								if (_bDebug) {
									logMessage("PatchEngineImpl.performPatch - process command line - dsVersion - EffectiveEngine = >"
											+ _sEffectiveEngine + "<");
								}

								// Engines 1.0 to 1.5 split the value on "|" and run the commands
								// that follow if the value is exactly "ALL" or one listed entry
								// equals pathVersion; markets are not checked. Example:
								// "dsVersion=3.1|4.0" enables commands for pathVersion "4.0".
								if (_sEffectiveEngine.equals("1.0")
										|| _sEffectiveEngine.equals("1.1")
										|| _sEffectiveEngine.equals("1.2")
										|| _sEffectiveEngine.equals("1.3")
										|| _sEffectiveEngine.equals("1.4")
										|| _sEffectiveEngine.equals("1.5")) {
									// engines before 1.6 match on version only
									if (_bDebug) {
										logMessage("PatchEngineImpl.performPatch - dsVersion - pre version 1.6");
									}

									value = st.nextToken();
									ArrayList sMarkets = new ArrayList();
									// first - do we have a deliminator?
									if (value.indexOf("|") != -1) {
										String[] token = value.split("\\|");
										for (int i = 0; i < token.length; i++) {
											sMarkets.add(token[i]);
										}
									} else {
										sMarkets.add(value);
									}

									if (value.equals("ALL")
											|| sMarkets.contains(pathVersion)) {
										// this patch applies to us - process
										// each command
										bExecuteCommand = true;
										if (_bDebug) {
											logMessage("PatchEngineImpl.performPatch - dsVersion - pre version 1.6 - run commands");
										}
									} else {
										bExecuteCommand = false;
										if (_bDebug) {
											logMessage("PatchEngineImpl.performPatch - dsVersion - pre version 1.6 - do not run commands");
										}
									}
								} else if (_sEffectiveEngine.equals("1.6")) {
									// each entry may hold a version and a
									// market separated by _sDeliminator
									if (_bDebug) {
										logMessage("PatchEngineImpl.performPatch - dsVersion - version 1.6 market check");
									}

									String sSub = null;
									int iIndex = 0;
									value = st.nextToken();
									ArrayList sMarkets = new ArrayList();
									// first - do we have a deliminator?
									if (value.indexOf("|") != -1) {
										String[] token = value.split("\\|");
										for (int i = 0; i < token.length; i++) {
											sMarkets.add(token[i]);
										}
									} else {
										sMarkets.add(value);
									}
									Iterator itMarketMarkets = sMarkets
											.iterator();
									while (itMarketMarkets.hasNext()) {
										// now process each item in our array
										sSub = (String) itMarketMarkets.next();
										// Only the first _sDeliminator splits version from market,
										// so any later deliminator stays part of the market
										// string.
										iIndex = sSub.indexOf(_sDeliminator);
										if (iIndex == -1) {
											// no deliminator - old format
											if (_bDebug) {
												logMessage("PatchEngineImpl.performPatch - version 1.6 market check - no deliminator");
											}
											if (sSub.equals("ALL")
													|| sSub.equals(pathVersion)) {
												// this patch applies to us -
												// process each command
												bExecuteCommand = true;
												break;
											} else {
												bExecuteCommand = false;
											}
										} else {
											if (_bDebug) {
												logMessage("PatchEngineImpl.performPatch - version 1.6 market check - deliminator");
											}

											sCurrentVersion = sSub.substring(0,
													iIndex);

											if (_bDebug) {
												logMessage("PatchEngineImpl.performPatch - version 1.6 market check - version >"
														+ sCurrentVersion + "<");
											}

											// iIndex is always smaller than sSub.length() here, so
											// a trailing deliminator gives an empty market, which
											// then fails the market check.
											if (iIndex < sSub.length()) {
												sSub = sSub.substring(iIndex
														+ 1);

												if (_bDebug) {
													logMessage("PatchEngineImpl.performPatch - version 1.6 market check - market >"
															+ sSub
															+ "< sVersion="
															+ pathVersion
															+ " _sMarket="
															+ _sMarket
															+ " _sMarketName="
															+ _sMarketName);
												}

												// first check version and then
												// market
												if ((sCurrentVersion
														.equals("ALL"))
														|| (sCurrentVersion
																.equals(pathVersion))) {
													if ((sSub.equals("ALL"))
															|| (sSub
																	.equals(_sMarket))
															|| (sSub
																	.equals(_sMarketName))) {
														if (_bDebug) {
															logMessage("PatchEngineImpl.performPatch - version 1.6 market check - passed both version and market checks");
														}
														bExecuteCommand = true;
														break;
													} else {
														if (_bDebug) {
															logMessage("PatchEngineImpl.performPatch - version 1.6 market check - failed market check");
														}
														bExecuteCommand = false;
													}
												} else {
													if (_bDebug) {
														logMessage("PatchEngineImpl.performPatch - version 1.6 market check - failed version check");
													}
													bExecuteCommand = false;
												}
											} else {
												if (_bDebug) {
													logMessage("PatchEngineImpl.performPatch - version 1.6 market check - deliminator - but no string");
												}
												bExecuteCommand = false;
											}
										}
									}
								}
							} else if (key.equals("cmd")) {
								if (bExecuteCommand == true) {
									if (_bDebug) {
										logMessage("PatchEngineImpl.performPatch - process command line - cmd - EffectiveEngine = >"
												+ _sEffectiveEngine + "<");
									}
									// Engines 1.0 to 1.2 keep only the text up to the next "=".
									// Later engines take everything after the four-character
									// "cmd=" prefix, so a command can hold "=" signs.
									if (_sEffectiveEngine.equals("1.0")
											|| _sEffectiveEngine.equals("1.1")
											|| _sEffectiveEngine.equals("1.2")) {
										sCommand = st.nextToken();
									} else {
										sCommand = line.substring(4);
									}

									// Upgrader commands run only for UpgradeInstall and all other
									// commands only for ServerInstall. substring(9) drops
									// "upgrader" and the one character after it. Failed upgrader
									// commands never stop the patch.
									if (sCommand.startsWith("upgrader")) {
										if (_sInstallType
												.equals("UpgradeInstall")) {
											if (_bDebug) {
												logMessage("PatchEngineImpl.performPatch: upgrader install");
											}

											String sAction = sCommand
													.substring(9);

											if (_bDebug) {
												logMessage("PatchEngineImpl.performPatch: upgrader install sAction = >"
														+ sAction + "<");
											}
											bStatus = checkAction(sAction);
										}
									} else {
										if (_sInstallType
												.equals("ServerInstall")) {
											bStatus = checkAction(sCommand);
											// Only a failed upgradeDB or batchUpdateJar stops the
											// patch, and that early return skips closing the
											// manifest stream and shutdownLogfile. Any other
											// failed command is ignored and the next line is read.
											if (bStatus == false) {
												// if we get here then a command
												// failed
												if (sCommand
														.startsWith("upgradeDB")) {
													return false;
												} else if (sCommand
														.startsWith("batchUpdateJar")) { // a failed jar update stops the patch
													return false;
												}
											}
										}
									}
								}
							}
						}
					}

					try {
						line = br.readLine();
						if (line == null) {
							eof = true;
						}
					} catch (IOException ioe) { // read error ends the loop
						eof = true;
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		// Reached after the whole manifest is read, or when the patch JAR has no manifest entry.
		// Both cases return true.
		shutdownLogfile();
		if (_bDebug)
			logMessage("PatchEngineImpl.performPatch - end of line");

		return true;
	}

	/**
	 * Reports whether any enabled command touches the database of this install. It uses the same
	 * gating as performPatch but compares the dsVersion value as a whole, with no "|" lists and no
	 * markets.
	 */
	public boolean containsSQLCommands(String pathVersion) throws IOException {

		boolean countPass = worksWith(pathVersion);
		boolean containsSQL = false;
		if (!countPass)
			return false;

		JarFile rcFile = new JarFile(_sPatchJar);
		ZipEntry xEntry = rcFile.getEntry(_sManifest);
		boolean bExecuteCommand = false;

		if (xEntry != null) {
			InputStream in = rcFile.getInputStream(xEntry);
			if (in != null) {
				InputStreamReader sr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(sr);
				String line = null;
				boolean eof = false;

				try {
					line = br.readLine();
					if (line == null) {
						eof = true;
					}
				} catch (IOException ioe) { // read error ends the loop
					eof = true;
				}

				boolean bCmdStatus = false;

				String command;
				String key;
				String value;
				StringTokenizer st;

				while (!eof) {
					if (_bDebug)
						logMessage(line);

					if (!line.equals("")) {
						st = new StringTokenizer(line, "=");
						if (st != null) { // process command line
							key = st.nextToken();

							if (key.equals("dsVersion")) {
								value = st.nextToken();
								if (value.equals("ALL")
										|| value.equals(pathVersion)) {
									// this patch applies to us - process each
									// command
									bExecuteCommand = true;
								} else {
									bExecuteCommand = false;
								}
							} else if (key.equals("cmd")) {
								if (bExecuteCommand == true) {
									command = st.nextToken();

									bCmdStatus = false;
									// updateLabels counts as a database command only from engine
									// 1.3 on. Engine 1.0 and unknown engines never report SQL.
									if (_sEffectiveEngine.equals("1.1")
											|| _sEffectiveEngine.equals("1.2")) {
										if (command.startsWith("sql")
												|| command
														.startsWith("upgradeDB")) {
											bCmdStatus = true;
										}
									} else if (_sEffectiveEngine.equals("1.3")
											|| _sEffectiveEngine.equals("1.4")
											|| _sEffectiveEngine.equals("1.5")
											|| _sEffectiveEngine.equals("1.6")) {
										if (command.startsWith("sql")
												|| command
														.startsWith("upgradeDB")
												|| command
														.startsWith("updateLabels")) {
											bCmdStatus = true;
										}
									}

									if (bCmdStatus == true) {
										String sDatabase = null;
										// The first name found in the command text wins, so "ALL"
										// takes priority. "Postgres" also covers "PostgreSQL".
										// Commands naming no known database are ignored.
										if (command
												.indexOf("ALL") != -1) {
											sDatabase = "ALL";
										} else if (command
												.indexOf("Oracle") != -1) {
											sDatabase = "Oracle";
										} else if (command
												.indexOf("SQLServer") != -1) {
											sDatabase = "SQLServer";
										} else if (command
												.indexOf("PostgreSQL") != -1) {
											sDatabase = "PostgreSQL";
										} else if (command
												.indexOf("Postgres") != -1) {
											sDatabase = "PostgreSQL";
										} else if (command
												.indexOf("MSDE") != -1) {
											sDatabase = "MSDE";
										} else if (command
												.indexOf("DB2") != -1) {
											sDatabase = "DB2";
										}
										if (sDatabase != null) {
											// Once containsSQL is true, the || skips all further
											// verifyDatabase calls.
											containsSQL = containsSQL
													|| verifyDatabase(sDatabase);
										}
									}
								}
							}
						}
					}

					try {
						line = br.readLine();
						if (line == null) {
							eof = true;
						}
					} catch (IOException ioe) { // read error ends the loop
						eof = true;
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		return containsSQL;
	}

	/**
	 * Runs a copy command. The token layout depends on the engine: 1.1 and 1.2 have no database
	 * field, 1.3 to 1.6 add one after the platform. Returns true when the platform does not apply
	 * or tokenAction gives null, and false for an unknown engine or a missing source.
	 */
	private boolean doCopy(String Action) {
		if (_bDebug)
			logMessage("PatchEngineImpl.doCopy: " + Action);

		boolean countPass = true;
		String sCommand, sPlatform, sDatabase = null, sFrom, sTo, sType;
		File dSource, dDestination;
		Boolean bForce;

		try {
			StringTokenizer st = tokenAction(Action);

			if (st == null) {
				return true;
			}

			if (_sEffectiveEngine.equals("1.1")
					|| _sEffectiveEngine.equals("1.2")) {
				sCommand = st.nextToken();
				sPlatform = st.nextToken();
				sFrom = st.nextToken();
				sTo = st.nextToken();
				sType = st.nextToken();
			} else if (_sEffectiveEngine.equals("1.3")
					|| _sEffectiveEngine.equals("1.4")
					|| _sEffectiveEngine.equals("1.5")
					|| _sEffectiveEngine.equals("1.6")) {
				sCommand = st.nextToken();
				sPlatform = st.nextToken();
				sDatabase = st.nextToken();
				sFrom = st.nextToken();
				sTo = st.nextToken();
				sType = st.nextToken();
			} else {
				// unsupported engine version
				return false;
			}

			if (_bDebug) {
				logMessage("PatchEngineImpl.doCopy sCommand  = >" + sCommand
						+ "<");
				logMessage("PatchEngineImpl.doCopy sPlatform = >" + sPlatform
						+ "<");
				if (_sEffectiveEngine.equals("1.3")
						|| _sEffectiveEngine.equals("1.4")
						|| _sEffectiveEngine.equals("1.5")
						|| _sEffectiveEngine.equals("1.6")) {
					logMessage("PatchEngineImpl.doCopy sDatabase = >"
							+ sDatabase + "<");
				}
				logMessage("PatchEngineImpl.doCopy sFrom     = >" + sFrom
						+ "<");
				logMessage("PatchEngineImpl.doCopy sTo       = >" + sTo + "<");
				logMessage("PatchEngineImpl.doCopy sForce    = >" + sType + "<");
			}

			// Only a case-insensitive "true" enables force; any other text means do not overwrite.
			bForce = new Boolean(sType);

			if (_bDebug)
				logMessage("PatchEngineImpl.doCopy bForce    = >"
						+ bForce.toString() + "<");

			boolean bPlatformPass = verifyPlatform(sPlatform);
			if (bPlatformPass) {
				if (_bDebug)
					logMessage("PatchEngineImpl.doCopy passed platform check");

				// check for DB before we proceed...
				boolean bDatabasePass = true;
				if (_sEffectiveEngine.equals("1.3")
						|| _sEffectiveEngine.equals("1.4")
						|| _sEffectiveEngine.equals("1.5")
						|| _sEffectiveEngine.equals("1.6")) {
					bDatabasePass = verifyDatabase(sDatabase);
					if (bDatabasePass && _bDebug)
						logMessage("PatchEngineImpl.doCopy passed database check");
				}
				if (bDatabasePass) {
					String sSource = expandCommandLine(sFrom);
					String sDestination = expandCommandLine(sTo);
					if (_bSwitchDocuShareRoot) {
						sSource = parseDocuShareRoot(sSource,
								_sCurrentDocuShareRoot, _sTargetDocuShareRoot);
					}
					if (_bSwitchDocuShareRoot) {
						sDestination = parseDocuShareRoot(sDestination,
								_sCurrentDocuShareRoot, _sTargetDocuShareRoot);
					}
					if (_bDebug)
						logMessage("PatchEngineImpl.doCopy sFrom     = >"
								+ sSource + "<");
					if (_bDebug)
						logMessage("PatchEngineImpl.doCopy sTo       = >"
								+ sDestination + "<");
					dSource = new File(sSource);
					dDestination = new File(sDestination);

					if (!dSource.exists()) {
						countPass = false;
					} else {
						if (dSource.isDirectory()) {
							countPass = false;
						} else {
							// back up destination if it exists!
							if ((dDestination.exists()) && (_bBackUp == true)) {
								backupFileByCopy(sDestination);
							}
							// check against force option
							boolean bCopyOK = (!dDestination.exists());
							if (!bCopyOK) {
								if (bForce.booleanValue()) {
									// The garbage collection and the 250 ms pause give earlier
									// streams a chance to release the file before it is rewritten.
									// The result of delete is ignored, and FileOutputStream
									// truncates the file anyway.
									System.gc();
									dDestination.delete();
									mySleep(250);
									bCopyOK = true;
								}
							}
							// now do the copy!
							if (bCopyOK) {
								FileInputStream fin = new FileInputStream(
										dSource);
								FileOutputStream fout = new FileOutputStream(
										dDestination);
								BufferedInputStream bin = new BufferedInputStream(
										fin);
								BufferedOutputStream bout = new BufferedOutputStream(
										fout);

								byte buffer[] = new byte[1024];
								int b;
								// read returns -1 at end of stream. If an exception stops the
								// copy, the streams stay open and the catch reports false.
								while ((b = bin.read(buffer)) > 0) {
									bout.write(buffer, 0, b);
								}
								bin.close();
								bout.close();
							} else {
								countPass = false;
							}
						}
					}
				} else {
					countPass = false;
				}
			} else {
				// if platform not applicable exit with true
				// i.e. do nothing
				countPass = true;
			}
		} catch (Exception ioe) {
			appendPatchErrorMsg("PatchEngineImpl.doCopy: [" + Action
					+ "] caught Exception = >" + ioe.getMessage() + "<");
			countPass = false;
		}
		return (countPass);
	}

	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted, which can leave a
	 * directory partly removed. dir.list() returning null would throw here.
	 */
	private boolean deleteDir(File dir) {
		if (_bDebug) {
			logMessage("PatchEngineImpl.deleteDir: start");
			logMessage("PatchEngineImpl.deleteDir: dir = >"
					+ dir.getAbsolutePath() + "<");
		}

		boolean result = false;
		if (dir.isDirectory()) {
			if (_bDebug)
				logMessage("PatchEngineImpl.deleteDir: dir >"
						+ dir.getAbsolutePath() + "< - is a directory");

			String[] children = dir.list();

			if (_bDebug)
				logMessage("PatchEngineImpl.deleteDir: dir >"
						+ dir.getAbsolutePath() + "< - found children");

			for (int i = 0; i < children.length; i++) {
				if (_bDebug)
					logMessage("PatchEngineImpl.deleteDir: for dir >"
							+ dir.getAbsolutePath() + "< - delete >"
							+ children[i] + "<");
				result = deleteDir(new File(dir, children[i]));
				if (_bDebug)
					logMessage("PatchEngineImpl.deleteDir: for dir >"
							+ dir.getAbsolutePath() + "< - delete >"
							+ children[i] + "< result >"
							+ Boolean.toString(result) + "<");
				if (!result) {
					return false;
				}
			}
		}
		if (_bDebug)
			logMessage("PatchEngineImpl.deleteDir: dir >"
					+ dir.getAbsolutePath() + "< - file so now delete");

		boolean bokDelete = true;
		int ldx = 0;
		System.gc();
		// Tries the delete up to seven times, because ldx is checked before it is incremented (0
		// through 6). There is no pause between tries.
		while ((bokDelete) && (ldx++ <= 5)) {
			result = dir.delete();
			if (!result) {
				if (_bDebug)
					logMessage("PatchEngineImpl.deleteDir: retry delete on >"
							+ dir.getAbsolutePath() + "<");
			} else {
				bokDelete = false;
			}
		}
		if (_bDebug)
			logMessage("PatchEngineImpl.deleteDir: delete dir result = >"
					+ Boolean.toString(result) + "<");

		return result;
	}

	/**
	 * Adds every plain file under pFile to pVector, which it changes in place and returns. A null
	 * vector returns null without walking the tree.
	 */
	private Vector findFiles(File pFile, Vector pVector) {
		Vector vResult = pVector;
		if (pVector == null) {
			return null;
		}
		if (pFile.isDirectory()) {
			String[] children = pFile.list();
			for (int i = 0; i < children.length; i++) {
				vResult = findFiles(new File(pFile, children[i]), vResult);
			}
		} else if (pFile.isFile()) {
			// Add to Vector
			vResult.add(pFile);
		}
		return vResult;
	}
}
