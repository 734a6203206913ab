/*
 * Keeps installer settings in static fields and writes them into, or reads them back from,
 * amber.properties in the install home's config folder. The full constructor works out root, port,
 * protocol, style and process type, then update() loads the file through PropertyFileWrapper,
 * overwrites the matching keys and stores it again. The narrower update methods rewrite a single
 * key each. Every getter reloads the file on each call and returns null, or -1, when the install
 * home property is unset or the file cannot be read. All state is static, so the last full
 * constructor to run decides what every instance writes, and the no-argument constructor changes
 * only the debug flag.
 */
package com.cymelia.docushare.common.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AmberProperties {

	/**
	 * 0 writes use_external_server=0 and 1 writes 1; any other value leaves that key as it was in
	 * the file.
	 */
	private static int          _iProcessType = 0;
	private static boolean      _bDebug = false;
	
	private static final String _TempExt = ".hld";
	/**
	 * Read once from a system property. When it is unset, the getters and the single-key updates
	 * return early with null, -1 or false.
	 */
	private static String       _sHome = System.getProperty("com.cymelia.docushare.install");
	private static String 		_sHost = null;
	private static String	    _sHTTPProtocol = "http";
	private static String 		_sRoot = null;
	private static String       _sDefaultDateFormat = null;
	private static String 		_sHttpPort = null;
	private static final String _sFile = "amber.properties";
	private static String 		_sWebappRoot = null;
	private static String       _sAmberStyle = null;
	private static String       _sIISPort = null;
	private static TomcatConfig _tcConfig = null;
	

    public AmberProperties (String sHost, 
    							String sHTTPProtocol,
                                TomcatConfig tcConfig,
                                String sDefaultDateFormat, 
    							int iProcessType,
    							String sAmberStyle,
                                String sIISPort
    	                     )
    {
    	
    	String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
		if (sDebug != null){			
			// Boolean parses without regard to case, so only "true" turns debug output on and any
			// other value turns it off. An unset property leaves the flag as it was.
			_bDebug = (new Boolean(sDebug)).booleanValue();
		}

    	if (tcConfig != null) {
    		// _sRoot is set only when tcConfig is given. Without it, update() leaves the
    		// root keys as loaded.
    		_sRoot = Utility.verifyRoot(tcConfig.getNewRoot());
    	}

        // The subscript port wins over the HTTP port when it is present. With no tcConfig,
        // _sHttpPort keeps whatever an earlier constructor set, because the field is static.
        if (tcConfig != null) {
            if (tcConfig.getSubScriptPort() != null) {
                _sHttpPort = tcConfig.getSubScriptPort();
            } else {
                _sHttpPort = tcConfig.getHTTPPort();
            }
        }

        _tcConfig = tcConfig;

    	String webappName = "ROOT";
    	// An empty or unset root selects the webapp folder ROOT. For example, home /opt/ds with
    	// root "ds" gives /opt/ds/tomcat/webapps/ds on a system whose separator is /.
    	if (_sRoot != null && !_sRoot.equals("")) {
    		webappName = _sRoot;
    	}

    	_sWebappRoot = _sHome + File.separator + "tomcat" + File.separator + "webapps" + File.separator + webappName;

    	_sHost = sHost;
 
        _iProcessType = iProcessType;

       	_sDefaultDateFormat = sDefaultDateFormat;

       	// A null protocol or IIS port keeps the previous value, so the protocol stays "http"
       	// unless one is given. The date format and style are replaced even with null, and update()
       	// then skips those keys.
       	if (sHTTPProtocol != null){
   	    	_sHTTPProtocol = sHTTPProtocol;
       	}

       	if (sIISPort != null){
       	    _sIISPort = sIISPort;
       	}

       	_sAmberStyle = sAmberStyle;
    	
       	if (_bDebug)System.out.println("AmberProperties.constructor: _sHost              = >"+_sHost+"<");
       	if (_bDebug)System.out.println("AmberProperties.constructor: _sWebappRoot        = >"+_sWebappRoot+"<");
        if (_bDebug)System.out.println("AmberProperties.constructor: _iProcessType       = >"+_iProcessType+"<");
        if (_bDebug)System.out.println("AmberProperties.constructor: _sDefaultDateFormat = >"+_sDefaultDateFormat+"<");
        if (_bDebug)System.out.println("AmberProperties.constructor: _sHTTPProtocol      = >"+_sHTTPProtocol+"<");
        if (_bDebug)System.out.println("AmberProperties.constructor: _sIISPort           = >"+_sIISPort+"<");
        if (_bDebug)System.out.println("AmberProperties.constructor: _sHttpPort          = >"+_sHttpPort+"<");
        if (_bDebug)System.out.println("AmberProperties.constructor: _sAmberStyle        = >"+_sAmberStyle+"<");

    }


    public AmberProperties ()
    {  		
    	String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
		if (sDebug != null){			
			_bDebug = (new Boolean(sDebug)).booleanValue();
		}
    }
    
   
    /**
     * Rewrites amber.properties from the current static settings and returns false if loading or
     * storing fails.
     */
    public boolean update( )
    {
    	String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
    	
        return parseAmberPropertiesConfig(sFile);
    }
    
    
 
//************************************************************************
// Method to parse amber.properties file and write the settings back
//************************************************************************
	private boolean parseAmberPropertiesConfig (String sFile)
	{
		
	    boolean bResult=true;  
		    
		try {
			
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			
			pfw.load(sFile);
			
            if (_iProcessType == 0) {
			    pfw.setValue("use_external_server","0");  //"1"=Use External tomcat server     "0"=use Amber builtin tomcat server
			} else if (_iProcessType == 1) {
                pfw.setValue("use_external_server","1");  //"1"=Use External tomcat server     "0"=use Amber builtin tomcat server
			}

			// A null root leaves docushare_root and the three base keys untouched. An empty root
			// maps the bases to the server root. A root such as "ds" gives doc_base /ds/,
			// image_base /ds/images/ and command_base /ds/dscgi/ds.py/.
			if (_sRoot != null) pfw.setValue("docushare_root", _sRoot);
			
			if ("".equals(_sRoot)) {
    			pfw.setValue("doc_base", "/");
    			pfw.setValue("image_base", "/images/");
    			pfw.setValue("command_base", "/dscgi/ds.py/");
			} else if (_sRoot != null) {
    			pfw.setValue("doc_base", "/"+_sRoot+"/");
    			pfw.setValue("image_base", "/"+_sRoot+"/images/");
    			pfw.setValue("command_base", "/"+_sRoot+"/dscgi/ds.py/");
			}

			if (_sHost != null){
		   	    pfw.setValue("http_host", _sHost); 			
			}

			// The HTTP port is chosen in this order: with an HTTP port, protocol https and an IIS
			// port, the IIS port is written; with only an HTTP port, that port is written; with
			// only an IIS port, that one is used; with neither, 80 is written. For example, https
			// with 8080 and 443 writes 443.
			if( _sHttpPort != null ){
                if (_sHTTPProtocol != null && _sHTTPProtocol.equalsIgnoreCase("https") && _sIISPort != null) {
                    if (_bDebug)System.out.println("AmberProperties.constructor: setting the port number to _sIISPort as _sHttpPort != null >"+_sIISPort+"<");
		   	        pfw.setValue("http_port", _sIISPort);
                } else {
                    if (_bDebug)System.out.println("AmberProperties.constructor: setting the port number to _sHttpPort as _sHttpPort != null >"+_sHttpPort+"<");
                    pfw.setValue("http_port", _sHttpPort);
		        }
			} else if( _sIISPort != null ){
                if (_bDebug)System.out.println("AmberProperties.constructor: setting the port number to _sHttpPort as _sIISPort != null and _sHttpPort == null >"+_sHttpPort+"<");                    
                pfw.setValue("http_port", _sIISPort);
			} else {
                if (_bDebug)System.out.println("AmberProperties.constructor: force port number to 80");
                pfw.setValue("http_port", "80");
			}
			
			if (_sHTTPProtocol != null){
		   	    pfw.setValue("http_protocol", _sHTTPProtocol);
			}
			
			if (_sDefaultDateFormat != null){
			   	pfw.setValue("date_format_en", _sDefaultDateFormat);
			}
			
			if (_sAmberStyle != null){
			   	pfw.setValue("site_style", _sAmberStyle);
			}
			
			// The file is written once, after all keys are set; a failure while loading skips the
			// write and makes the method return false.
			pfw.store(sFile);

		} catch (FileNotFoundException fnfe) {
			
		    bResult=false;

		} catch (IOException ioe) {
			
		    bResult=false;	

		}

		return bResult;
		
	}    


	//read the DocuShare root from amber.properties
	public String getDocuShareRoot() {
		
		if (_sHome == null) return null;
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sRoot = null;
		
		try {
		      
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			
			pfw.load(sFile);
			
			sRoot = pfw.getValue("docushare_root");
			// When docushare_root is absent, the root comes from doc_base with one leading and one
			// trailing slash trimmed: "/ds/" gives "ds" and "/" gives the empty root.
			if (sRoot == null) {
			    // fall back to doc_base
			    sRoot = pfw.getValue("doc_base");
			    if (sRoot.equals("/")) {
			        sRoot = "";
			    } else {
			        if (sRoot.startsWith("/")) sRoot=sRoot.substring(1);
			        if (sRoot.endsWith("/")) sRoot =sRoot.substring(0,sRoot.length()-1);
			    }
			}

		} catch (FileNotFoundException fnfe){
			
			// Do nothing 

		} catch (IOException ioe){
			
			// Do nothing 

		}
		
		// Null here covers both an absent key and a file that could not be read, and the caller
		// cannot tell these apart.
		return sRoot;

	}

	
	public String getHostDNSName()
	{

		if (_sHome == null) return null;
		
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
        String sHostDNSName = null;
		
		try {
			
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			
			pfw.load(sFile);
			
			// This is the http_host value that update() writes from the constructor's host
			// argument.
			sHostDNSName = pfw.getValue("http_host");

		} catch (FileNotFoundException fnfe){
			
			// Do nothing 

		} catch (IOException ioe){
			
			// Do nothing 

		}
		
		return sHostDNSName;
		
	}

	
	public String getHTTPProtocol()
	{
		
		if (_sHome == null) return null;
		
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sHTTPProtocol = null;
		
		try {
			      
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			
			pfw.load(sFile);
			
			sHTTPProtocol = pfw.getValue("http_protocol");

		} catch (FileNotFoundException fnfe){
			
			// Do nothing 

		} catch (IOException ioe){
			
			// Do nothing 

		}
		
		
		return sHTTPProtocol;

	}
	

	public String getHTTPPort()
	{
		
		if (_sHome == null) return null;
		
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sHTTPPort = null;
		
		try {
			      
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			
			pfw.load(sFile);
			
			// Returns the stored string without parsing it, for example "443", or null on any read
			// failure.
			sHTTPPort = pfw.getValue("http_port");

		} catch (FileNotFoundException fnfe){
			
			// Do nothing 

		} catch (IOException ioe){
			
			// Do nothing 

		}
		
		return sHTTPPort;
		
	}


	public String getSiteStyle() {
		
		if (_sHome == null) return null;
		
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sSiteStyle = null;
		
		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load(sFile);
			sSiteStyle = pfw.getValue("site_style");
		} catch (FileNotFoundException fnfe) {
			// Do nothing 
		} catch (IOException ioe) {
			// Do nothing 
		}
		return sSiteStyle;
		
	}
	

	public void setSiteStyle(String sStyle) {
		
		if (_sHome == null) return;
		
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		
		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load(sFile);
			// Changes only site_style. Errors are ignored, so the caller gets no sign that a write
			// failed.
			pfw.setValue("site_style", sStyle);
			pfw.store(sFile);
		} catch (FileNotFoundException fnfe) {
			// Do nothing 
		} catch (IOException ioe) {
			// Do nothing 
		}
		
	}
	

	public int getProcessType()
	{
		
		// -1 stands for unknown: no install home, an unreadable file, or a value other than "0" or
		// "1".
		if (_sHome == null) return -1;
		
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sProcessType = null;
		
		try {
			      
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			
			pfw.load(sFile);
			
			sProcessType = pfw.getValue("use_external_server");

			if (sProcessType.equals("0")) {
			    return 0;
			} else if (sProcessType.equals("1")) {
			    return 1;
			} else {
			    return -1;
			}
				
		} catch (FileNotFoundException fnfe){
			
			return -1;
		} catch (IOException ioe){
			
			return -1;
		}
				
	}

	
	/**
	 * Writes only use_external_server from the static process type and leaves the other keys as
	 * loaded; returns false on a read or write failure.
	 */
	public boolean updateProcessTypeOnly () {
		
		if (_sHome == null) return false;
		
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
	    
        boolean bResult=true;
		    
		try {
			
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			
			pfw.load(sFile);
			
            if (_iProcessType == 0) {
			    pfw.setValue("use_external_server","0");  //"1"=Use External tomcat server     "0"=use Amber builtin tomcat server
			} else if (_iProcessType == 1) {
                pfw.setValue("use_external_server","1");  //"1"=Use External tomcat server     "0"=use Amber builtin tomcat server
			}
			
			pfw.store(sFile);

		} catch (FileNotFoundException fnfe) {
			
		    bResult=false;

		} catch (IOException ioe) {
			
		    bResult=false;	

		}

		return bResult;
	}
	

	public boolean updateHttpPortOnly () {
		
		if (_sHome == null) return false;
		
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
	    
        boolean bResult=true;
		    
		try {
			
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			
			pfw.load(sFile);
			
            // Writes _sHttpPort as it is, without the https/IIS choice that update() makes.
            pfw.setValue("http_port", _sHttpPort);
			
			pfw.store(sFile);

		} catch (FileNotFoundException fnfe) {
			
		    bResult=false;

		} catch (IOException ioe) {
			
		    bResult=false;	

		}

		return bResult;
		
	}


	public String getDefaultDateFormat()
	{
		if (_sHome == null) return null;
		
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sDefaultDateFormat = null;
		
		try {
			      
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			
			pfw.load(sFile);
			
			// This is the date_format_en key that update() fills from the default date format.
			sDefaultDateFormat = pfw.getValue("date_format_en");

		} catch (FileNotFoundException fnfe){
			
			// Do nothing 

		} catch (IOException ioe){
			
			// Do nothing 

		}
		
		return sDefaultDateFormat;
		
	}


}
