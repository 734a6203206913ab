package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.common.impl.CopyFile;
import com.cymelia.docushare.common.impl.Tomcat;
import com.cymelia.docushare.common.impl.TomcatConfig;
import com.cymelia.docushare.monitor.impl.ControledServer;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.monitor.impl.ServerCommands;

import java.io.File;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A DocuShare implemtation for creating multiple instances of Tomcat
 */
public class DSTomcatToolImpl {
	
	private String _sDocuShareHome = null;
	private int _iTomcatTotal = 0;
	private Hashtable<String, String> _htPortCache = null;
	
	
	/**
	 * Class constructor
	 *
	 */
	public DSTomcatToolImpl(String docuShareHome, int totalTomcats) {
		_sDocuShareHome = docuShareHome;
		_iTomcatTotal = totalTomcats;
	}
	
	/**
	 * Create additional instances of Tomcat
	 *
	 * @return boolean.  true if the creation was successful.  false otherwise
	 */
	public boolean create() throws Exception {
		
		try
		{
			// The instance count includes the default "tomcat" directory, so extra instances are
			// numbered 2 to _iTomcatTotal.
			if (_iTomcatTotal <= 0)
			{
				return false;
			}
			
			//  Only proceed if no additional instance exists yet.
			String sFilePath = _sDocuShareHome + File.separator
					+ "tomcat2";
			File aDir2 = new File(sFilePath);
			
			// If a tomcat2 directory exists, nothing is created. This prevents adding a second set
			// of copies and a second set of Monitor.xml entries.
			if (aDir2.exists())
			{
				System.out.println("This tool will only create "
						+ "additional tomcat instances if only " 
						+ "the default instance exists.");
				return false;
			}
			
			String sSrcDir = _sDocuShareHome + File.separator
					+ "tomcat";
			Vector aFiles = null;
			Vector aSrcFiles = new Vector();
			// The file list is built once from the default instance and copied into every new
			// instance.
			aFiles = this.findFiles(new File(sSrcDir), aSrcFiles);
			
			// Create all the directories
			System.out.println("  ");
			String sFilePath2 = null;
			String sFileName = null;
			Enumeration eFiles = null;
			File aFile = null;
			int iSrcDirLen = sSrcDir.length();
			for (int i=2; i<=_iTomcatTotal; i++)
			{
				sFilePath2 = sSrcDir + Integer.toString(i);
				System.out.println("        Creating " + sFilePath2);
				File aDir = new File(sFilePath2);
				aDir.mkdirs();
				
				// Copy all the pertinent files
				eFiles = aFiles.elements();
				while (eFiles.hasMoreElements())
				{
					aFile = (File) eFiles.nextElement();
					String sSrcFileName = aFile.getPath();
					// Strips the source directory and its separator, so the relative path is
					// rebuilt under tomcatN.
					sFileName = sSrcFileName.substring(iSrcDirLen+1);
					// copyFile reports failure only through its return value; a file that fails
					// to copy stops the creation with an exception.
					if (!copyFile(sSrcFileName, sFilePath2 + File.separator + sFileName))
					{
						throw (new Exception("Unable to copy " + sSrcFileName));
					}
				}
				
				File aTemp = null;
				System.out.println("        Adding " + sFilePath2 + File.separator + "temp");
				aTemp = new File(sFilePath2 + File.separator + "temp");
				if (!aTemp.exists())
				{
					aTemp.mkdirs();
				}
			}
			
			// Update Monitor.xml files adding the appropriate
			// entries based on the number for the next tomcat
			// instance
			System.out.println("  ");
			System.out.println("\n    Updating Monitor.xml\n");
			MonitorConfig aMonitor = MonitorConfig.getConfig(_sDocuShareHome + File.separator
						+ "config" + File.separator + "Monitor.xml");
			// Every new server entry is a copy of the "tomcat" entry. "+TCH+" markers in its
			// commands become "+TCH+N", and "instance=1" in the JVM parameters becomes
			// "instance=N".
			ControledServer aControledServer = aMonitor.getServer("tomcat");
			ServerCommands aServerCommands = aControledServer.getServerCommand();
			
			for (int i=2; i<=_iTomcatTotal; i++)
			{
				String sCSName = "tomcat" + Integer.toString(i);
				ControledServer tmpControledServer = new ControledServer();
				tmpControledServer.setServerName(sCSName);
				tmpControledServer.setMonitorStart(aControledServer.getMonitorStart());
				tmpControledServer.setMonitorStop(aControledServer.getMonitorStop());
				tmpControledServer.setMonitorControl(aControledServer.getMonitorControl());
				tmpControledServer.setMonitorStatus(aControledServer.getMonitorStatus());
				tmpControledServer.setCanRestart(aControledServer.getCanRestart());
				tmpControledServer.setCanReload(aControledServer.getCanReload());
				tmpControledServer.setMustExist(aControledServer.getMustExist());
				tmpControledServer.setRMIRetryMax(aControledServer.getRMIRetryMax());
				tmpControledServer.setDelayBefore(aControledServer.getDelayBefore());
				tmpControledServer.setStartWait(aControledServer.getStartWait());
				tmpControledServer.setDelayAfter(aControledServer.getDelayAfter());
				tmpControledServer.setNeedsPolicyFile(aControledServer.getNeedsPolicyFile());
				tmpControledServer.setNeedsCredential(aControledServer.getNeedsCredential());
				tmpControledServer.setServerType(aControledServer.getServerType());
				
				ServerCommands tmpServerCommands = new ServerCommands();
				tmpServerCommands.setPlatform(aServerCommands.getPlatform());
				tmpServerCommands.setStartClass(aServerCommands.getStartClass());
				tmpServerCommands.setStart("dstomcat" + Integer.toString(i));
				tmpServerCommands.setStartClassPath(updateString(aServerCommands.getStartClassPath(),i));
				tmpServerCommands.setStartJVMParams(updateInstanceNumber(updateString(aServerCommands.getStartJVMParams(),i),i));
				tmpServerCommands.setStartParams(aServerCommands.getStartParams());
				tmpServerCommands.setStartDir(updateString(aServerCommands.getStartDir(),i));
				tmpControledServer.addServerCommand(tmpServerCommands);
				
				aMonitor.addServer(tmpControledServer);
			}
			
			// Add the entries in the start and stop sequence
			// Create a new start sematque, with the
			// start sequnece and all the rest of the tomcat's
			// included
			String asStartSequence[] = aMonitor.getStartSequence();
			// The new start array has room for exactly one "tomcat" entry in the old start
			// sequence. With no "tomcat" entry, the trailing slots stay null; with two or more,
			// the array overflows.
			String newStartSequence[] = new String[asStartSequence.length + _iTomcatTotal - 1];
			int jj = 0;
			for (int ii=0; ii<asStartSequence.length; ii++)
			{
				newStartSequence[jj++] = asStartSequence[ii];
				if (asStartSequence[ii].equals("tomcat"))
				{
					// New instances start right after the default one, in ascending order.
					for (int k=2; k<=_iTomcatTotal; k++)
					{
						newStartSequence[jj++] = "tomcat"+Integer.toString(k);
					}
				}
			}
			
			aMonitor.setStartSequence(newStartSequence);
			
			// Create a new stop sequence
			String asStopSequence[] = aMonitor.getStopSequence();
			String newStopSequence[] = new String[asStopSequence.length + _iTomcatTotal - 1];
			jj = 0;
			for (int ii=0; ii<asStopSequence.length; ii++)
			{
				if (asStopSequence[ii].equals("tomcat"))
				{
					// New instances stop just before the default one, in descending order, which
					// reverses the start order.
					for (int k=_iTomcatTotal; k>=2; k--)
					{
						newStopSequence[jj++] = "tomcat"+Integer.toString(k);
					}
				}
				newStopSequence[jj++] = asStopSequence[ii];
			}
			aMonitor.setStopSequence(newStopSequence);
			aMonitor.save();
			
			System.out.println("\n    Adjusting ports\n");
			Tomcat aTomcat = new Tomcat(_sDocuShareHome);
			Hashtable htTCs = aTomcat.getFullConfig();
			
			// Adjust the port numbers
			for (int i=1; i<=_iTomcatTotal; i++)
			{
				String sTCName = "tomcat";
				String sTCVal = Integer.toString(i);
				if (i != 1)	sTCName += Integer.toString(i);
				// Every tomcatN name must have a config entry; if one is missing, aTC is null and
				// the call that follows fails.
				TomcatConfig aTC = (TomcatConfig) htTCs.get(sTCName);
				String sPortNumber = aTC.getHTTPPort();
				int iPort = findOpenPort((new Integer(sPortNumber)).intValue());
				aTC.setHTTPPort(Integer.toString(iPort));
				sPortNumber = aTC.getBridgePort();
				iPort = findOpenPort((new Integer(sPortNumber)).intValue());
				aTC.setBridgePort(Integer.toString(iPort));
				sPortNumber = aTC.getServerShutdownPort();
				iPort = findOpenPort((new Integer(sPortNumber)).intValue());
				aTC.setServerShutdownPort(Integer.toString(iPort));
				aTC.setJVMRoute("tomcat"+sTCVal);
			}
			aTomcat.update();
			
			return (true);
		}
		catch (Exception exe)
		{
			System.out.println("    DSTomcatToolImpl.create: caught an exception of " + exe.getMessage());
			throw exe;
		}
	}
	
