/*
 * Loads scan settings from scan.properties into one shared key/value map, takes the server host
 * name from amber.properties, and exposes both through typed getters and setters. Setters change
 * only memory; store() writes the map back to the file path found at load time. toElement and
 * fromElement turn the settings into a JDOM "ScanConfiguration" element and back. fromElement
 * reloads the file first, through setLogLevel, so the values it then sets sit on top of the file's
 * contents. The server host and the scanWithWatcher flag are kept only in fields, so store never
 * writes them.
 */
package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.common.FTPScanConfigInterface;
import com.cymelia.docushare.common.WatcherScanConfigInterface;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The constructor is private, so the only way to get an instance is getInstance, and every caller
 * shares its map and fields.
 */
public class ScanPropsBean implements FTPScanConfigInterface, WatcherScanConfigInterface {
	private static final long serialVersionUID = -1L;
	private static Logger logger = Logger.getLogger("com.cymelia.docushare.scan");
	
	/**
	 * Backing map for every setting that store writes. Properties.load adds to it without clearing
	 * it first, so a key that is deleted from the file keeps its old value here after a reload.
	 */
	private Properties valueMap = new Properties();
	/**
	 * Set on each load. store writes to this path, so it works only after a load has found the
	 * config location.
	 */
	private String _configFileName = null;
	/**
	 * Kept only in memory: neither store nor a reload touches it.
	 */
	private boolean _scanWithWatcher = false;
	/**
	 * Holds scan.tempdir, or the derived sibling "tmp" directory when that value is unusable.
	 */
	private String _sTempDir = null;
	/**
	 * Comes from http_host in amber.properties, with "localhost" as the default. It is never
	 * written back to any file.
	 */
	private String _dsServerHostname = null;
	/**
	 * Holds the file's last-modified time at load. File.lastModified returns 0 for a missing file,
	 * which gives the epoch date.
	 */
	private Date modificationDate = null;
	
	private ScanPropsBean()
	{
		loadProperties();
	}
	/**
	 * Created lazily by getInstance.
	 */
	private static ScanPropsBean theInstance = null;
	
	/**
	 * The 'Z' is literal text, so it is correct only because dateToISO8601 sets the zone to GMT.
	 */
	private static final String iso8601Format = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	
	/**
	 * Synchronized, so two threads calling this for the first time at once still end up with the
	 * same instance.
	 */
	public static synchronized ScanPropsBean getInstance()
	{
		if( theInstance == null )
		{
			theInstance = new ScanPropsBean();
		}
		return theInstance;
	}
	
	/**
	 * Every exception is caught and logged, so a caller cannot tell that loading failed, and any
	 * fields set before the failure keep their new values.
	 */
	public void loadProperties()
	{
		try
		{
			_configFileName = DSUtil.getConfigLocation(
					"dummy.mismatch.key.value", "scan.properties" );
			File configFile = new File( _configFileName );
			// Taken before the file is read, and later reported by toElement as the
			// configuration's modificationDate.
			modificationDate = new Date(configFile.lastModified());
			
			FileInputStream is = null ;
		
	
			try
			{
				is = new FileInputStream( configFile ) ;
				valueMap.load( is );
			} finally
			{
				if( is != null )
					is.close() ;
			}
			
			String strConfigDir = configFile.getParent();
			_sTempDir = valueMap.getProperty( "scan.tempdir", "" );
			
			// The fallback applies when the key is missing, empty, or not an existing directory.
			// Example: config at /a/conf/scan.properties gives strConfigDir /a/conf and a temp dir
			// of /a/tmp/.
			if( _sTempDir == null || _sTempDir.length() == 0 || !(new File(_sTempDir)).isDirectory() )
			{
				File configDir = new File(strConfigDir);
				File tmp = new File(configDir.getParent() + File.separator + "tmp");
				try  
				{     
					if(!tmp.exists())
					{
						// create the tmp directory if it doesn't exist.
						System.out.println("+DSH+\tmp not exist, create it");
						// mkdir creates only the last path level. If it returns false, the
						// exception goes to the catch below, which logs it and leaves _sTempDir at
						// its earlier unusable value.
						if( !tmp.mkdir() )
						{
							throw new RuntimeException( "mkdir returned false" );
							
						}
					}
					
					_sTempDir = configDir.getParent() + File.separator + "tmp" + File.separator;
					// Writes the derived path, with its trailing separator, back into the map, so
					// a later store saves it.
					setTempDir(_sTempDir);
				}      
				catch(Exception e)            
				{
					logger.error(String.format("ScanPropsBean: cannot create temp dir %s", _sTempDir), e );
				}
			}
			
			
			// Read after scan.properties. If this read fails, the outer catch logs it and
			// _dsServerHostname keeps its earlier value, which is null on the first load.
			File amberConfigFile = new File(DSUtil.getConfigLocation("dummy.mismatch.key.value", "amber.properties"));
			Properties amberValueMap = new Properties();
			FileInputStream is1 = null;
			try
			{
				is1 = new FileInputStream( amberConfigFile );
				amberValueMap.load(is1);
			} finally
			{
				if (is1 != null)
				{
					is1.close();
				}
			}
			
			_dsServerHostname = amberValueMap.getProperty("http_host", "localhost");
		}
		catch(Exception e)
		{
			logger.error("Could not load scan.properties file", e);
		}
	}
	
