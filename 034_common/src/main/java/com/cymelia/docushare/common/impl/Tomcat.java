/*
 * Reads and rewrites Tomcat server.xml files under an installation directory, turning the XML
 * connector layout into one TomcatConfig per Tomcat directory and writing configs back. Loading
 * happens through loadConfig or getFullConfig, which call statusXML: it scans the home directory
 * for entries whose names start with "tomcat", parses each conf/server.xml with JDOM and stores
 * the results in the _htTomcats table. setConfig fills in default ports and a route and puts a
 * config into that same table. update then walks the table and, through updateXML, edits
 * connectors, the shutdown port and the engine jvmRoute in each file, writing a temporary copy
 * that replaces the original. Older standalone services and Catalina services each get their own
 * connector rules, and update needs the table filled first by loading or by setConfig.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.common.CommonException;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Instances keep no files open; every read or update parses server.xml again from disk.
 */
public class Tomcat
{
	// declare globals
	private String  _sHome     = null;					// installation home directory
	/**
	 * Static, so once any constructor sets it from the debug property it applies to every
	 * instance; a later constructor changes it only if the property is present.
	 */
	private static boolean _bDebug    = false;					// Debug infrastructure
	
	/**
	 * Appended to the full server.xml path, so the rewritten document first lands in a sibling
	 * file such as .../conf/server.xml.hld and then replaces the original.
	 */
	private static final String _sTempExt = ".hld";				// Temporary extension to write files to
	/**
	 * Always looked up as <home>/<dir>/conf/server.xml for each Tomcat directory.
	 */
	private static final String _sConfigFile = "server.xml";	// name of the server configuration file
	/**
	 * Only whether it exists is tested, in <home>/tomcat/conf, to tag loaded configs as version
	 * 5.x rather than 4.x.
	 */
	private static final String _sPropFile = "catalina.properties";	// name of the catalina property file
	
	/**
	 * Keyed by directory name relative to the home directory, such as "tomcat" or "tomcat2". It
	 * stays null until statusXML finds a readable server.xml or setConfig adds an entry, and it is
	 * shared by reference with any object that took it through setFullConfig.
	 */
	private Hashtable<String, TomcatConfig> _htTomcats = null;	// store the full list
	
	/**
	 * Construct a new Tomcat object to process Tomcat configurations under
	 * the identified directory.
	 * 
	 *  @param sHome - name of the installation directory (could be tomcat or iwc and tomcat subdirectory)
	 */
	public Tomcat(String sHome)
	{
		// A null argument falls back to the install system property, which may itself be missing
		// and leave _sHome null; statusXML then returns null and updateXML leaves files alone.
		if (sHome == null)
		{
			_sHome = System.getProperty("com.cymelia.docushare.install");
		}
		else
		{
			_sHome = sHome;
		}
		String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
		if (sDebug != null)
		{
			// new Boolean(String) gives true only for "true" in any letter case, so a value such
			// as "yes" turns debugging off.
			_bDebug = new Boolean(sDebug).booleanValue();
		}
	}
	
	/**
	 * Using the path and abstract information, update the tomcat configuration
	 * found in the server.xml(s) as needed. Returns true if the last update was a
	 * success, false otherwise.
	 * 
	 * @return
	 * @throws CommonException
	 */
	public boolean update() throws CommonException
	{
		// Stays false when the table is empty, since no file is touched then.
		boolean bResult = false;
		
		// update cannot find Tomcats itself; loadConfig, getFullConfig, setFullConfig or setConfig
		// must have filled the table first.
		if (_htTomcats == null) throw new CommonException("Tomcat undefined"); 
		
		// Hashtable order is unspecified and bResult is overwritten on each pass, so the return
		// value reflects whichever file was processed last; an earlier false is lost, while a
		// CommonException from updateXML still ends the loop.
		Enumeration<TomcatConfig> eTomcat = _htTomcats.elements();
		while (eTomcat.hasMoreElements())
		{
			TomcatConfig tcTomcat = eTomcat.nextElement();
			String sDir = tcTomcat.getDir();
			String sFile = null;
			// A config without a directory is handled as the default "tomcat" directory, e.g. home
			// /opt/ds gives /opt/ds/tomcat/conf/server.xml.
			if (sDir == null)
			{
				sFile = _sHome + File.separator + "tomcat" + File.separator + "conf" + File.separator + _sConfigFile;
			}
			else
			{
				sFile = _sHome + File.separator + sDir + File.separator + "conf" + File.separator + _sConfigFile;
			}
			if (_bDebug) System.out.println("Tomcat.update: about to call updateXML");
			bResult = updateXML(sFile, tcTomcat);
		}
		
		return bResult;
	}
	
