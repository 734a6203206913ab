/*
 * Writes the configuration an Interact web application needs under a Tomcat webapps directory,
 * then points its HTML files at the configured server. The constructor copies its arguments into
 * static fields and derives the short host name, domain, IIS port, webapp root path and base URL
 * from them. update then uses those fields in a fixed order: it records the Sparrow status in
 * Monitor.xml, writes servermap.xml and a servlet deployment descriptor, and passes ten
 * directories under the interact folder to InstallPart2.redirectHTMLDirectory. Because every field
 * is static, a second construction replaces the values an earlier instance would use.
 */
package com.cymelia.docushare.cli.impl;

import com.parc.sparrow.Config;
import com.parc.sparrow.InstallPart2;
import com.cymelia.docushare.common.impl.TomcatConfig;
import com.cymelia.docushare.common.impl.Utility;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.impl.MonitorConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/*
 * <p>Modifies DocuShare Interact files based on the user's call to the
 * Configmodule.</p>
 *
 */

public class Sparrow
{
    /*
     * ==== Members ====
     */

    // -- debugging --
    private static boolean _bDebug = false;
    // -- config --
	private static String _sHome = null;
	/**
	 * updateMonitorXML writes this flag into Monitor.xml through setSparrowStatus. It does not
	 * change which files the rest of update writes.
	 */
	private static boolean _bSparrow = false;
    /**
     * Supplies the HTTP port and new root used for every URL, path and server entry. The
     * constructor dereferences it, so it must be non-null.
     */
    private static TomcatConfig _tcConfig = null;
    // -- infobean -- 
    private static String _sHostName = null;
    /**
     * Holds the text before the first dot of the host name, or the whole name when there is no
     * dot. It becomes the name attribute of the named, non-thisserver entries in servermap.xml.
     */
    private static String _sShortHostName = null;
    /**
     * Holds the text after the first dot, e.g. corp.example for webhost.corp.example. The
     * constructor leaves it unassigned when the host name has no dot, and while it is null
     * updateServerMap writes no named server entries.
     */
    private static String _sDomain = null;
    /**
     * Defaults to 80 and is replaced only by a positive parsed iisPort, so it is never zero or
     * negative after construction.
     */
    private static int _iIISPort = 80;
    private static String _sAdminEmail = null;
    private static String _sSMTPServer = null;
    private static String _sSMTPPort = null;
    private static String _sRMIHost = null;
    private static String _sRMIPort= null;
    /**
     * Absolute directory <home>/tomcat/webapps/<root>. Every file path in servermap.xml and in the
     * deployment descriptor, and the interact directory used for redirection, is built under it.
     */
    private static String _sWebappRoot = null;
    private static String _sBaseUrl = null;
    // -- common settings --
    public static final String SERVER_CONFIG_START = "<server-config>\n";
    public static final String SERVER_CONFIG_END = "</server-config>\n";
    public static final String OFFICIAL_NAME = "DocuShare Interact";
	public static final String OFFICIAL_SHORT_NAME = "Interact";
	public static final String SPARROW_DIR_NAME = "interact";
	public static final String DSWEB_SERVLET_NAME = "dsweb";
    public static final String SPARROW_SERVLET_NAME = "interact";
	/**
	 * Yields "dsweb/interact". updateSparrowWebConfig appends it to the base URL for
	 * sparrow.url.servlet, and update prefixes it with "/" and the root to form the old prefix
	 * handed to redirection.
	 */
	public static final String DSWEB_SPARROW_SERVLET_NAME = DSWEB_SERVLET_NAME + "/" + SPARROW_SERVLET_NAME;
    public static final String SPARROW_SERVERMAP_FILE_NAME = "servermap.xml";
	/**
	 * Comment block written first into servermap.xml, ahead of the opening server-config tag, so
	 * it sits above the generated entries.
	 */
	public static final String XML_HEADER = 
    "<!-- Interact.xml\n\n" + 
    "     This file specifies the configuration of your Web servers.  The\n" +
    "     Interact installer has put in some default information into this\n" +
    "     file, but you will need to verify that it is correct.  This\n" +
    "     information is very important for DocuShare Interact to run properly,\n" +
    "     and is also important for security.\n\n" +
    "     The installer has placed a <server> tag below based on the\n" +
    "     information you provided.  Please verify that this accurately\n" +
    "     reflects your server configuration.  Also, please add <server> tags\n" +
    "     for any other servers you wish Interact to edit files for.\n\n" +
    "     A basic server entry looks like:\n\n" +
    "     <server thisserver=\"true\" type=\"tomcat\" port=\"8080\">\n" + 
    "       <url-map url=\"/\" path=\"/path/to/web/document/root\"/>\n" +
    "       <servlet path=\"/docushare/dsweb\" type=\"docushare\"/>\n" +
    "     </server>\n\n" +
    "    The 'thisserver=\"true\"' attribute tells Interact that the server is the \n" +
    "    same server that Interact is running on.  Information about the server, such\n"+
    "    as its name and IP address, will be determined when Interact starts.\n" +
    "    You can have multiple \"thisserver\" entries in servermap.xml, one for each distinct port.\n\n" +
    "    For more complicated setups, you can be more explicit in your server entry by using the\n" +
    "    'name' and 'domain' attributes.  Here is an example entry: \n\n" + 
    "     <server name=\"servername\" domain=\"domain.com\" port=\"9000\" type=\"tomcat\">\n" +
    "       <url-map url=\"/\" path=\"/path/to/web/document/root\"/>\n" +
    "       <servlet path=\"/docushare/dsweb\" type=\"docushare\"/> " + 
    "    </server>\n\n" +
    "     The attributes 'name' and 'type' are both required if you don't use \n" +
    "     the 'thiserver' attribute.  The above entry tells Interact that a URL such as\n" +
    "     http://servername.domain.com:9000/docushare/dsweb points to the DocuShare web servlet.\n" +
    "     Thus, Interact will use DocuShare protocols to manipulate content with a URL that\n" +
    "     starts with that pattern (for example, http://servername.domain.com:9000/docushare/dsweb/Get/File-10).\n\n" +
	"     -->\n";
    /**
     * Description text placed in each init-param whose value is a fixed literal not used with
     * DocuShare.
     */
    public static final String PARAMETER_NOT_USED = "This parameter is not being used with DocuShare.  You may simply use the default value.";
    
