/*
 * Builds, checks and compares file manifests for an installation rooted at a home directory.
 * generateManifest reads a control XML through doXMLLoad and walks each listed directory with the
 * visit methods, which feed process. Each directory's results are collected in _dsiTemp, and
 * clones are merged into the 32-bit and 64-bit sets, which writeFilesXML writes as Manifest32.xml
 * and Manifest64.xml. inspect and inspectDocuShareOnly read such a manifest back through
 * doManifestXMLLoad, keyed by relative location, and compare it with the disk by size, MD5
 * checksum and jar manifest attributes, printing results to standard output. The constructor loads
 * a name-to-checksum table once for verifyFile, while loadConfigFile only applies a control file's
 * Config values to the instance fields.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.common.impl.PropertyFileWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DSInstallManifest 
{
    /**
     * Directory Type values, matched case-insensitively in generateManifest. All sends a
     * directory's files to both sets, 32Bits only to the 32-bit set and 64Bits only to the 64-bit
     * set; any other Type keeps its files out of both.
     */
    public static final String TYPE_ALL   = "All";
    public static final String TYPE_32 = "32Bits";
    public static final String TYPE_64 = "64Bits";

    /**
     * OS flags come from the os.name prefix and are fixed at class load. They choose the platform
     * labels and which manifests get written; on any other OS none is set, so generateManifest
     * writes neither file.
     */
    private static final boolean _isWindows = System.getProperty("os.name").startsWith("Windows");
    private static final boolean _isLinux = System.getProperty("os.name").startsWith("Linux");
    private static final boolean _isSolaris = System.getProperty("os.name").startsWith("Sun");

	public void setRMIPortNumber(int iRMIPortNumber)
	{
		_iRMIPortNumber = iRMIPortNumber;
	}

	public int getRMIPortNumber()
	{
		return _iRMIPortNumber;
	}

	public void setRMIHostName(String sRMIServer)
	{
		_sRMIServer = sRMIServer;
	}

	public String getRMIHostName()
	{
		return _sRMIServer;
	}

	public void setPollRate(int iPollRate)
	{
		_iPollRate = iPollRate;
	}

	public int getRollRate()
	{
		return _iPollRate;
	}

	public void setRemoteDebugging(boolean bRemoteDebugging)
	{
		_bRemoteDebugging = bRemoteDebugging;
	}

	public boolean getRemoteDebugging()
	{
		return _bRemoteDebugging;
	}

	public void setLoggingMaxFileSize(String sLoggingMaxFileSize)
	{
		_sLoggingMaxFileSize = sLoggingMaxFileSize;
	}

	public void setLoggingMaxBackupIndex(int iLoggingMaxBackupIndex)
	{
		_iLoggingMaxBackupIndex = iLoggingMaxBackupIndex;
	}

	public int getLoggingMaxBackupIndex()
	{
		return _iLoggingMaxBackupIndex;
	}

	public String getLoggingMaxFileSize()
	{
		return _sLoggingMaxFileSize;
	}

	public void setConfigDir(String sConfigDir)
	{
		_sConfigDir = sConfigDir;
	}

	public String getConfigDir()
	{
		return _sConfigDir;
	}

	public void setLogDir(String sLogDir)
	{
		_sLogDir = sLogDir;
	}

	public String getLogDir()
	{
		return _sLogDir;
	}

	public void setLoggingLevel(String sLoggingLevel)
	{
		_sLoggingLevel = sLoggingLevel;
	}

	public String getLoggingLevel()
	{
		return _sLoggingLevel;
	}

	/**
	 * Keeps the install root and loads the checksum table from <home>/config/checksum right away.
	 * The field starts null, so the table is always read here. A missing file leaves the table
	 * empty, which makes every verifyFile call pass.
	 */
	public DSInstallManifest(String sHome)
	{
		_sHome = sHome;

		if ( _htChecksums == null )
			_htChecksums = readChecksum(_sHome);

	}

    /**
     * Parses the control XML only for its side effects: the RMI, poll, logging and directory
     * fields and the RMI port system property. The parsed directory and file lists are dropped.
     * Read and parse failures come back as DSException.
     */
    public void loadConfigFile(String sConfigFile)
        throws DSException
    {
		doXMLLoad(sConfigFile);
	}

    /**
     * Returns true without checking when the checksum table is missing or empty, so an install
     * without a checksum file verifies every file.
     */
    public boolean verifyFile(String sFile)
        throws DSException
	{
		boolean bResult = true;

		if ( _htChecksums == null )
			return true;

		if ( _htChecksums.size() != 0 )
		 	bResult = verifyFile(sFile, _htChecksums);

		return bResult;
	}

	/**
	 * Turns on the extra trace output of verifyFile and readChecksum.
	 */
	public void setDebug(boolean bDebug)
	{
		_bDebug = bDebug;
	}

    public boolean getDebug()
	{
		return _bDebug;
	}

	/**
	 * Matches by bare file name, so /a/x.jar and /b/x.jar are both checked against the one x.jar
	 * entry. Returns false only when the file exists, its name is listed and its MD5 differs. A
	 * missing or unlisted file, or any exception while hashing, leaves the result true.
	 */
	private boolean verifyFile(String sFile, Hashtable<String, String> htChecksums)
	{
		String sMD5 = null;
		boolean bResult = true;

		try {

			if ( _bDebug )
				System.out.println("DSInstallManifest.verifyClasses: looking at file "+sFile);

			File fFile = new File(sFile);
			if ( fFile.exists() )
			{

				String sCheckName = fFile.getName();

				if ( htChecksums.containsKey(sCheckName) )
				{
				
					System.out.println("     External check of "+sFile);

					sMD5 = MD5Checksum.getMD5Checksum(sFile);

					if ( _bDebug )
						System.out.println("        MD5      "+sMD5);

					String sChecksum = htChecksums.get(sCheckName);

					if ( _bDebug )
						System.out.println("        Checksum "+sChecksum);

					if ( _bDebug )
						System.out.println("DSInstallManifest.verifyClasses: check "+sCheckName+" with "+sChecksum);

					// Exact, case-sensitive string comparison of the computed MD5 with the stored
					// one.
					if ( sMD5.equals(sChecksum) )
					{
						if ( _bDebug )
							System.out.println("DSInstallManifest.verifyFile: "+sCheckName+" verified");

						System.out.println("     External check of "+sCheckName+" is verified");
					}
					else
					{
						if ( _bDebug )
							System.out.println("DSInstallManifest.verifyFile: "+sCheckName+" failed");

						System.out.println("     External check of "+sCheckName+" has failed");
						bResult = false;
					}
				}

			}
		} catch (Exception e) 
		{
			if ( _bDebug )
				System.out.println("DSInstallManifest.readChecksum: caught exception trying to generate MD5");
		}

		return bResult;
	}

	/**
	 * Builds the name-to-checksum table from the checksum file under <home>/config. Each line
	 * after the first that contains '*' is split on '*': the first part, trimmed, is the checksum
	 * and the second is the file name, so "abc123 *lib.jar" maps lib.jar to abc123. Lines without
	 * '*' are ignored, and a later line for the same name replaces the earlier one.
	 */
	private Hashtable<String, String> readChecksum(String sHome)
	{
		Hashtable<String, String> htChecksums = new Hashtable<String, String>();
		InputStreamReader isr = null;
		BufferedReader br = null;
		boolean bDone = false;
		FileInputStream fis = null;

		try {

			if ( _bDebug )
				System.out.println("DSInstallManifest.readChecksum: find information starting a root "+sHome);

			String sChecksumFile = sHome+File.separator+"config"+File.separator+_sChecksumFile;

			// read the checksum file; the first line is skipped

	        File fChecksumFile = new File(sChecksumFile);

	        if ( fChecksumFile.exists() )
	        {
	        	fis = new FileInputStream(fChecksumFile);
		        isr = new InputStreamReader(fis);
			    br = new BufferedReader(isr);
			    // This read consumes the header line; if the file is empty the loop never runs.
			    String sLine = br.readLine();

				if ( sLine == null )
				{
					bDone = true;
				}

				while ( !bDone )
				{

					sLine = br.readLine();

					if ( sLine == null )
					{
						bDone = true;
					}

					if ( !bDone )
					{
						if ( sLine.indexOf("*") != -1 )
						{

							String sFirst =  null;
							String sSecond = null;
							StringTokenizer st = new StringTokenizer(sLine,"*");

							sFirst = st.nextToken();

							if ( sFirst != null )
							{
								sFirst = sFirst.trim();
								// The second token is kept untrimmed, so any spaces after the '*'
								// stay in the key and must match the file name exactly.
								sSecond = st.nextToken();
							}

							if ( (sFirst != null) && (sSecond != null) )
								htChecksums.put(sSecond,sFirst);
						}
					}
				}

			    fis.close();
	        }

		} catch (FileNotFoundException fnfe) {

			if ( _bDebug )
				System.out.println("DSInstallManifest.readChecksum: caught FileNotFoundException "+fnfe.getMessage());
		} catch (IOException ioe) {

			if ( _bDebug )
				System.out.println("DSInstallManifest.readChecksum: caught IOException "+ioe.getMessage());
		}

		// On a read error the entries read so far are still returned.
		return htChecksums;
	}

    /**
     * Writes Manifest32.xml and Manifest64.xml into the sOutput directory from the directories a
     * control file lists. Returns false when sControl is null or cannot be loaded, and true
     * otherwise, even if writing a manifest fails, since write errors are only printed.
     */
    public boolean generateManifest(String sControl, String sOutput)
	{

        try {
            // The version goes into each manifest's Config element. If DSCommon.properties is
            // missing or unreadable it stays null and addChild leaves the Version element out.
            String sDSCommonProperties = _sHome + File.separator + "config" + File.separator + "DSCommon.properties";
            PropertyFileWrapper pfw = new PropertyFileWrapper();
            pfw.load(sDSCommonProperties);
            _sVersion = pfw.getValue("version");
        } catch (FileNotFoundException fnfe) {
            _sVersion = null;
        } catch (IOException ioe) {
            _sVersion = null;
        }

		boolean bResult = true;

		DSInstalledInfo dsiControlInfo = null;

		if ( sControl != null )
		{
			//now get the control file

			try {
				dsiControlInfo = doXMLLoad(sControl);
				System.out.println("DSInstallManifest.generateManifest: dsiInfo's DSInstalledDirs = "+dsiControlInfo.getDSInstalledDirs());
				System.out.println("DSInstallManifest.generateManifest: dsiInfo's DSInstalledFiles = "+dsiControlInfo.getDSInstalledFiles());

			} catch (DSException dse) {
				System.out.println("DSInstallManifest.generateManifest: caught DSException");
				dse.printStackTrace(System.out);
			}
		}


		// now walk through control and grab files

		_dsi32BitFiles = new DSInstalledFiles();
		// With the line above, both sets start empty on every call, so a second call doesn't carry
		// over entries from the first.
		_dsi64BitFiles = new DSInstalledFiles();

		// If no control file was given, or it failed to load, there is nothing to generate.
		if ( dsiControlInfo == null )
			return false;
		// Directories are keyed by their Location text, files by bare name, as doXMLLoad stores
		// them.
		DSInstalledDirs dsiDirs = dsiControlInfo.getDSInstalledDirs();
		DSInstalledFiles dsiFiles = dsiControlInfo.getDSInstalledFiles();

		// Sorting the Location keys fixes the walk order. Both sets are keyed by relative
		// location, so a file reached from two directories keeps the entry from the directory
		// whose Location sorts last.
		Object[] sKeys = dsiDirs.getKeys();
		Arrays.sort(sKeys);

		for ( int i = 0; i < sKeys.length ; i++)
		{
			String sSearchKey = (String)sKeys[i];
			DSInstalledDir dsiDir = dsiDirs.get(sSearchKey);
			// Locations in the control file are relative to the install root.
			String sSearchDir = _sHome+File.separator+dsiDir.getLocation();

			System.out.println("DSInstallManifest.generateManifest: working on "+dsiDir.getLocation()+" subdirectories "+dsiDir.getSubDirs()+" search "+sSearchDir);

			File fSearchDir = new File(sSearchDir);
			// clear the current files

			_dsiTemp = new DSInstalledFiles();
			// _dsiTemp was reset just above so it holds only this directory's files.
			// Subdirectories true walks the whole tree; otherwise only the plain files directly
			// inside the directory are taken.
			if ( dsiDir.getSubDirs() )
			{
				visitAllFiles(fSearchDir, dsiDir, dsiFiles);
			}
			else
			{
				visitDirFiles(fSearchDir, dsiDir, dsiFiles);
			}

            // The combine methods store clones, so the 64-bit location rewrite cannot alter
            // entries already placed in the 32-bit set.
            if (dsiDir.getType().equalsIgnoreCase(TYPE_ALL)) {
                combineTempAnd32Bit(dsiDir);
                combineTempAnd64Bit(dsiDir);
            } else if (dsiDir.getType().equalsIgnoreCase(TYPE_32)) {
                combineTempAnd32Bit(dsiDir);
            } else if (dsiDir.getType().equalsIgnoreCase(TYPE_64)) {
                combineTempAnd64Bit(dsiDir);
            }
		}

        // Both outputs go in the sOutput directory under fixed names.
        String sOutput32File = sOutput + File.separator + "Manifest32.xml";
        String sOutput64File = sOutput + File.separator + "Manifest64.xml";

        String sPlatform32 = null;
        String sPlatform64 = null;

        // Solaris gets only a 32-bit label, so no 64-bit manifest is written there. On other
        // systems both labels stay null and nothing is written.
        if (_isWindows) {
            sPlatform32 = "windows32";
            sPlatform64 = "windows64";
        } else if (_isLinux) {
            sPlatform32 = "linux32";
            sPlatform64 = "linux64";
        } else if (_isSolaris) {
            sPlatform32 = "solaris";
            // no value for platform64
        }

		// report the start_docushare entry found in each file set

        if (_isWindows)
        {
		    // Prints the size recorded in each set for a fixed bin entry, or that it is missing.
		    // The key uses the platform separator because locations come from canonical paths.
		    DSInstalledFile dsi32Bit =  _dsi32BitFiles.get("bin\\start_docushare.exe");
			DSInstalledFile dsi64Bit =  _dsi64BitFiles.get("bin\\start_docushare.exe");

            if (dsi32Bit == null) {
			    System.out.println("32bit is null");
            } else {
			    System.out.println("32bit "+dsi32Bit.getSize());
            }

            if (dsi64Bit == null) {
		        System.out.println("64bit is null");
            } else {
			    System.out.println("64bit "+dsi64Bit.getSize());
            }
		}
        else if (_isLinux)
        {
		    DSInstalledFile dsi32Bit =  _dsi32BitFiles.get("bin/start_docushare.sh");
			DSInstalledFile dsi64Bit =  _dsi64BitFiles.get("bin/start_docushare.sh");

            if (dsi32Bit == null) {
			    System.out.println("32bit is null");
            } else {
			    System.out.println("32bit "+dsi32Bit.getSize());
            }

            if (dsi64Bit == null) {
		        System.out.println("64bit is null");
            } else {
			    System.out.println("64bit "+dsi64Bit.getSize());
            }
		}
        else if (_isSolaris)
        {
		    DSInstalledFile dsi32Bit =  _dsi32BitFiles.get("bin/start_docushare.sh");

            if (dsi32Bit == null) {
			    System.out.println("32bit is null");
            } else {
			    System.out.println("32bit "+dsi32Bit.getSize());
            }
		}

		// checkData only prints suspicious entries; it changes neither the sets nor the result.
		System.out.println("check 32bit data");
		checkData(_dsi32BitFiles);

		System.out.println("check 64bit data");
		checkData(_dsi64BitFiles);

		try {

            System.out.println("DSInstallManifest.generateManifest: outputing "+sOutput32File);

			// make sure output32 does not exist

			File fOutput32File = new File(sOutput32File);
			// An existing manifest is deleted, followed by a half-second pause, before writing.
			// The 64-bit file is deleted even when there is no 64-bit label, so an old one does
			// not remain next to the new 32-bit file.
			if ( fOutput32File.exists() )
			{
				System.out.println("DSInstallManifest.generateManifest: first delete current "+sOutput32File);
				fOutput32File.delete();

				mySleep(500);

			}

            if (sPlatform32 != null) {
			    writeFilesXML(sOutput32File,_dsi32BitFiles,sPlatform32);
            }

            System.out.println("DSInstallManifest.generateManifest: outputing "+sOutput64File);

			// make sure output64 does not exist

			File fOutput64File = new File(sOutput64File);
			if ( fOutput64File.exists() )
			{
				System.out.println("DSInstallManifest.generateManifest: first delete current "+sOutput64File);
				fOutput64File.delete();

				mySleep(500);
			}

            if (sPlatform64 != null) {
			    writeFilesXML(sOutput64File,_dsi64BitFiles,sPlatform64);
            }

		} catch (DSException dse) {
			// A write failure is printed here and the method still returns true.
			System.out.println("Boo - caught exception");
			dse.printStackTrace(System.out);
		}

		return bResult;
	}

	/**
	 * Checks only the manifest entries whose getDocushare flag is true against the files under the
	 * install root, printing each mismatch. The result is always true; problems appear only in the
	 * printed report.
	 */
	public boolean inspectDocuShareOnly(String sManifest, String sOutput, boolean bVerbose)
	{
		boolean bResult = true;

        // clear 32 bit files
        _dsi32BitFiles = new DSInstalledFiles();

        // Reloads the installed version for the manifest version check below; null if
        // DSCommon.properties can't be read.
        try {
            String sDSCommonProperties = _sHome + File.separator + "config" + File.separator + "DSCommon.properties";
            PropertyFileWrapper pfw = new PropertyFileWrapper();
            pfw.load(sDSCommonProperties);
            _sVersion = pfw.getValue("version");
        } catch (FileNotFoundException fnfe) {
            _sVersion = null;
        } catch (IOException ioe) {
            _sVersion = null;
        }

		try
		{
			System.out.println("");
			System.out.println("Inspecting "+_sHome+" ("+_sVersion+")");
			System.out.println("");

			System.out.println("    reading manifest...");

			// Manifest entries are keyed by Location here, not by name as in doXMLLoad.
			DSInstalledInfo dsiManifestInfo = doManifestXMLLoad(sManifest);

			System.out.println("                        done");

			System.out.println("");
			// The first count is the Files value from the manifest's Config element. The second is
			// the number of flagged entries counted while loading.
			System.out.println("                            manifest for "+dsiManifestInfo.getDSInstalledConfig().getFiles()+" files including "+dsiManifestInfo.getDSInstalledConfig().getDocuShareFiles()+" DocuShare derived files");
			System.out.println("");

			// test the manifest versions
			if ( (_sVersion != null) && _sVersion.equals(dsiManifestInfo.getDSInstalledConfig().getVersion()) )
				System.out.println("          manifest version check passed");
			else
				System.out.println("          manifest version check failed");
			System.out.println("");

			System.out.println("    inspecting DocuShare files...");

            // get the files from the manifest
            DSInstalledFiles dsiFiles = dsiManifestInfo.getDSInstalledFiles();

            // loop thru the manifest files
            Iterator<DSInstalledFile> iFiles = dsiFiles.iterator();

            int iManifestProcessed = 0;

            // loop thru manifest files
        	while ( iFiles.hasNext() )
            {
        		DSInstalledFile iFile = iFiles.next();

                // Unflagged entries are skipped entirely and are not counted as processed.
                if ( iFile.getDocushare() )
                {
                    System.out.println("      inspecting "+iFile.getName()+" by "+iFile.getLocation());

					// The entry's relative location is resolved against the install root.
					File fDiskFile = new File(_sHome+File.separator+iFile.getLocation());

                	if ( fDiskFile.exists() )
					{

						// Entries under config are checked only for presence, with no size,
						// checksum or version comparison.
						if ( iFile.getLocation().startsWith("config") )
						{
		                    System.out.println("        config file - only checking existance");

						}
						else
						{

		                    long lSize = fDiskFile.length();
                            String sFileSize = Long.toString(lSize);
							String sFileMD5 = MD5Checksum.getMD5Checksum(fDiskFile.getAbsolutePath());

							String sFileVersion = null;
							String sFileBuild = null;
							String sFileDate = null;

                    		// All comparisons below run only when the manifest entry has a version
                    		// that isn't the literal text "null". Entries without one get their
                    		// size and MD5 computed but never compared.
                    		if ( (iFile.getVersion() != null)  && !iFile.getVersion().equals("null") )
                    		{
								if ( bVerbose )
								{
		                    		System.out.println("        size    : manifest - "+iFile.getSize()+" disk - "+sFileSize);
		                    		System.out.println("        checksum: manifest - "+iFile.getChecksum()+" disk - "+sFileMD5);
								}

                                // Stats selects whether the disk file's jar manifest is opened.
                                // Its Specification-Version, Implementation-Version and
                                // Implementation-Date are compared with the entry's version, build
                                // and date.
                                if ( iFile.getStats() )
								{
									DSManifest manifest = new DSManifest(fDiskFile.getAbsolutePath());
									if ( manifest != null )
									{

										sFileVersion = manifest.getManifestValue("Specification-Version");
										sFileBuild = manifest.getManifestValue("Implementation-Version");
										sFileDate = manifest.getManifestValue("Implementation-Date");

								if ( bVerbose )
								{
										System.out.println("        version : manifest - "+iFile.getVersion()+" disk - "+sFileVersion);
										System.out.println("        build   : manifest - "+iFile.getBuild()+" disk - "+sFileBuild);
										System.out.println("        date    : manifest - "+iFile.getDate()+" disk - "+sFileDate);
								}
                                	}
                            	}

                        		// If the manifest entry carries no size or checksum, that check
                        		// is skipped.
                        		if ( (iFile.getSize() != null) && !iFile.getSize().equals(sFileSize) )
                            		System.out.println("       "+iFile.getName()+" failed size check");

                        		if ( (iFile.getChecksum() != null) && !iFile.getChecksum().equals(sFileMD5) )
                            		System.out.println("       "+iFile.getName()+" failed checksum check");

                        		// A null manifest value skips its check; a non-null one fails
                        		// against a missing disk value.
                        		if ( ((iFile.getVersion() != null) && !iFile.getVersion().equals(sFileVersion)) )
                            		System.out.println("       "+iFile.getName()+" failed version check");

                        		if ( ((iFile.getBuild() != null) && !iFile.getBuild().equals(sFileBuild)) )
                            		System.out.println("       "+iFile.getName()+" failed build check");

                        		if ( ((iFile.getDate() != null) && !iFile.getDate().equals(sFileDate)) )
                            		System.out.println("       "+iFile.getName()+" failed build date check");
                    		}
                		}
            		}
                	else
                    	System.out.println("      inspecting "+iFile.getName()+" by "+iFile.getLocation()+" does not exist");

                    // Counts every flagged entry, whether or not its file exists.
                    iManifestProcessed++;
                }
            }

            System.out.println("                        done");
            System.out.println("                                processed "+iManifestProcessed+" files");

            System.out.println("");
            System.out.println("    DocuShare inspection tool complete");
            System.out.println("");
        
		} catch (Exception e) {
			System.out.println("DSInstallManifest.inspectDocuShareOnly: caught exception "+e.getMessage());
			e.printStackTrace(System.out);
		}

        return bResult;
   }

	/**
	 * Compares a manifest with the whole install tree. It collects every file under the root
	 * except some skipped top-level entries, checks each manifest entry against the disk entry at
	 * the same location, then lists disk files that no manifest entry matched. Output goes to
	 * standard output, and the result is always true.
	 */
	public boolean inspect(String sManifest, String sOutput, boolean bVerbose)
	{

        boolean bResult = true;

        // clear 32 bit files
        _dsi32BitFiles = new DSInstalledFiles();

        try {
            String sDSCommonProperties = _sHome + File.separator + "config" + File.separator + "DSCommon.properties";
            PropertyFileWrapper pfw = new PropertyFileWrapper();
            pfw.load(sDSCommonProperties);
            _sVersion = pfw.getValue("version");
        } catch (FileNotFoundException fnfe) {
            _sVersion = null;
        } catch (IOException ioe) {
            _sVersion = null;
        }

        try
        {
			System.out.println("");
			System.out.println("Inspecting "+_sHome+" ("+_sVersion+")");
			System.out.println("");

            System.out.println("    reading manifest...");

            DSInstalledInfo dsiManifestInfo = doManifestXMLLoad(sManifest);

            System.out.println("                        done");

			System.out.println("");
			System.out.println("                            manifest for "+dsiManifestInfo.getDSInstalledConfig().getFiles()+" files including "+dsiManifestInfo.getDSInstalledConfig().getDocuShareFiles()+" DocuShare derived files");
			System.out.println("");

			// test the manifest versions
			if ( (_sVersion != null) && _sVersion.equals(dsiManifestInfo.getDSInstalledConfig().getVersion()) )
				System.out.println("          manifest version check passed");
			else
				System.out.println("          manifest version check failed");
			System.out.println("");

            System.out.println("    collecting files...");

            // get the files
            File fSearchDir = new File(_sHome);

            // Only top-level names are filtered: the listed names and any name containing 64 are
            // skipped, and everything below a searched entry is taken. A plain file at the top
            // level is also collected.
            String[] children = fSearchDir.list();
            for (int i=0; i<children.length; i++) {

				boolean bSearch = true;

				// skip some of the obvious directories

				if ( children[i].equals("docucoll") )
					bSearch = false;
				else if ( children[i].equals("documents") )
					bSearch = false;
				else if ( children[i].equals("_jvm") )
					bSearch = false;
				else if ( children[i].equals("_uninst") )
					bSearch = false;
				else if ( children[i].equals("logs") )
					bSearch = false;
				else if ( children[i].equals("tmp") )
					bSearch = false;
				else if ( children[i].indexOf("64") != -1 )
					bSearch = false;

				if ( bSearch )
				{

					File fTest = new File(fSearchDir, children[i]);
					if ( fTest.isDirectory() )
		                    System.out.println("                  searching "+children[i]);

					// Walking with null directory and file info makes process store size and MD5
					// for every file, with no exclusions and no jar attributes.
					_dsiTemp = new DSInstalledFiles();
                	visitAllFiles(new File(fSearchDir, children[i]),null, null);
                	// Merged into the 32-bit set, keyed by relative location, which here holds the
                	// disk side of the comparison.
                	combineTempAnd32Bit(null);
				}
				else
					System.out.println("                  not searching "+children[i]);
            }

            System.out.println("                        done");
            System.out.println("                                found "+_dsi32BitFiles.size()+" files");

            System.out.println("");
            System.out.println("    inspecting files from manifest...");

            // get the files from the manifest
            DSInstalledFiles dsiFiles = dsiManifestInfo.getDSInstalledFiles();

            // loop thru the manifest files
            Iterator<DSInstalledFile> iFiles = dsiFiles.iterator();

            int iManifestProcessed = 0;

            // loop thru manifest files
        	while ( iFiles.hasNext() )
            {
        		DSInstalledFile iFile = iFiles.next();

                iManifestProcessed++;

				// search for file in local filesystem

                DSInstalledFile iDiskFile = _dsi32BitFiles.get(iFile.getLocation());

				// A manifest entry with no file on disk is reported with this line.
				if ( iDiskFile == null )
				{
                    System.out.println("Processing "+iFile.getName()+" by "+iFile.getLocation());
				}
				else
				{
					// Marking the entry processed keeps the file out of the extra-files count.
					if ( iFile.getLocation().startsWith("config") )
					{
						// config files are only checked for existence
						iDiskFile.setProcessed(true);

					}
					else
					{
						// compareFiles prints any failure itself and marks the disk entry
						// processed either way.
						compareFiles(iFile, iDiskFile);
					}
				}
            }

            System.out.println("                        done");
            System.out.println("                                processed "+iManifestProcessed+" files");

            System.out.println("");
            System.out.println("    checking for extra files...");

            // now walk thru local filesystem searching for unprocessed files

            Iterator<DSInstalledFile> iProcessedFiles = _dsi32BitFiles.iterator();

			// Disk files never marked processed had no matching manifest entry and are listed as
			// extra.
			int iNotProcessed = 0;
			int iProcessed = 0;

        	while ( iProcessedFiles.hasNext() )
            {
        		DSInstalledFile iProcessedFile = iProcessedFiles.next();

				if ( iProcessedFile.getProcessed() )
				{
					iProcessed++;
				}
				else
				{
                    System.out.println("                  "+iProcessedFile.getLocation());
					iNotProcessed++;
				}
			}

            System.out.println("                        done");
            System.out.println("                                found "+iProcessed+" processed files");
            System.out.println("                                found "+iNotProcessed+" extra files");

            System.out.println("");
            System.out.println("    inspection tool complete");
            System.out.println("");
        
		} catch (Exception e) {
			System.out.println("DSInstallManifest.inspect: caught exception "+e.getMessage());
			e.printStackTrace(System.out);
		}

        return bResult;
   }

    /**
     * Asserts that a manifest value and a disk value are both present and equal. It throws an
     * Exception whose message names the check, for example "size failed - manifest = 10 disk =
     * 12", so compareFiles can report every failure through one catch. It never returns false.
     */
    private boolean checkStrings(String sManifest, String sDisk, String sError)
    throws Exception
    {
        if ( sManifest == null )
            throw new Exception("manifest "+sError+" is null");

        if ( sDisk == null )
            throw new Exception(" disk "+sError+" is null");
        else
        if ( !sManifest.equals(sDisk) )
            throw new Exception(sError+" failed - manifest = "+sManifest+" disk = "+sDisk);

        return true;

    }
	/**
	 * Size and MD5 must be present on both sides and equal. Version, build and date are checked
	 * only when the manifest entry has a version and the disk file's jar manifest yields that
	 * attribute. The first failed check stops the rest and is printed. The disk entry is marked
	 * processed on success and failure alike, so a mismatched file isn't also listed as extra.
	 */
	private boolean compareFiles(DSInstalledFile dsiManifest, DSInstalledFile dsiDisk)
	{
        try {

            if ( dsiManifest == null )
                throw new Exception("dsiManifest == null");

            if ( dsiDisk == null )
                throw new Exception("iDiskFile == null");
 
            checkStrings(dsiManifest.getSize(),dsiDisk.getSize(),"size");

            checkStrings(dsiManifest.getChecksum(),dsiDisk.getChecksum(),"checksum");

			if ( dsiManifest.getVersion() != null )
			{
				String sVersion = null;
				String sBuild =null;
				String sDate = null;

				// Any failure while reading the jar manifest nulls all three values, which skips
				// those checks instead of failing the file.
				try {
					String sFile = _sHome+File.separator+dsiDisk.getLocation();
					File fFile = new File(sFile);
					// could fail if MANIFEST.MF has issue 
					DSManifest manifest = new DSManifest(fFile.getAbsolutePath());
					if ( manifest != null )
					{
						manifest.readManifest();
						sVersion = manifest.getManifestValue("Specification-Version");
						sBuild = manifest.getManifestValue("Implementation-Version");
						sDate= manifest.getManifestValue("Implementation-Date");
					}
				} catch (Exception e) {
					sVersion = null;
					sBuild = null;
					sDate= null;
				}

				if ( sVersion != null )
				{
		                	if ( !dsiManifest.getVersion().equals(sVersion) )
		                    		throw new Exception(dsiDisk.getName()+" version failed");
				}

					if (( sBuild != null ))
					{
						if ( !dsiManifest.getBuild().equals(sBuild) )
							throw new Exception(dsiDisk.getName()+" build failed");
					}

					if ( sDate != null )
					{
						if ( !dsiManifest.getDate().equals(sDate) )
							throw new Exception(dsiDisk.getName()+" date failed");
					}
			}

            dsiDisk.setProcessed(true);

            return true;
        }
        catch (Exception e) {

            dsiDisk.setProcessed(true);

            System.out.println("                                "+dsiManifest.getName()+" failed "+e.getMessage());

            return false;
        }
        
    }
    /**
     * Pauses the thread for iTime milliseconds; an interruption ends the pause early and is
     * ignored.
     */
    private static void mySleep(int iTime)
	{
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {
		}
	}

    /**
     * Copies every entry of _dsiTemp into the 32-bit set under its location, replacing any entry
     * already stored there. Clones are stored, so the set shares no objects with _dsiTemp or the
     * 64-bit set.
     */
    private void combineTempAnd32Bit(DSInstalledDir dsiDir)
    {

        Iterator<DSInstalledFile> iFiles = _dsiTemp.iterator();

        while ( iFiles.hasNext() )
        {
            DSInstalledFile dsiFile = iFiles.next();
            DSInstalledFile dsiTemp = dsiFile.clone();

            _dsi32BitFiles.put(dsiTemp.getLocation(), dsiTemp);
        }
    }

    /**
     * Works like combineTempAnd32Bit, but when the directory has an InstalledLocation, each
     * occurrence of its Location text in the path is replaced. With Location jre_b and
     * InstalledLocation jre, jre_b/bin/java becomes jre/bin/java. String.replace is literal and
     * replaces every match, not just a leading one.
     */
    private void combineTempAnd64Bit(DSInstalledDir dsiDir)
    {

        Iterator<DSInstalledFile> iFiles = _dsiTemp.iterator();

        while ( iFiles.hasNext() )
        {
            DSInstalledFile dsiFile = iFiles.next();
            DSInstalledFile dsiTemp = dsiFile.clone();

            if ( dsiDir.getInstalledLocation() != null )
            {
                String sNewLocation = dsiTemp.getLocation();

                sNewLocation = sNewLocation.replace(dsiDir.getLocation(), dsiDir.getInstalledLocation());

                dsiTemp.setLocation(sNewLocation);
            }

            _dsi64BitFiles.put(dsiTemp.getLocation(), dsiTemp);
        }
    }

    /**
     * Pre-order walk that hands every node, directories included, to process.
     */
    private void visitAllDirsAndFiles(File dir, DSInstalledDir dsiDir, DSInstalledFiles dsiFiles) {
        process(dir, dsiDir, dsiFiles);

        if (dir.isDirectory()) {

            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                visitAllDirsAndFiles(new File(dir, children[i]), dsiDir, dsiFiles);
            }
        }
    }

    /**
     * Walks directories only, passing each directory, but none of the files, to process.
     */
    private void visitAllDirs(File dir, DSInstalledDir dsiDir, DSInstalledFiles dsiFiles) {

        if (dir.isDirectory()) {
			process(dir, dsiDir, dsiFiles);

            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                visitAllDirs(new File(dir, children[i]), dsiDir, dsiFiles);
            }
        }
    }

    /**
     * Depth-first walk that passes only non-directories to process, so directories themselves get
     * no entry.
     */
    private void visitAllFiles(File dir, DSInstalledDir dsiDir, DSInstalledFiles dsiFiles) {
        if (dir.isDirectory()) 
        {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) 
                visitAllFiles(new File(dir, children[i]), dsiDir, dsiFiles);
        } 
        else 
            process(dir, dsiDir, dsiFiles);
    }

    /**
     * Takes the plain files directly inside dir, without descending.
     */
    private void visitDirFiles(File dir, DSInstalledDir dsiDir, DSInstalledFiles dsiFiles) {

        String[] children = dir.list();
        for (int i=0; i<children.length; i++) 
            {
				File fFile = new File(dir, children[i]);
				if ( !fFile.isDirectory() )
					process(fFile, dsiDir, dsiFiles);
			}
	}

    /**
     * Records one file in _dsiTemp under its location relative to the install root, with its name,
     * flag and, unless the directory's Stats is false, its size and MD5. Control-file entries are
     * matched by bare file name, and only a matching flagged entry adds the jar manifest's
     * version, build and date. An excluded location, an unresolvable path or a failure while
     * hashing leaves the file out.
     */
    private void process(File fFile, DSInstalledDir dsiDir, DSInstalledFiles dsiFiles) 
    {
        String sVersion = null;
        String sBuild = null;
        String sDate = null;
        String sLocation = null;
        boolean bDocuShare = false;
        // without dsiFiles no extra manifest metadata is collected

        boolean bDoExtraMetaData = false;

        try {
            // Location is the canonical path minus the root and one separator: with root /opt/app,
            // /opt/app/lib/a.jar gives lib/a.jar. This assumes _sHome is canonical and the file
            // lies under it.
            sLocation = fFile.getCanonicalPath();
            sLocation = sLocation.substring(_sHome.length()+1);

        }catch (IOException ioe) {
            System.out.println("Caught IOException trying to process fFile " + fFile.getName());
            ioe.printStackTrace(System.out);
            return;
        }

		// test once more for exclusion.

		if ( dsiDir != null )
		{
			// Exclusions are stored as Location, separator, Name from the control file, so they
			// match this relative path form.
			if ( dsiDir.isExcluded(sLocation) )
			{
				System.out.println("File "+fFile.getName()+" is excluded");
				return;
			}
		}

		if ( dsiFiles == null )
		{
			bDoExtraMetaData = false;
		} else {
        	// The control file's entries are keyed by bare name, so any file with that name
        	// anywhere in the walk picks up the entry's flag.
        	if ( dsiFiles.containsKey(fFile.getName()) ) 
        	{
            	DSInstalledFile dsiFile = dsiFiles.get(fFile.getName());
            	if ( dsiFile.getDocushare() )
            	{
                    	bDocuShare = true;

                    	bDoExtraMetaData = true;
            	}
        	}
		}

        if ( bDoExtraMetaData )
        {
                try {
                        // could fail if MANIFEST.MF has issue 
                        DSManifest manifest = new DSManifest(fFile.getAbsolutePath());
                        if ( manifest != null )
                        {
                                manifest.readManifest();
                                sVersion = manifest.getManifestValue("Specification-Version");
                                sBuild = manifest.getManifestValue("Implementation-Version");
                                sDate= manifest.getManifestValue("Implementation-Date");
                        }
                } catch (Exception e) {
                        sVersion = null;
                        sBuild = null;
                        sDate= null;
                }
        }


        // File.length gives 0 for a missing file rather than throwing.
        long lSize = fFile.length();
        String sMD5 = null;

		try {
            if ( dsiDir == null )
            {
                sMD5 = MD5Checksum.getMD5Checksum(fFile.getAbsolutePath());
            }
            else
            {
                sMD5 = MD5Checksum.getMD5Checksum(fFile.getAbsolutePath());
            }

			// _iFiles counts the files reaching this point across all calls; it appears only in
			// the failure message.
			_iFiles++;

            DSInstalledFile dsiFile = new DSInstalledFile();

            dsiFile.setName(fFile.getName());
            dsiFile.setLocation(sLocation);
            dsiFile.setDocushare(bDocuShare);
				// Inside a control directory, Stats false leaves size and checksum null. In
				// inspect, where dsiDir is null, both are always stored.
				if (dsiDir != null)
					{
                        if ( dsiDir.getStats() )
						{
							dsiFile.setSize(Long.toString(lSize));
							dsiFile.setChecksum(sMD5);	
						}
					}
					else
					{
						dsiFile.setSize(Long.toString(lSize));
						dsiFile.setChecksum(sMD5);
					}

				if ( sVersion != null ) dsiFile.setVersion(sVersion);
				if ( sBuild != null ) dsiFile.setBuild(sBuild);
				if ( sDate != null ) dsiFile.setDate(sDate);

            // A second file resolving to the same location replaces the first.
            _dsiTemp.put(sLocation, dsiFile);

		} catch (Exception e)
		{
			// A failure is only printed, with a bumped counter, and the file gets no entry.
			System.out.println("("+(++_iFiles)+") "+fFile.getPath()+"("+lSize+")");
		}



    }

    /**
     * Returns the trimmed text of the named child, or null when it is absent, so callers can tell
     * a missing element from an empty one.
     */
    private static String getChildTextValue(Element eElement, String sChild){
        if ( eElement.getChild(sChild) == null )
            return null;
        else
            return (eElement.getChild(sChild)).getTextTrim();
    }

    /**
     * Parses a control XML file without validation through JDOM's Xerces adapter. Config values
     * replace the matching fields only when their element is present, and the RMI value, or 1099
     * without one, is published as a system property. Directories are keyed by Location and files
     * by Name, so a repeated key keeps only the last element. Missing-file, parse and I/O errors
     * become DSException with MANIFEST_READ.
     */
    private DSInstalledInfo doXMLLoad(String sManifest)
    throws DSException
    {
        if ( _bDebugLog )
            System.out.println("DSInstallManifest.doXMLLoad: start");

        if ( _bDebugLog )
            System.out.println("DSInstallManifest.doXMLLoad: _sXMLConfigFile = >"+sManifest+"<");

		DSInstalledFiles dsiFiles = new DSInstalledFiles();
		DSInstalledDirs dsiDirs = new DSInstalledDirs();

		try{

			DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
			XercesDOMAdapter xerces =  new XercesDOMAdapter();

			org.jdom.Document document = builder.build(xerces.getDocument(new FileInputStream(sManifest), false));

			Element root = document.getRootElement();
			Element eConfig = root.getChild("Config");

			String sRMI = getChildTextValue(eConfig, "RMI");
			String sRMIServer = getChildTextValue(eConfig, "RMIServer");
			String sPollRate = getChildTextValue(eConfig, "PollRate");
            String sLoggingLevel = getChildTextValue(eConfig, "LoggingLevel");
			String sLoggingMaxFileSize = getChildTextValue(eConfig, "LoggingMaxFileSize");
			String sLoggingMaxBackupIndex = getChildTextValue(eConfig, "LoggingMaxBackupIndex");
			String sRemoteDebugging = getChildTextValue(eConfig, "RemoteDebugging");
			String sLogDir = getChildTextValue(eConfig, "LogDir");
			String sConfigDir = getChildTextValue(eConfig, "ConfigDir");

			// Integer.parseInt throws NumberFormatException on non-numeric text, which none of the
			// catches below handle, so it reaches the caller unwrapped.
			if ( sRMI != null ) _iRMIPortNumber = Integer.parseInt(sRMI);
			if ( sRMIServer != null ) _sRMIServer = sRMIServer;
			if ( sPollRate != null ) _iPollRate = Integer.parseInt(sPollRate);
			// new Boolean(String) is true only for "true" in any letter case; any other text gives
			// false.
			if ( sRemoteDebugging != null ) _bRemoteDebugging = (new Boolean(sRemoteDebugging)).booleanValue();
            if ( sLoggingMaxFileSize != null ) _sLoggingMaxFileSize = sLoggingMaxFileSize;
			if ( sLoggingMaxBackupIndex != null ) _iLoggingMaxBackupIndex = Integer.parseInt(sLoggingMaxBackupIndex);
			if ( sConfigDir != null ) _sConfigDir = sConfigDir;
			if ( sLogDir != null ) _sLogDir = sLogDir;
            if ( sLoggingLevel != null ) _sLoggingLevel = sLoggingLevel;
            // The default is applied after the field update, so a missing RMI element leaves
            // _iRMIPortNumber unchanged yet still publishes 1099.
            if ( sRMI == null ) sRMI = "1099";

			// set the port number

			System.setProperty("com.cymelia.docushare.rmi.port",sRMI);

			Element eAllDirs = root.getChild("Directories");

        	List<Element> lDirs = eAllDirs.getChildren("Directory");
			Iterator<Element> iDirs = lDirs.iterator();

        	while ( iDirs.hasNext() )
			{
				Element eDir = iDirs.next();
            	String sLocation		= getChildTextValue(eDir, "Location");
            	String sInstalledLocation		= getChildTextValue(eDir, "InstalledLocation");
            	String sType		= getChildTextValue(eDir, "Type");
            	String sSubDirectories	= getChildTextValue(eDir, "Subdirectories");
                String sStats = getChildTextValue(eDir, "Stats");

				boolean bSubDirectories = false;
                // Subdirectories defaults to false and Stats to true when their elements are
                // absent.
                boolean bStats = true;

				if (sStats != null) bStats = (new Boolean(sStats)).booleanValue();
				if (sSubDirectories != null) bSubDirectories = (new Boolean(sSubDirectories)).booleanValue();

				DSInstalledDir dsiDir = new DSInstalledDir();

 				dsiDir.setLocation(sLocation);
 				dsiDir.setInstalledLocation(sInstalledLocation);
 				dsiDir.setType(sType);
 				dsiDir.setSubDirs(bSubDirectories);
                dsiDir.setStats(bStats);

				Element eExcludes = eDir.getChild("Excludes");
				if ( eExcludes != null )
				{
					List<Element> lExcludes = eExcludes.getChildren("File");
					Iterator<Element> iExcludes = lExcludes.iterator();

					while ( iExcludes.hasNext() )
					{
						Element eExclude = iExcludes.next();

						String sFile = eExclude.getChildText("Name");
						String sFileLocation = eExclude.getChildText("Location");
						// Only excludes with a Name are kept; key and value are the same path
						// string.
						if ( sFile != null )
							dsiDir.putExclude(sFileLocation+File.separator+sFile,sFileLocation+File.separator+sFile);
					}
				}

				// A second Directory with the same Location replaces the first.
				dsiDirs.put(sLocation,dsiDir);
			}
	
			// now do files

			Element eAllFiles = root.getChild("Files");

        	List<Element> lFiles = eAllFiles.getChildren("File");
			Iterator<Element> iFiles = lFiles.iterator();

        	while ( iFiles.hasNext() )
			{
				Element eFile				= iFiles.next();
            	String sFileName			= getChildTextValue(eFile, "Name");
            	String sFileLocation		= getChildTextValue(eFile, "Location");
            	String sFileDocuShare		= getChildTextValue(eFile, "DocuShare");
            	String sStats		= getChildTextValue(eFile, "Stats");

				boolean bDocuShare = false;
                boolean bStats = true;

				if (sFileDocuShare != null) bDocuShare = (new Boolean(sFileDocuShare)).booleanValue();
				if (sStats != null) bStats = (new Boolean(sStats)).booleanValue();

				String sFileSize			= getChildTextValue(eFile, "Size");
				String sFileChecksum		= getChildTextValue(eFile, "Checksum");


				if ( _bDebugLog )
					System.out.println("DSInstallManifest.doXMLLoad: working on file >"+sFileName+"<");

				DSInstalledFile dsif = new DSInstalledFile();

				dsif.setName(sFileName);
				dsif.setLocation(sFileLocation);
				dsif.setDocushare(bDocuShare);
				dsif.setSize(sFileSize);
				dsif.setChecksum(sFileChecksum);
				dsif.setStats(bStats);

	 			// Keyed by bare name so process can look entries up with fFile.getName().
	 			dsiFiles.put(sFileName,dsif);
			}

        } catch (FileNotFoundException fnfe) {
                throw new DSException(DSException.MANIFEST_READ,"DSInstallManifest.doXMLLoad: FileNotFoundException - "+fnfe.getMessage());
        } catch (JDOMException je) {
                throw new DSException(DSException.MANIFEST_READ,"DSInstallManifest.doXMLLoad: JDOMException - "+je.getMessage());
        } catch (IOException ioe) {
                throw new DSException(DSException.MANIFEST_READ,"DSInstallManifest.doXMLLoad: IOException - "+ioe.getMessage());
        }

        DSInstalledInfo dsiInfo = new DSInstalledInfo();

		dsiInfo.setDSInstalledDirs(dsiDirs);
		dsiInfo.setDSInstalledFiles(dsiFiles);

        if ( _bDebugLog )
            System.out.println("DSInstallManifest.doXMLLoad: end of line");

		return dsiInfo;
	}

    /**
     * Reads a manifest written by writeFilesXML into a DSInstalledInfo holding its Config values,
     * its files keyed by Location and an empty directory map. It also counts loaded and flagged
     * entries into the config. Errors are wrapped as in doXMLLoad.
     */
    private DSInstalledInfo doManifestXMLLoad(String sManifest)
    throws DSException
    {
        if ( _bDebugLog )
            System.out.println("DSInstallManifest.doManifestXMLLoad: start");

        if ( _bDebugLog )
            System.out.println("DSInstallManifest.doManifestXMLLoad: _sXMLConfigFile = >"+sManifest+"<");

		DSInstalledFiles dsiFiles = new DSInstalledFiles();
		DSInstalledDirs dsiDirs = new DSInstalledDirs();
		DSInstalledConfig dsiConfig = new DSInstalledConfig();

		try{

			DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
			XercesDOMAdapter xerces =  new XercesDOMAdapter();

			org.jdom.Document document = builder.build(xerces.getDocument(new FileInputStream(sManifest), false));

			Element root = document.getRootElement();
			Element eConfig = root.getChild("Config");

			String sVersion = getChildTextValue(eConfig, "Version");
			String sFiles = getChildTextValue(eConfig, "Files");
            String sPlatform = getChildTextValue(eConfig, "Platform");

			dsiConfig.setFiles(sFiles);
			dsiConfig.setPlatform(sPlatform);
			dsiConfig.setVersion(sVersion);

			// now do files

			Element eAllFiles = root.getChild("Files");

        	List<Element> lFiles = eAllFiles.getChildren("File");
			Iterator<Element> iFiles = lFiles.iterator();

            int iLoadedFiles = 0;
            int iDocuShareFiles = 0;

        	while ( iFiles.hasNext() )
			{
				Element eFile				= iFiles.next();
            	String sFileName			= getChildTextValue(eFile, "Name");
            	String sFileLocation		= getChildTextValue(eFile, "Location");
            	String sFileDocuShare		= getChildTextValue(eFile, "DocuShare");
                String sFileStats          = getChildTextValue(eFile, "Stats");
            	String sFileVersion		    = getChildTextValue(eFile, "Version");
            	String sFileBuild		    = getChildTextValue(eFile, "Build");
            	String sFileDate		    = getChildTextValue(eFile, "Date");

				boolean bDocuShare = false;
				// Stats defaults to true. writeFilesXML writes no Stats element, so generated
				// manifests always load with Stats true.
				boolean bFileStats = true;

				if (sFileDocuShare != null) bDocuShare = (new Boolean(sFileDocuShare)).booleanValue();
				if (sFileStats != null) bFileStats = (new Boolean(sFileStats)).booleanValue();

				String sFileSize			= getChildTextValue(eFile, "Size");
				String sFileChecksum		= getChildTextValue(eFile, "Checksum");

				if ( _bDebugLog )
					System.out.println("DSInstallManifest.doManifestXMLLoad: working on file >"+sFileName+"<");

				DSInstalledFile dsif = new DSInstalledFile();

				dsif.setName(sFileName);
				dsif.setLocation(sFileLocation);
				dsif.setDocushare(bDocuShare);
				dsif.setSize(sFileSize);
				dsif.setChecksum(sFileChecksum);
				dsif.setStats(bFileStats);
        		if ( sFileVersion != null ) dsif.setVersion(sFileVersion);
        		if ( sFileBuild != null ) dsif.setBuild(sFileBuild);
        		if ( sFileDate != null ) dsif.setDate(sFileDate);

	 			// Keyed by Location, unlike doXMLLoad, so inspect can look disk files up by
	 			// relative path; two entries with the same Location keep only the last.
	 			dsiFiles.put(sFileLocation,dsif);

                iLoadedFiles++;

                if ( bDocuShare ) iDocuShareFiles++;
			}

			// Both counts are stored as decimal strings, matching the other config values.
			dsiConfig.setLoadedFiles(Integer.toString(iLoadedFiles));
			dsiConfig.setDocuShareFiles(Integer.toString(iDocuShareFiles));

        } catch (FileNotFoundException fnfe) {
                throw new DSException(DSException.MANIFEST_READ,"DSInstallManifest.doManifestXMLLoad: FileNotFoundException - "+fnfe.getMessage());
        } catch (JDOMException je) {
                throw new DSException(DSException.MANIFEST_READ,"DSInstallManifest.doManifestXMLLoad: JDOMException - "+je.getMessage());
        } catch (IOException ioe) {
                throw new DSException(DSException.MANIFEST_READ,"DSInstallManifest.doManifestXMLLoad: IOException - "+ioe.getMessage());
        }

        DSInstalledInfo dsiInfo = new DSInstalledInfo();

		dsiInfo.setDSInstalledDirs(dsiDirs);
		dsiInfo.setDSInstalledFiles(dsiFiles);
		dsiInfo.setDSInstalledConfig(dsiConfig);

        if ( _bDebugLog )
            System.out.println("DSInstallManifest.doManifestXMLLoad: end of line");

		return dsiInfo;
	}

	/**
	 * Adds a text child only when sText is non-null. Null fields therefore produce no element and
	 * read back as null through getChildTextValue.
	 */
	private static void addChild( Element eElement, String sName, String sText ) {
		if ( sText == null ) return;
			Element eChild = new Element(sName );
			eChild.setText(sText);
			eElement.addContent(eChild);
	}

    /**
     * Prints entries outside config whose size or checksum is null, empty or "0". Config entries
     * are skipped because the inspect methods only check them for presence.
     */
    private void checkData(DSInstalledFiles dsiFiles)
	{

		Iterator<DSInstalledFile> iFiles = dsiFiles.iterator();
		while ( iFiles.hasNext() )
        {
            DSInstalledFile dsiFile = iFiles.next();

			if ( dsiFile.getLocation().startsWith("config") )
			{
				continue;
			}
			else
			{

				if ( dsiFile.getSize() == null )
					System.out.println("DSInstallManifest.checkData: "+dsiFile.getName()+" size == null");
				else
					if ( dsiFile.getSize().equals("") )
						System.out.println("DSInstallManifest.checkData: "+dsiFile.getName()+" size == \"\"");
					else
						if ( dsiFile.getSize().equals("0") )
							System.out.println("DSInstallManifest.checkData: "+dsiFile.getName()+" size == 0");

				if ( dsiFile.getChecksum() == null )
					System.out.println("DSInstallManifest.checkData: "+dsiFile.getName()+" checksum == null");
				else
					if ( dsiFile.getChecksum().equals("") )
						System.out.println("DSInstallManifest.checkData: "+dsiFile.getName()+" checksum == \"\"");
					else
						if ( dsiFile.getChecksum().equals("0") )
							System.out.println("DSInstallManifest.checkData: "+dsiFile.getName()+" checksum == 0");
			}

		}
	}

    /**
     * Writes the given set as a Manifest document: a Config element with version, entry count and
     * platform label, then one File element per entry in the set's iteration order. Null fields
     * are left out, and the getDocushare flag is always written as true or false. An IOException
     * becomes DSException with MANIFEST_FILE.
     */
    private void writeFilesXML(String sManifest, DSInstalledFiles dsiFiles, String sPlatform)
    throws DSException
    {
		try{

			DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
			XercesDOMAdapter xerces =  new XercesDOMAdapter();


			Element root = new Element("Manifest");
		
			Element eConfig = new Element("Config");
			addChild(eConfig,"Version",_sVersion);
			// The count is the set's size, which after merging equals the number of distinct
			// locations.
			addChild(eConfig,"Files",Integer.toString(dsiFiles.size()));
			addChild(eConfig,"Platform",sPlatform);
			root.addContent(eConfig);

			Element eFiles = new Element("Files");

        	Iterator<DSInstalledFile> iFiles = dsiFiles.iterator();

        	while ( iFiles.hasNext() )
        	{
        		DSInstalledFile dsiFile = iFiles.next();

				Element eFile = new Element("File");

				addChild(eFile,"Name",dsiFile.getName());
				addChild(eFile,"Location",dsiFile.getLocation());
				addChild(eFile,"Size",dsiFile.getSize());
				addChild(eFile,"Checksum",dsiFile.getChecksum());
				addChild(eFile,"DocuShare",(new Boolean(dsiFile.getDocushare())).toString());
				if ( dsiFile.getVersion() != null )
					addChild(eFile,"Version",dsiFile.getVersion());
				if ( dsiFile.getBuild() != null )
					addChild(eFile,"Build",dsiFile.getBuild());
				if ( dsiFile.getDate() != null )
					addChild(eFile,"Date",dsiFile.getDate());

				eFiles.addContent(eFile);
			}

			root.addContent(eFiles);

			File originalFile = new File(sManifest);

			XMLOutputter xmloutput = new XMLOutputter();
			// Pretty printing uses \n line endings on every platform, and expanded empty elements
			// are written as <a></a> rather than <a/>.
			Format format = Format.getPrettyFormat();
			format.setLineSeparator("\n");
			format.setExpandEmptyElements(true);
			xmloutput.setFormat(format);

			// FileWriter creates or truncates the file and encodes with the platform default
			// charset.
			FileWriter writer = new FileWriter(originalFile);

			Document document = new Document(root);
			xmloutput.output(document, writer);
			writer.flush();
			writer.close();

        } catch (IOException ioe) {
                throw new DSException(DSException.MANIFEST_FILE,"DSInstallManifest.writeConfig: IOException - "+ioe.getMessage());
        }
    }

	
    /**
     * Install root. process cuts relative locations from it by length, so it should be canonical
     * and have no trailing separator.
     */
    private String               		_sHome	= null;
    private boolean               		_bDebug	= false;
	/**
	 * Bare file name to expected MD5, read once in the constructor; empty when the checksum file
	 * is absent.
	 */
	private Hashtable<String, String> _htChecksums = null;
    /**
     * Running count of files reaching the hashing step in process.
     */
    private int                     	_iFiles = 0;
    /**
     * Name of the checksum file inside <home>/config.
     */
    private String					   _sChecksumFile = "checksum";

    /**
     * Gates the trace output of the two XML loaders.
     */
    private boolean                 _bDebugLog  = false;
            /**
             * Defaults kept unless a control file's Config element supplies the value.
             */
            private int             _iRMIPortNumber = 1099;
            private String          _sRMIServer = null;
            private int             _iPollRate = 0;
            private boolean         _bRemoteDebugging = false;
			private String		   _sLoggingMaxFileSize = null;
            private int         _iLoggingMaxBackupIndex = 0;
            private String              _sConfigDir = null;
            private String              _sLogDir    = null;
            private String              _sLoggingLevel = null;
            /**
             * Location-to-entry sets built by generateManifest; inspect reuses the 32-bit set for
             * the disk files.
             */
            private DSInstalledFiles    _dsi32BitFiles = null;
            private DSInstalledFiles    _dsi64BitFiles = null;
            /**
             * Scratch set for one directory walk; it must be reset before each walk because the
             * combine methods copy all of it.
             */
            private DSInstalledFiles            _dsiTemp = null;
            /**
             * Version from DSCommon.properties, reloaded at the start of each generate or inspect
             * call; null when unreadable.
             */
            private String              _sVersion = null;
}
