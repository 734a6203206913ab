/*
 * Rewrites the config.ini under home/alliance/etc so that its server JVM config-path, RMI port and
 * RMI host lines and its server-name line carry the values given to a constructor. Either
 * constructor fills static fields, the first looking the host ID up through DSHostID, and update()
 * then reads them, so construct before calling update(); a later instance overwrites the values
 * for all. The file is copied line by line into a .hld file beside it, each target line swapped
 * for a fresh one and any absent ones appended, and the copy then replaces the original.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.impl.util.DSHostID;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public class Alliance {
	
	/**
	 * Static like the fields below, so it is shared by every instance; set by the constructors and
	 * read by parseAllianceConfig.
	 */
	private static String		_sHome			= null;
	private static String		_sHostID		= null;
	private static String		_sRMIPort		= null;
	private static String		_sRMIHost		= null;
	private static boolean		_bDebug			= false;
	/**
	 * Suffix of the temporary copy, e.g. config.ini.hld.
	 */
	private static final String		_TempExt		= ".hld";

	//
	// Constructor
	//
	public Alliance( String sHome, String sRMIPort, String sRMIHost ) {
		String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
		if (sDebug != null) {
			// Parsing yields true only for "true" in any case; any other value turns debug output
			// off.
			_bDebug = (new Boolean(sDebug)).booleanValue();
		}
		_sHome		= sHome;
		if(_bDebug) System.out.println("Alliance.constructor(sHome): going to get host id via dll");
		try {
			DSHostID hid = new DSHostID(_sHome);
			_sHostID = hid.getHostID();
		} catch (DSLicenseException dsle) {
			// With no host ID the server-name line is later built from null, which string
			// concatenation writes as the text "null".
			_sHostID		= null;
		}
		if(_bDebug) System.out.println("Alliance.constructor(sHome): _sHostID = >" + _sHostID + "<");
		_sRMIPort	= sRMIPort;
		_sRMIHost	= sRMIHost;
	}

	//
	// Constructor
	//
	public Alliance( String sHome, String sHostID, String sRMIPort, String sRMIHost ) {
		String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
		if (sDebug != null) {
			_bDebug = (new Boolean(sDebug)).booleanValue();
		}
		_sHome		= sHome;
		_sHostID		= sHostID;
		_sRMIPort	= sRMIPort;
		_sRMIHost	= sRMIHost;
	}


	//
	// Update will open up and write alliance config file
	//
	public boolean update() {
		// For home /opt/ds on Unix this is /opt/ds/alliance/etc/config.ini.
		String sFile = _sHome + File.separator + "alliance" + File.separator + "etc" + File.separator + "config.ini";
		return parseAllianceConfig( sFile );
	}


	//
	// Parse alliance config data
	//
	private boolean parseAllianceConfig( String sFile ) {
		FileOutputStream	fos = null;
		FileInputStream		ios = null;
		InputStreamReader	isr = null;
		OutputStreamWriter	osw	= null;
		BufferedReader		br	= null;
		BufferedWriter		bw	= null;

		String sInputFileName	= new String( sFile );
		String sOutputFileName	= new String( sFile + _TempExt );
		boolean bDone			= false;
		String sInputLine		= null;
		StringTokenizer st		= null;
		StringTokenizer stUrl	= null;
		boolean bServerJVMConfig	= false;
		boolean bServerJVMPort		= false;
		boolean bServerJVMHost		= false;
		boolean bServerNameFound	= false;

		try {
			ios = new FileInputStream( sInputFileName );
			isr = new InputStreamReader( ios );
			br	= new BufferedReader( isr );
		} catch(Exception e) {
			// A missing or unreadable file ends the update with false before anything is written.
			return false;
		}

		try {
			fos = new FileOutputStream( sOutputFileName );
			osw	= new OutputStreamWriter( fos );
			bw	= new BufferedWriter( osw );
		} catch(Exception e) {
			return false;
		}

		try {
			sInputLine = br.readLine();
		} catch (IOException e) {
			bDone = true;
		}
		while( ! bDone ) {
			if(_bDebug) System.out.println( sInputLine );
			try {
				// Matching is by substring, so a line holding the key anywhere, whatever value
				// follows it, is replaced; the order of the tests decides which key a line counts
				// for.
				if( sInputLine.indexOf("serverJVM -Dcom.xerox.docushare.config=") != -1 ) {
					// Only the first line for each key is rewritten; later duplicates are left out
					// of the copy.
					if( ! bServerJVMConfig ) {
						// e.g. home /opt/ds gives the value /opt/ds/config.
						String sConfigLine = "serverJVM -Dcom.xerox.docushare.config=" + 
							_sHome + File.separator + "config";
						bw.write( sConfigLine );
						bw.newLine();
						bServerJVMConfig = true;
					}
				} else if( sInputLine.indexOf("serverJVM -Dcom.xerox.docushare.server.port=") != -1 ) {
					if( ! bServerJVMPort ) {
						String sConfigLine = "serverJVM -Dcom.xerox.docushare.server.port=" + 
							_sRMIPort;
						bw.write( sConfigLine );
						bw.newLine();
						bServerJVMPort = true;
					}
				} else if( sInputLine.indexOf("serverJVM -Dcom.xerox.docushare.server.host=") != -1 ) {
					if( ! bServerJVMHost ) {
						String sConfigLine = "serverJVM -Dcom.xerox.docushare.server.host=" + 
							_sRMIHost;
						bw.write( sConfigLine );
						bw.newLine();
						bServerJVMHost = true;
					}
				} else if( sInputLine.indexOf("server -name") != -1 ) {
					if( ! bServerNameFound ) {
						String sConfigLine = "server -name " + _sHostID;
						bw.write( sConfigLine );
						bw.newLine();
						bServerNameFound = true;
					}
				} else {
					// Lines that match no key are copied unchanged.
					bw.write( sInputLine );
					bw.newLine();
				}
			} catch (Exception e) {}
			try {
				sInputLine = br.readLine();
				if(sInputLine == null) {
					bDone = true;
				}
			} catch (IOException e) {
				bDone = true;
			}
		}
		
		// Keys never seen in the file are appended at the end, so when all writes succeed each of
		// the four settings appears exactly once.
		try {
			if( ! bServerJVMConfig ) {
				String sConfigLine = "serverJVM -Dcom.xerox.docushare.config=" + 
					_sHome + File.separator + "config";
				bw.write( sConfigLine );
				bw.newLine();
			}
			if( ! bServerJVMPort ) {
				String sConfigLine = "serverJVM -Dcom.xerox.docushare.server.port=" + 
					_sRMIPort;
				bw.write( sConfigLine );
				bw.newLine();
			}
			if( ! bServerJVMHost ) {
				String sConfigLine = "serverJVM -Dcom.xerox.docushare.server.host=" + 
					_sRMIHost;
				bw.write( sConfigLine );
				bw.newLine();
			}
			if( ! bServerNameFound ) {
				String sConfigLine = "server -name " + _sHostID;
				bw.write( sConfigLine );
				bw.newLine();
			}
		} catch (Exception e) {}

		try {
			// Both files are closed before the delete and rename below act on them, and the flush
			// pushes buffered lines into the temporary copy first.
			ios.close();
			bw.flush();
			bw.close();
		} catch (Exception e) {}

		File fInputFileName		= new File( sInputFileName );
		File fOutputFileName	= new File( sOutputFileName );

		// Deletes the original before renaming the temp file. The result of the rename is
		// returned, so false is returned if the swap failed.
		boolean bWorked = fInputFileName.delete();
		bWorked			= fOutputFileName.renameTo( fInputFileName );

		return bWorked;
	}
}