    /**
     * Derives all host, port and path state once, here, for update to consume. hostName and the
     * TomcatConfig must be non-null, and iisPort, if given, must parse as an int. Otherwise this
     * throws part way through, leaving the fields assigned so far already changed.
     */
    public Sparrow(String home, boolean sparrow, TomcatConfig turd, String hostName,
                   String adminEmail, String iisPort, String smtpServer, String smtpPort,
                   String rmiHost, String rmiPort)
    {   
        _sHome = home;
		_bSparrow = sparrow;
    	_tcConfig = turd;
        _sHostName = hostName;
        //get cname and domain
        int index = _sHostName.indexOf(".");
        if(index > -1)
        {
        	_sShortHostName = _sHostName.substring(0,index);
        	_sDomain = _sHostName.substring(index+1,_sHostName.length());
        }
        else
        {
            _sShortHostName = _sHostName;
        }
        //iisPort
        int iisport = (iisPort != null) ? Integer.parseInt(iisPort) : 0;
        // A null iisPort becomes 0 above, and 0 or a negative number leaves the default of 80 in
        // place. For example "8081" sets 8081, while "0" keeps 80.
        if(iisport > 0)
        {
            _iIISPort = iisport;
        }
    	//sAdminEmail
    	_sAdminEmail = adminEmail;
        //smtp
        _sSMTPServer = smtpServer;
        _sSMTPPort = smtpPort;
        _sRMIHost = rmiHost;
        _sRMIPort = rmiPort;
    	
    	//save the new root after verification
    	String newRoot = Utility.verifyRoot(_tcConfig.getNewRoot());
    	// An empty verified root maps to Tomcat's ROOT webapp directory, giving paths such as
    	// <home>/tomcat/webapps/ROOT.
    	if(newRoot.equals(""))
    		newRoot = "ROOT";
    	_sWebappRoot = _sHome + File.separator + "tomcat" + File.separator + "webapps" + File.separator + newRoot;
        if(_tcConfig.getNewRoot().equals(""))
            _sBaseUrl = "http://"+_sHostName+":"+_tcConfig.getHTTPPort();
        else
            _sBaseUrl = "http://"+_sHostName+":"+_tcConfig.getHTTPPort()+"/"+_tcConfig.getNewRoot();
    }
    