	/**
	 * Remove all additional instances of Tomcat
	 * 
	 * @return boolean. true if the removal was successful. false otherwise
	 */
	public boolean remove() throws Exception {
		try
		{
			File aDir = null;
			String sTCDir = null;
			// Deletes tomcat2, tomcat3 and so on, stopping at the first number that has no
			// directory; numbers after a gap are left in place.
			for (int i=2; ; i++)
			{
				sTCDir = _sDocuShareHome + File.separator
						+ "tomcat" + Integer.toString(i);
				aDir = new File(sTCDir);
				if (!aDir.isDirectory())	break;
				System.out.println("    DSTomcatToolImpl.create: removing "+sTCDir);
				deleteDirectory(aDir);
			}
			
			return (true);
		}
		catch (Exception exe)
		{
			System.out.println("    DSTomcatToolImpl.create: caught an exception of " + exe.getMessage());
			throw exe;
		}
	}
	
	private boolean copyFile(String theSrcFile, String theDestFile)
	{
		try
		{
			File File1 = new File(theSrcFile);
			File File2 = new File(theDestFile);
			
			// Create the directories
			String sDestPath = File2.getParent();
			File aDir = new File(sDestPath);
			if (!aDir.exists())	{
				aDir.mkdirs();
			}
			CopyFile.copyFile(File1, File2);
			return (true);
		}
		catch (Exception exe)
		{
			return (false);
		}
	}
	
