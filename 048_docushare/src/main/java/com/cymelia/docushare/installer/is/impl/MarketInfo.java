/*
 * Loads market definitions from an XML file once and serves them by market name and platform. All
 * state is static. The first getMarketInfo call with a file builds the single instance, which
 * reads the debug system property, detects the platform from os.name and parses the file into
 * Market objects keyed by name plus platform. getMarket() then returns the entry for the active
 * market, taken from Config/Active, on the detected platform. turnOnScanInMonitor separately
 * rewrites a monitor config file in place, reading from a backup copy that is also used to restore
 * the original.
 */
package com.cymelia.docushare.installer.is.impl;

import com.cymelia.docushare.monitor.MonitorException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;

public class MarketInfo {

	//
	// member variables
	//
	private static Hashtable<String,Market> _htMarkets = null;
	/**
	 * Stays null until a loaded file supplies Config/Active; a file without it keeps the previous
	 * value.
	 */
	private static String _sActive = null;
	/**
	 * Stays null on any os.name not starting with Windows, Linux or Sun.
	 */
	private static String _sPlatform = null;
	private static MarketInfo _miConfig = null;
	private static boolean _bDebugLog = false;
	private static String _sXMLConfigFile = null;
	static String curServiceName="";
	
	//
	// constructors
	//
	
	private MarketInfo (String sXMLConfigFile)
		throws Exception
	{
		System.out.println("MarketInfo.constructor(sXMLConfigFile): start");
		
		// Only the exact text "true", in any letter case, turns on tracing. Being static, it stays
		// on for the rest of the run once set.
		String sValue = System.getProperty("com.cymelia.docushare.install.debug");
		
        if ((sValue != null) && (sValue.equalsIgnoreCase("true")))
        {
            System.out.println("MarketInfo.construtor(sXMLConfigFile): turned on debug log");
            _bDebugLog = true;
        }
		
		_sXMLConfigFile = sXMLConfigFile;
		
		if (System.getProperty("os.name").startsWith("Windows"))
			_sPlatform = "Windows";
		
		if (System.getProperty("os.name").startsWith("Linux"))
			_sPlatform = "Linux";

		if (System.getProperty("os.name").startsWith("Sun"))
			_sPlatform = "Solaris";

		// Must come after _sXMLConfigFile is assigned, because doXMLLoad reads that static rather
		// than taking a parameter.
		doXMLLoad ();
		
		System.out.println("MarketInfo.constructor(sXMLConfigFile): end");
	}

	//
	// static methods
	//
	
	public static MarketInfo getMarketInfo (String sXMLConfigFile)
		throws Exception
	{
		// Later calls return the existing instance and ignore their file name. If construction
		// throws, _miConfig stays null and the next call tries again.
		if (_miConfig == null)
		{
			_miConfig = new MarketInfo (sXMLConfigFile);
		}
		return _miConfig;
	}

	/**
	 * Needs an earlier successful call with a file name.
	 */
	public static MarketInfo getMarketInfo ()
		throws Exception
	{
		if (_miConfig == null)
		{
			throw new Exception ("not initialized");
		}
		return _miConfig;
	}