    //main method, can be called to modify the interact files
    //returns true if successful
    //use System.out for logging
    public boolean update()
    {
        // The debug flag is reread on every call. If the property is set, new Boolean makes
        // _bDebug true only for "true" in any letter case and false for any other text, overriding
        // a value set earlier, as main does. If the property is absent, the current value stays.
        String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
        if(sDebug != null)
        {
            Boolean obj = new Boolean(sDebug);
            _bDebug = obj.booleanValue();
        }
        if(_bDebug)
            System.out.println("Sparrow.update: start");

        // Monitor.xml is updated first and its result is only remembered. A failure here does not
        // stop the config files or the redirection below.
        boolean bMonitorResult = updateMonitorXML();
		if(_bDebug)
            System.out.println("Sparrow.update: back from updateMonitorXML result = >" + new Boolean(bMonitorResult).toString() + "<");
        // Runs whatever the monitor result was; the two booleans are combined only in the final
        // return.
        boolean bConfigFilesResult = updateConfigFiles();
        if(_bDebug)
            System.out.println("Sparrow.update: back from updateConfigFiles result = >" + new Boolean(bConfigFilesResult).toString() + "<");
    
        // redirect the html interact files
		String[] sPreviewDirs = { "interns2000", "projectdb", "pdr", "teams", "students", "projectinfo", "video"};
        // Wraps System.out so redirectHTMLDirectory can report through it. It is flushed on both
        // exits and not closed, because closing a PrintWriter also closes the System.out stream
        // beneath it.
        PrintWriter writer = new PrintWriter(System.out);
		try {
			// The list holds the interact directory, its templates and preview subdirectories, and
			// the seven preview subfolders named above: ten directories in all, processed in that
			// order.
			File sparrowDir = new File(_sWebappRoot, SPARROW_DIR_NAME + File.separator);
            ArrayList files_to_update = new ArrayList();
            files_to_update.add(sparrowDir);
            files_to_update.add(new File(sparrowDir, "templates" + File.separator));
            files_to_update.add(new File(sparrowDir, "preview" + File.separator));
            for (int j = 0; j < sPreviewDirs.length; j++) {
                String sPreviewDirName = sPreviewDirs[j];
                files_to_update.add(new File(sparrowDir, "preview" + File.separator + sPreviewDirName + File.separator));
            }
            if (_bDebug) {
                System.out.println("Sparrow.update: starting file redirection");
			}

            String oldServletPrefix = "";
			// The old prefix is a server-relative servlet path: root docushare gives
			// /docushare/dsweb/interact, and an empty root gives /dsweb/interact.
			if (_tcConfig.getNewRoot().length() > 0) {
				oldServletPrefix = "/" + _tcConfig.getNewRoot() + "/" + DSWEB_SPARROW_SERVLET_NAME;
			}
			else {
				oldServletPrefix = "/" + DSWEB_SPARROW_SERVLET_NAME;
			}

            String newPrefix = _sBaseUrl + "/" + SPARROW_DIR_NAME + "/";
            for (int j = 0; j < files_to_update.size(); j++) {
                // Every directory is handed the interact directory as its second argument, along
                // with both prefixes. The first exception stops the loop, so later directories in
                // the list are not processed.
                InstallPart2.redirectHTMLDirectory((File) files_to_update.get(j), sparrowDir, newPrefix, oldServletPrefix, writer);
            }
            if (_bDebug)
                System.out.println("Sparrow.update: finished file redirection");
		}
		catch(Exception e) {
            // Any exception from redirection makes update return false at once, even when the
            // monitor and config file steps both succeeded. The debug end message is not printed
            // on this path.
            System.out.println("Warning: There was an error updating the DocuShare " + OFFICIAL_SHORT_NAME + " templates.  It appears that the files are corrupt.");
            System.out.println("The actual error message was: [" + e.getMessage() + "].");
            writer.flush();

            return false;
		}
        // Reaching here means redirection threw nothing, so the returned value depends only on the
        // monitor and config file results.
        writer.flush();
        if(_bDebug)
            System.out.println("Sparrow.update: end");
        //check whether both the sparrow files and monitor init succeeded
        return (bMonitorResult && bConfigFilesResult);
    }

