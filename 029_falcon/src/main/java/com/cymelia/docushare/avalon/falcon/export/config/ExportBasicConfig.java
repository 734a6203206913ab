package com.cymelia.docushare.avalon.falcon.export.config;

import com.google.common.collect.ImmutableMap;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportObjectBean;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportObjectBeanFactory;
import com.cymelia.docushare.avalon.falcon.export.util.ExportAuthenticationScheme;
import com.cymelia.docushare.avalon.falcon.export.util.ExportUtil;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.restlet.data.Status;

/**
 * This class knows how to initialize the basic server configuration used by server based exports.
 * In some cases, logic for this class will not apply (eg. directory export).
 */
public abstract class ExportBasicConfig  extends ExportConfig {

	/** The target server host name that the exported object(s) will be imported into. */
	String host;
	
	/** The target server host port number that the exported object(s) will be imported into. */
	String port;
	
	/** The proxy host name. */
	String proxyHost;
	
	/** The proxy port. */
	String proxyPort;
	
	/** Flag indicating if SSL is enabled. */
	boolean isSSLEnabled;
	
	/** The authentication scheme to be used during export. */
	ExportAuthenticationScheme destinationServerAuthenticationScheme;
	
	/** The basic authentication user name (if applicable). */
	String basicAuthenticationUserName;
	
	/** The basic authentication password (if applicable). */
	String basicAuthenticationPassword;
	
	/** The windows authentication domain (if applicable). */
	String windowsAuthenticationDomain;
	
	/** The windows authentication user name (if applicable). */
	String windowsAuthenticationUserName;

	/** The windows authentication password (if applicable). */
	String windowsAuthenticationPassword;
	
	/** The ArrayList of ExportObjectBean used to represent ALL of the objects being exported. */
	ArrayList<ExportObjectBean> exportObjects;

	/** The export object bean factory. */
	private final ExportObjectBeanFactory exportObjectBeanFactory;
	
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	/**
	 * Used to decode the Base64 passwords during initialize.
	 */
	private ExportUtil exportUtil;
	
	/**
	 * Default Constructor.
	 * @param exportObjectBeanFactory the export object bean factory
	 * @param exportUtil the export util
	 */
	public ExportBasicConfig(ExportObjectBeanFactory exportObjectBeanFactory, ExportUtil exportUtil) {
		
		// These defaults last only until initialize runs. It overwrites every field, with "" when
		// an element is absent, so "localhost" and "8080" survive only if initialize is never
		// called.
		this.host ="localhost";
		this.port = "8080";
		this.proxyHost = "";
		this.proxyPort = ""; 
		this.isSSLEnabled = false; 
		this.destinationServerAuthenticationScheme = ExportAuthenticationScheme.NONE;
		this.basicAuthenticationUserName = "";
		this.basicAuthenticationPassword = "";
		this.windowsAuthenticationDomain = "";
		this.windowsAuthenticationUserName = "";
		this.windowsAuthenticationPassword = "";
		this.exportObjects = new ArrayList<ExportObjectBean>();
		this.exportObjectBeanFactory = exportObjectBeanFactory;
		this.exportUtil = exportUtil;
	}

