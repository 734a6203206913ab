package com.cymelia.raptor.kite.config;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.thaiopensource.validate.IncorrectSchemaException;
import com.thaiopensource.validate.ValidationDriver;
import com.thaiopensource.validate.rng.CompactSchemaReader;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.raptor.kite.intake.ContentUploader;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.transform.JDOMSource;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One shared instance, so the config set here is what every injected user reads.
 */
@Singleton
public class KiteConfig {
	
	/**
	 * Logs under the ContentIntakeService category, so its messages appear with that service's
	 * output.
	 */
	private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");
	
	private final Map<String,Provider<ContentUploader>> contentUploaderProviders;
	
	private Element config = null;

	@Inject
	public KiteConfig(Map<String, Provider<ContentUploader>> contentUploaderProviders) {
		this.contentUploaderProviders = contentUploaderProviders;
	}


	/**
	 * Returns null when there is no provider map or no entry for the key; each call asks the
	 * provider for an instance.
	 */
	private ContentUploader getContentUploader(String key) {
		ContentUploader result = null;
		if (contentUploaderProviders!=null && contentUploaderProviders.containsKey(key)) {
			result = contentUploaderProviders.get(key).get();
		}
		return result;
	}

	/**
	 * Provide the Kite configuration
	 * 
	 * @return a JDOM Element containing the configuration
	 */
	public Element getConfig() {
		return config;
	}

	/**
	 * Set the default Kite configuration
	 * 
	 * @param config
	 *            a JDOM Element which contains the configurations
	 *            
	 * @return true if config is valid, else false
	 */
	public boolean setConfig(Element config) {
		try {
			if (config != null) {
				if (validate(config)) {
					this.config = config;
					return true;
				} else {
					// KVException is not an IllegalArgumentException, so it escapes the catch
					// below and reaches the caller.
					throw new KVException(12,
							"Configuration not valid");
				}
			} else {
				// A null config is stored and clears any previous one, yet setConfig still reports
				// false.
				this.config = config;
				logger.debug("Config is null");
			}
		} catch (IllegalArgumentException e) {
			logger.error("setConfig: " + e);
		}
		return false;
	}

	/**
	 * Get a collection of Strings described by xpath expression passed in
	 * 
	 * @param xpath
	 *            the XPath to be used
	 * 
	 * @return a List of Strings
	 */
	public List<String> getStringValues(String xpath) {
		List<String> result = new ArrayList<String>();
		if (config != null) {
			for (Element e : JDOMUtil.selectElements(config, xpath)) {
				result.add(e.getValue());
			}
		}
		return result;
	}

	/**
	 * Get a collection of Elements described by xpath expression passed in.
	 * This can have trailing @ + attribute name
	 * 
	 * @param xpath
	 *            the XPath to be used
	 * 
	 * @return a List of Elements
	 */
	public List<Element> getValues(String xpath) {
		List<Element> result = new ArrayList<Element>();
		if (config != null) {
			result = JDOMUtil.selectElements(config, xpath);
		}
		return result;
	}

	/**
	 * Get a value describes by the given xpath, if not present will return ""
	 * 
	 * @param xpath
	 *            the XPath to be used
	 * 
	 * @return a string with the value defaults to ""
	 */
	public String getValue(String xpath) {
		return getValue(xpath, "");
	}

	/**
	 * Get a value described by the given xpath, if not present will return the
	 * given default value
	 * 
	 * @param xpath
	 * @param defaultVal default value
	 * 
	 * @return a string with the value defaults to defaultVal
	 */
	public String getValue(String xpath, String defaultVal) {
		// With no config loaded the result is "", not defaultVal; defaultVal applies only when a
		// config exists.
		String result = "";
		if (config != null) {
			result = resolve(JDOMUtil.ref(config, xpath, defaultVal));
		}
		return result;
	}