	public String getTempDir()
	{
		return _sTempDir;
	}
	
	/**
	 * Updates the field and the map together so getTempDir and store agree.
	 */
	public void setTempDir( String sTempDir )
	{
		_sTempDir = sTempDir;
		valueMap.setProperty( "scan.tempdir", sTempDir ) ;
	}
	
	public String getDSServer()
	{
		return _dsServerHostname;
	}
	
	public void setDSServer( String sHostname )
	{
		_dsServerHostname = sHostname;
	}
	
	public String getCollectionName()
	{
		return valueMap.getProperty( "scan.collection", "" ) ;
	}
	
	public void setCollectionName( String sCollName )
	{
		valueMap.setProperty( "scan.collection", sCollName ) ;
	}
	
	
	/**
	 * Is SMB disable Extended Security Transactions?
	 */
	public boolean getSMBDisableXST( )
	{
		// The comparison ignores case, so "TRUE" in the file reads as true here.
		String str = valueMap.getProperty( "scan.watcher.smb.disableXST", "false" ) ;
		return str.equalsIgnoreCase( "true" );
	}
	
	public void setSMBDisableXST( boolean disXST )
	{
		valueMap.setProperty( "scan.watcher.smb.disableXST",
				java.lang.Boolean.toString( disXST ) ) ;
	}
	
	public boolean getEnableTimestamp( )
	{
		String str = valueMap.getProperty( "scan.enableTimestamp", "true" ) ;
		return str.equalsIgnoreCase( "true" );
	}
	
	public void setEnableTimestamp( boolean op )
	{
		valueMap.setProperty( "scan.enableTimestamp",
				java.lang.Boolean.toString( op ) ) ;
	}
	
	public boolean getEnableGlyphScan( )
	{
		// While GlyphScanUtil reports the feature as disabled, this returns false whatever is
		// stored. Past this check the default is therefore always "true".
		if( !GlyphScanUtil.isEnabled() )
		{
			return false;
		}
		String str = valueMap.getProperty( "scan.enableGlyphScan", GlyphScanUtil.isEnabled() ? "true" : "false" ) ;
		return str.equalsIgnoreCase( "true" );
	}
	
	public void setEnableGlyphScan(boolean op)
	{
		// Stores "false" while the feature is disabled, whatever op is.
		valueMap.setProperty("scan.enableGlyphScan", (GlyphScanUtil.isEnabled()) ? Boolean.toString(op) : "false");
	}
	
	public boolean getAddXSTAsInstProp( )
	{
		String str = valueMap.getProperty( "scan.addXSTAsInstProp", "false" ) ;
		return str.equalsIgnoreCase( "true" );
	}
	
	public void setAddXSTAsInstProp(boolean op)
	{
		valueMap.setProperty("scan.addXSTAsInstProp", Boolean.toString(op));
	}

	public String getHttpScanBaseDir()
	{
		return valueMap.getProperty( "scan.http.basedir", "" ) ;
	}
	
	public void setHttpScanBaseDir(String sHttpBaseDir)
	{
		valueMap.setProperty( "scan.http.basedir", sHttpBaseDir ) ;
	}

	public String getTitleRoot( )
	{
		return valueMap.getProperty( "scan.titleroot", "" ) ;
	}
	