	/**
	 * Reuses an existing table, so loading again adds to it and replaces entries whose
	 * name-plus-platform key repeats.
	 */
	private static void doXMLLoad ()
		throws Exception
	{
		if (_bDebugLog)
			System.out.println("MarketInfo.doXMLLoad: start");
		if (_bDebugLog)
			System.out.println("MarketInfo.doXMLLoad: _sXMLConfigFile = >" + _sXMLConfigFile + "<");

		if (_htMarkets == null)
			_htMarkets = new Hashtable<String,Market>();
		
        org.jdom.Document jdomDoc = null;

        try
        {
          DOMBuilder db = new DOMBuilder(XercesDOMAdapter.class.getName());
          // Xerces builds a DOM from the file without validation (the false argument), and JDOM's
          // DOMBuilder converts it.
          jdomDoc = db.build(new org.jdom.adapters.XercesDOMAdapter().getDocument(new FileInputStream(_sXMLConfigFile), false));

         Element rootElement = jdomDoc.getRootElement();  // Document element, this would be root element

         // The Config element must exist. A missing one makes getChildTextValue dereference null,
         // and that NullPointerException is not caught by the handlers below.
         Element rElement = rootElement.getChild("Config");
         String sActive = getChildTextValue (rElement, "Active");
         if (sActive != null)
        	 _sActive = sActive;

         // Each Platform child of each Market element produces its own Market object. A Market
         // element with no Platforms element adds nothing.
         List rList = rootElement.getChildren("Market");
         for (java.util.Iterator i = rList.iterator(); i.hasNext();)
         {
             rElement = (Element) i.next();
             String sValue = getChildTextValue(rElement, "Name");
             String sMarketString = getChildTextValue(rElement, "MarketString");
             String sEULA = getChildTextValue(rElement, "EULA");
             String sReadMe = getChildTextValue(rElement, "README");
             String sWelcomePage = getChildTextValue(rElement, "WELCOMEPAGE");
             if (_bDebugLog)
            	 System.out.println("MarketInfo.doXMLLoad: working on market >" + sValue + "<");
             Element rPlatforms = rElement.getChild("Platforms");
             if (rPlatforms != null)
             {
            	 List rList2 = rPlatforms.getChildren("Platform");
                 for (java.util.Iterator i2 = rList2.iterator(); i2.hasNext();)
                 {
                     Element rElement2 = (Element) i2.next();
                     String sPlatform = getChildTextValue(rElement2, "Name");
                     String sDefaultDatabase = getChildTextValue(rElement2, "DefaultDatabase");
                     String sDefaultLocaleFile = getChildTextValue(rElement2, "AutoSearchLocaleFile");
                     String sDefaultLanguage = getChildTextValue(rElement2, "AutoDefaultLanguage");
                     Market mMarket = new Market(sValue, sPlatform);
                     mMarket.setDefaultDatabase(sDefaultDatabase);
                     // The locale file is kept only when both it and a language are given. For
                     // example, AutoDefaultLanguage with no AutoSearchLocaleFile leaves the locale
                     // file null but keeps the language.
                     if ((sDefaultLocaleFile != null) && (sDefaultLanguage != null))
                     {
                    	 mMarket.setDefaultLocaleFile(sDefaultLocaleFile);
                    	 mMarket.setDefaultLanguage(sDefaultLanguage);
                     }
                     else
                     {
                    	 mMarket.setDefaultLocaleFile(null);
                    	 if (sDefaultLanguage != null)
                    		 mMarket.setDefaultLanguage(sDefaultLanguage);
                    	 else
                    		 mMarket.setDefaultLanguage(null);
                     }
                     mMarket.setMarketString(sMarketString);
                     mMarket.setEULA(sEULA);
                     mMarket.setReadMe(sReadMe);
                     mMarket.setWelcomePage(sWelcomePage);
                     // With no Database entries the market's database set is never created, so a
                     // later database() call on it throws.
                     Element rDatabases = rElement2.getChild("Databases");
                     if (rDatabases != null)
                     {
                         List rList3 = rDatabases.getChildren("Database");
                         for (java.util.Iterator i3 = rList3.iterator(); i3.hasNext();)
                         {
                             Element rElement3 = (Element) i3.next();
                             
                             if (rElement3 != null)
                                 mMarket.putDatabase(rElement3.getValue());
                         }
                     }
                     // Each Delete child's text is recorded as a monitor entry mapped to the
                     // command "Delete".
                     Element rMonitor = rElement2.getChild("Monitor");
                     if (rMonitor != null)
                     {
                         List rList4 = rMonitor.getChildren("Delete");
                         for (java.util.Iterator i4 = rList4.iterator(); i4.hasNext();)
                         {
                             Element rElement4 = (Element) i4.next();
                             
                             if (rElement4 != null)
                                 mMarket.putMonitor(rElement4.getValue(), "Delete");
                         }
                     }
                     // If two platforms or markets give the same concatenated key, the later one
                     // replaces the earlier.
                     String sName2 = mMarket.getName() + mMarket.getPlatform();
                     _htMarkets.put(sName2, mMarket);
            	 } // end of for all platforms
             } // end of if platform list exists
	     } // end of for all markets

        } // end of try
        catch (FileNotFoundException e)
        {
            // File, parse and IO failures are rethrown as MonitorException carrying only the
            // message; other exceptions pass out unchanged.
            throw new MonitorException("MarketInfo.doXMLLoad: FileNotFoundException - " + e.getMessage());
        }
        catch (JDOMException e)
        {
            throw new MonitorException("MarketInfo.doXMLLoad: JDOMException - " + e.getMessage());
        }
        catch (IOException e)
        {
            throw new MonitorException("MarketInfo.doXMLLoad: IOException - " + e.getMessage());
        }

		if (_bDebugLog)
			System.out.println("MarketInfo.doXMLLoad: end of line");
	}
	
	/**
	 * Returns the trimmed text of the first child with that name, or null if there is none; parent
	 * itself must not be null.
	 */
	private static String getChildTextValue(Element parent,
            String childName)
	{
		if (parent.getChild(childName) == null)
			return null;
		return parent.getChild(childName).getTextTrim();
	}