	/**
	 * Collects regular files recursively and appends them to theFiles; directories themselves are
	 * not added, so empty directories are not copied.
	 */
	private Vector<File> findFiles (File theDir, Vector<File> theFiles)
	{
		if (theFiles == null)	return (null);
		
		if (theDir.isDirectory())
		{
			String allFiles[] = theDir.list();
			for (int i=0; i<allFiles.length; i++)
			{
				File nextFile = new File(theDir, allFiles[i]);
				theFiles = findFiles(nextFile, theFiles);
			}
		}
		else if (theDir.isFile())
		{
			theFiles.add(theDir);
		}
		
		return theFiles;
	}
	
	private String updateString(String theString, int theValue)
	{
		String sMarker = "+TCH+";
		String sNewMarker = sMarker + Integer.toString(theValue);
		return (replaceString(theString,sMarker,sNewMarker));
	}
	
	private String updateInstanceNumber(String theString, int theValue)
	{
		String sNewTheString = replaceString(theString, "instance=1",
				"instance="+Integer.toString(theValue));
		return (sNewTheString);
	}
	
	/**
	 * Replaces every occurrence, and searching resumes after the inserted text. This prevents a
	 * loop when the new value contains the marker, as "+TCH+2" contains "+TCH+".
	 */
	private String replaceString (String theMasterString, String theReplaceString,
			String theValue)
	{
		String sMasterString = theMasterString;
		String sTempSubMaster = null;
		String sTempSubReplace = null;
		int iPos = sMasterString.indexOf(theReplaceString);
		int iReplaceLen = theReplaceString.length();
		int iValueLen = theValue.length();
		
		while (iPos != -1)
		{
			sTempSubMaster = sMasterString.substring(0,iPos);
			sTempSubReplace = sMasterString.substring(iPos+iReplaceLen);
			sMasterString = sTempSubMaster + theValue + sTempSubReplace;
			int iOldPos = iPos;
			iPos = sMasterString.substring(iOldPos+iValueLen).indexOf(theReplaceString);
			if (iPos != -1)	{
				iPos =iPos + iOldPos + iValueLen;
			}
		}
		
		return (sMasterString);
	}
	
	///////////////////////// Port routines
	
	private boolean isPortOpen(int thePort)
	{
		boolean bRetVal = false;
		ServerSocket	aSS = null;
		
		try
		{
			// Binding and closing a ServerSocket only shows that the port was free at that moment.
			aSS = new ServerSocket(thePort);
			aSS.close();
			bRetVal = true;
		}
		catch (Exception exe)
		{
			// Probably port in use
			bRetVal = false;
		}
		
		return (bRetVal);
	}
	
