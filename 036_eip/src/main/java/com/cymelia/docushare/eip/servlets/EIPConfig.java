/*
 * Holds the EIP web application's settings as static state shared by the servlets. init builds
 * every file and directory path from the DocuShare install system property and the context path.
 * It then initializes the MFD, device, button-locale and EIP config parsers, reads the server and
 * locale settings, fills in missing defaults, and opens the scan log writer; path getters return
 * null until it has run. setServerParam later replaces the host, scheme and port with those of the
 * first request and writes them back through EIPConfigParser. The other methods resolve locales
 * against the ftl message files, keep per-session style and stand-alone flags, and maintain the
 * registration batch directory.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.ButtonLocaleParser;
import com.cymelia.docushare.eip.util.DeviceConfigParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.MFDConfigParser;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.Transactions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class EIPConfig {

	/**
	 * Public and non-final, so any class can change the value that getVersion reports.
	 */
	public static String version = "2.0";

	// Just the folder where all the freemarker form resides
	private static final String ftlDirectory = "ftl";

	// To check if we are running in StandAlone Mode on the Upload page
	private static final String standAlone = "StandAlone";

	// Filenames of resources
	private static final String logfile = "logSettings.xml";
	private static final String default_xstfile = "defaultTemplate.xst";
	private static final String mrc_xstfile = "MRCTemplate.xst";
	private static final String configfile = "EIPConfig.xml";
	private static final String monitorfile = "Monitor.xml";
	private static final String mfdfile = "MFDConfig.xml";
	private static final String devicefile = "DeviceConfig.xml";
	private static final String scanLogFilename = "ScanningLog.csv";
	private static final String serverLogFilename = "ServerLog.txt";
	private static final String eipResourceName = "messages";

	// Setup class loader for dynamic resource bundle
	private static ClassLoader resourceLoader = null;

	// get default Amber local as default locale
	private static Locale amberLocale = null;

	/**
	 * Shares the logger name that EIPOauth also uses, so both classes log through the same log4j
	 * category.
	 */
	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	// DS HOST
	private static String dshost = null;
	private static String dsProtocol = null;
	private static String dsport = null;
	private static String firewallPasswd = null;

	// EIP base path (context path without slashes)
	private static String basePath = null;

	// log4j log path
	private static String logPath = null;

	// Name of the XML you are currently registering
	private static String project = null;

	// EIPConfig file
	private static String eipConfig = null;

	// For images
	private static String imageDir = null;

	// Tmp directory for MFDs sending documents over
	private static String tmpDir = null;

	// Tmp Dir for firewall
	private static String firewallTmpDir = null;

	// Default XSTs
	private static String defaultMFDTemplate = null;
	private static String mrcMFDTemplate = null;

	// RegistrationClient utility
	private static String registerApp = null;
	private static String registerAppDLL = null;
	private static String registerColorText = null;

	// RegistrationClient Path
	private static String registerAppPath = null;

	// Docushare HOME Path
	private static String dsHomePath = null;

	// DS host ID
	private static String dsHostID = null;
	
	// DS log path
	private static String getlogFilePath = null;
	
	// MFD Config File
	private static String mfdConfigPath = null;

	// Device Config File
	private static String deviceConfigPath = null;
	
	// Pointer to global scan log for writing scanning transactions to the log
	private static BufferedWriter scanlogWriter = null;

	// scan log path
	private static String scanLogFilePath = null;
	
	// Button locale file
	private static String buttonLocaleFilePath = null;
	
	//Server OCR
	public static boolean isServerOCR = false;
	
	//MRC support
	public static boolean isServerMRC = false;
	
	//PDF/A
	public static boolean isServerPDFA = false;
	
	//localization
	private static String ftlMessageDirectory = null;
	private static String amber = null;
	/**
	 * Rebuilt by InstalledLanguages from the installed_languages property; it stays null until
	 * init has called it.
	 */
	private static ArrayList<Locale>installedlocale = null;
	
	/**
	 * Set only by setServerParam, so the request-based server detection runs once for the life of
	 * the class.
	 */
	private static boolean initialized = false;
	
	// For simulators 
	private static String sampleDir = null;			// directory path
	private static String simulatedFile = "sample.pdf";		// file name

	//default date format
	private static String defaultDateFormat = "MM/dd/yyyy";


	
	/**
	 * Must run before any path getter, getDSLocale, getLocale or getScanlogWriter is used, because
	 * those read fields set here. Each failure is logged and rethrown as EIPException.
	 */
	public static void init(String myBasePath)
	{		
		// dsHomePath is non-null after any earlier call that found the install property, so the
		// paths and parsers are set up only on that first call.
		if (dsHomePath != null) return;
		
		String fs = System.getProperty("file.separator");

		dsHomePath = System.getProperty("com.cymelia.docushare.install");
		
		try 
		{
			// Every slash is removed, so a context path of "/eip" gives "eip", and "/a/b" gives
			// "ab".
			basePath = myBasePath.replace("/","");

			//Log file location
			getlogFilePath = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "logs" + fs + serverLogFilename;
			
			//Scan Log
			scanLogFilePath = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "logs" + fs + scanLogFilename;		

			// Get ftl message file directory
			ftlMessageDirectory = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "ftl" + fs + "locale" + fs;

			//Use to get default locale and Installed Locale list
			amber = dsHomePath + fs + "config" + fs + "amber.properties";
			
			// Set only when absent, so a value given when the JVM starts takes precedence over the
			// computed server log path.
			if(System.getProperty("EIPLogPath") == null)
			{
				System.setProperty("EIPLogPath", getlogFilePath);
			}
		
			// log4j configuration file location
			logPath = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "conf" + fs + logfile;
			
			// MFDConfig file
			mfdConfigPath = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "conf" + fs + mfdfile;
			
			// DeviceConfig file
			deviceConfigPath = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "conf" + fs + devicefile;

			// The MFD and device parsers start before EIPConfigParser; getStyle and setStyle
			// depend on MFDConfigParser being initialized.
			MFDConfigParser.init(mfdConfigPath);
		
			DeviceConfigParser.init(deviceConfigPath);
			
			// eip config file
			eipConfig = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "conf" + fs + configfile;

			//Button Locale file
			buttonLocaleFilePath = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "locale"  + fs + "ButtonLocale.xml";
			
			ButtonLocaleParser.init(buttonLocaleFilePath);
			
			// Default XSTs
			defaultMFDTemplate = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "conf" + fs + default_xstfile;
			mrcMFDTemplate = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "conf" + fs + mrc_xstfile;
					
			// monitor file
			String monitorConfig = dsHomePath + fs + "config" + fs + monitorfile;

			// Registration App Path
			registerApp = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "regclient" + fs + "RegCClient.exe";
			registerAppDLL = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "regclient" + fs + "Microsoft.Web.Services3.dll";
			registerColorText = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "regclient" + fs + "ColorText.bat";

			// Registration client directory
			registerAppPath = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "regclient";

			// Tmp file writing directory
			tmpDir = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "tmp";

			// For getting images
			imageDir = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "images";

			// For sample files
			sampleDir = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "sample";
			
			// For Firewall .exe
			firewallTmpDir = tmpDir + fs + "MFDRegistration";
			// The three registration client files are copied only when this directory is first
			// created; an existing directory is left as it is, and cleanDir keeps these files.
			File firewallDir = new File(firewallTmpDir);
			
			// If the directory does not exist, create it
			if (!firewallDir.exists())
			{
				// Try to create the directory
				if (!firewallDir.mkdirs())
				{
					throw new EIPException("Can't create Firewall Tmp Directory");
				}
				
				// Copy the registration client files into the new directory
				FileUtils.copyFileToDirectory(new File(registerApp), firewallDir);
				FileUtils.copyFileToDirectory(new File(registerAppDLL), firewallDir);
				FileUtils.copyFileToDirectory(new File(registerColorText), firewallDir);
			}

			// Retrieve server information from the EIP config file
			EIPConfigParser.init(eipConfig);
			// These reads depend on EIPConfigParser.init having just loaded the file;
			// setServerParam may later overwrite all four values.
			dshost = EIPConfigParser.getServerConfig("serverName");
			dsport = EIPConfigParser.getServerConfig("port");
			dsProtocol = EIPConfigParser.getServerConfig("protocol");
			firewallPasswd = EIPConfigParser.getServerConfig("password");
			
			// Called for its effect of setting amberLocale from amber.properties; the returned
			// Locale is discarded.
			getDSLocale();
			
			// Setup installed locale arrayList
			InstalledLanguages();
			
			// Add default email information if missing from the config file
			if (EIPConfigParser.getEmailAttribute("emailHost") == null)
				EIPConfigParser.addEmailConfig("", "SMTP", "25", "", "", "", "", "", "false", "30000", "", "");

			// If no <logging> element in config file, add default config
			if (EIPConfigParser.getLogLevel().isEmpty())
				EIPConfigParser.addLogInfo("INFO", "10000", "100");

			// Initialize the logFile
			LogFactory.initLogger();
			// The level is read after any missing logging element has been added with INFO, so the
			// logger always gets a level from the config.
			LogFactory.setLogLevel(EIPConfigParser.getLogLevel());
			
			// Initialize our ClassLoader
			String bundleDir = dsHomePath + fs + "tomcat" + fs + "webapps" + fs + basePath + fs + "locale";
			File file = new File(bundleDir);
			URL[] urls = {file.toURI().toURL()};
			// Loader whose only classpath entry is the webapp's locale directory;
			// getResourceLoader and getEipResourceName expose it together with the "messages"
			// name.
			resourceLoader = new URLClassLoader(urls);

			// initialize the scan log global
			if (scanlogWriter == null) {
				// Opened in append mode with UTF-8 encoding, and only when no writer is set yet,
				// so a writer installed through setScanlogWriter is kept.
				scanlogWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(scanLogFilePath), true), "UTF8"));
			}
			
			// will read the transactions to check for older scans
			Transactions.init();

		} catch (Exception e) {
			logger.error(e.getMessage());
			// Wraps the cause so that callers such as EIPOauth.init see one EIPException type.
			throw new EIPException(e);
		}
	}
	
	/**
	 * Returns the LDAP server names from the directory configuration, in document order; an empty
	 * array when no ServerName elements match.
	 */
	public static String[] getDomainNames(HttpServletRequest request) throws Exception
	{
		String url = dsProtocol + "://" + dshost + ":" + dsport + EIPConfigParser.getOauthClientValue("falconRoot") + "/v1/shadow/elf/service/com.cymelia.falcon.directory.service.KVServiceImpl/config";
		// The request's remote user, without its domain, is the identity DSData uses for the GET.
		DSData dsdata = new DSData(StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser()),null);

		Document responseDoc = dsdata.doGet(url);

		String path = "//DirConfigLDAPServers/DirConfigLDAP/Config/BasicConfig/ServerName";
		XPath xpath = XPath.newInstance(path);
		// Each matched element's text value fills the array slot at the same index.
		List root = xpath.selectNodes(responseDoc);
		String[] domainNames = new String[root.size()];
		int i=0;
		for (Iterator iter = root.iterator(); iter.hasNext();) {
			Element e = (Element)iter.next();
			domainNames[i++] = e.getValue();
		}
		
		return domainNames;
	}

	//Check for Server OCR support
	public static void serverOCRInit()
	{
		// The MRC and PDF/A flags are read from ServerOCR after canDo() has returned.
		isServerOCR = ServerOCR.canDo();
		isServerMRC = ServerOCR.mrcSupport;
		isServerPDFA = ServerOCR.pdfASupport;
	}
	// Got a new log level, change the logging, and reconfigure the config file
	public static void setLogLevel(String level) {
		try {
			// The level is written to the config file first and then applied to the running
			// logger, so an exception from the write leaves the logger unchanged.
			EIPConfigParser.setLogLevel(level);
			LogFactory.setLogLevel(level);
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
	
	public static String getEIPConfigFile() {
		return eipConfig;
	}
	
	public static String getVersion() {
		return version;
	}

	public static String getDeviceConfigFile() {
		return deviceConfigPath;
	}

	public static String getMFDConfigFile() {
		return mfdConfigPath;
	}

	public static String getMFDFirewallURL(HttpServletRequest request)
	{
		String downloadURL = null;

		//Get server, protocol, and port
		try 
		{
			String host = request.getServerName();
			String protocol = request.getScheme();
			String port = String.valueOf(request.getServerPort());

			//Generate the download url
			downloadURL = protocol + "://" + host + ":" + port + "/" + basePath + "/EIPRegister";
		
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}

		return downloadURL;
	}
	
	/**
	 * Reads amber.properties on every call and also stores the result in amberLocale; a missing
	 * file is logged and rethrown as EIPException.
	 */
	public static Locale getDSLocale()
	{
		try
	    {
	    	Properties p = new Properties();
	    	p.load(new FileInputStream(amber));

	    	String defaultLang = p.getProperty("locale_default");
	    	if(defaultLang == null) defaultLang = "en";

	    	String lang = null;
	    	String code = null;
	    	// "fr_CA" gives Locale("fr","CA") and "de" gives Locale("de"). A value with three
	    	// parts, such as "a_b_c", leaves code null, so the whole string becomes the language.
	    	String[] st = defaultLang.split("_");

	    	if(st.length >= 1)
	    		lang = st[0].trim();

	    	if(st.length == 2)
	    		code = st[1].trim();

	    	if(code != null)
	    		amberLocale = new Locale(lang, code);
	    	else
	    		amberLocale = new Locale(defaultLang);
	    	
	    	return amberLocale;
	    	
	    } catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
	
	/**
	 * Chooses the most specific ftl message file for the locale: first messages_lang_COUNTRY.ftl,
	 * then messages_lang.ftl, then the server default from amber.properties. File names are
	 * compared ignoring case.
	 */
	public static Locale getLocale(Locale locale)
	{
		try
		{
			String lang = locale.getLanguage();
			File folder = new File(ftlMessageDirectory);
			File[] listOfFiles = folder.listFiles(); 
			String countryCode = locale.getCountry();
			
			// Returns the caller's locale unchanged on an exact match, so its variant, if any, is
			// kept.
			if(!countryCode.isEmpty())
			{
				String messageFile = "messages_" + lang + "_" + countryCode + ".ftl";
				for (int i = 0; i < listOfFiles.length; i++) 
				{
					if (listOfFiles[i].isFile() && listOfFiles[i].getName().equalsIgnoreCase(messageFile))
					{
						return locale;
					} 
				}
			}
			
			// For fr_CA when only messages_fr.ftl exists, this loop returns Locale("fr").
			for (int i = 0; i < listOfFiles.length; i++) 
			{
				String messageFile = "messages_" + lang + ".ftl";
				if (listOfFiles[i].isFile() && listOfFiles[i].getName().equalsIgnoreCase(messageFile))
				{
					return new Locale(lang);
				} 
			}
			
	    } catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
		//return default
		return getDSLocale();
	}
	
	public static String getButtonLocaleFilePath() {
		return buttonLocaleFilePath;
	}

	public static String getFirewallPassword() {
		return firewallPasswd;
	}
	
	public static void setFirewallPassword(String password) {
		firewallPasswd = password;
	}

	public static String getScanLogFilePath() {
		return scanLogFilePath;
	}
		
	public static String getScanLogBackupFilePath() {
		// "…/logs/ScanningLog.csv" becomes "…/logs/ScanningLog_1.csv".
		return FilenameUtils.removeExtension(scanLogFilePath) +	"_1." + FilenameUtils.getExtension(scanLogFilePath);
	}
	
	public static String getHostID()
	{
		return dsHostID;
	}
	
	public static String getDefaultDateFormat()
	{
		return defaultDateFormat;
	}
	
	public static String getlogFilePath()
	{
		return getlogFilePath;
	}
	
	public static ArrayList<Locale> getInstalledLocale() {
		return installedlocale;
	}
	
	public static String getLogLevel()
	{
		return EIPConfigParser.getLogLevel();
	}
	
	// get the style for the application
	public static String getStyle(HttpServletRequest request) 
	{
		// The session value comes from setStyle; a session without it gets the MFD config's
		// "default" style.
		String style = (String) request.getSession().getAttribute("style");
		if (style == null)
		{
			style = MFDConfigParser.getStyle("default");
		}
		return style;
	}
	
	// Sets the style for the specified session.
	public static void setStyle(HttpSession session, String model, String displayWidth, String displayHeight) {
		try {
			// A model that is null or missing from the MFD config falls back to the "default"
			// style. Width and height count only when both are given: then each must parse as an
			// int, otherwise the NumberFormatException is wrapped and no style is stored.
			String style = MFDConfigParser.getStyle(model);
			if (style == null) {
				// model is null or not found in the MFD Config xml
				if (displayWidth != null && displayHeight != null) {
					// Display size must be numeric
					Integer.parseInt(displayWidth);
					Integer.parseInt(displayHeight);
				}
				style = MFDConfigParser.getStyle("default");
			}
			session.setAttribute("style", style);
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
	public static BufferedWriter getScanlogWriter() {
		return scanlogWriter;
	}

	/**
	 * Replaces the writer that init opened; init only opens one while this field is null.
	 */
	public static void setScanlogWriter(BufferedWriter bw) {
		scanlogWriter = bw;
	}

	public static String getEipResourceName() {
		return eipResourceName;
	}
	
	public static ClassLoader getResourceLoader() {
		return resourceLoader;
	}

	public static String getDSHomePath()
	{
		return dsHomePath;
	}

	public static String getRegisterAppPath()
	{
		return registerAppPath;
	}
	
	public static String getRegisterApp()
	{
		return registerApp;
	}
	
	public static String getConfigFile()
	{
		return eipConfig;
	}
	
	public static String getDefaultMFDTemplate()
	{
		return defaultMFDTemplate;
	}
	
	public static String getMRCMFDTemplate()
	{
		return mrcMFDTemplate;
	}
	
	public static void setProject(String currentProject)
	{
		project = currentProject;
	}
	
	public static String getProject()
	{
		return project;
	}	
	
	public static String getBasePath()
	{
		return basePath;
	}
	
	public static String getDSHost()
	{
		return dshost;
	}
	
	public static void setDSHost(String host)
	{
		dshost = host;
	}
	
	public static String getDSProtocol()
	{
		return dsProtocol;
	}
	
	public static void setDSProtocol(String protocol)
	{
		dsProtocol = protocol;
	}
	
	public static String getDSPort()
	{
		return dsport;
	}
	
	public static void setDSPort(String port)
	{
		dsport = port;
	}
	
	public static String getFTLDirectory()
	{
		return ftlDirectory;
	}
	
	public static String getLogPath()
	{
		return logPath;
	}
	
	public static String getTmpDir()
	{
		return tmpDir;
	}
	
	public static String getFirewallTmpDir()
	{
		return firewallTmpDir;
	}
	
	public static String getImageDir()
	{
		return imageDir;
	}
	
	// get the sample file in its directory
	public static String getSampleFilename()
	{
		return sampleDir + System.getProperty("file.separator") + simulatedFile;
	}

	/**
	 * Any value stored under the "StandAlone" session attribute counts as stand-alone;
	 * setStandAlone stores "true" and removeStandAlone clears it.
	 */
	public static boolean isStandAlone(HttpServletRequest request)
	{
		if (request.getSession().getAttribute(standAlone) != null)
			return true;
		else
			return false;
	}
	
	public static void setStandAlone(HttpServletRequest request)
	{
		request.getSession().setAttribute(standAlone, "true");
	}

	public static void removeStandAlone(HttpServletRequest request)
	{
		request.getSession().removeAttribute(standAlone);
	}

    /**
     * Runs its body only once per class. It takes the server host, scheme and port from the first
     * request rather than from the config file, and repairs the server element of EIPConfig.xml.
     */
    public static void setServerParam(HttpServletRequest request)
    {
		try 
		{
			if(!initialized)
			{
				dshost = request.getServerName();
				dsProtocol = request.getScheme();
				dsport = String.valueOf(request.getServerPort());
				// notNull turns missing attributes into strings, so the isEmpty and
				// equalsIgnoreCase checks below can run on them.
				firewallPasswd = StringUtil.notNull(EIPConfigParser.getServerConfig("password"));
				String modified = StringUtil.notNull(EIPConfigParser.getServerConfig("modified"));
				String dateFormat = StringUtil.notNull(EIPConfigParser.getServerConfig("dateFormat"));
				
				dsHostID = StringUtil.notNull(EIPConfigParser.getServerConfig("dsHostID"));
				
				// Create a host ID if none is configured
				if (dsHostID.isEmpty())
				{
					// A generated ID is written to the config only when a new server element is
					// added below; otherwise it lives in memory for this run.
					dsHostID = createHostID();
				}
				
				// If <server> not in EIPConfig, add default
				if (EIPConfigParser.getServerConfig("serverName").isEmpty()) 
				{
					// "false" is stored as the modified flag, so later runs keep auto-detecting
					// the server from requests.
					EIPConfigParser.addServerConfig(dshost, dsProtocol, dsport, dsHostID, firewallPasswd, "false", defaultDateFormat);	
				}
				else
				{
					// Only an explicit "false", in any case, lets the request values overwrite the
					// stored ones; an empty or other value keeps what an administrator configured.
					if(modified.equalsIgnoreCase("false"))
					{
						// If not modified, auto detect server and port
						EIPConfigParser.setServerConfig("serverName", dshost);
						EIPConfigParser.setServerConfig("protocol", dsProtocol);
						EIPConfigParser.setServerConfig("port", dsport);
						EIPConfigParser.setServerConfig("password", firewallPasswd);
					}			
					
					if(dateFormat.isEmpty())
					{
						EIPConfigParser.addServerConfigAttribute("dateFormat", defaultDateFormat);	
					}
				}
				// Set only after every write has succeeded; an exception leaves it false, so the
				// next request tries again.
				initialized = true;
			}	
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
    }
	
    /**
     * Rebuilds installedlocale from the comma-separated installed_languages property, defaulting
     * to "en". For "en, fr_CA" it yields Locale("en") and Locale("fr","CA"), since each part is
     * trimmed.
     */
    public static void InstalledLanguages()
    {
    	try {     	
	    	installedlocale = new ArrayList<Locale>();
	    	
	    	Properties p = new Properties();
	    	p.load(new FileInputStream(amber));
	    	
	    	String l = p.getProperty("installed_languages");
	    	if(l == null) l = "en";
	    	
	    	// split languages
	    	String[] installedLang = l.split(",");
	    	
	    	Locale locale = null;
	    	
	    	for(int i=0; i < installedLang.length; i++)
	    	{
	        	String lang = null;
	        	String code = null;
	        	
	        	// Splitting on "_" follows the same rules as getDSLocale: three or more parts
	        	// leave code null, and only the first part is used as the language.
	        	String[] st = installedLang[i].split("_");
	        	
	        	if(st.length >= 1)
	        		lang = st[0].trim();

	        	if(st.length == 2)
	        		code = st[1].trim();
	        	
	        	if(code != null)
	        		locale = new Locale(lang, code);
	        	else
	        		locale = new Locale(lang);
	    		
	    		installedlocale.add(locale);
	    	}
	    	
	    } catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}   	
    }

	// Cleans a directory of all files except the registration client files
	public static void cleanDir(File dir) {
		try {
			// Only the file names of the three registration client files are compared, ignoring
			// case; every other entry in dir is deleted.
			String registerAppName = new File(registerApp).getName();
			String registerAppDLLName = new File(registerAppDLL).getName();
			String registerColorTextName = new File(registerColorText).getName();
			
			// Get a listing of all files
			File[] listFiles = dir.listFiles();
			for (File listFile : listFiles) {
				// If not one of the registration files that are needed, delete it
				String filename = listFile.getName();
				if (!filename.equalsIgnoreCase(registerAppName) && !filename.equalsIgnoreCase(registerAppDLLName) && !filename.equalsIgnoreCase(registerColorTextName))
					listFile.delete();
			}
		} catch (Exception e) {
			logger.error("CleanDir error " + e.getMessage());
			throw new EIPException(e);
		}
	}

	// Appends the specified string onto the batch file
	public static void appendBatchFile(String s) {
		try {
			boolean fileExists = false;
			// Register.bat lives in the firewall tmp directory that init created; each call opens
			// it for appending, adds one line and closes it.
			String batchFile = getFirewallTmpDir() + System.getProperty("file.separator") + "Register.bat";
			
			if ((new File(batchFile)).exists())
				fileExists = true;
			
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(batchFile, true)));
			// The existence check happens before the FileWriter creates the file, so the header is
			// written only by the call that creates it.
			if (!fileExists) {
				// Write some header information into the file
				out.println("@echo off");
				out.println("title MFP Registration");
				out.println("");
			}
			out.println(s);
			out.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}

	public static String createHostID() throws Exception
	{
		// A random UUID with its dashes removed and upper-cased, giving 32 hexadecimal characters.
		UUID id = UUID.randomUUID();
		
		return String.valueOf(id).toUpperCase().replace("-","");
	}

}
