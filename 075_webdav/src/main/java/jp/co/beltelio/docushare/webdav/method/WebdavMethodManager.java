/*
 * Maps each WebDAV method name to a handler class and builds a new handler for each request that
 * asks for one. The constructor loads the configuration and then fills the map by loading, via
 * reflection, every class named in the method table. getMethod looks up the class and calls its
 * constructor, passing this manager. The URL resolver and resource manager are created on first
 * request and cached. The config is replaced when a "webdav" config change event arrives, and it
 * supplies the encoding for XML responses.
 */
package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.common.impl.AmberProperties;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.Method;
import jp.co.beltelio.docushare.webdav.MethodManager;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.ResourceManagerFactory;
import jp.co.beltelio.docushare.webdav.servlet.ConfigChangeEvent;
import jp.co.beltelio.docushare.webdav.servlet.ConfigChangeListener;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;
import jp.co.beltelio.docushare.webdav.util.URLResolver;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.DOMPrinter;

public class WebdavMethodManager implements MethodManager, ResourceManagerFactory , ConfigChangeListener {

    /**
     * Stays null if loading fails in the constructor; configChanged replaces it later.
     */
    public DSWebdavConfig config;

    public WebdavMethodManager() {
        final String LOG_HEADER = "WebdavMethodManager.WebdavMethodManager: ";
        // A config load failure is only logged, so construction still goes on to build the method
        // map.
        try {
            config = DSWebdavConfig.getConfig();
        } catch (DSWebdavException dswe) {
            _dscLog.debug(LOG_HEADER +
                "ERROR: exception while getting config");
        }
        // Runs after the config lookup; any class in the method table that cannot be loaded throws
        // an Error here and aborts construction.
        initialize();
    }

    public final Method getMethod(String name) {
        final String LOG_HEADER = LOG_CLASS_NAME + "getMethod: ";
        // A null name is logged and rejected with a NullPointerException before any lookup.
        if (name == null) {
            _dscLog.debug(LOG_HEADER +
                 "ERROR: name is null");
            throw new NullPointerException();
        }
        Class c = null;
        try {
            // Upper-casing the request method means "unlock" and "UNLOCK" both find the UNLOCK
            // entry, because the table keys are all upper case.
            c = (Class) methodMap.get(name.toUpperCase());
            if (c == null) {
                _dscLog.debug(LOG_HEADER +
                    "ERROR: method name not in method map");
                throw new Error("invalid method name: " + name);
            }
            // Each handler class must have a public constructor taking a WebdavMethodManager, as
            // UnlockMethod(WebdavMethodManager) does.
            Constructor constructor =
                c.getConstructor(WebdavMethodManager.class);
            if (constructor == null) {
                _dscLog.debug(LOG_HEADER +
                    "ERROR: unable to get constructor");
                throw new Error("invalid method name: " + name);
            }
            // A fresh handler is built on every call, so handlers share no per-request state, only
            // this manager.
            return (Method) constructor.newInstance(this);
        } catch (NoSuchMethodException ex) {
            _dscLog.debug(LOG_HEADER +
                 "ERROR: NoSuchMethodException");
            throw new Error(ex.getMessage());
        } catch (InstantiationException ex) {
            _dscLog.debug(LOG_HEADER +
                 "ERROR: InstantiationException");
            throw new Error(ex.getMessage());
        } catch (IllegalAccessException ex) {
            _dscLog.debug(LOG_HEADER +
                 "ERROR: IllegalAccessException");
            throw new Error(ex.getMessage());
        } catch (IllegalArgumentException ex) {
            _dscLog.debug(LOG_HEADER +
                 "ERROR: IllegalArgumentException");
            throw new Error(ex.getMessage());
        } catch (InvocationTargetException ex) {
            // This carries any exception thrown inside the handler's own constructor.
            _dscLog.debug(LOG_HEADER +
                 "ERROR: InvocationTargetException");
            throw new Error(ex.getMessage());
        }
    }

    public final ResourceManager getResourceManager() {
        final String LOG_HEADER = LOG_CLASS_NAME + "getResourceManager: ";
        // Built once from getResolver(), then the same instance is returned for the life of this
        // manager.
        if (resourceManager == null) {
            resourceManager = createResourceManager(getResolver());
        }
        return resourceManager;
    }

    public String getVersion() {
        return "6.4.0";
    }

    public final String getServerVersion() {
        final String LOG_HEADER = LOG_CLASS_NAME + "getVersion: ";
        // The version comes from the DocuShare common config, not from getVersion(). Without that
        // config, an Error is thrown.
        DSCommonPropsBean config = WebdavUtils.getDSCommonConfig();
        if (config != null) {
            return config.getVersion();
        }

        _dscLog.debug(LOG_HEADER +
            "ERROR: Unable to get DSCommonConfig - cannot return version");
        throw new Error("Unable to get DSCommonConfig");
    }

    public final URLResolver getResolver() {
        if (resolver == null) {
            resolver = createResolver();
        }
        return resolver;
    }

    public String getContentType() {
        return "text/xml";
    }

    public String getEncodingType() {
        // Read from the current config on each call, so a reloaded config takes effect for later
        // responses.
        return config.getEncodingWebdav();
    }