	/** checkOpenPort
	 * Check if the port number is open and return a new number if it is not.
	 *
	 * @param thePortNum int.  Port Number
	 * @return int.  New port number
	 * @exception Exception. The exception thrown if port number is out of bounds.
	 */
	private int checkOpenPort(int thePortNum) throws Exception
	{
		int iPortLimit = 65000;
		int iRetVal = thePortNum;
		
		boolean bCheckNumber = true;
		
		while (bCheckNumber)
		{
			if (isPortOpen(iRetVal))
			{
				bCheckNumber = false;
			}
			else
			{
				// Tries ports in steps of 7 and throws once the number passes 65000. For example,
				// starting at 8080, the next candidates are 8087 and 8094.
				iRetVal += 7;
				
				if (iRetVal > iPortLimit)
				{
					throw (new Exception("Port number out of bounds"));
				}
			}
		}
		
		return (iRetVal);
	}
	
	/**
	 * Check our cache for given port number
	 *
	 * @param thePort int.  The port to check
	 * @return boolean.  True if port number exists, false otherwise
	 */
	private	boolean checkPortCache(int thePort)
	{
		String sPortNumber = Integer.toString(thePort);
		if (_htPortCache.containsKey(sPortNumber))
		{
			return (true);
		}
		
		return (false);
	}
	
	/** findOpenPort
	 * Check if the port number is open and return a new number if it is not.
	 *
	 * @param thePortNum int.  Port Number
	 * @return int.  New port number, or the given one if no open port was found
	 */
	private int findOpenPort(int thePortNum)
	{
		try
		{
			// The cache is checked after each bind test, and a cache hit moves the port on by
			// another 7. The loop ends on a port that is both free and not already assigned.
			int iRetVal = thePortNum;
			
			/*
			 * check the cache to see if this port number exists.
			 */
			if (_htPortCache == null)	_htPortCache = new Hashtable<String, String>();
			
			boolean bCheckNumber = true;
			
			while (bCheckNumber)
			{
				// first call to check physical port
				iRetVal = checkOpenPort(iRetVal);
				
				// second call to check our list in cache
				if (checkPortCache(iRetVal))
				{
					// port number already exists, increment
					iRetVal += 7;
				}
				else
				{
					bCheckNumber = false;
				}
			}
			
			String sTheValue = Integer.toString(iRetVal);
			_htPortCache.put(sTheValue, sTheValue);
			
			return (iRetVal);
		}
		catch (Exception exe)
		{
			// If no port is found, the original number is returned and is not added to the cache.
			return (thePortNum);
		}
	}
	
	private static void mySleep(int theMS)
	{
		try
		{
			Thread.sleep(theMS);
		}
		catch (Exception exe)
		{
			// Do nothing. We were just sleeping
		}
	}
	
	
	/**
	 * Utility method that recursively deletes directories.
	 * @param aFile file path of directory to delete.
	 * @exception Exception. The exception thrown if a problem occurs.
	 */
	public static boolean deleteDirectory(File aFile) throws Exception
	{
		//
		// Utility to delete all the files in the directory
		//
		final int MAX_TRIES = 5;
		// Each file gets up to MAX_TRIES retries, 500 ms apart (about 2.5 s), before an exception
		// is thrown. This allows for files that are still locked.
		final int DELAY = 500;  // In milliseconds
		
		if (aFile.exists())
		{
			File[] files = aFile.listFiles();
			int iTries = 0;
			// listFiles returns null when the path is not a directory or cannot be read, so this
			// loop then throws a NullPointerException.
			for (int i=0; i<files.length; i++)
			{
				if (files[i].isDirectory())
				{
					deleteDirectory(files[i]);
				}
				else
				{
					// Keep trying to delete it
					iTries = 0;
					while (files[i].exists()) {
						files[i].delete();
						if (files[i].exists()) 
						{
							if ((++iTries) > MAX_TRIES) {
								System.out.println ("Unable to delete " + files[i].toString());
								throw (new Exception ("Unable to delete " + files[i].toString()));
							}
							mySleep(DELAY);
						}
						
					}  // While files[i].exists()
				} // else if files[i].isDirectory()
				
			}   // for
		} // if aFile.exists()
		
		// Now delete the parent directory
		int iTries = 0;
		while (aFile.exists()) {
			aFile.delete();
			if (aFile.exists())
			{
				if ((++iTries) > MAX_TRIES)  {
					System.out.println ("Unable to delete " + aFile.toString());
					throw (new Exception ("Unable to delete " + aFile.toString()));
				}
				mySleep(DELAY);
				
			}
		}
		
		return (true);
	}
	
	
	
} // class DSTomcatToolImpl
