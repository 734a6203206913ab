/*
 * Holds one process-wide XML configuration element and answers XPath lookups against it. setConfig
 * checks a candidate against a RELAX NG compact schema on the classpath before storing it. While
 * no config is stored, every getter returns an empty list, an empty string or null. String lookups
 * pass through resolve, so ${name} placeholders in config text are filled from system properties
 * when they are read. The element is shared by every caller of getInstance, including
 * ClientSession.
 */
package com.cymelia.raptor.kite.restlet;

import com.thaiopensource.validate.IncorrectSchemaException;
import com.thaiopensource.validate.ValidationDriver;
import com.thaiopensource.validate.rng.CompactSchemaReader;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.transform.JDOMSource;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * Kite Client configuration methods.
 */
public class ClientKiteConfig {
    private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");

    /**
     * Eagerly created sole instance; the private constructor keeps callers on getInstance.
     */
    private static final ClientKiteConfig instance = new ClientKiteConfig();

    private Element config = null;

    private ClientKiteConfig() {
    }

    public static ClientKiteConfig getInstance() {
        return instance;
    }

    public Element getConfig() {
        return config;
    }

    /**
     * Returns true only when a non-null element passed validation and was stored. A null argument
     * clears the config and returns false. If the schema or input cannot be read, the error is
     * logged, false is returned and the previous config stays. An invalid element raises
     * KVException, which the catch does not cover, so it reaches the caller.
     */
    public boolean setConfig(Element config) {
        boolean result = false;
        try {
            if (config != null) {
                if (validate(config)) {
                    this.config = config;
                    result = true;
                } else {
                    throw new KVException(12, "Configuration not valid");
                }
            } else {
                this.config = config;
                logger.debug("Config is null");
            }
        } catch (IncorrectSchemaException | URISyntaxException | SAXException | IOException e) {
            logger.error("setConfig: " + e);
        }
        return result;

    }

    /**
     * Unlike getValue, the collected text values are returned without placeholder expansion.
     */
    public List<String> getStringValues(String xpath) {
        List<String> result = new ArrayList<>();
        if (config != null) {
            for (Element e : JDOMUtil.selectElements(config, xpath)) {
                result.add(e.getValue());
            }
        }
        return result;
    }

    public List<Element> getValues(String xpath) {
        List<Element> result = new ArrayList<>();
        if (config != null) {
            result = JDOMUtil.selectElements(config, xpath);
        }
        return result;
    }

    public String getValue(String xpath) {
        return getValue(xpath, "");
    }

    /**
     * Looks up the text through JDOMUtil.ref with def as fallback, then expands placeholders.
     * Without a config the result is empty and def is ignored.
     */
    public String getValue(String xpath, String def) {
        String result = "";
        if (config != null) {
            result = resolve(JDOMUtil.ref(config, xpath, def));
        }
        return result;
    }

    public Element getElement(String xpath) {
        Element result = null;
        if (config != null) {
            result = JDOMUtil.selectElement(config, xpath);
        }
        return result;
    }

    /**
     * Replace any ${...} variables with the values of the matching system properties.
     * Variables without a matching system property are left as they are.
     *
     * @param variable
     *            e.g. "${metadata.fhim.dir}/dsresource/"
     * @return e.g c:\fhim_data/dsresource/
     */
    public static String resolve(String variable) {
        // A name is one or more characters other than whitespace and '}', so '${a b}' and '${}'
        // are not matched.
        Pattern vars = Pattern.compile("[$]\\{([^\\s}]+)\\}");
        Matcher m = vars.matcher(variable);
        StringBuffer sb = new StringBuffer(variable.length());
        int lastMatchEnd = 0;
        while (m.find()) {
            // Appending the property value directly, rather than through appendReplacement, keeps
            // any '$' or backslash in it literal.
            sb.append(variable.substring(lastMatchEnd, m.start()));
            String var = m.group(1);
            String val = System.getProperty(var);
            if (val == null) {
                // Example: with base.dir set to /data and nope unset, '${base.dir}/x/${nope}'
                // becomes '/data/x/${nope}'.
                sb.append(variable.substring(m.start(), m.end()));
            } else {
                sb.append(val);
            }
            lastMatchEnd = m.end();
        }
        sb.append(variable.substring(lastMatchEnd));
        return sb.toString();
    }

    public boolean validate(Element element)
            throws URISyntaxException, SAXException, IOException, IncorrectSchemaException {

        // The schema is reloaded from the classpath on every call, and only the element selected
        // by 'service' is validated, not the whole argument.
        URL url = this.getClass().getResource("/config/kite-config.rnc");
        InputSource schema = new org.xml.sax.InputSource(url.openStream());
        ValidationDriver driver = new ValidationDriver(CompactSchemaReader.getInstance());
        if (driver.loadSchema(schema)) {
            Element service = JDOMUtil.selectElement(element, "service");
            JDOMSource source = new JDOMSource(service);
            return driver.validate(source.getInputSource());
        } else {
            // Raised when the schema itself fails to load, so that case is kept apart from an
            // invalid config.
            throw new IncorrectSchemaException();
        }

    }
}
