/*
 * Reads and updates amber.properties in the config directory under the install home, which comes
 * from a system property. The seven-argument constructor stores host, protocol, date format,
 * process type, style, and the root and HTTP port taken from a TomcatConfig in static fields;
 * update(), updateProcessTypeOnly() and updateHttpPortOnly() then load the file, set keys from
 * those fields and store it back. The getters load the file afresh on each call and need no setup,
 * so the no-argument constructor is enough for them. All state is static, so values persist across
 * instances.
 */
package com.cymelia.docushare.common.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AmberProperties {
	
	/**
	 * 0 or 1 is written as use_external_server; any other value leaves that key as loaded.
	 */
	private static int			_iProcessType			= 0;
	private static boolean		_bDebug					= false;
	private static final String	_TempExt				= ".hld";
	/**
	 * Read once when the class loads; when the property is absent the getters return null or -1
	 * and the two single-key updates return false.
	 */
	private static String		_sHome					= System.getProperty("com.cymelia.docushare.install");
	private static String		_sHost					= null;
	/**
	 * Replaced only by a non-null protocol, so it stays "http" when none is given.
	 */
	private static String		_sHTTPProtocol			= "http";
	private static String		_sRoot					= null;
	private static String		_sDefaultDateFormat		= null;
	private static String		_sHttpPort				= null;
	private static final String	_sFile					= "amber.properties";
	private static String		_sWebappRoot			= null;
	private static String		_sAmberStyle			= null;
	private static String		_sIISPort				= null;
	private static TomcatConfig	_tcConfig				= null;
	

	//
	// Constructor
	//
	public AmberProperties( String		sHost, 
							String		sHTTPProtocol,
							TomcatConfig	tcConfig,
							String		sDefaultDateFormat,
							int			iProcessType,
							String		sAmberStyle,
							String		sIISPort
							) {
		String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
		if (sDebug != null) {
			_bDebug = (new Boolean(sDebug)).booleanValue();
		}
		// With no TomcatConfig, root and HTTP port keep whatever an earlier instance stored.
		if (tcConfig != null) {
			_sRoot			= Utility.verifyRoot(tcConfig.getNewRoot());
		}
		// The subscript port, when set, takes precedence over the HTTP port.
		if (tcConfig != null) {
			if (tcConfig.getSubScriptPort() != null)
				_sHttpPort	= tcConfig.getSubScriptPort();
			else
				_sHttpPort	= tcConfig.getHTTPPort();
		}
		_tcConfig = tcConfig;
		// e.g. root "ds" with home /opt/x gives /opt/x/tomcat/webapps/ds; a null or empty root
		// gives /opt/x/tomcat/webapps/ROOT.
		String webappName;
		if ( (_sRoot != null) && ! _sRoot.equals( "" ) )
			webappName = _sRoot;
		else
			webappName = "ROOT";

		_sWebappRoot	= _sHome + File.separator + "tomcat" + File.separator
							+ "webapps" + File.separator + webappName;

		_sHost					= sHost;
		_iProcessType			= iProcessType;
		_sDefaultDateFormat		= sDefaultDateFormat;
		if(sHTTPProtocol != null) {
			_sHTTPProtocol		= sHTTPProtocol;
		}
		// A null IIS port keeps the earlier static value rather than clearing it.
		if(sIISPort != null) {
			_sIISPort			= sIISPort;
		}
		_sAmberStyle			= sAmberStyle;

		if(_bDebug)System.out.println("AmberProperties.constructor: _sHost              = >" + _sHost              + "<");
		if(_bDebug)System.out.println("AmberProperties.constructor: _sWebappRoot        = >" + _sWebappRoot        + "<");
		if(_bDebug)System.out.println("AmberProperties.constructor: _iProcessType       = >" + _iProcessType       + "<");
		if(_bDebug)System.out.println("AmberProperties.constructor: _sDefaultDateFormat = >" + _sDefaultDateFormat + "<");
		if(_bDebug)System.out.println("AmberProperties.constructor: _sHTTPProtocol      = >" + _sHTTPProtocol      + "<");
		if(_bDebug)System.out.println("AmberProperties.constructor: _sIISPort           = >" + _sIISPort           + "<");
		if(_bDebug)System.out.println("AmberProperties.constructor: _sAmberStyle        = >" + _sAmberStyle        + "<");
	}

	//
	// Constructor
	//
	public AmberProperties() {
		String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
		if (sDebug != null) {
			_bDebug = (new Boolean(sDebug)).booleanValue();
		}
	}

	//
	// Update will open up and write amber properties file
	//
	public boolean update() {
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		boolean bResult = parseAmberPropertiesConfig( sFile );
		return bResult;
	}


	//
	// Parse amber properties config data
	//
	private boolean parseAmberPropertiesConfig( String sFile ) {
		// Stays true unless loading or storing throws; keys not set below keep their loaded
		// values.
		boolean bResult = true;
		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load( sFile );

			if( _iProcessType == 0 ) {
				pfw.setValue("use_external_server", "0");
			} else if( _iProcessType == 1 ) {
				pfw.setValue("use_external_server", "1");
			}

			// docushare_root is written whenever a root is known, including an empty one.
			if( _sRoot != null ) pfw.setValue( "docushare_root", _sRoot );
			// A null _sRoot leaves the root keys as loaded; for root "ds", doc_base becomes "/ds/"
			// and command_base "/ds/dscgi/ds.py/".
			if( "".equals(_sRoot) ) {
				// An empty root puts all three base paths at the server root.
				pfw.setValue( "doc_base",		"/"					);
				pfw.setValue( "image_base",		"/images/"			);
				pfw.setValue( "command_base",	"/dscgi/ds.py/"		);
			} else if( _sRoot != null ) {
				pfw.setValue( "doc_base",		"/"+_sRoot+"/"			);
				pfw.setValue( "image_base",		"/"+_sRoot+"/images/"	);
				pfw.setValue( "command_base",	"/"+_sRoot+"/dscgi/ds.py/"	);
			}

			if(_sHost != null) {
				pfw.setValue( "http_host", _sHost );
			}

			// With an HTTP port, https plus an IIS port writes the IIS port and anything else
			// writes the HTTP port; with no HTTP port the IIS port is used, else "80". E.g. https,
			// 8080 and IIS 443 give 443; http with 8080 gives 8080.
			if(_sHttpPort != null) {
				if("https".equalsIgnoreCase(_sHTTPProtocol)&& _sIISPort!=null )
					pfw.setValue("http_port", _sIISPort);
				else pfw.setValue( "http_port", _sHttpPort );
			} else if(_sIISPort != null) {
				pfw.setValue( "http_port", _sIISPort );
			} else {
				pfw.setValue( "http_port", "80" );
			}

			// The field starts as "http" and is only replaced by non-null values, so http_protocol
			// is written on every update.
			if(_sHTTPProtocol != null)
				pfw.setValue( "http_protocol", _sHTTPProtocol );

			if(_sDefaultDateFormat != null)
				pfw.setValue( "date_format_en", _sDefaultDateFormat );

			if(_sAmberStyle != null)
				pfw.setValue( "site_style", _sAmberStyle );

			// Stored back to the same path it was loaded from.
			pfw.store( sFile );
		}
		catch ( FileNotFoundException fnfe) {
			bResult = false;
		}
		catch ( IOException ioe) {
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Prefers docushare_root; without it the root is derived from doc_base by dropping one leading
	 * and one trailing slash, so "/ds/" gives "ds" and "/" gives "". A read failure returns null.
	 */
	public String getDocuShareRoot() {
		if(_sHome == null) return null;
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sRoot = null;

		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load( sFile );
			sRoot = pfw.getValue( "docushare_root" );
			if (sRoot == null) {
				sRoot = pfw.getValue( "doc_base" );
				if (sRoot.equals ("/")) { // root is empty
					sRoot = "";
				} else {
				    if (sRoot.startsWith("/"))
					sRoot = sRoot.substring(1);
				    if (sRoot.endsWith("/"))
					sRoot = sRoot.substring(0, sRoot.length()-1); 
				}
			}
		} catch ( FileNotFoundException fnfe) {
		} catch ( IOException ioe) {
		}

		return sRoot;
	}

	public String getHostDNSName() {
		if(_sHome == null) return null;
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sHostDNSName = null;

		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load( sFile );
			sHostDNSName = pfw.getValue( "http_host" );
		} catch ( FileNotFoundException fnfe) {
		} catch ( IOException ioe) {
		}

		return sHostDNSName;
	}

	/**
	 * Returns the stored value, or null on a read failure; it does not fall back to the "http"
	 * default held in the field.
	 */
	public String getHTTPProtocol() {
		if(_sHome == null) return null;
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sHTTPProtocol = null;

		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load( sFile );
			sHTTPProtocol = pfw.getValue( "http_protocol" );
		} catch ( FileNotFoundException fnfe) {
		} catch ( IOException ioe) {
		}

		return sHTTPProtocol;
	}

	/**
	 * Returns the port string as stored, which update() may have set to the IIS port or "80".
	 */
	public String getHTTPPort() {
		if(_sHome == null) return null;
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sHTTPPort = null;

		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load( sFile );
			sHTTPPort = pfw.getValue( "http_port" );
		} catch ( FileNotFoundException fnfe) {
		} catch ( IOException ioe) {
		}

		return sHTTPPort;
	}

	public String getSiteStyle() {
		if(_sHome == null) return null;
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sSiteStyle = null;

		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load( sFile );
			sSiteStyle = pfw.getValue( "site_style" );
		} catch ( FileNotFoundException fnfe) {
		} catch ( IOException ioe) {
		}

		return sSiteStyle;
	}


	/**
	 * Maps use_external_server "0" and "1" to 0 and 1; any other value, a missing home or a read
	 * failure gives -1.
	 */
	public int getProcessType() {
		if(_sHome == null) return -1;
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sProcessType = null;
		
		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load( sFile );
			sProcessType = pfw.getValue( "use_external_server" );
			if      (sProcessType.equals("0"))
			    return 0;
			else if (sProcessType.equals("1"))
			    return 1;
			else
			    return -1;
		} catch ( FileNotFoundException fnfe) {
		    return -1;
		} catch ( IOException ioe) {
		    return -1;
		}
	}

	/**
	 * Rewrites only use_external_server from the process type set by the last full constructor;
	 * other keys keep their file values.
	 */
	public boolean updateProcessTypeOnly() {
		if(_sHome == null) return false;
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		boolean bResult = true;
		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load( sFile );

			if( _iProcessType == 0 ) {
				pfw.setValue("use_external_server", "0");
			} else if( _iProcessType == 1 ) {
				pfw.setValue("use_external_server", "1");
			}

			pfw.store( sFile );
		}
		catch ( FileNotFoundException fnfe) {
			bResult = false;
		}
		catch ( IOException ioe) {
			bResult = false;
		}

		return bResult;
	}

	public boolean updateHttpPortOnly() {
		if(_sHome == null) return false;
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		boolean bResult = true;
		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load( sFile );
			// Writes the HTTP or subscript port chosen in the constructor directly, without the
			// https/IIS choice that update() makes.
			pfw.setValue( "http_port", _sHttpPort );
			pfw.store( sFile );
		}
		catch ( FileNotFoundException fnfe) {
			bResult = false;
		}
		catch ( IOException ioe) {
			bResult = false;
		}

		return bResult;
	}


	/**
	 * Reads date_format_en, the key update() fills from the default date format; null on a read
	 * failure.
	 */
	public String getDefaultDateFormat() {
		if(_sHome == null) return null;
		String sFile = _sHome + File.separator + "config" + File.separator + _sFile;
		String sDefaultDateFormat = null;

		try {
			PropertyFileWrapper pfw = new PropertyFileWrapper();
			pfw.load( sFile );
			sDefaultDateFormat = pfw.getValue( "date_format_en" );
		} catch ( FileNotFoundException fnfe) {
		} catch ( IOException ioe) {
		}

		return sDefaultDateFormat;
	}
}