	public void setTitleRoot( String sTitleRoot )
	{
		valueMap.setProperty( "scan.titleroot", sTitleRoot ) ;
	}
	
	/**
	 * Always returns an empty string, even though the setter writes scan.defaultpasscode.
	 */
	public String getDefaultPasscode( )
	{
		return "";
	}
	
	public void setDefaultPasscode( String sPasscode )
	{
		valueMap.setProperty( "scan.defaultpasscode", sPasscode ) ;
	}
	
	public boolean getUserReadScans( )
	{
		String str = valueMap.getProperty( "scan.userreadscans", "true" ) ;
		// Uses a case-sensitive equals, unlike the glyph and timestamp getters, so "TRUE" in the
		// file reads as false here.
		return str.equals( "true" );
	}
	
	public void setUserReadScans( boolean bUserReadScans )
	{
		valueMap.setProperty( "scan.userreadscans",
				java.lang.Boolean.toString( bUserReadScans ) );
	}
	
	public boolean getUserReadCollection( )
	{
		String str = valueMap.getProperty( "scan.userreadcollection", "false" ) ;
		return str.equals( "true" );
	}
	
	public void setUserReadCollection( boolean bUserReadColl )
	{
		valueMap.setProperty( "scan.userreadcollection",
				java.lang.Boolean.toString( bUserReadColl ) );
	}
	
	public boolean getJobSpecEnabled( )
	{
		String str = valueMap.getProperty( "scan.jobspecenabled", "false" ) ;
		return str.equals( "true" );
	}
	
	public void setJobSpecEnabled( boolean bSpecEnabled )
	{
		valueMap.setProperty( "scan.jobspecenabled",
				java.lang.Boolean.toString( bSpecEnabled ) );
	}
	
	public boolean getDatFileEnabled( )
	{
		String str = valueMap.getProperty( "scan.datfileenabled", "false" ) ;
		return str.equals( "true" );
	}
	
	public void setDatFileEnabled( boolean bDatFileEnabled )
	{
		valueMap.setProperty( "scan.datfileenabled",
				java.lang.Boolean.toString( bDatFileEnabled ) );
	}
	
	public int getFileExpire( )
	{
		// Non-numeric text falls back to 4. There is no range check, so zero or a negative number
		// is returned as it is.
		String str = valueMap.getProperty( "scan.expirefile", "4" ) ;
		int x ;
		try
		{
			x = Integer.parseInt( str ) ;
		} catch( NumberFormatException ex )
		{
			x = 4 ;
		}
		return x;
	}
	
	public void setFileExpire( int iHour )
	{
		valueMap.setProperty( "scan.expirefile", Integer.toString( iHour ) ) ;
	}
	
	public boolean getRotateImageBuffer( )
	{
		String str = valueMap.getProperty( "scan.rotateImageBuffer", "false" ) ;
		return str.equals( "true" );
	}
	
	public void setRotateImageBuffer( boolean bBuffer )
	{
		valueMap.setProperty( "scan.rotateImageBuffer",
				java.lang.Boolean.toString( bBuffer ) );
	}
	
	public String getLogLevel( )
	{
		return getWatcherLoglevel();
	}
	
	/**
	 * Reloading first overwrites in-memory values with any keys present in the file, then applies
	 * the level. fromElement calls this first for that reason.
	 */
	public void setLogLevel( String sLoglevel )
	{
		loadProperties();
		setWatcherLoglevel( sLoglevel );
	}
	
	public String getWatcherLoglevel( )
	{
		String value = valueMap.getProperty( "scan.watcher.loglevel", "INFO" );
		// An empty stored value reads as "INFO", as does a missing key.
		return ("".equals( value )) ? "INFO" : value;
	}
	
	public void setWatcherLoglevel( String value )
	{
		valueMap.setProperty( "scan.watcher.loglevel", ("".equals( value )) ? "INFO" : value );
	}
	
	/**
	 * The value is in milliseconds, not minutes: key scan.watcher.sleepms, default 15000.
	 * Non-numeric text also gives 15000.
	 */
	public int getWatcherSleepminute( )
	{
		String str = valueMap.getProperty( "scan.watcher.sleepms", "15000") ;
		
		int x ;
		try
		{
			x = Integer.parseInt( str ) ;
		} catch( NumberFormatException ex )
		{
			x = 15000;
		}
		return x;
	}
	