	/**
	 * Get an Element described by the given xpath, if not present will return
	 * null
	 * 
	 * @param xpath
	 *            the XPath to be used
	 * 
	 * @return an Element
	 */
	public Element getElement(String xpath) {
		Element result = null;
		if (config != null) {
			result = JDOMUtil.selectElement(config, xpath);
		}
		return result;
	}

	/**
	 * Sometimes we must parameterize our configuration variables.
	 * 
	 * <p>
	 * Use the braces form: <code>${varName}</code>. If this is found, we will 
	 * replace this instance with the value of the named system property;
	 * if there is no property of that value we will leave the text intact.
	 * 
	 * @param variable - a string from an XML element.
	 * 
	 * @return string with all resolved variable references replaced by values; otherwise unchanged
	 */
	public static String resolve(String variable)  {
		// The pattern needs non-whitespace between the braces, so "${}" and "${a b}" are never
		// matched and are copied through unchanged.
		Pattern vars = Pattern.compile("[$]\\{([^\\s}]+)\\}");
		Matcher m = vars.matcher(variable);
		StringBuffer sb = new StringBuffer(variable.length());
		// Tracks where the previous match ended, so the literal text between matches is copied
		// exactly once.
		int lastMatchEnd=0;
		while(m.find()) {
			sb.append(variable.substring(lastMatchEnd, m.start()));
			String var = m.group(1);
			String val = System.getProperty(var);
			// An unset property keeps the whole "${name}" text, so a missing variable stays
			// visible in the result rather than turning into an empty string.
			if(val == null) {
				sb.append(variable.substring(m.start(), m.end()));
			} else {
				sb.append(val);
			}
			lastMatchEnd = m.end();
		}
		// Appends whatever follows the last match; with no match at all this copies the whole
		// input.
		sb.append(variable.substring(lastMatchEnd));
		return sb.toString();
	}

	/**
	 * Return true if the given jdom Element is valid based on an RNC schema,
	 * false otherwise
	 * 
	 * @param element
	 *            the element to check
	 * @return true if valid
	 * @throws IncorrectSchemaException  if the schema is incorrect
	 */
	public boolean rncValidate(Element element) throws URISyntaxException,
			SAXException, IOException, IncorrectSchemaException {

		URL url = getClass().getResource("/config/kite-config.rnc");
		InputSource schema = new InputSource(url.openStream());
		ValidationDriver driver = new ValidationDriver(CompactSchemaReader
				.getInstance());
		boolean valid = true;
		// A schema that fails to load is reported as IncorrectSchemaException; a document that
		// fails the schema gives false.
		if (driver.loadSchema(schema)) {
			Element service = JDOMUtil.selectElement(element, "service");
			// Only the "service" child is checked against the schema; the element passed in is not
			// validated as a whole.
			if (driver.validate(new JDOMSource(service).getInputSource())) {
				for(Element qc : JDOMUtil.selectElements(service, "queues/queue")) {
					// A queue without a class attribute is looked up under "xpim".
					String providerClass = JDOMUtil.ref(qc, "@class", "xpim");
					ContentUploader uploader = getContentUploader(providerClass);
					// Validation stops at the first queue whose uploader rejects its
					// configuration.
					valid = uploader != null && uploader.checkConfig(qc);
					if(!valid) {
						break;
					}
				}
			} else {
				return false;
			}
		} else {
			throw new IncorrectSchemaException();
		}

		return valid;
	}

	/**
	 * Return true if every configured queue is accepted by its content uploader,
	 * false otherwise
	 * 
	 * @param element
	 *            the element to check
	 * @return true if valid
	 */
	public boolean validate(Element element) {
		Element service = JDOMUtil.selectElement(element, "service");
		boolean valid = true;
		// With no queues configured the result stays true.
		for(Element qc : JDOMUtil.selectElements(service, "queues/queue")) {
			String providerClass = JDOMUtil.ref(qc, "@class", "xpim");
			ContentUploader uploader = getContentUploader(providerClass);
			valid = uploader != null && uploader.checkConfig(qc);
			if(!valid) {
				break;
			}
		}
		return valid;
	}
}
