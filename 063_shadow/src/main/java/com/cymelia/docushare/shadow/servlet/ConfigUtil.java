package com.cymelia.docushare.shadow.servlet;

import com.cymelia.docushare.amber.base.PlatformConstants;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Reads and writes the platform's own settings in the config directory of the install
 * (system property PlatformConstants.FALCON_HOME_KEY):
 * <ul>
 * <li>StartOrder.xml, the Kolvir services in the order they start, the site mode, and the log
 * settings:
 * <pre>
 * &lt;services mode="readWrite" webLogLevel="INFO" maxIndex="10" maxSize="10"&gt;
 *   &lt;service name="service class" required="true" logLevel="INFO"&gt;
 *     &lt;license name="server" select="/license/feature[@name='x']"/&gt;
 *     &lt;label resource="shadow resource of the labels"/&gt;
 *   &lt;/service&gt;
 * &lt;/services&gt;
 * </pre></li>
 * <li>ServiceTokens.xml, the client token of each service (see TokenProvider).</li>
 * </ul>
 * A missing start order file reads as an empty services list in readWrite mode.
 */
public class ConfigUtil
{
    private static final String START_ORDER_FILE = "StartOrder.xml";
    private static final String SERVICE_TOKENS_FILE = "ServiceTokens.xml";
    private static final String SERVICES = "services";
    private static final String SERVICE = "service";
    private static final String NAME = "name";
    private static final String MODE = "mode";
    private static final String LOG_LEVEL = "logLevel";
    private static final String WEB_LOG_LEVEL = "webLogLevel";
    private static final String MAX_INDEX = "maxIndex";
    private static final String MAX_SIZE = "maxSize";
    private static final String DEFAULT_MODE = "readWrite";
    private static final int DEFAULT_MAX_INDEX = 10;
    private static final int DEFAULT_MAX_SIZE = 10;   // MB

    /**
     * Created when the class loads, so the install directory property is read once. Later changes
     * to it are not seen.
     */
    private static final ConfigUtil theInstance = new ConfigUtil();

    private final String configDir;
    private Document startOrder;

    private ConfigUtil()
    {
        String installDir = System.getProperty(PlatformConstants.FALCON_HOME_KEY);
        // Without the property, the config directory is relative and resolves against the working
        // directory.
        configDir = (installDir == null || installDir.isEmpty()) ? PlatformConstants.CONFIG_DIR
            : installDir + File.separator + PlatformConstants.CONFIG_DIR;
    }

    public static ConfigUtil getInstance()
    {
        return theInstance;
    }

    /**
     * @return the start order document, read once and kept; root element "services"
     */
    public synchronized Document getStartOrderConfig()
    {
        // Read once and cached. Every setter edits this cached document and rewrites the whole
        // file, so changes made to the file on disk after the first read are not seen and are
        // overwritten by the next save.
        if (startOrder == null)
        {
            Document read = read(START_ORDER_FILE);
            // A missing file gives an empty root, which is first written to disk only when a
            // setter saves.
            startOrder = (read != null) ? read : new Document(new Element(SERVICES));
        }
        return startOrder;
    }

    /** @return the site mode the services start in, one of KVService.ServiceMode */
    public synchronized String getModeFromStartOrderConfig()
    {
        String mode = getRoot().getAttributeValue(MODE);
        // A missing or empty mode means readWrite.
        return (mode == null || mode.isEmpty()) ? DEFAULT_MODE : mode;
    }

    /** Saves the site mode, so the services start in it after a restart. */
    public synchronized void saveMode(String mode)
    {
        // The mode is stored as given, without a check against the known modes.
        getRoot().setAttribute(MODE, mode);
        saveStartOrder();
    }

    /** @return the log level set for the service, INFO when none is set */
    public synchronized Level getLogLevelFromStartOrderConfig(String serviceName)
    {
        Element service = getService(serviceName);
        String level = (service == null) ? null : service.getAttributeValue(LOG_LEVEL);
        // An unknown service, a missing attribute or an unrecognised level all give INFO.
        return Level.toLevel(level, Level.INFO);
    }

    public synchronized void saveLogLevel(String serviceName, Level level)
    {
        Element service = getService(serviceName);
        if (service == null)
        {
            // Only services already listed can get a level; no service element is added here.
            throw new IllegalArgumentException(String.format("Unknown service %s", serviceName));
        }
        service.setAttribute(LOG_LEVEL, level.toString());
        saveStartOrder();
    }

    /** @return the level of the web application's own loggers, INFO when none is set */
    public synchronized Level getWebLogLevel()
    {
        return Level.toLevel(getRoot().getAttributeValue(WEB_LOG_LEVEL), Level.INFO);
    }

    public synchronized void setWebLogLevel(Level level)
    {
        getRoot().setAttribute(WEB_LOG_LEVEL, level.toString());
        saveStartOrder();
    }

    /** @return how many rolled log files are kept */
    public synchronized int getMaxIndex()
    {
        return getInt(MAX_INDEX, DEFAULT_MAX_INDEX);
    }

    /** @return the size, in megabytes, at which a log file is rolled */
    public synchronized int getMaxSize()
    {
        return getInt(MAX_SIZE, DEFAULT_MAX_SIZE);
    }

    public synchronized void setLoggingSizes(int maxIndex, int maxSize)
    {
        // Both values are stored as given, without a range check.
        getRoot().setAttribute(MAX_INDEX, String.valueOf(maxIndex));
        getRoot().setAttribute(MAX_SIZE, String.valueOf(maxSize));
        saveStartOrder();
    }

    /** @return the stored service tokens, or null when none are stored yet */
    public synchronized Document getServiceTokens()
    {
        // Not cached. The file is read again on each call.
        return read(SERVICE_TOKENS_FILE);
    }

    public synchronized void writeServiceTokens(Document serviceTokens)
    {
        write(serviceTokens, SERVICE_TOKENS_FILE);
    }

    /**
     * The private helpers take no lock of their own. They rely on the public methods, which are
     * all synchronized on the single instance.
     */
    private Element getRoot()
    {
        return getStartOrderConfig().getRootElement();
    }

    private Element getService(String serviceName)
    {
        for (Element service : JDOMUtil.getElementChildren(getRoot(), SERVICE))
        {
            // A null service name matches no service.
            if (serviceName != null && serviceName.equals(service.getAttributeValue(NAME)))
            {
                return service;
            }
        }
        return null;
    }

    private int getInt(String attribute, int def)
    {
        String value = getRoot().getAttributeValue(attribute);
        try
        {
            // Surrounding spaces are trimmed, so " 20 " reads as 20. A missing or non-numeric
            // value gives the default.
            return (value == null) ? def : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    private void saveStartOrder()
    {
        write(getStartOrderConfig(), START_ORDER_FILE);
    }

    private Document read(String fileName)
    {
        File file = new File(configDir, fileName);
        // A missing file reads as null. A file that exists but cannot be parsed throws.
        if (!file.exists())
        {
            return null;
        }
        try
        {
            return JDOMUtil.jdomParse(file);
        }
        catch (JDOMException e)
        {
            throw new RuntimeException("Unable to read " + file, e);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to read " + file, e);
        }
    }

    private void write(Document document, String fileName)
    {
        try
        {
            JDOMUtil.jdomToFile(document, configDir + File.separator + fileName, true);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to write " + fileName, e);
        }
    }
}