	public void setWatcherSleepminute( int iMillionSecond )
	{
		// Sets a floor of 1000 ms. For example, 500 is stored as 1000, 1000 as 1000, and 20000 as
		// 20000.
		int newMillionSecond = 1000;
		if( iMillionSecond > newMillionSecond )
		{
			newMillionSecond = iMillionSecond;
		}
		
		valueMap.setProperty( "scan.watcher.sleepms", Integer.toString( newMillionSecond ) ) ;
	}
	
	public String getWatcherWatchedfolder( )
	{
		return valueMap.getProperty( "scan.watcher.watchedfolder", "" ) ;
	}
	
	public void setWatcherWatchedfolder( String sWatchedFolder )
	{
		valueMap.setProperty( "scan.watcher.watchedfolder", sWatchedFolder ) ;
	}
	
	public String getCollectionHandle( )
	{
		return valueMap.getProperty( "scan.collection_handle", "" ) ;
	}
	
	public void setCollectionHandle( String sCollHandle )
	{
		valueMap.setProperty( "scan.collection_handle", sCollHandle ) ;
	}
	
	public String getDefDestHandle( )
	{
		return valueMap.getProperty( "scan.default_destination_handle", "" ) ;
	}
	
	public void setDefDestHandle( String sDefDestHandle )
	{
		valueMap.setProperty( "scan.default_destination_handle", sDefDestHandle ) ;
	}
	
	public String getWatcherDomainname( )
	{
		return valueMap.getProperty( "scan.watcher.domainname", "" ) ;
	}
	
	public void setWatcherDomainname( String sDomainName )
	{
		valueMap.setProperty( "scan.watcher.domainname", sDomainName ) ;
	}
	
	public String getWatcherDomainuser( )
	{
		return valueMap.getProperty( "scan.watcher.domainuser", "" ) ;
	}
	
	public void setWatcherDomainuser( String sDomainUser )
	{
		valueMap.setProperty( "scan.watcher.domainuser", sDomainUser ) ;
	}
	
	public String getWatcherDomainpassword( )
	{
		String rawValue = valueMap.getProperty( "scan.watcher.domainpassword", "" );

		try {
			encodeUtility encoder = new encodeUtility();
			// If decoding throws DSException, the raw text is returned, so a value that was never
			// encoded still reads back unchanged.
			return encoder.decodeThis(rawValue);
		}
		catch(DSException e) {
			return rawValue;
		}
	}
	
	public void setWatcherDomainpassword( String sDomainPassword )
	{
		try {
			encodeUtility encoder = new encodeUtility();
			valueMap.setProperty( "scan.watcher.domainpassword", encoder.encodeThis( sDomainPassword ) );
		}
		catch(DSException e) {
			// When encoding fails, the plain value goes under the key "password", and
			// scan.watcher.domainpassword keeps its previous value.
			valueMap.setProperty( "password", sDomainPassword );
		}
	}
	
	public String getWatcherDsdomain( )
	{
		return valueMap.getProperty( "scan.watcher.dsdomain", "" ) ;
	}
	
	public void setWatcherDsdomain( String sDsDomain )
	{
		valueMap.setProperty( "scan.watcher.dsdomain", sDsDomain ) ;
	}
	
	public String getWatcherDsusername( )
	{
		return valueMap.getProperty( "scan.watcher.dsusername", "" ) ;
	}
	
	public void setWatcherDsusername( String sDsUserName )
	{
		valueMap.setProperty( "scan.watcher.dsusername", sDsUserName ) ;
	}
	
	public String getWatcherDefaultpasscode( )
	{
		// Always returns an empty string, while the setter still writes
		// scan.watcher.defaultpasscode.
		return "";
	}
	
	public void setWatcherDefaultpasscode( String sPasscode )
	{
		valueMap.setProperty( "scan.watcher.defaultpasscode", sPasscode ) ;
	}
	
	public void setScanWithWatcher( boolean scanWithWatcher )
	{
		this._scanWithWatcher = scanWithWatcher;
	}
	
	public boolean isScanWithWatcher( )
	{
		return this._scanWithWatcher;
	}
	