	/**
	 * A manual check that reads market/Market.xml relative to the working directory and prints the
	 * active market and its default database. The prints after the catch assume loading and lookup
	 * both succeeded.
	 */
	public static void main (String[] args)
	{
		String sTempFile = "market" + File.separator + "Market.xml";
		MarketInfo mi = null;
		Market m = null;
		
		try
		{
			mi = MarketInfo.getMarketInfo(sTempFile);
			m = mi.getMarket();
		}
		catch (Exception e)
		{
			System.out.println("caught an exception " + e.getMessage());
			e.printStackTrace(System.out);
		}

		System.out.println("Market = >" + mi.getActive() + "<");
		System.out.println("Default database = >" + m.getDefaultDatabase() + "<");

		System.exit(0);
	}
	
	//
	// public methods
	//

	public String getActive ()
	{
		return _sActive;
	}

	/**
	 * Returns null when the active name or detected platform has no entry. A null part is
	 * concatenated as the text "null", e.g. "USnull", which matches no normal key.
	 */
	public Market getMarket ()
		throws Exception
	{
		return this.getMarket(_sActive, _sPlatform);
	}

	public Market getMarket (String sValue, String sPlatform)
		throws Exception
	{
		if (_htMarkets == null)
		{
			throw new Exception ("not initialized");
		}

		// Returns null for an unknown pair rather than throwing.
		return _htMarkets.get(sValue+sPlatform);
	}

	//
	// copy file
	//
	private static boolean copyFile(File filein, File fileout)
	{	
		// Copies in 1 KB chunks until read reports end of stream (-1). Any IOException is turned
		// into a false result rather than thrown.
		try
		{
			FileInputStream fis  = new FileInputStream(filein);
			FileOutputStream fos = new FileOutputStream(fileout);
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = fis.read(buf)) > 0)
			{
				fos.write(buf, 0, i);
			}
			fis.close();
			fos.close();
			return true;
		} 
		catch (IOException ioe)
		{
			if (_bDebugLog)
				System.out.println("MarketInfo.copyFile: met exception " + ioe.getMessage() + " srcFile=" + filein.getAbsolutePath() + " destFile=" + fileout.getAbsolutePath());
			return false;
		}
	}

	//
	// turn on the scanning of a Monitor Config. file for the various
	// processing modes of Monitor service
	//
	public static void turnOnScanInMonitor(String fileName, String serviceName)
	{
		//
		// The general procedure is to read in an old config file,
		// scan to the line entries for the service and write out
		// a new config file with additional flags.
		//
		
		// establish our backup to work from
		final String OLD_CONFIG = ".oldConfig";
		// The result of this copy is not checked. If it fails, opening the backup below throws
		// before the original is opened for writing, so the original stays intact, the restore
		// copy fails and the method returns.
		copyFile((new File(fileName)),(new File(fileName +
				OLD_CONFIG)));
		
		// establish our read and write streams
		FileInputStream fstream;
		FileOutputStream fwrite;
		try {
			// Get the object of DataInputStream
			fstream                 = new FileInputStream(fileName +
										OLD_CONFIG);
			// Opening the output truncates the original file, so from here the backup holds the
			// only full copy.
			fwrite                  = new FileOutputStream(fileName);
			DataInputStream in      = new DataInputStream(fstream);
			DataOutputStream out    = new DataOutputStream(fwrite);
			BufferedReader br       = new BufferedReader(new
										InputStreamReader(in));
			BufferedWriter bw       = new BufferedWriter(new
										OutputStreamWriter(out));
			String strLine          = "";
			
			// copy and assure all lines in
			while ((strLine = br.readLine()) != null) {
				bw.write(strLine);
				bw.newLine();
				// find the service name lines
				if( strLine.contains("<Name>"+serviceName+"</Name>") ) {
					// drop the next four lines and write the flags as true
					br.readLine();
					bw.write("    <MonitorStart>true</MonitorStart>");
					bw.newLine();
					br.readLine();
					bw.write("    <MonitorStop>true</MonitorStop>");
					bw.newLine();
					br.readLine();
					bw.write("    <MonitorControl>true</MonitorControl>");
					bw.newLine();
					br.readLine();
					bw.write("    <MonitorStatus>true</MonitorStatus>");
					bw.newLine();
				} // the end of various flag processing for the correct service name
			}
			// Closing the data stream closes the reader's source; the writer is flushed before its
			// stream is closed so buffered lines reach the file.
			in.close();
			bw.flush();
			bw.close();
			out.close();
		} catch (Exception e) {//Catch exception if any
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
			// put the original content back from the backup, keeping the backup if that fails
			if (!copyFile((new File(fileName + OLD_CONFIG)),(new File(fileName))))
				return;
		} // end of try getting and setting file and flags
		
		// throw away old file
		File oldFile = new File(fileName + OLD_CONFIG);
		// The backup is deleted once the rewrite succeeded or the original content was put back.
		oldFile.delete();

	} // end of turnOnScanInMonitor method
	
}