	@Override
	public void initialize(Element exportTargetElement) {
		// The name and type are read by ExportConfig before any basicConfig value.
		super.initialize(exportTargetElement);
        try {
            this.host = getElementValue(exportTargetElement, "basicConfig/host");
            this.port = getElementValue(exportTargetElement, "basicConfig/port");
        
            this.proxyHost = getElementValue(exportTargetElement, "basicConfig/proxyHost");
            this.proxyPort = getElementValue(exportTargetElement, "basicConfig/proxyPort");
            
            // Only "true", in any letter case, enables SSL. An absent element or any other text
            // means false.
            this.isSSLEnabled = getElementValue(exportTargetElement, "basicConfig/isSSLEnabled").equalsIgnoreCase("true");
        
            String destinationServerAuthenticationSchemeString = getElementValue(exportTargetElement,"basicConfig/destinationServerAuthenticationScheme");
            // An empty scheme means NONE. An unknown name also falls back to NONE after a debug
            // log, instead of failing the whole config.
            if( destinationServerAuthenticationSchemeString.isEmpty() ) {
                this.destinationServerAuthenticationScheme = ExportAuthenticationScheme.NONE;
            } else {
            	logger.debug("ExportBasicConfig.initialize: authentication scheme --> " + destinationServerAuthenticationSchemeString + "");
            	try { 
                    // Upper-casing the configured text makes the enum match case-insensitive.
                    this.destinationServerAuthenticationScheme = ExportAuthenticationScheme.valueOf(destinationServerAuthenticationSchemeString.toUpperCase());
                } catch (Exception ex ) {
                	logger.debug("ExportBasicConfig.initialize: authentication scheme " + destinationServerAuthenticationSchemeString + ", not supported. setting to none.");
                	logger.debug("ExportBasicConfig.initialize: exception " + ex);
                    this.destinationServerAuthenticationScheme = ExportAuthenticationScheme.NONE;
                }
            }
            this.basicAuthenticationUserName = getElementValue(exportTargetElement,"basicConfig/basicAuthenticationUserName");
            this.basicAuthenticationPassword = getElementValue(exportTargetElement,"basicConfig/basicAuthenticationPassword");
            // Passwords are stored Base64-encoded and decoded only when present, so an absent
            // element stays "".
            if( basicAuthenticationPassword != null && !basicAuthenticationPassword.isEmpty() ) {
            	basicAuthenticationPassword = exportUtil.decodeBase64(basicAuthenticationPassword);
            }
            
            this.windowsAuthenticationDomain = getElementValue(exportTargetElement,"basicConfig/windowsAuthenticationDomain");
            this.windowsAuthenticationUserName = getElementValue(exportTargetElement,"basicConfig/windowsAuthenticationUserName");
            this.windowsAuthenticationPassword = getElementValue(exportTargetElement,"basicConfig/windowsAuthenticationPassword");
            if( windowsAuthenticationPassword != null && !windowsAuthenticationPassword.isEmpty() ) {
            	windowsAuthenticationPassword = exportUtil.decodeBase64(windowsAuthenticationPassword);
            }  
            
            // The exportObjects element must exist. If it is missing, the failure is caught below
            // and reported as a bad-request error.
            List<Element> objects = JDOMUtil.selectElement(exportTargetElement,"basicConfig/exportObjects").getChildren();
        	ExportObjectBean exportObjectBean;
            for( Element exportObjectElement : objects ) {
               	// Children without a sourceObjectClassType are skipped without any message.
               	if( exportObjectElement.getChild("sourceObjectClassType") != null ) {	
               		exportObjectBean =  exportObjectBeanFactory.create(exportObjectElement);
               		this.exportObjects.add(exportObjectBean);
               	} 
            }             
        } catch (Exception ex) {
            // Every failure in this block, including one from building an object bean, is reported
            // as a bad request tagged "basic".
            throw new WebUserException("falcon/export", "messages.xml", "error_invalid_export_config", ImmutableMap.of("configType", "basic"), ex, Status.CLIENT_ERROR_BAD_REQUEST);
        }		
	}
	
	/**
	 * Helper method that searches through the list of export objects and returns the relevant 
	 * export object associated with the class type string passed in.  If there is no export object
	 * created for the class type specified it will return null.
	 * @param classType  The class type string representing the object being searched for.
	 * @return  The relevant export object (or null if not found).
	 */
    public ExportObjectBean getExportObjectFromClassType( String classType ) {
    	
    	// The search ignores letter case and the first match wins, so later duplicates are never
    	// returned. A null classType matches nothing and gives null.
    	for( ExportObjectBean objectBean : getExportObjects() ) {
    		if ( objectBean.getSourceObjectClassType().equalsIgnoreCase(classType) ) {
    			return objectBean;
    		}
    	}  
   	
    	return null;
    }

	/**
	 * @return the exportObjects
	 */
	public ArrayList<ExportObjectBean> getExportObjects() {
		return exportObjects;
	}

