package com.cymelia.docushare.emailservice;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * single instance to load EmailServiceConfig.xml file
 */
public class EmailServiceConfig {

	// do not change config instance, in the multiple threads environment
	private static EmailServiceConfig config = null;
	/**
	 * Shared by every instance; when it is set, the constructor skips loading the file.
	 */
	private static Document doc = null;
	// EmailService logger
	private static Logger logger = LogFactory.getLogger(EmailService.class);
	/**
	 * Evaluated once when the class loads, so the install directory property must be set before
	 * then.
	 */
	private static String configPath = System
			.getProperty(EmailServiceConstants.EMAIL_SERVICE_HOME)
			+ System.getProperty("file.separator")
			+ "config"
			+ System.getProperty("file.separator") + "EmailServiceConfig.xml";

	/*
	 * EmailServiceConfig constructor, loads EmailServiceConfig.xml from the
	 * install config directory unless a document is already set
	 */
	private EmailServiceConfig() {
		try {

			// A document already given through setConfig, or loaded earlier, is kept.
			if (doc != null) {
				return;
			}
			File configFile = new File(configPath);

			FileInputStream in = new FileInputStream(configFile);
			SAXBuilder parser = new SAXBuilder();
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = parser.build(in);
			in.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e);
		}
	}

	/**
	 * Creates a new instance, but the constructor keeps the current document, so the file is only
	 * read when no document is set.
	 */
	public static void reload() {
		try {
			config = new EmailServiceConfig();
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e);
		}
	}

	/**
	 * set a pre-defined config xml document
	 * @param document xml document
	 * @throws IOException
	 */
	public static void setConfig(Document document) throws IOException {
		doc = document;

	};

	/**
	 * get a config object
	 * @return config object
	 * @throws IOException
	 */
	public static Document getConfig() throws IOException {
		EmailServiceConfig.getInstance();
		return doc;

	}

	/**
	 * get EmailServiceConfig instance
	 */
	public static EmailServiceConfig getInstance() {
		try {
			// Not synchronized; parallel first calls can each build an instance.
			if (config == null) {
				config = new EmailServiceConfig();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e);
		}
		return config;
	}

	/**
	 * Get All serverAlias
	 * 
	 * @param name
	 *            (IncomingMailServer, OutgoingMailServer)
	 * 
	 * @return serverAlias of servers
	 */
	public ArrayList<String> getserverAliases(String name) {
		ArrayList<String> serversId = new ArrayList<String>();

		try {
			List<?> list = JDOMUtil
					.selectAttributes(doc, "//" + name);

			Iterator<?> iter = list.iterator();

			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String serverAlias = elem.getAttributeValue("serverAlias");
				// Servers without a serverAlias attribute or with an empty one are left out.
				if( (serverAlias != null) && !serverAlias.isEmpty() )
				    serversId.add(serverAlias);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e);
		}
		return serversId;
	}

	/**
	 * Get object value from xpath
	 * 
	 * @param xpath
	 *            object xpath e.g. "//IncomingMailServer/host"
	 * 
	 * @return String value of the return Object
	 */
	public String getValue(String xpath) {
		String value = null;
		try {
			List<?> list = JDOMUtil
					.selectElements(doc, xpath);

			if (!list.isEmpty()) {
				// Only the first matching element is used; its text value is returned, or null
				// when nothing matches.
				Element elem = (Element) list.get(0);
				value = elem.getValue();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e);
		}

		return value;
	}

	public boolean canUploadResource() {

		String xpath = "//setup/uploadResource";
		String value = null;
		boolean result = false;
		try {

			List<?> list = JDOMUtil
					.selectElements(doc, xpath);

			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				value = elem.getValue();
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e);
		}
		
		// Any non-empty text enables upload, whatever it says.
		if(value != null && !value.isEmpty()){
		    result = true;
		}

		return result;

	}

	/**
	 * Get Shared Temp Directory
	 * 
	 * @return String value of Shared Temp Directory
	 */
	public String getTempDirectory() {

		String sharedTempDirectory = null;
		try {
			String xpath = "//setup/TempDir";
			List<?> list = JDOMUtil
					.selectElements(doc, xpath);

			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				sharedTempDirectory = elem.getValue();
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e);
		}
		return sharedTempDirectory;
	}

	/**
	 * Get Log Level
	 * 
	 * @return String Log level e.g. Error, Debug, etc.
	 */
	public String getLogLevel() {

		String logLevel = null;
		try {
			String xpath = "//setup/LogLevel";
			List<?> list = JDOMUtil
					.selectElements(doc, xpath);

			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				logLevel = elem.getValue();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e);
		}
		return logLevel;
	}
}