	public void store( ) throws IOException, FileNotFoundException
	{
		// Removes the old minute-based key so it is not written back. The file is rewritten in
		// full from the map.
		valueMap.remove( "scan.watcher.sleepminute" );
		FileOutputStream os = null;
		try
		{
			os = new FileOutputStream( new File( _configFileName ) );
			valueMap.store( os, "Scan Properties" );
		} finally { if( os != null ) os.close(); }
	}
	
	private String dateToISO8601(final Date date) {
		// A new formatter is made on each call, so no formatter instance is shared between
		// threads. The epoch, for example, formats as 1970-01-01T00:00:00Z.
		SimpleDateFormat dateFormat = new SimpleDateFormat(iso8601Format);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));	
		return dateFormat.format(date);
	}
	
	/**
	 * A single schema resource, found relative to this class's package, serves all three schema
	 * getters.
	 */
	private final String schemaResource = "ScanPropsBean.rnc";
	
	public URL getGetResponseSchema() {
		return this.getClass().getResource(schemaResource);
	}

	public URL getPostRequestSchema() {
		return this.getClass().getResource(schemaResource);
	}

	public URL getPostResponseSchema() {
		return this.getClass().getResource(schemaResource);
	}

	/**
	 * Builds one child element per setting. Booleans become "true" or "false", ints become decimal
	 * text, and a null string gives an empty element.
	 */
	public Element toElement() {
		Element root = new Element("ScanConfiguration").setAttribute("modificationDate", dateToISO8601(getModificationDate()));
		addTextElement(root, "handle", getCollectionHandle());
		addTextElement(root, "temporaryDirectory", getTempDir());
		addTextElement(root, "titleRoot", getTitleRoot());
		addTextElement(root, "userReadScans", getUserReadScans());
		addTextElement(root, "userReadCollection", getUserReadCollection());
		addTextElement(root, "jobSpecEnabled", getJobSpecEnabled());
		addTextElement(root, "datFileEnabled", getDatFileEnabled());
		addTextElement(root, "fileExpirationHours", getFileExpire());
		addTextElement(root, "rotateImageBuffer", getRotateImageBuffer());
		addTextElement(root, "logLevel", getLogLevel());
		// The value is in milliseconds even though the element name says minute.
		addTextElement(root, "watcherSleepMinute", getWatcherSleepminute());
		addTextElement(root, "watcherWatchedfolder", getWatcherWatchedfolder());
		addTextElement(root, "httpScanBaseDir", getHttpScanBaseDir());
		addTextElement(root, "defaultDestinationHandle", getDefDestHandle());
		addTextElement(root, "watcherDomainName", getWatcherDomainname());
		addTextElement(root, "watcherDomainUser", getWatcherDomainuser());
		addTextElement(root, "watcherDSDomain", getWatcherDsdomain());
		addTextElement(root, "watcherDSUsername", getWatcherDsusername());
		// The password is always written empty, whatever is stored.
		addTextElement(root, "watcherDomainPassword", "");
		addTextElement(root, "SMBDisableXST", getSMBDisableXST());
		addTextElement(root, "enableTimestamp", getEnableTimestamp());
		addTextElement(root, "addXSTAsInstProp", getAddXSTAsInstProp());
		addTextElement(root, "enableGlyphScan", getEnableGlyphScan());
		addTextElement(root, "scanWithWatcher", isScanWithWatcher());
		return root;
	}

	/**
	 * Each lookup passes the current value as the fallback argument. Setters run one at a time, so
	 * if a later step throws, the earlier changes stay in the map.
	 */
	public void fromElement(Element root) throws Exception {
		// setLogLevel reloads scan.properties before it writes, so it runs before the other
		// setters and their values are kept.
		setLogLevel(JDOMUtil.ref(root, "logLevel", getLogLevel()));
		String handle = JDOMUtil.ref(root, "handle", getCollectionHandle());
		setCollectionHandle(handle);
		
		// The title is applied to the collection name only when the handle result is not null.
		if (handle != null)
			setCollectionName(JDOMUtil.ref(root, "title", getCollectionName()));
		setTempDir(JDOMUtil.ref(root, "temporaryDirectory", getTempDir()));	
		setTitleRoot(JDOMUtil.ref(root, "titleRoot", getTitleRoot()));
		setUserReadScans(stringToBoolean(JDOMUtil.ref(root, "userReadScans", booleanToString(getUserReadScans()))));	
		setUserReadCollection(stringToBoolean(JDOMUtil.ref(root, "userReadCollection", booleanToString(getUserReadCollection()))));
		setJobSpecEnabled(stringToBoolean(JDOMUtil.ref(root, "jobSpecEnabled", booleanToString(getJobSpecEnabled()))));
		setDatFileEnabled(stringToBoolean(JDOMUtil.ref(root, "datFileEnabled", booleanToString(getDatFileEnabled()))));
		// stringToInt throws NumberFormatException on non-numeric text, which ends fromElement
		// here.
		setFileExpire(stringToInt(JDOMUtil.ref(root, "fileExpirationHours", intToString(getFileExpire()))));
		setRotateImageBuffer(stringToBoolean(JDOMUtil.ref(root, "rotateImageBuffer", booleanToString(getRotateImageBuffer()))));
		// The value goes through setWatcherSleepminute, so anything under 1000 is stored as 1000.
		setWatcherSleepminute(stringToInt(JDOMUtil.ref(root, "watcherSleepMinute", intToString(getWatcherSleepminute()))));
		setWatcherWatchedfolder(JDOMUtil.ref(root, "watcherWatchedfolder", getWatcherWatchedfolder()));
		setHttpScanBaseDir(JDOMUtil.ref(root, "httpScanBaseDir", getHttpScanBaseDir()));
		setDefDestHandle(JDOMUtil.ref(root, "defaultDestinationHandle", getDefDestHandle()));
		setWatcherDomainname(JDOMUtil.ref(root, "watcherDomainName", getWatcherDomainname()));
		setWatcherDomainuser(JDOMUtil.ref(root, "watcherDomainUser", getWatcherDomainuser()));
		setWatcherDsdomain(JDOMUtil.ref(root, "watcherDSDomain", getWatcherDsdomain()));
		setWatcherDsusername(JDOMUtil.ref(root, "watcherDSUsername", getWatcherDsusername()));
		
		// The password is read from "watcherDomainPassword", the name toElement writes, or else
		// from "domainPassword". toElement always sends it empty, so a round trip never changes the
		// stored password; only a non-empty value here re-encodes it.
		String password = JDOMUtil.ref(root, "watcherDomainPassword", JDOMUtil.ref(root, "domainPassword", null));

		if(password != null && !password.isEmpty())
			setWatcherDomainpassword(password);

		setSMBDisableXST(stringToBoolean(JDOMUtil.ref(root, "SMBDisableXST", booleanToString(getSMBDisableXST()))));
		setEnableTimestamp(stringToBoolean(JDOMUtil.ref(root, "enableTimestamp", booleanToString(getEnableTimestamp()))));
		setAddXSTAsInstProp(stringToBoolean(JDOMUtil.ref(root, "addXSTAsInstProp", booleanToString(getAddXSTAsInstProp()))));
		setEnableGlyphScan(stringToBoolean(JDOMUtil.ref(root, "enableGlyphScan", booleanToString(getEnableGlyphScan()))));
		// Changes only the in-memory flag; store does not save it.
		setScanWithWatcher(stringToBoolean(JDOMUtil.ref(root, "scanWithWatcher", booleanToString(isScanWithWatcher()))));
	}
	
	private String booleanToString(boolean value) {
		return String.valueOf(value);
	}
	
	private boolean stringToBoolean(String value) {
		// Any text other than a case-insensitive "true", including null, gives false.
		return Boolean.parseBoolean(value);
	}
	
	private String intToString(int value) {
		return String.valueOf(value);
	}
	
	private int stringToInt(String value) {
		return Integer.parseInt(value);
	}
	
	/**
	 * A null value gives an empty element. Each overload returns root, not the new child.
	 */
	private Element addTextElement(Element root, String name, String value) {
		Element element = new Element(name);
		if (value != null)
			element.addContent(value);
		root.addContent(element);
		return root;
	}

	private Element addTextElement(Element root, String name, boolean value) {
		Element element = new Element(name);
		element.addContent(value ? "true" : "false");
		root.addContent(element);
		return root;
	}
	
	private Element addTextElement(Element root, String name, int value) {
		Element element = new Element(name);
		element.addContent(String.valueOf(value));
		root.addContent(element);
		return root;
	}

	/**
	 * Changes only the field. The next loadProperties replaces it with the file's time.
	 */
	public void setModificationDate(Date modificationDate) {
		this.modificationDate = modificationDate;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

}