	/**
	 * Use XML parsing to update the tomcat configuration xml and return success (true) or failure (false).
	 * 
	 * @param sXMLFile
	 * @param tcConfig
	 * @return
	 * @throws CommonException
	 */
	private boolean updateXML(String sXMLFile, TomcatConfig tcConfig) throws CommonException
	{
		String sXMLOutput = sXMLFile + _sTempExt;
		boolean bResult = false;
		// Declared for the whole method, so a connector found in one Service also counts as found
		// for any later Service in the same file.
		boolean bFoundAJP13 = false;
		boolean bFoundHTTP = false;
		
		// Without a home directory or a table, the file is left untouched and false is returned
		// rather than throwing.
		if (_sHome != null && _htTomcats != null)
		{
			try
			{
				// The argument false turns off DTD validation, so a well-formed server.xml is
				// accepted even if it does not match a declared DTD.
				SAXBuilder builder = new SAXBuilder(false);
				Document doc = builder.build(new File(sXMLFile));
				Element root = doc.getRootElement();
				Attribute aPort = root.getAttribute("port");
				// The shutdown port is replaced only when the config holds a non-empty value.
				// getServerShutdownPort must not return null here, and setConfig makes sure of
				// that by defaulting it to 8005.
				if ((aPort != null) && !tcConfig.getServerShutdownPort().equals("")) aPort.setValue(tcConfig.getServerShutdownPort());
				// Only direct Service children of the root element are examined and matched on
				// their name attribute; a Service without a name makes the comparison below throw,
				// which ends in CommonException.
				List lServices = root.getChildren("Service");
				Iterator iServices = lServices.iterator();
				while (iServices.hasNext())
				{
					Element eService = (Element)iServices.next();
					if (eService.getAttributeValue("name").equals("Tomcat-Standalone"))
					{
						// getChildren returns JDOM's live content list, so the removals and
						// additions below change the parsed document directly.
						List lParams = eService.getChildren();
						Iterator iParams = lParams.iterator();
						while (iParams.hasNext())
						{
							Element eParams = (Element)iParams.next();
							String sParamsName = eParams.getName();
							if (sParamsName.equals("Connector"))
							{
								Attribute aParamsClassName = eParams.getAttribute("className");
								Attribute aProtocolHandlerClassName = eParams.getAttribute("protocolHandlerClassName");
								String sParamsClassName = "";
								if (aParamsClassName != null) sParamsClassName = aParamsClassName.getValue();
								// The first pass removes the first Coyote connector that has no
								// protocol handler. break ends the pass right after the removal,
								// because going on with the same iterator after the list changed
								// would fail, so at most one such connector goes per update.
								if (sParamsClassName.equals("org.apache.coyote.tomcat4.CoyoteConnector") &&
										(aProtocolHandlerClassName == null))
								{
									lParams.remove(eParams);
									break;
								}
							}
						}
						// The second pass removes at most one Coyote connector paired with the JK
						// handler, again stopping at the first match.
						iParams = lParams.iterator();
						while (iParams.hasNext())
						{
							Element eParams = (Element)iParams.next();
							String sParamsName = eParams.getName();
							if (sParamsName.equals("Connector"))
							{
								Attribute aParamsClassName = eParams.getAttribute("className");
								Attribute aProtocolHandlerClassName = eParams.getAttribute("protocolHandlerClassName");
								String sParamsClassName = "";
								String sProtocolHandlerClassName = "";
								if (aParamsClassName != null) sParamsClassName = aParamsClassName.getValue();
								if (aProtocolHandlerClassName != null) sProtocolHandlerClassName = aProtocolHandlerClassName.getValue();
								if (aParamsClassName != null) sParamsClassName = aParamsClassName.getValue();
								if (sParamsClassName.equals("org.apache.coyote.tomcat4.CoyoteConnector") &&
										sProtocolHandlerClassName.equals("org.apache.jk.server.JkCoyoteHandler"))
								{
									lParams.remove(eParams);
									break;
								}
							}
						}
						// The third pass runs only when the bridge is off and drops the first
						// Ajp13Connector. Here and in the next pass every Connector must carry
						// className, otherwise getValue on a missing attribute throws and the
						// update ends in CommonException.
						if (!tcConfig.getBridge())
						{
							iParams = lParams.iterator();
							while (iParams.hasNext())
							{
								Element eParams = (Element)iParams.next();
								String sParamsName = eParams.getName();
								if (sParamsName.equals("Connector"))
								{
									String sParamsClassName = eParams.getAttribute("className").getValue();
									if (sParamsClassName.equals("org.apache.ajp.tomcat4.Ajp13Connector"))
									{
										lParams.remove(eParams);
										break;
									}
								}
							}
						}
						// The fourth pass rewrites every remaining HttpConnector and
						// Ajp13Connector and records which kinds exist, so missing ones can be
						// added afterwards; their port attributes must exist because they are set
						// without a null check.
						iParams = lParams.iterator();
						while (iParams.hasNext())
						{
							Element eParams = (Element)iParams.next();
							String sParamsName = eParams.getName();
							if (sParamsName.equals("Connector"))
							{
								String sParamsClassName = eParams.getAttribute("className").getValue();
								if (sParamsClassName.equals("org.apache.catalina.connector.http.HttpConnector"))
								{
									bFoundHTTP = true;
									Attribute aParam = eParams.getAttribute("port");
									aParam.setValue(tcConfig.getHTTPPort());
									aParam = eParams.getAttribute("allowChunking");
									// allowChunking is created when absent and then set from the
									// config in both cases, so the placeholder "false" never
									// survives.
									if (aParam == null)
									{
										aParam = new Attribute("allowChunking", "false");
										eParams.setAttribute(aParam);
									}
									aParam.setValue((new Boolean(tcConfig.getHTTPChunk())).toString());
									aParam = eParams.getAttribute("enableLookups");
									if (aParam == null)
									{
										aParam = new Attribute("enableLookups", "false");
										eParams.setAttribute(aParam);
									}
									aParam.setValue("false");
									aParam = eParams.getAttribute("address");
									if ((aParam == null) && !tcConfig.getHTTP())
									{
										aParam = new Attribute("address", "127.0.0.1");
										eParams.setAttribute(aParam);
									}
									else
									if ((aParam != null) && (tcConfig.getHTTP()))
									{
										eParams.removeAttribute(aParam);
									}
								}
								if (sParamsClassName.equals("org.apache.ajp.tomcat4.Ajp13Connector"))
								{
									bFoundAJP13 = true;
									Attribute aParam = eParams.getAttribute("port");
									aParam.setValue(tcConfig.getBridgePort());
									aParam = eParams.getAttribute("allowChunking");
									if (aParam == null)
									{
										aParam = new Attribute("allowChunking", "false");
										eParams.setAttribute(aParam);
									}
									aParam.setValue((new Boolean(tcConfig.getBridgeChunk())).toString());
									}
							}
						}
						// When a bridge is requested but none is present, a new Ajp13Connector is
						// appended at the end of the Service with fixed processor counts and the
						// configured port and chunking.
						if (!bFoundAJP13 && tcConfig.getBridge())
						{
							Element eParams = new Element("Connector");
							Attribute aParam = new Attribute("className", "org.apache.ajp.tomcat4.Ajp13Connector");
							eParams.setAttribute(aParam);
							aParam = new Attribute("port", tcConfig.getBridgePort());
							eParams.setAttribute(aParam);
							aParam = new Attribute("minProcessors", "5");
							eParams.setAttribute(aParam);
							aParam = new Attribute("maxProcessors", "200");
							eParams.setAttribute(aParam);
							aParam = new Attribute("acceptCount", "50");
							eParams.setAttribute(aParam);
							aParam = new Attribute("debug", "0");
							eParams.setAttribute(aParam);
							aParam = new Attribute("allowChunking", (new Boolean(tcConfig.getBridgeChunk())).toString());
							eParams.setAttribute(aParam);
							lParams.add(eParams);
						}
						// An HTTP connector is added whenever none was found, whatever the HTTP
						// flag says; the flag only decides whether it gets the loopback address.
						if (!bFoundHTTP)
						{
							Element eParams = new Element("Connector");
							Attribute aParam = new Attribute("className", "org.apache.catalina.connector.http.HttpConnector");
							eParams.setAttribute(aParam);
							aParam = new Attribute("port", tcConfig.getHTTPPort());
							eParams.setAttribute(aParam);
							aParam = new Attribute("minProcessors", "5");
							eParams.setAttribute(aParam);
							aParam = new Attribute("maxProcessors", "200");
							eParams.setAttribute(aParam);
							aParam = new Attribute("enableLookups", "false");
							eParams.setAttribute(aParam);
							aParam = new Attribute("redirectPort", "8443");
							eParams.setAttribute(aParam);
							aParam = new Attribute("acceptCount", "50");
							eParams.setAttribute(aParam);
							aParam = new Attribute("debug", "0");
							eParams.setAttribute(aParam);
							aParam = new Attribute("connectionTimeout", "60000");
							eParams.setAttribute(aParam);
							aParam = new Attribute("allowChunking", (new Boolean(tcConfig.getHTTPChunk())).toString());
							eParams.setAttribute(aParam);
							if (!tcConfig.getHTTP())
							{
								aParam = new Attribute("address", "127.0.0.1");
								eParams.setAttribute(aParam);
							}
							lParams.add(eParams);
						}
					}
					else
					if (eService.getAttributeValue("name").equals("Catalina"))
					{
						if (_bDebug) System.out.println("Tomcat.updateXML(sFile): process for service Catalina");
						// In Catalina services connectors are told apart by their protocol,
						// sslProtocol and proxyPort attributes instead of className. Apart from
						// protocol, the values read below only feed the debug output.
						List lParams = eService.getChildren();
						Iterator iParams = null;
						iParams = lParams.iterator();
						while (iParams.hasNext())
						{
							Element eParams = (Element)iParams.next();
							String sParamsName = eParams.getName();
							if (sParamsName.equals("Connector"))
							{
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): parse the connector for AJP/1.3");
								String sProtocol = getAttributeValue(eParams, "protocol");
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sProtocol >"+sProtocol+"<");
								String sSSLProtocol = getAttributeValue(eParams, "sslProtocol");
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sSSLProtocol >"+sSSLProtocol+"<");
								String sPort = getAttributeValue(eParams, "port");
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sPort >"+sPort+"<");
								String sProxyPort = getAttributeValue(eParams, "proxyPort");
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sProxyPort >"+sProxyPort+"<");
								String sChunking = getAttributeValue(eParams, "allowChunking");
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sChunking >"+sChunking+"<");
								// remove the AJP/1.3 connector if the bridge is off, otherwise update its port
								if ((sProtocol != null) && sProtocol.equals("AJP/1.3"))
								{
									if (_bDebug) System.out.println("Tomcat.updateXML(sFile): AJP/1.3 connector");
									// Counted as found before the bridge check. With the bridge
									// off, only the first AJP/1.3 connector is removed and the
									// loop stops there because the list changed; with the bridge
									// on, every AJP/1.3 connector gets the bridge port.
									bFoundAJP13 = true;
									if (!tcConfig.getBridge())
									{
										lParams.remove(eParams);
										break;
									}
									Attribute aParam = eParams.getAttribute("port");
									// An AJP connector without a port attribute is left without
									// one rather than given a new port.
									if (aParam != null) aParam.setValue(tcConfig.getBridgePort());
								}
							}
						}
						// The new AJP connector has no className; Catalina services recognise it
						// by protocol="AJP/1.3", which is also how statusXML reads it back.
						if (!bFoundAJP13 && tcConfig.getBridge())
						{
							Element eParams = new Element("Connector");
							Attribute aParam = new Attribute("port", tcConfig.getBridgePort());
							eParams.setAttribute(aParam);
							aParam = new Attribute("enableLookups", "false");
							eParams.setAttribute(aParam);
							aParam = new Attribute("redirectPort", "8443");
							eParams.setAttribute(aParam);
							aParam = new Attribute("protocol", "AJP/1.3");
							eParams.setAttribute(aParam);
							aParam = new Attribute("debug", "0");
							eParams.setAttribute(aParam);
							lParams.add(eParams);
						}
						// Connectors with protocol AJP/1.3 fail both tests below, so this pass
						// touches only HTTP ones. SSL and proxied connectors, which carry
						// sslProtocol or proxyPort but no protocol, are skipped, e.g. a Connector
						// with port 8443 and sslProtocol TLS keeps its settings.
						iParams = lParams.iterator();
						while (iParams.hasNext())
						{
							Element eParams = (Element)iParams.next();
							String sParamsName = eParams.getName();
							if (sParamsName.equals("Connector"))
							{
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): parse the connector for HTTP/1.1");
								String sProtocol = getAttributeValue(eParams, "protocol");
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sProtocol >"+sProtocol+"<");
								String sSSLProtocol = getAttributeValue(eParams, "sslProtocol");
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sSSLProtocol >"+sSSLProtocol+"<");
								String sPort = getAttributeValue(eParams, "port");
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sPort >"+sPort+"<");
								String sProxyPort = getAttributeValue(eParams, "proxyPort");
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sProxyPort >"+sProxyPort+"<");
								String sChunking = getAttributeValue(eParams, "allowChunking");
								if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sChunking >"+sChunking+"<");
								// only plain and explicit HTTP/1.1 connectors are updated
								if ((sProtocol == null) && (sSSLProtocol == null) && (sProxyPort == null))
								{
									if (_bDebug) System.out.println("Tomcat.updateXML(sFile): HTTP/1.1 connector");
									bFoundHTTP = true;
									Attribute aParam = eParams.getAttribute("address");
									if (tcConfig.getHTTP())
									{
										if (aParam != null) eParams.removeAttribute(aParam);
									}
									else
									{
										if (aParam != null)
										{
											aParam.setValue("127.0.0.1");
										}
										else
										{
											aParam = new Attribute("address", "127.0.0.1");
											eParams.setAttribute(aParam);
										}
									}
									aParam = eParams.getAttribute("port");
									if (aParam != null) aParam.setValue(tcConfig.getHTTPPort());
								}
								else
								if ((sProtocol != null) && sProtocol.equals("HTTP/1.1"))
								{
									if (_bDebug) System.out.println("Tomcat.updateXML(sFile): HTTP/1.1 connector");
									bFoundHTTP = true;
									Attribute aParam = eParams.getAttribute("address");
									if (tcConfig.getHTTP())
									{
										if (aParam != null) eParams.removeAttribute(aParam);
									}
									else
									{
										if (aParam != null)
										{
											aParam.setValue("127.0.0.1");
										}
										else
										{
											aParam = new Attribute("address", "127.0.0.1");
											eParams.setAttribute(aParam);
										}
									}
									aParam = eParams.getAttribute("port");
									if (aParam != null) aParam.setValue(tcConfig.getHTTPPort());
								}
							}
						}
						// When no HTTP connector qualified, a new one is appended with fixed
						// thread and timeout settings and the configured port.
						if (!bFoundHTTP)
						{
							Element eParams = new Element("Connector");
							Attribute aParam= new Attribute("port", tcConfig.getHTTPPort());
							eParams.setAttribute(aParam);
							aParam = new Attribute("maxHttpHeaderSize", "8192");
							eParams.setAttribute(aParam);
							aParam = new Attribute("maxThreads", "150");
							eParams.setAttribute(aParam);
							aParam = new Attribute("minSpareThreads", "25");
							eParams.setAttribute(aParam);
							aParam = new Attribute("maxSpareThreads", "75");
							eParams.setAttribute(aParam);
							aParam = new Attribute("enableLookups", "false");
							eParams.setAttribute(aParam);
							aParam = new Attribute("redirectPort", "8443");
							eParams.setAttribute(aParam);
							aParam = new Attribute("acceptCount", "100");
							eParams.setAttribute(aParam);
							aParam = new Attribute("connectionTimeout", "20000");
							eParams.setAttribute(aParam);
							aParam = new Attribute("disableUploadTimeout", "50");
							eParams.setAttribute(aParam);
							aParam = new Attribute("debug", "0");
							lParams.add(eParams);
							// The element is already in the live list, so an address attached
							// after the add still appears in the written file.
							if (!tcConfig.getHTTP())
							{
								aParam = new Attribute("address", "127.0.0.1");
								eParams.setAttribute(aParam);
							}
						}
			            // if no value then ignore
			            if ((tcConfig.getJVMRoute() == null) || 
			            		(tcConfig.getJVMRoute().equalsIgnoreCase("null")))
			            {
			            	if (_bDebug) System.out.println("Tomcat.updateXML(sFile): no value for tomcat route so skip processing");
			            }
			            else
			            {
				            // Every Engine child of this Service gets jvmRoute set to the
				            // configured value, and the attribute is added if missing. A route
				            // that is null, or the literal text null in any letter case, writes
				            // nothing.
				            iParams = lParams.iterator();
				            while (iParams.hasNext())
				            {
				            	Element eParams = (Element)iParams.next();
				            	String sParamsName = eParams.getName();
				            	if (sParamsName.equals("Engine"))
				            	{
				            		if (_bDebug) System.out.println("Tomcat.updateXML(sFile): parse the connector for Engine");
				            		String sJVMRoute = getAttributeValue(eParams, "jvmRoute");
				            		if (_bDebug) System.out.println("Tomcat.updateXML(sFile): sJVMRoute >"+sJVMRoute+"<");
					            	if (sJVMRoute == null)
					            	{
					            		Attribute aParam = new Attribute("jvmRoute", tcConfig.getJVMRoute());
					            		eParams.setAttribute(aParam);
					            	}
					            	else
					            	{
					            		Attribute aParam = eParams.getAttribute("jvmRoute");
					            		aParam.setValue(tcConfig.getJVMRoute());
					            	}
				            	}
				            }
			            }
					}
				}
				// OK now we'll write to tmp changes
				File originalFile = new File(sXMLOutput);
		        // Pretty format with "\n" line separators and expanded empty elements, so the file
		        // is re-indented and empty elements are written as open and close tag pairs
		        // instead of self-closing tags.
		        XMLOutputter xmloutput = new XMLOutputter();
		        Format format = Format.getPrettyFormat();
		        format.setLineSeparator("\n");
		        format.setExpandEmptyElements(true);
		        xmloutput.setFormat(format);
		        // The document goes to the .hld file first, so a failure while writing leaves the
		        // original server.xml untouched.
		        FileWriter writer = new FileWriter(originalFile);
		        xmloutput.output(doc, writer);
		        writer.flush();
		        writer.close();
		        
		        File fInputFileName = new File(sXMLFile);
		        File fOutputFileName = new File(sXMLOutput);
		        
		        // The original is deleted before the rename because File.renameTo can fail on some
		        // platforms when the target exists. If the deletion fails, no rename is tried and
		        // false is returned.
		        bResult = fInputFileName.delete();
		        // If the rename fails after the deletion, the result is false and the new content
		        // exists only in the .hld file.
		        bResult = bResult && fOutputFileName.renameTo(fInputFileName);
			}
			catch (Exception e)
			{
				// Any parse, I/O or missing-attribute failure is printed and rethrown as
				// CommonException without its cause, so none of these cases reaches the caller as
				// a false return.
				e.printStackTrace();
				bResult = false;
				throw new CommonException("Failed to update Tomcat configuration");
			}
		}
		else
		{
			bResult = false;
		}
		
		return bResult;
	}
	
	
	/**
	 * @return TomcatConfig's - if not loaded, they are read from the installation first
	 */
	public Hashtable<String, TomcatConfig> getFullConfig()
	{
		// statusXML stores what it finds in _htTomcats itself, so its return value does not need
		// to be assigned; when nothing is found the field stays null and every call scans the
		// directory again.
		if (_htTomcats == null) statusXML();
		return _htTomcats;
	}
	
	/**
	 * Take over the TomcatConfig's of another Tomcat object
	 */
	public void setFullConfig(Tomcat tTomcats)
	{
		// Takes the other object's table by reference, loading it first if needed, so later
		// setConfig calls on either object are seen by both.
		_htTomcats = tTomcats.getFullConfig();
	}
	
	/**
	 * Load and return the current configuration of existing Tomcat(s)
	 * 
	 * @return TomcatConfig if only one such Tomcat or null otherwise
	 */
	public TomcatConfig loadConfig()
	{
		// Unlike getFullConfig, this always scans again. statusXML adds to an existing table
		// instead of clearing it, so entries put there by setConfig remain and can push the size
		// above one. A single Tomcat found under another name, e.g. "tomcat5", gives null because
		// only the key "tomcat" is looked up, and a home that is not a directory resets the table
		// to null.
		_htTomcats = statusXML();
		if ((_htTomcats != null) && (_htTomcats.size() == 1))
		{
			return _htTomcats.get("tomcat");
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Load the configuration of existing Tomcat(s) and return the named one
	 * 
	 * @return TomcatConfig for the given directory or null otherwise
	 */
	public TomcatConfig loadConfig(String sTomcat)
	{
		// Also scans again and replaces the table reference; the key is the directory name, e.g.
		// "tomcat2", and an unknown name gives null.
		_htTomcats = statusXML();
		if (_htTomcats == null) return null;
		return _htTomcats.get(sTomcat);
	}
	
	/**
	 * Return the current configuration of existing Tomcat(s)
	 * 
	 * @return TomcatConfig if only one such Tomcat or null otherwise
	 */
	public TomcatConfig getConfig()
	{
		// Reads only the table in memory, never the disk, with the same rule as loadConfig:
		// exactly one entry, stored under "tomcat".
		if (_htTomcats == null)
		{
			return null;
		}
		else
			if (_htTomcats.size() == 1)
		{
			return _htTomcats.get("tomcat");
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Return the current configuration of the named Tomcat
	 * 
	 * @return TomcatConfig for the given directory or null otherwise
	 */
	public TomcatConfig getConfig(String sTomcat)
	{
		// Hashtable.get throws NullPointerException for a null name once a table exists.
		if (_htTomcats == null)
		{
			return null;
		}
		else
		{
			return _htTomcats.get(sTomcat);
		}
	}
	
	/**
	 * Registers the config under the default directory name "tomcat", replacing any config already
	 * stored there.
	 */
	public void setConfig(TomcatConfig tcConfig)
	{
		setConfig(tcConfig, "tomcat");
	} // END setConfig
	
	/**
	 * Set the configuration in the object
	 * 
	 * @param tcConfig
	 */
	public void setConfig(TomcatConfig tcConfig, String sDir)
	{
		// The table is created on first use, so setConfig alone is enough for update to run.
		if (_htTomcats == null) _htTomcats = new Hashtable<String, TomcatConfig>();
		// missing ports and route get default values
		if (tcConfig.getBridgePort() == null) tcConfig.setBridgePort("8009");
		// Null and empty ports both become the defaults, e.g. an HTTP port of "" becomes 8080.
		if (tcConfig.getBridgePort().equals("")) tcConfig.setBridgePort("8009");
		if (tcConfig.getHTTPPort() == null) tcConfig.setHTTPPort("8080");
		if (tcConfig.getHTTPPort().equals("")) tcConfig.setHTTPPort("8080");
		if (tcConfig.getServerShutdownPort() == null) tcConfig.setServerShutdownPort("8005");
		if (tcConfig.getServerShutdownPort().equals("")) tcConfig.setServerShutdownPort("8005");
		// The route gets tomcat1 only when it is null, so an empty route is kept as it is.
		if (tcConfig.getJVMRoute() == null) tcConfig.setJVMRoute("tomcat1");
		// The caller's object itself is changed and stored, so later changes to it affect what
		// update writes; storing under an existing directory name replaces the earlier entry.
		tcConfig.setDir(sDir);
		_htTomcats.put(sDir, tcConfig);
	} // END setConfig
	
	/**
	 * Using the path and abstract information set for this object, return the current set of tomcats.
	 * <p>
	 * This method returns null if no tomcat is defined.
	 * 
	 * @return
	 */
	private Hashtable<String, TomcatConfig> statusXML()
	{
		if (_bDebug) System.out.println("Tomcat.statusXML(): start");
		
		// Returns null without touching the table when no home is set, and also when the home is
		// not a directory.
		if (_sHome == null) return null;
		
		File fHome = new File(_sHome);
		
		// The prefix cut off is the home path plus one character, because File.pathSeparator is
		// one character long like File.separator on common platforms. Example: home /opt/ds and
		// entry /opt/ds/tomcat2 give substring(8), which is "tomcat2".
		int iHome = _sHome.length(); 
		int iPathSeparator = File.pathSeparator.length();
		
		Vector<String> vFound = null;
		
		if (fHome.isDirectory())
		{
			File[] fFiles = fHome.listFiles();
			for (int i = 0; i < fFiles.length; i++)
			{
				File fDir = fFiles[i];
				if (_bDebug) System.out.println("Tomcat.statusXML(): checking "+fDir.toString());
				String sCheck = fDir.toString().substring(iHome+iPathSeparator);
				if (_bDebug) System.out.println("Tomcat.statusXML(): checking "+sCheck);
				// Every entry whose name starts with tomcat is collected, files included, e.g.
				// tomcat, tomcat2 or tomcat.zip; entries without a readable conf/server.xml are
				// dropped below because statusXML(sFile) returns null for them.
				if (sCheck.startsWith("tomcat"))
				{
					if (_bDebug) System.out.println("Tomcat.statusXML(): found "+fDir.toString());
					if (vFound == null) vFound = new Vector<String>();
					vFound.add(sCheck);
				}
			}
			TomcatConfig tc = null;
			if (vFound != null)
			{
				Enumeration<String> eFound = vFound.elements();
				while (eFound.hasMoreElements())
				{
					String sFound = eFound.nextElement();
					String sConfig = _sHome+File.separator+sFound+File.separator+"conf"+File.separator+_sConfigFile;
					tc = statusXML(sConfig);
					if (tc == null) continue;
					// This check always looks in <home>/tomcat/conf, whichever directory is being
					// read, and overrides the version that statusXML(sFile) derived from the
					// service names.
					String sPropFile = _sHome+File.separator+"tomcat"+File.separator+"conf"+File.separator+_sPropFile;
					File fPropFile = new File(sPropFile);
					if (fPropFile.exists())
					{
						tc.setVersion("5.x");
					}
					else
					{
						tc.setVersion("4.x");
					}
					// Entries are added to any existing table instead of a fresh one, so results
					// of earlier loads or setConfig calls remain, and an entry with the same
					// directory name is replaced.
					if (_htTomcats == null) _htTomcats = new Hashtable<String, TomcatConfig>();
					tc.setDir(sFound);
					_htTomcats.put(sFound, tc);
				}
			}
		}
		else
		{
			return null;
		}
		
		if (_bDebug) System.out.println("Tomcat.statusXML(): end of line");
		// Null when no directory yields a readable config and the table was null before.
		return _htTomcats;
	}
	
	/**
	 * Using the abstract information received, set the fields containing the
	 * tomcat information if there are any.
	 * <p>
	 * This method returns null if no information could be found.
	 * 
	 * @return
	 */
	private TomcatConfig statusXML(String sFile)
	{
		if (_bDebug) System.out.println("Tomcat.statusXML(sFile): start >"+sFile+"<");
		TomcatConfig tcConfig = new TomcatConfig();
		
		// Starts with bridge and HTTP off and both chunking flags on. Ports, route and Apache
		// settings keep TomcatConfig's own starting values unless the file sets them, and later
		// connectors overwrite earlier ones, so with two HTTP connectors the last one's port wins.
		tcConfig.setBridge(false);
		tcConfig.setBridgeChunk(true);
		tcConfig.setHTTP(false);
		tcConfig.setHTTPChunck(true);
		try
		{
			// Any parse failure or missing required attribute is caught below and turns the whole
			// result into null, so the caller skips this directory.
			SAXBuilder builder = new SAXBuilder(false);
			Document doc = builder.build(new File(sFile));
			if (_bDebug) System.out.println("Tomcat.statusXML(sFile): doc >"+doc+"<");
			Element root = doc.getRootElement();
			if (_bDebug) System.out.println("Tomcat.statusXML(sFile): root >"+root+"<");
			Attribute aPort = root.getAttribute("port");
			if (_bDebug) System.out.println("Tomcat.statusXML(sFile): aPort >"+aPort+"<");
			if (aPort != null)
			{
				if (_bDebug) System.out.println("Tomcat.statusXML(sFile): server port >"+aPort.getValue()+"<");
				tcConfig.setServerShutdownPort(aPort.getValue());
			}
			List lServices = root.getChildren("Service");
			Iterator iServices = lServices.iterator();
			if (_bDebug) System.out.println("Tomcat.statusXML(sFile): find connectors");
			while (iServices.hasNext())
			{
				if (_bDebug) System.out.println("Tomcat.statusXML(sFile): start of loop");
				Element eService = (Element)iServices.next();
				if (_bDebug) System.out.println("Tomcat.statusXML(sFile): eService >"+eService+"<");
				if (eService.getAttributeValue("name").equals("Tomcat-Standalone"))
				{
					if (_bDebug) System.out.println("Tomcat.statusXML(sFile): Tomcat-Standalone");
					// Provisional version; statusXML() replaces it based on whether the properties
					// file exists.
					tcConfig.setVersion("4.x");
					List lParams = eService.getChildren();
					if (_bDebug) System.out.println("Tomcat.statusXML(sFile): lParams >"+lParams+"<");
					Iterator iParams = lParams.iterator();
					if (_bDebug) System.out.println("Tomcat.statusXML(sFile): iParams >"+iParams+"<");
					while (iParams.hasNext())
					{
						if (_bDebug) System.out.println("Tomcat.statusXML(sFile): start of inner loop");
						Element eParams = (Element)iParams.next();
						if (_bDebug) System.out.println("Tomcat.statusXML(sFile): eParams >"+eParams+"<");
						String sParamsName = eParams.getName();
						if (_bDebug) System.out.println("Tomcat.statusXML(sFile): sParamsName >"+sParamsName+"<");
						if (sParamsName.equals("Connector"))
						{
							if (_bDebug) System.out.println("Tomcat.statusXML(sFile): parse the connector");
							String sParamsClassName = null;
							Attribute aClassName = eParams.getAttribute("className");
							if (aClassName != null) sParamsClassName = aClassName.getValue(); 
							if (_bDebug) System.out.println("Tomcat.statusXML(sFile): sParamsClassName >"+sParamsClassName+"<");
							String sProtocolName = null;
							Attribute aProtocolName = eParams.getAttribute("protocol"); // support Tomcat 5
							if (aProtocolName != null) sProtocolName = aProtocolName.getValue(); 
							if (_bDebug) System.out.println("Tomcat.statusXML(sFile): sProtocolName    >"+sProtocolName+"<");
							// Standalone connectors are identified by className; HTTP and AJP
							// connectors must have a port attribute, otherwise the exception leads
							// to a null result.
							if ((sParamsClassName != null) && sParamsClassName.equals("org.apache.catalina.connector.http.HttpConnector"))
							{
								Attribute aParam = eParams.getAttribute("port");
								if (_bDebug) System.out.println("Tomcat.statusXML(sFile): http - aParam  >"+aParam+"<");
								if (_bDebug) System.out.println("Tomcat.statusXML(sFile): http - port    >"+aParam.getValue()+"<");
								tcConfig.setHTTPPort(aParam.getValue());
								aParam = eParams.getAttribute("allowChunking");
								if (aParam != null) tcConfig.setHTTPChunck((new Boolean(aParam.getValue())).booleanValue());
								aParam = eParams.getAttribute("address");
								// No address means the HTTP flag is on, and any address, loopback
								// or not, means off; updateXML writes the flag back in the same
								// way.
								if (aParam == null)
									tcConfig.setHTTP(true);
								else
									tcConfig.setHTTP(false);
							}
							// An AJP connector is recognised either by its class or by protocol
							// AJP/1.3; one that carries both sets the same values twice.
							if ((sParamsClassName != null) && sParamsClassName.equals("org.apache.ajp.tomcat4.Ajp13Connector"))
							{
								// if it exists then assume its enabled
								tcConfig.setBridge(true);
								Attribute aParam = eParams.getAttribute("port");
								if (_bDebug) System.out.println("Tomcat.statusXML(sFile): ajp by class - aParam  >"+aParam+"<");
								if (_bDebug) System.out.println("Tomcat.statusXML(sFile): ajp by class - port    >"+aParam.getValue()+"<");
								tcConfig.setBridgePort(aParam.getValue());
								aParam = eParams.getAttribute("allowChunking");
								if (aParam != null) tcConfig.setBridgeChunk((new Boolean(aParam.getValue())).booleanValue());
							}
							// must support tomcat 5.x
							if ((sProtocolName != null) && sProtocolName.equals("AJP/1.3"))
							{
								// if it exists then assume its enabled
								tcConfig.setBridge(true);
								Attribute aParam = eParams.getAttribute("port");
								if (_bDebug) System.out.println("Tomcat.statusXML(sFile): ajp by protocol - aParam  >"+aParam+"<");
								if (_bDebug) System.out.println("Tomcat.statusXML(sFile): ajp by protocol - port    >"+aParam.getValue()+"<");
								tcConfig.setBridgePort(aParam.getValue());
								aParam = eParams.getAttribute("allowChunking");
								if (aParam != null) tcConfig.setBridgeChunk((new Boolean(aParam.getValue())).booleanValue());
							}
						}
					}
				}
				else
				if (eService.getAttributeValue("name").equals("Tomcat-Apache"))
				{
					// Only WarpConnector entries are read here, and every Connector in this
					// Service must have className or the result becomes null.
					List lParams = eService.getChildren();
					Iterator iParams = lParams.iterator();
					while (iParams.hasNext())
					{
						Element eParams = (Element)iParams.next();
						String sParamsName = eParams.getName();
						if (sParamsName.equals("Connector"))
						{
							String sParamsClassName = eParams.getAttribute("className").getValue();
							if (sParamsClassName.equals("org.apache.catalina.connector.warp.WarpConnector"))
							{
								tcConfig.setApache(true);
								Attribute aParam = eParams.getAttribute("port");
								tcConfig.setApachePort(aParam.getValue());
							}
						}
					}
				}
				else
				if (eService.getAttributeValue("name").equals("Catalina"))
				{
					// this has to be a tomcat 5 system
					tcConfig.setVersion("5.x");
					if (_bDebug) System.out.println("Tomcat.statusXML(sFile): Catalina");
					// In Catalina services protocol is checked first. Connectors with sslProtocol
					// or proxyPort but no protocol are only logged and change nothing, so SSL and
					// proxy ports never reach the config.
					List lParams = eService.getChildren();
					if (_bDebug) System.out.println("Tomcat.statusXML(sFile): lParams >"+lParams+"<");
					Iterator iParams = lParams.iterator();
					if (_bDebug) System.out.println("Tomcat.statusXML(sFile): iParams >"+iParams+"<");
					while (iParams.hasNext())
					{
						if (_bDebug) System.out.println("Tomcat.statusXML(sFile): start of inner loop");
						Element eParams = (Element)iParams.next();
						if (_bDebug) System.out.println("Tomcat.statusXML(sFile): eParams >"+eParams+"<");
						String sParamsName = eParams.getName();
						if (_bDebug) System.out.println("Tomcat.statusXML(sFile): sParamsName >"+sParamsName+"<");
						if (sParamsName.equals("Connector"))
						{
							if (_bDebug) System.out.println("Tomcat.statusXML(sFile): parse the connector");
				            String sProtocol = getAttributeValue(eParams, "protocol");
				            if (_bDebug) System.out.println("Tomcat.statusXML(sFile): sProtocol >"+sProtocol+"<");
				            String sSSLProtocol = getAttributeValue(eParams, "sslProtocol");
				            if (_bDebug) System.out.println("Tomcat.statusXML(sFile): sSSLProtocol >"+sSSLProtocol+"<");
				            String sPort = getAttributeValue(eParams, "port");
				            if (_bDebug) System.out.println("Tomcat.statusXML(sFile): sPort >"+sPort+"<");
				            String sProxyPort = getAttributeValue(eParams, "proxyPort");
				            if (_bDebug) System.out.println("Tomcat.statusXML(sFile): sProxyPort >"+sProxyPort+"<");
				            String sChunking = getAttributeValue(eParams, "allowChunking");
				            if (_bDebug) System.out.println("Tomcat.statusXML(sFile): sChunking >"+sChunking+"<");
				            String sAddress = getAttributeValue(eParams, "address");
				            if (_bDebug) System.out.println("Tomcat.statusXML(sFile): sAddress >"+sAddress+"<");
				            if ((sProtocol != null) && sProtocol.equals("AJP/1.3"))
				            {
				            	if (_bDebug) System.out.println("Tomcat.statusXML(sFile): AJP/1.3 connector");
				            	tcConfig.setBridge(true);
				            	// sPort may be null when the connector has no port, whereas the
				            	// standalone branch throws in that case.
				            	tcConfig.setBridgePort(sPort);
				            	if (sChunking != null) tcConfig.setBridgeChunk((new Boolean(sChunking)).booleanValue());
				            }
				            else
				            if ((sProtocol != null) && sProtocol.equals("HTTP/1.1"))
				            {
				            	if (_bDebug) System.out.println("Tomcat.statusXML(sFile): HTTP/1.1 connector");
				            	tcConfig.setHTTPPort(sPort);
				            	if (sChunking != null) tcConfig.setHTTPChunck((new Boolean(sChunking)).booleanValue());
				            	if (sAddress == null)
				            		tcConfig.setHTTP(true);
				            	else
				            		tcConfig.setHTTP(false);
				            }
				            else
				            if ((sProtocol == null) && (sSSLProtocol == null) && (sProxyPort == null))
				            {
				            	// A connector with none of protocol, sslProtocol or proxyPort
				            	// counts as plain HTTP/1.1, with the same address rule as an
				            	// explicit HTTP/1.1 one.
				            	if (_bDebug) System.out.println("Tomcat.statusXML(sFile): HTTP/1.1 connector");
				            	tcConfig.setHTTPPort(sPort);
				            	if (sChunking != null) tcConfig.setHTTPChunck((new Boolean(sChunking)).booleanValue());
				            	if (sAddress == null)
				            		tcConfig.setHTTP(true);
				            	else
				            		tcConfig.setHTTP(false);
				            }
				            else
				            if ((sProtocol == null) && (sSSLProtocol != null) && (sProxyPort != null))
				            {
				            	if (_bDebug) System.out.println("Tomcat.statusXML(sFile): Proxied HTTP/1.1 connector");
				            }
				            else
				            if ((sProtocol == null) && (sSSLProtocol != null) && (sProxyPort == null))
				            {
				            	if (_bDebug) System.out.println("Tomcat.statusXML(sFile): SSL HTTP/1.1 connector");
				            }
				            else
				            if ((sProtocol == null) && (sSSLProtocol != null) && (sProxyPort != null))
				            {
				            	if (_bDebug) System.out.println("Tomcat.statusXML(sFile): Proxied SSL HTTP/1.1 connector");
				            }
						}
						if (sParamsName.equals("Engine"))
						{
				            String sJVMRoute = getAttributeValue(eParams, "jvmRoute");
				            // Copied even when the attribute is absent, so the route becomes null
				            // and update then skips writing a route.
				            tcConfig.setJVMRoute(sJVMRoute);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// The stack trace goes to standard error even when debugging is off.
			e.printStackTrace();
			tcConfig = null;
		}
		
		return tcConfig;
	} // END statusXML
	
	/**
	 *  Return the attribute value if it exists or null otherwise
	 * @param eParams
	 * @param sAttribute
	 * @return
	 */
	private String getAttributeValue(Element eParams, String sAttribute)
	{
		// Null-safe lookup: a missing attribute yields null instead of a NullPointerException from
		// getValue.
		String sReturn = null;
		Attribute aAttribute = eParams.getAttribute(sAttribute);
		if (aAttribute != null)
		{
			sReturn = aAttribute.getValue();
		}
		return sReturn;
	} // END getAttributeValue

}