	/*
	 * Update the modified status in Monitor.xml
	 */
	private boolean updateMonitorXML()
	{
		try
		{
			// Loads Monitor.xml from the location DSUtil resolves for the given property name and
			// default file name, sets the status from _bSparrow, then saves. Any exception from
			// loading through saving is caught and reported only as false, with no message
			// printed.
			MonitorConfig myConfig = MonitorConfig.getConfig(DSUtil.getConfigLocation("com.cymelia.docushare.monitor.config", "Monitor.xml"));
			myConfig.setSparrowStatus(_bSparrow);
			myConfig.save();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

    private boolean updateConfigFiles()
	{
		boolean bServerMapResult = false;
		boolean bWebXMLResult = false;
		//number of objects that need to have init called
		int iNumToInit = 0;
		//number of objects for which init succeeded
		int iNumInitSuccess = 0;

		// Both files are always attempted, servermap first, so a servermap failure still leaves
		// the deployment descriptor written. The result is true only when both writes succeed.
		if(updateServerMap())
		{
			bServerMapResult = true;
		}
			
		if(updateSparrowWebConfig())
		{
			bWebXMLResult = true;
		}

		return (bServerMapResult && bWebXMLResult);
    }
	/**
	 * Builds servermap.xml entirely in memory: the header, the opening server-config tag, a set of
	 * server entries and the closing tag. Nothing touches the disk until the single
	 * installConfigFile call at the end.
	 */
	private synchronized boolean updateServerMap()
	{
		// The order of the concatenations below is the order of the server entries in the written
		// file.
		String sServerMap = "";
		StringBuffer sServerMapBuffer = new StringBuffer();
		sServerMapBuffer.append(XML_HEADER);
        sServerMapBuffer.append(SERVER_CONFIG_START);
        sServerMap = sServerMapBuffer.toString();

		// entry for this server on the http port
		sServerMap += makeServerEntry(true, _sShortHostName, _sDomain, _tcConfig.getHTTPPort(), _tcConfig.getNewRoot(), _sWebappRoot);
        // if an iis port is specified write an entry for it
    	if(_iIISPort > 0) {
        	// Because the constructor always leaves _iIISPort at a positive value, this test
        	// always passes, so a second thisserver entry is always written. When no IIS port was
        	// supplied, that entry is for port 80.
        	sServerMap += makeServerEntry(true, _sShortHostName, _sDomain, new Integer(_iIISPort).toString(), _tcConfig.getNewRoot(), _sWebappRoot);
        }
    	// add a port 80 entry unless the http or iis port is already 80
    	if(!_tcConfig.getHTTPPort().equalsIgnoreCase("80") && _iIISPort != 80) {
            // Skipped when either the HTTP port string equals 80 (ignoring case) or the IIS port
            // is 80. With HTTP 8080 and IIS 80 the map holds thisserver entries for 8080 and 80
            // only.
            sServerMap += makeServerEntry(true, _sShortHostName, _sDomain, "80", _tcConfig.getNewRoot(), _sWebappRoot);
        }
		// Named entries repeat the same three port choices with name and domain attributes, so a
		// dotted host name doubles the entry count. main's settings (HTTP 8080, IIS 80, host
		// webhost.corp.example) produce four entries: thisserver 8080, thisserver 80, named 8080
		// and named 80.
		if(_sDomain != null)
		{
			sServerMap += makeServerEntry(false, _sShortHostName, _sDomain, _tcConfig.getHTTPPort(), _tcConfig.getNewRoot(), _sWebappRoot);
            // if an iis port is specified write an entry for it
    		if(_iIISPort > 0) {
                sServerMap += makeServerEntry(false, _sShortHostName, _sDomain, new Integer(_iIISPort).toString(), _tcConfig.getNewRoot(), _sWebappRoot);
            }
            // add a port 80 entry unless the http or iis port is already 80
        	if(!_tcConfig.getHTTPPort().equalsIgnoreCase("80") && _iIISPort != 80) {
                sServerMap += makeServerEntry(false, _sShortHostName, _sDomain, "80", _tcConfig.getNewRoot(), _sWebappRoot);
            }
		}
        
        sServerMap += SERVER_CONFIG_END;
		// The target is <webappRoot>/WEB-INF/servermap.xml, the same path written as
		// sparrow.path.servermap in the deployment descriptor. FileWriter does not create
		// directories, so WEB-INF must already exist.
		return installConfigFile(_sWebappRoot 
                                 + File.separator + "WEB-INF"
                                 + File.separator + SPARROW_SERVERMAP_FILE_NAME, sServerMap);          
	}

	/**
	 * Returns one server element as text. sNewRoot must be non-null because equals is called on
	 * it.
	 */
	private static String makeServerEntry(boolean bThis, String sName, String sDomain, String sPort, String sNewRoot, String sUrlMapPath)
	{
		String entry = "";
		// A thisserver entry carries only port and type. The named form adds name and domain, e.g.
		// name="webhost" domain="corp.example" port="8080".
		if(bThis)
			entry = "  <server thisserver=\"true\" port=\"" + sPort + "\" type=\"tomcat\">\n";
		else
			entry = "  <server name=\"" + sName + "\" domain=\"" + sDomain +	
			"\" port=\"" + sPort + "\" type=\"tomcat\">\n";
        
		// With root docushare the servlet path is /docushare/dsweb/ and the url-map url is
		// /docushare. With an empty root they are /dsweb/ and /. The url-map path is always the
		// webapp root directory passed in.
		if (sNewRoot.equals(""))
			entry += "    <servlet path=\"/" + DSWEB_SERVLET_NAME + "/\" type=\"docushare\"/>\n";
		else
			entry += "    <servlet path=\"/" + sNewRoot + "/" + DSWEB_SERVLET_NAME + "/\" type=\"docushare\"/>\n";

		entry += "    <index-files names=\"index.html, index.htm, index.jsp\"/>\n";

		entry += "    <url-map url=\"/" + sNewRoot + "\" path=\"" + sUrlMapPath + "\"/>\n";

		entry += "  </server>\n";
		return entry;
	}

	/**
	 * Writes the whole text to the named file, creating it or replacing any existing content.
	 * PrintWriter does not throw on write or close failures, so the IOException caught here can
	 * only come from opening the file. That case prints the file name and full path and returns
	 * false; otherwise the method returns true.
	 */
	boolean installConfigFile(String sFileName, String sFileContents) {
		File fConfigFile = new File(sFileName);
		if (_bDebug)
            System.out.println("Creating " + sFileName + "...");			
		PrintWriter writer = null;	
		try {
			writer = new PrintWriter(new FileWriter(fConfigFile));
			writer.write(sFileContents);	
			writer.flush();
			writer.close();
			return true;		
		} catch (IOException e) {
                System.out.println("Installer is unable to create the configuration file, " + fConfigFile.getName()
                        + ".  Perhaps " + OFFICIAL_SHORT_NAME + " does not have write permission to the directory?  "
                        + "Perhaps the directory does not exist?  " 
                        + OFFICIAL_SHORT_NAME 
                        + " is trying to write the file " 
                        + fConfigFile.getPath());
			return false;
		}	
	}

	/**
	 * Builds a deployment descriptor with a single servlet, com.parc.sparrow.Sparrow, whose
	 * settings are init-params. They are fixed yes/no flags, URLs derived from _sBaseUrl, file
	 * paths under _sWebappRoot, and logging values. The finished text is written to the path
	 * Config.getConfigFilePath returns.
	 */
	private synchronized boolean updateSparrowWebConfig()
	{
		boolean bResult = false;

        StringBuffer sWebConfigBuffer = new StringBuffer();
        sWebConfigBuffer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n\n" +
                            "<web-app>\n");
        // servlet
        sWebConfigBuffer.append("  <servlet>\n");
        sWebConfigBuffer.append("    <servlet-name>sparrow.sparrow</servlet-name>\n");
        sWebConfigBuffer.append("    <servlet-class>com.parc.sparrow.Sparrow</servlet-class>\n");    

        // generate init-param code for each sparrow param
		// tomcat authentication
        sWebConfigBuffer.append("    <init-param>\n");
        // Each init-param below has the same shape: a name, a value and a description. Those whose
        // description is PARAMETER_NOT_USED carry literal values that the installer never derives
        // from its inputs.
        sWebConfigBuffer.append("      <param-name>sparrow.security.tomcat.enabled</param-name>\n");
		sWebConfigBuffer.append("      <param-value>no</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        "+PARAMETER_NOT_USED+"\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");

		//  email
        sWebConfigBuffer.append("    <init-param>\n"); 
		sWebConfigBuffer.append("      <param-name>sparrow.mail.enabled</param-name>\n");
		sWebConfigBuffer.append("      <param-value>yes</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n");
		sWebConfigBuffer.append("        "+OFFICIAL_SHORT_NAME+" can send users e-mails when items have been added or modified on one of their "+OFFICIAL_SHORT_NAME+" pages.  If you choose to enable this feature, "+OFFICIAL_SHORT_NAME+" will ask you to provide the location of an available SMTP server.  If you do not have an SMTP server, do not enable this feature.\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");    
		   
 		// base web url location, without a trailing "/"
        sWebConfigBuffer.append("    <init-param>\n");
		sWebConfigBuffer.append("      <param-name>sparrow.url.base</param-name>\n");

		sWebConfigBuffer.append("      <param-value>"+_sBaseUrl+"</param-value>\n");				
        sWebConfigBuffer.append("      <description>\n");    
		sWebConfigBuffer.append("        Specify a URL for this machine that others can use to access it.  If you specify a URL that contains 'localhost', then other users will not be able to contact "+OFFICIAL_SHORT_NAME+". Also, if you do not include the full domain of the server (e.g. yahoo.com), only users within your domain will be able to use "+OFFICIAL_SHORT_NAME+"\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");     

 		// home URL: base url plus the interact directory
        sWebConfigBuffer.append("    <init-param>\n"); 
        sWebConfigBuffer.append("      <param-name>sparrow.url.home</param-name>\n");
        // The home URL ends in /interact/, matching the new prefix that update passes to
        // redirection.
        sWebConfigBuffer.append("      <param-value>"+_sBaseUrl+"/"+SPARROW_DIR_NAME + "/"+
		"</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n");    
        sWebConfigBuffer.append("        This is the URL for the "+OFFICIAL_SHORT_NAME+" home directory on this server\n");
        sWebConfigBuffer.append("      </description>\n");
        sWebConfigBuffer.append("    </init-param>\n"); 

  		// images URL
        sWebConfigBuffer.append("    <init-param>\n");
		sWebConfigBuffer.append("      <param-name>sparrow.url.images</param-name>\n");
		sWebConfigBuffer.append("      <param-value>"+_sBaseUrl+"/"+SPARROW_DIR_NAME + "/"+"img/"+
				"</param-value>\n");
        sWebConfigBuffer.append("      <description>\n");    
        sWebConfigBuffer.append("        This is the URL for the "+OFFICIAL_SHORT_NAME+" images directory on this server\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n"); 
		
 		// Sparrow servlet URL: base url plus the dsweb interact servlet
        sWebConfigBuffer.append("    <init-param>\n");
        sWebConfigBuffer.append("      <param-name>sparrow.url.servlet</param-name>\n");
		// The servlet URL has no trailing slash: the base URL plus /dsweb/interact.
		sWebConfigBuffer.append("      <param-value>" + _sBaseUrl + "/" +DSWEB_SPARROW_SERVLET_NAME+
			"</param-value>\n");		
        sWebConfigBuffer.append("      <description>\n");    
        sWebConfigBuffer.append("        This is the URL for the main "+OFFICIAL_SHORT_NAME+" servlet on this server.  This URL will be invoked for all "+OFFICIAL_SHORT_NAME+" editing operations\n");
        sWebConfigBuffer.append("      </description>\n");
        sWebConfigBuffer.append("    </init-param>\n");   
        
        // scripts enabled
        sWebConfigBuffer.append("    <init-param>\n");
        sWebConfigBuffer.append("      <param-name>sparrow.scripts.enabled</param-name>\n");
		sWebConfigBuffer.append("      <param-value>yes</param-value>\n");
        sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        "+OFFICIAL_SHORT_NAME+" has the ability to run custom Java code via its SCRIPT directive.  To enable all SCRIPT programs, set this parameter to 'yes' \n");
        sWebConfigBuffer.append("      </description>\n");
        sWebConfigBuffer.append("    </init-param>\n"); 

		// enable/disable companion
        sWebConfigBuffer.append("    <init-param>\n"); 
        sWebConfigBuffer.append("      <param-name>sparrow.companion-server</param-name>\n");
		sWebConfigBuffer.append("      <param-value>no</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        "+PARAMETER_NOT_USED+"\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n"); 

		// apache authentication
        sWebConfigBuffer.append("    <init-param>\n"); 
		sWebConfigBuffer.append("      <param-name>sparrow.security.apache.enabled</param-name>\n");
		sWebConfigBuffer.append("      <param-value>no</param-value>\n");
        sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        "+PARAMETER_NOT_USED+"\n");
        sWebConfigBuffer.append("      </description>\n");	
        sWebConfigBuffer.append("    </init-param>\n");   	
		//  apache chmod perms for file creation
        sWebConfigBuffer.append("    <init-param>\n"); 
        sWebConfigBuffer.append("      <param-name>sparrow.group-writable</param-name>\n");
		sWebConfigBuffer.append("      <param-value>no</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        "+PARAMETER_NOT_USED+"\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");  
		// use sparrow controls button
        sWebConfigBuffer.append("    <init-param>\n");
		sWebConfigBuffer.append("      <param-name>sparrow.show-controls-button</param-name>\n");
		
		sWebConfigBuffer.append("      <param-value>yes</param-value>\n");
        sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        "+OFFICIAL_SHORT_NAME+" offers access to the Control Panel whenever an editing dialog is open by displaying a Controls button.  To prevent Sparrow from displaying the Controls button, set sparrow.show-controls-button to 'no' .\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");      
		// file types accepted for uploads
        sWebConfigBuffer.append("    <init-param>\n");    
        sWebConfigBuffer.append("      <param-name>sparrow.upload.accept</param-name>\n");
		sWebConfigBuffer.append("      <param-value>all</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n"); 
		sWebConfigBuffer.append("        Two "+OFFICIAL_SHORT_NAME+" operations, AnchorUpload and ImageUpload, allow users to upload files to the "+OFFICIAL_SHORT_NAME+" server.  If you want to have some control over the types of files uploaded, as designated by their file extensions (which of course can lie!) use this parameter.  Parameter values may be 'all', 'none', or a space separated list of file extensions such as 'gif jpg jpeg htm html' .\n");   
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");
		
        // number of revision levels of stored snapshots
        sWebConfigBuffer.append("    <init-param>\n");             
        sWebConfigBuffer.append("      <param-name>sparrow.version.count</param-name>\n");
		sWebConfigBuffer.append("      <param-value>50</param-value>\n");
    	sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        This is the default number of versions of an "+OFFICIAL_SHORT_NAME+" page to keep in DocuShare.\n");
		sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");		    
        		
		// minumum time interval to store versions of a File
        sWebConfigBuffer.append("    <init-param>\n");         
        sWebConfigBuffer.append("      <param-name>sparrow.version.interval</param-name>\n");
		sWebConfigBuffer.append("      <param-value>300</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n"); 
		sWebConfigBuffer.append("        "+PARAMETER_NOT_USED+"\n");        
        sWebConfigBuffer.append("      </description>\n"); 
		sWebConfigBuffer.append("    </init-param>\n");      
		   
		// dynamic-load-tomcat-users
        sWebConfigBuffer.append("    <init-param>\n");     
        sWebConfigBuffer.append("      <param-name>sparrow.security.tomcat.dynamic-load-tomcat-users</param-name>\n");
		sWebConfigBuffer.append("      <param-value>no</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        "+PARAMETER_NOT_USED+"\n");
        sWebConfigBuffer.append("      </description>\n"); 
        sWebConfigBuffer.append("    </init-param>\n");        
        
		// multi-install params: install names
        sWebConfigBuffer.append("    <init-param>\n");
        sWebConfigBuffer.append("      <param-name>sparrow.installations</param-name>\n");
		// An empty list in the bracketed form that the sparrow.custom.fields description below
		// spells out.
		sWebConfigBuffer.append("      <param-value>[]</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n"); 
        sWebConfigBuffer.append("        "+PARAMETER_NOT_USED+"\n");
        sWebConfigBuffer.append("      </description>\n"); 
        sWebConfigBuffer.append("    </init-param>\n");     
        
        // custom fields
        sWebConfigBuffer.append("    <init-param>\n"); 
        sWebConfigBuffer.append("      <param-name>sparrow.custom.fields</param-name>\n");
		sWebConfigBuffer.append("      <param-value>[]</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n");
		sWebConfigBuffer.append("        The sparrow.custom.fields param-value is a single string of the form: [(name1,class1)(name2,class2)(name3,class3)].  The first string in each pair is the name of a user-supplied Sparrow Web field (such as mytextarea). The second string in each pair is the full Java class name for the field implementation (such as com.parc.sparrow.examples.MyTextarea$MyTextAreaField). Any number of custom fields may be listed.\n");        
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");		
            
        /////////// path info
        // home path
        sWebConfigBuffer.append("    <init-param>\n");      
        sWebConfigBuffer.append("      <param-name>sparrow.path.home</param-name>\n");
		// Paths are joined with File.separator. Directory values (home, templates, temp) end with
		// a separator, while file values (acl, servermap, webxml, log config) do not.
		sWebConfigBuffer.append("      <param-value>" + _sWebappRoot + File.separator + SPARROW_DIR_NAME + File.separator + "</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n");
     	sWebConfigBuffer.append("        This is the full path in the file system to the "+OFFICIAL_SHORT_NAME+" home directory.\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");        
                
		// application path
        sWebConfigBuffer.append("    <init-param>\n");         
        sWebConfigBuffer.append("      <param-name>sparrow.path.templates</param-name>\n");
		sWebConfigBuffer.append("      <param-value>" + _sWebappRoot + File.separator + SPARROW_DIR_NAME + File.separator + "templates" + File.separator + "</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n");
		sWebConfigBuffer.append("        This is the full path in the file system to the "+OFFICIAL_SHORT_NAME+" applications directory.\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");     
        
        // acl
        sWebConfigBuffer.append("    <init-param>\n");
        sWebConfigBuffer.append("      <param-name>sparrow.path.acl</param-name>\n");
		sWebConfigBuffer.append("      <param-value>" + 
			_sWebappRoot + File.separator  + "WEB-INF" + File.separator + "sparrowacl.xml</param-value>\n"); 
        sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        "+PARAMETER_NOT_USED+"\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");  
		
		// path to servermap
		sWebConfigBuffer.append("   <init-param>\n");
		sWebConfigBuffer.append("      <param-name>sparrow.path.servermap</param-name>\n");
		// Names the file updateServerMap writes in the same update call, so the two stay in step
		// as long as both use _sWebappRoot.
		sWebConfigBuffer.append("      <param-value>" + _sWebappRoot + File.separator + "WEB-INF" + File.separator + SPARROW_SERVERMAP_FILE_NAME + "</param-value>\n");
        sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        This is the full path in the file system to the "+OFFICIAL_SHORT_NAME+" file that maps URLs to file paths.\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");	

        sWebConfigBuffer.append("    <init-param>\n");
        sWebConfigBuffer.append("      <param-name>sparrow.path.webxml</param-name>\n");
		sWebConfigBuffer.append("      <param-value>" + 
			_sWebappRoot + File.separator + "WEB-INF" + File.separator + "Interact.xml</param-value>\n"); 
        sWebConfigBuffer.append("      <description>\n");
        sWebConfigBuffer.append("        This is the full path in the file system to the "+OFFICIAL_SHORT_NAME+" deployment descriptor file.\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");  
		// log path
        sWebConfigBuffer.append("    <init-param>\n"); 
        sWebConfigBuffer.append("      <param-name>sparrow.path.log-config</param-name>\n");
		sWebConfigBuffer.append("      <param-value>" + 
			_sWebappRoot + File.separator + "WEB-INF" + File.separator + "log-config.xml</param-value>\n");
        sWebConfigBuffer.append("     <description>\n");        
		sWebConfigBuffer.append("       This is the full path in the file system to the " + OFFICIAL_SHORT_NAME + " logger configuration file.\n");
        sWebConfigBuffer.append("     </description>\n"); 
		sWebConfigBuffer.append("   </init-param>\n");
		
        // temp folder path
        sWebConfigBuffer.append("    <init-param>\n");         
        sWebConfigBuffer.append("      <param-name>sparrow.path.temp</param-name>\n");
		sWebConfigBuffer.append("      <param-value>" + 
			_sWebappRoot + File.separator + "WEB-INF" + File.separator + "temp" + File.separator + "</param-value>\n"); 
        sWebConfigBuffer.append("      <description>\n");      
		sWebConfigBuffer.append("        This is the full path in the file system to the "+OFFICIAL_SHORT_NAME+" temporary files directory.\n");
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n"); 

		// xml rendition
        sWebConfigBuffer.append("    <init-param>\n"); 
        sWebConfigBuffer.append("      <param-name>interact.rendition.xml</param-name>\n");
		sWebConfigBuffer.append("      <param-value>no</param-value>\n");	
        sWebConfigBuffer.append("      <description>\n");
		sWebConfigBuffer.append("        Generate an XML rendition in addition to the normal HTML rendition.  This will present the content of an Interact page in XML format.  When enabled, the XML rendition will show up in the version history tab.  Enabling this option will minimally slow down Interact operations.\n");        
        sWebConfigBuffer.append("      </description>\n");
		sWebConfigBuffer.append("    </init-param>\n");



		// =====================================
        // LOGGING 
		sWebConfigBuffer.append("\n");
		sWebConfigBuffer.append("    <!-- Logging entries -->\n");

		sWebConfigBuffer.append("    <init-param>\n"); 
		sWebConfigBuffer.append("      <param-name>LOG_LEVEL</param-name>\n");
		sWebConfigBuffer.append("      <param-value>INFO</param-value>\n");	
		sWebConfigBuffer.append("    </init-param>\n");
		sWebConfigBuffer.append("    \n");

        sWebConfigBuffer.append("    <init-param>\n"); 
        sWebConfigBuffer.append("      <param-name>PATTERN_LAYOUT</param-name>\n");
		// The percent sequences are appended as plain text rather than passed to String.format, so
		// they land in the file unchanged.
		sWebConfigBuffer.append("      <param-value>%d{ISO8601} (%F:%L) - %m%n</param-value>\n");   	
		sWebConfigBuffer.append("    </init-param>\n");
		sWebConfigBuffer.append("    \n");

		sWebConfigBuffer.append("    <init-param>\n"); 		
		sWebConfigBuffer.append("      <param-name>MAX_LOG_SIZE</param-name>\n");
		sWebConfigBuffer.append("      <param-value>1024000</param-value>\n");	
		sWebConfigBuffer.append("    </init-param>\n");
		sWebConfigBuffer.append("    \n");

		sWebConfigBuffer.append("    <init-param>\n"); 		
		sWebConfigBuffer.append("      <param-name>ROLLING_LOG_INDEX</param-name>\n");
		sWebConfigBuffer.append("      <param-value>1</param-value>\n");   	
		sWebConfigBuffer.append("    </init-param>\n");
		sWebConfigBuffer.append("    \n");

		sWebConfigBuffer.append("    <init-param>\n"); 
        sWebConfigBuffer.append("      <param-name>LOG_FILE</param-name>\n");
		sWebConfigBuffer.append("      <param-value>Interact.log</param-value>\n");
        sWebConfigBuffer.append("    </init-param>\n");
		sWebConfigBuffer.append("    \n");
        // =====================================
		
		// load Sparrow as it starts up 
        sWebConfigBuffer.append("    <load-on-startup>1</load-on-startup>\n");  
        sWebConfigBuffer.append("  </servlet>\n");  
        sWebConfigBuffer.append("</web-app>\n"); 
        
        // The destination comes from Config.getConfigFilePath rather than from _sWebappRoot. The
        // result of this one write is the method's result.
        bResult = installConfigFile(Config.getConfigFilePath(),
                                    sWebConfigBuffer.toString());  

		return bResult;
	}

	public static void main(String[] args) throws FileNotFoundException, IOException
	{
		TomcatConfig t = new TomcatConfig();
		t.setBridge(true);
		t.setBridgeChunk(true);
		t.setHTTP(true);
		t.setHTTPChunck(true);
		t.setHTTPPort("8080");
		t.setCurrentRoot("docushare");
		t.setNewRoot("docushare");
		t.setBridgePort("8005");
		t.setServerShutdownPort("8006");
		Sparrow s = new Sparrow("D:\\cvstree\\DocuShare3\\dist", true, t, "webhost.corp.example", "admin@mail.example", "80", "smtp.corp.example", "25", "localhost", "1099");
		// Set after construction and before update. update keeps it true only while the debug
		// system property is unset or equals "true".
		Sparrow._bDebug = true;
		boolean boo = s.update();
		// Prints the combined result of update, which is true only when the monitor update, both
		// config files and the redirection all succeeded.
		System.out.println("Exit code: " + boo);
	}
}