	/**
	 * @param exportObjects the exportObjects to set
	 */
	public void setExportObjects(ArrayList<ExportObjectBean> exportObjects) {
		this.exportObjects = exportObjects;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * @return the proxyHost
	 */
	public String getProxyHost() {
		return proxyHost;
	}

	/**
	 * @param proxyHost the proxyHost to set
	 */
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/**
	 * @return the proxyPort
	 */
	public String getProxyPort() {
		return proxyPort;
	}

	/**
	 * @param proxyPort the proxyPort to set
	 */
	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * @return the isSSLEnabled
	 */
	public boolean isSSLEnabled() {
		return isSSLEnabled;
	}

	/**
	 * @param isSSLEnabled the isSSLEnabled to set
	 */
	public void setSSLEnabled(boolean isSSLEnabled) {
		this.isSSLEnabled = isSSLEnabled;
	}

	/**
	 * @return the destinationServerAuthenticationScheme
	 */
	public ExportAuthenticationScheme getDestinationServerAuthenticationScheme() {
		return destinationServerAuthenticationScheme;
	}

	/**
	 * @param destinationServerAuthenticationScheme the destinationServerAuthenticationScheme to set
	 */
	public void setDestinationServerAuthenticationScheme(ExportAuthenticationScheme destinationServerAuthenticationScheme) {
		this.destinationServerAuthenticationScheme = destinationServerAuthenticationScheme;
	}

	/**
	 * @return the basicAuthenticationUserName
	 */
	public String getBasicAuthenticationUserName() {
		return basicAuthenticationUserName;
	}

	/**
	 * @param basicAuthenticationUserName the basicAuthenticationUserName to set
	 */
	public void setBasicAuthenticationUserName(String basicAuthenticationUserName) {
		this.basicAuthenticationUserName = basicAuthenticationUserName;
	}

	/**
	 * @return the basicAuthenticationPassword
	 */
	public String getBasicAuthenticationPassword() {
		return basicAuthenticationPassword;
	}

	/**
	 * @param basicAuthenticationPassword the basicAuthenticationPassword to set
	 */
	public void setBasicAuthenticationPassword(String basicAuthenticationPassword) {
		this.basicAuthenticationPassword = basicAuthenticationPassword;
	}

	/**
	 * @return the windowsAuthenticationDomain
	 */
	public String getWindowsAuthenticationDomain() {
		return windowsAuthenticationDomain;
	}

	/**
	 * @param windowsAuthenticationDomain the windowsAuthenticationDomain to set
	 */
	public void setWindowsAuthenticationDomain(String windowsAuthenticationDomain) {
		this.windowsAuthenticationDomain = windowsAuthenticationDomain;
	}

	/**
	 * @return the windowsAuthenticationUserName
	 */
	public String getWindowsAuthenticationUserName() {
		return windowsAuthenticationUserName;
	}

	/**
	 * @param windowsAuthenticationUserName the windowsAuthenticationUserName to set
	 */
	public void setWindowsAuthenticationUserName(String windowsAuthenticationUserName) {
		this.windowsAuthenticationUserName = windowsAuthenticationUserName;
	}

	/**
	 * @return the windowsAuthenticationPassword
	 */
	public String getWindowsAuthenticationPassword() {
		return windowsAuthenticationPassword;
	}

	/**
	 * @param windowsAuthenticationPassword the windowsAuthenticationPassword to set
	 */
	public void setWindowsAuthenticationPassword(String windowsAuthenticationPassword) {
		this.windowsAuthenticationPassword = windowsAuthenticationPassword;
	}

	@Override
	public String toString() {
		return "ExportBasicConfig [host=" + this.host + ", port=" + this.port + ", proxyHost=" + this.proxyHost + ", proxyPort=" + this.proxyPort + ", isSSLEnabled=" + this.isSSLEnabled + ", destinationServerAuthenticationScheme=" + this.destinationServerAuthenticationScheme + ", basicAuthenticationUserName=" + this.basicAuthenticationUserName + ", basicAuthenticationPassword=********" + ", windowsAuthenticationDomain=" + this.windowsAuthenticationDomain + ", windowsAuthenticationUserName=" + this.windowsAuthenticationUserName + ", windowsAuthenticationPassword=********" + ", exportObjects=" + this.exportObjects + "], " + super.toString();
	}
}