    public boolean isHttpXml() {
        return false;
    }

    public DOMPrinter createDOMPrinter(OutputStream out) {
        final String LOG_HEADER = LOG_CLASS_NAME + "createDOMPrinter: ";
        Writer writer;
        try {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Encoding Type: " + getEncodingType());
            }
            // Text is written in the configured WebDAV encoding.
            writer = new PrintWriter(
                    new OutputStreamWriter(out, getEncodingType()));
        } catch (UnsupportedEncodingException e) {
            // For an encoding name the JVM does not support, this falls back to a writer using the
            // platform default charset instead of failing.
            writer = new PrintWriter(out);
        }
        return new DOMPrinter(writer);
    }

    public void configChanged(ConfigChangeEvent cceEvent)
                                    throws DSWebdavException {
        String  sConfigType = cceEvent.getConfigType();
        // Events for other config types are ignored.
        if (sConfigType.equals("webdav")) {
            try {
                // If reloading fails, the assignment never runs, so the previous config stays in
                // place and the error is rethrown with code 3130.
                config = DSWebdavConfig.getConfig();
            } catch (DSWebdavException dswe) {
                throw new DSWebdavException(3130, dswe);
            }
        }
    }

    /**
     * Each row is {method name, fully qualified class name}. Subclasses may override this to
     * supply another table, but it is read while the constructor runs.
     */
    protected String[][] getMethodNames() {
        return classNames;
    }

    /**
     * Calculates the servlet base.
     *
     * <p>This is the url base for the servlet: the DocuShare root, if any,
     * followed by <tt>webdav/</tt>.
     *
     * @return the servlet base.
     */
    protected String getServletBase() {
        final String LOG_HEADER = LOG_CLASS_NAME + "getServletBase: ";
        StringBuffer sb = new StringBuffer();
        AmberProperties aProps = new AmberProperties();
        sb.append("/");
        String dsRoot = aProps.getDocuShareRoot();
        // Example: a root of "docushare" gives "/docushare/webdav/". A null or empty root gives
        // "/webdav/".
        if (dsRoot != null && dsRoot.length()>0) {
            sb.append(dsRoot);
            sb.append("/");
        }
        sb.append("webdav/"); // off the DocuShare root
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("WevDAV Servlet Base: " + sb.toString());
        }
        return sb.toString();
    }

    protected ResourceManager createResourceManager(URLResolver resolver) {
        final String LOG_HEADER = LOG_CLASS_NAME + "getResourceManager: ";
        // Each call makes a new ResourceManager; getResourceManager is what caches one.
        return new ResourceManager(resolver, getServletBase());
    }

    protected URLResolver createResolver() {
        return new URLResolver();
    }

    private void initialize() {
        final String LOG_HEADER = LOG_CLASS_NAME + "initialize: ";
        // Rebuilt from scratch, so a repeated method name in the table keeps only its last class.
        methodMap = new HashMap();
        String className = null, methodName = null;
        try {
            final String[][] methodNames = getMethodNames();
            for (int i = 0; i < methodNames.length; i++) {
                // className is kept outside the loop so the error message can name the class that
                // failed to load.
                className = methodNames[i][1];
                methodName = methodNames[i][0];
                Class c = Class.forName(className);
                methodMap.put(methodName, c);
            }
        }
        catch (ClassNotFoundException ex) {
            _dscLog.debug(LOG_HEADER +
                "ERROR: Class not found for " + className);
            throw new Error("invalid method name : " + className);
        }
    }

    /**
     * Keys are method names and values are the Class objects loaded in initialize.
     */
    private Map methodMap;
    private URLResolver resolver;
    private ResourceManager resourceManager;

    private static boolean _bAppenderAdded = false;

    /**
     * Strings defining the classes for each method.
     */
    private static final String[][] classNames = {
        {"PROPFIND",   "jp.co.beltelio.docushare.webdav.method.PropfindMethod"},
        {"PROPPATCH",  "jp.co.beltelio.docushare.webdav.method.ProppatchMethod"},
        {"MKCOL",      "jp.co.beltelio.docushare.webdav.method.MkcolMethod"},
        {"COPY",       "jp.co.beltelio.docushare.webdav.method.CopyMethod"},
        {"MOVE",       "jp.co.beltelio.docushare.webdav.method.MoveMethod"},
        {"DELETE",     "jp.co.beltelio.docushare.webdav.method.DeleteMethod"},
        {"LOCK",       "jp.co.beltelio.docushare.webdav.method.LockMethod"},
        {"UNLOCK",     "jp.co.beltelio.docushare.webdav.method.UnlockMethod"},
        {"GET",        "jp.co.beltelio.docushare.webdav.method.GetMethod"},
        {"POST",       "jp.co.beltelio.docushare.webdav.method.PostMethod"},
        {"PUT",        "jp.co.beltelio.docushare.webdav.method.PutMethod"},
        {"HEAD",       "jp.co.beltelio.docushare.webdav.method.HeadMethod"},
        {"OPTIONS",    "jp.co.beltelio.docushare.webdav.method.OptionsMethod"}
    };

    //  used for logging
    private static DSLogger _dscLog =
        (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME="WebdavMethodManager.";
}
