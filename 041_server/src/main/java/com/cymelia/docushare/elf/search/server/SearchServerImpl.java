/*
 * Runs a search service that answers XML command documents: process takes the element under the
 * service root and dispatches start, stop, setConfig, diagnostics, changeMode, checkConfig,
 * runCommand and getConfigSchema. Replies are mostly service/command/status documents. All server
 * state is static and shared by every instance: the searcher created by reflection during init,
 * the search manager, the mode and state strings, the usage counters and the logger. A start has
 * to come before runCommand searches, because search refuses to run until init has set the state
 * to Running, and stop closes and drops the searcher. Timing and error data recorded by search
 * feed the diagnostics document built by getCurrentStatisticsData.
 */
package com.cymelia.docushare.elf.search.server;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.servlet.LoggingUtil;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVService;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * DocuShare search server as a Kolvir service. Handles service
 * commands (start, stop, setConfig, diagnostics, changeMode,
 * checkConfig, runCommand, getConfigSchema) and delegates the
 * search work to the configured DSSearcher.
 */
public class SearchServerImpl implements KVService {
    /**
     * Most recently constructed instance, handed out by getServer; every constructor call
     * overwrites it.
     */
    private static SearchServerImpl sserver = null;
    /**
     * Searcher created by reflection in init and shared by all instances. The delegating methods
     * below call it directly, so they depend on a prior start. stop sets it back to null, and
     * diagnostics checks for null.
     */
    private static DSSearcher searcher = null;
    /**
     * Search manager fetched in init and closed and cleared by stop.
     */
    private static SearchMgr smgr = null;
    /**
     * Checked at the top of init; when true, init returns before doing anything.
     */
    private static boolean initialized = false;
    private static boolean searchContent = true;
    private static String maxLogFileSizeStr = null;
    private static int maxLogBackupIndex = 1;
    /**
     * Configuration taken from the searcher at the end of a successful init.
     */
    private static SearchServerConfig scfg = null;

    /**
     * search server states
     */
    public static final String ST_UNKNOWN = "Unknown";
    /**
     * Values of the state field; the shown code sets only Running (in init) and Stopping (in
     * stop), with Unknown as the starting value.
     */
    public static final String ST_INITIALIZED = "Initialized";
    public static final String ST_STARTING = "Starting";
    public static final String ST_RUNNING = "Running";
    public static final String ST_STOPPING = "Stopping";

    /**
     * search server modes
     */
    public static final String READ_WRITE = "readWrite";
    /**
     * Mode names: init skips searcher setup for install and upgrade, and setMode treats the step
     * from modifySchema to readWrite specially.
     */
    public static final String READ_ONLY = "readOnly";
    public static final String MODIFY_SCHEMA = "modifySchema";
    public static final String INSTALL = "install";
    public static final String UPGRADE = "upgrade";

    /**
     * search connection status
     */
    public static final int NOT_READY = 0;
    public static final int READY = 1;
    public static final int RUNNING = 2;
    public static final int DONE = 3;
    public static final int STOPPING = 4;
    public static final int STOPPED = 5;

    /**
     * configuration Element
     */
    public static Element econfig = null;

    /**
     * server running mode
     */
    private static String mode = ST_UNKNOWN;
    /**
     * state is read by search, process and diagnostics, and search proceeds only while it equals
     * Running; mode holds the last non-null mode given to init or setMode.
     */
    private static String state = ST_UNKNOWN;

    /**
     * search server usage statistics
     */
    private static long timeServerStarted = 0;
    private static Date dateServerStarted = null;     // set in constructor
    private static Long totalSearchCount = null;      // set in constructor
    private static Long totalSearchElapsedTime = null; // set in constructor
    /**
     * Incremented only in search when the searcher throws; getCurrentStatisticsData does not
     * report it.
     */
    private static long totalNumberOfSearchErrors = 0;
    private static Date lastSearchDate = null;
    private static long lastSearchTime = 0;
    private static Long lastSearchElapsedTime = null; // set in constructor
    /**
     * Exception from the latest search, or null when that search succeeded; diagnostics reports
     * its message.
     */
    private static Exception lastSearchException = null;

    /**
     * Taken from the start command, or the empty string when absent. It is passed to every shadow
     * session request in getSchema and getLocale.
     */
    public static String token = null;
    /**
     * Language part of the default locale, filled by a start through getLocale.
     */
    public static String defaultLocale = null;

    /**
     * True when the config's Properties/separateLog holds the text true; decides whether
     * startupLogging sends output to its own file.
     */
    private static boolean separatelog = false;
    /* get verbosity for logger */
    public static boolean verbose = false;
    /**
     * Keeps init from configuring the separate log file more than once; setConfig calls
     * startupLogging directly instead.
     */
    private static boolean startedLogging = false;

    /**
     * Field injection only happens when the instance is built by an injector, and getSchema and
     * getLocale need this factory.
     */
    @Inject
    private ShadowSessionSearchUtilFactory shadowSessionSearchUtilFactory;

    /** logging */
    public static Logger cat = Logger.getLogger(SearchServerImpl.class);

    /*
     *  Create SearchServerImpl
     *  The latest instance is returned by getServer()
     */
    public SearchServerImpl() throws Exception {
		cat.info("*** SearchServerImpl new instance created.");
		// The statistics fields are static, so every new instance restarts uptime and the search
		// counters for all users of the class.
		sserver = this;
        // initialize statistics
        dateServerStarted = new Date();
        timeServerStarted = System.currentTimeMillis();
        // search synchronizes on these objects and diagnostics unboxes them, so they must be
        // non-null before either runs.
        totalSearchCount = new Long(0);
        totalSearchElapsedTime = new Long(0);
        lastSearchElapsedTime = new Long(0);
    }
    /**
     * Returns null until some instance has been constructed.
     */
    public static SearchServerImpl getServer() throws Exception {
		return sserver;
    }
    /*
     * Initialize the server: set up logging from the config element and,
     * unless running in install or upgrade mode, create and initialize
     * the searcher, then mark the server as running.
     */
    public void init (String smode, Object clientData) throws Exception {

		cat.info("SearchServerImpl.init is called...");

		if (initialized) {
            cat.info("SearchServerImpl.init: already initialized; skip.");
            return;
		}

		/* set verbose and separatelog variables */
		if (clientData != null) {
			// The client data must be the SearchServer config Element, or the cast fails. A null
			// value keeps whatever econfig an earlier call stored.
			econfig = (Element)clientData;
			verbose = isVerbose(econfig);
			separatelog = separateLog(econfig);
		}

		// Separate logging is set up at most once here; later changes of the flag go through
		// setConfig.
		if (separatelog && !startedLogging && econfig != null) {
			startupLogging(econfig);
			startedLogging = true;
		}

		/* in install or upgrade mode nothing else is set up */
		if (!INSTALL.equals(smode) && !UPGRADE.equals(smode)) {
            // In install or upgrade mode no searcher is created and state is left as it was, so
            // search keeps failing with Not running.
            try {
                cat.info("init: getting searcher classname...");
                String sclass = getSearcherClassname(econfig);
                cat.info("init: searcher classname = " + sclass);

                if (sclass == null) {
					throw new Exception("SearchServerImpl.init: No searcher classname defined.");
				}
                // create an instance of Searcher class
                if (searcher == null) {
                    // A searcher left from an earlier init is reused without running its init
                    // again. stop clears the field, so the next start builds a fresh one.
                    cat.info("init: instantiating searcher class...");
                    // Class.newInstance needs an accessible no-arg constructor, and the class must
                    // implement DSSearcher or the cast throws.
                    searcher = (DSSearcher) Class.forName(sclass).newInstance();
		    cat.info("*** searcher = " + searcher);
                    // initialize Searcher
                    searcher.init(econfig);
                    cat.info("*** searcher is initalized.");
				}
                // get SearchServerConfig from Searcher
                scfg = searcher.getConfig(null);

                // get SearchMgr
                smgr = SearchMgr.getSearchMgr();

                // Running is set only after the searcher, its config and the manager were
                // obtained; any failure above leaves state unchanged.
                state = ST_RUNNING;
                if (smode != null) mode = smode;

                if (cat.isDebugEnabled()) {
                    cat.debug("SearchServerImpl.init: state = "+state+", mode = "+mode);
                }
            } catch (Exception e) {
                cat.error("SearchServerImpl.init: caught exception: "+e+": "+e.getMessage());
                // The cause is carried only as text in the new message.
                throw new Exception("SearchServerImpl.init: caught exception: "+e+": "+e.getMessage());
            }
		}

    }

    /**
     * Builds service/diagnostics with a status, a search engine flag, six typed property elements
     * and, when a searcher exists, its thread statistics. The method is synchronized on this
     * instance, while search updates the counters under other locks.
     */
    public synchronized Document getCurrentStatisticsData() {

		Element eprop = null;
		Element svcElt = new Element("service");
		Document result = new Document(svcElt);
		Element rsp = new Element("diagnostics");
		svcElt.addContent(rsp);

		// Dates are written as UTC timestamps with a literal Z suffix.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		rsp.addContent((new Element("status")).addContent(state));
		rsp.addContent((new Element("SearchEngineIsUp")).addContent(searcher == null ? "false" : String.valueOf(searcher.checkSearchEngineStatus())));
		eprop = new Element("property");
		rsp.addContent(eprop);
		eprop.setAttribute("name", "serverStartDate");
		eprop.setAttribute("type", "date");
		eprop.setText(sdf.format(dateServerStarted));

		eprop = new Element("property");
		rsp.addContent(eprop);
		eprop.setAttribute("name", "searchesPerMin");
		eprop.setAttribute("type", "double");
		// Searches per minute is count times 60000 divided by uptime in ms: 30 searches after
		// 600000 ms gives 3.0. A zero count short-circuits to 0.0.
		long serverUptime = System.currentTimeMillis() - timeServerStarted;
		double dspm = totalSearchCount.longValue()==0? 0.0d : (double) (totalSearchCount.longValue()*1000*60) / serverUptime;
		// The pattern #,##0.0# keeps one or two decimals with grouping: 1234.567 prints as
		// 1,234.57.
		DecimalFormat df = new DecimalFormat("#,##0.0#");
		String spm = df.format(dspm);
		eprop.setText(spm);

		eprop = new Element("property");
		rsp.addContent(eprop);
		eprop.setAttribute("name", "aveSearchTimeMs");
		eprop.setAttribute("type", "double");
		// Average time is total elapsed ms divided by count: 4500 ms over 30 searches gives 150.0.
		// Either value being zero yields 0.0, which avoids dividing by zero.
		double dsspeed = (totalSearchCount.longValue()==0||totalSearchElapsedTime.longValue()==0)?0.0d : (double)totalSearchElapsedTime.longValue() / totalSearchCount.longValue();
		String sspeed = df.format(dsspeed);
		eprop.setText(sspeed); // This one is milliseconds

		eprop = new Element("property");
		rsp.addContent(eprop);
		eprop.setAttribute("name", "lastSearchDate");
		eprop.setAttribute("type", "date");
		// Before any search the lastSearchDate element stays empty.
		if (lastSearchDate != null) {
			eprop.setText(sdf.format(lastSearchDate));
		}

		eprop = new Element("property");
		rsp.addContent(eprop);
		eprop.setAttribute("name", "lastSearchElapsedTimeMs");
		eprop.setAttribute("type", "time");
		// Elapsed ms of the latest search, 0 before any search.
		eprop.setText("" + lastSearchElapsedTime);

		eprop = new Element("property");
		rsp.addContent(eprop);
		eprop.setAttribute("name", "lastSearchException");
		eprop.setAttribute("type", "string");
		eprop.setText(lastSearchException == null ? "" : lastSearchException.getMessage());

		if (searcher != null) rsp.addContent(searcher.getThreadStatistics());

		return result;
    }

    /**
     * Throws Not running unless state is Running. Otherwise it counts the search, times the
     * searcher call, stores the outcome, and rethrows any searcher exception only after the timing
     * fields are updated.
     */
    public Document search(String squery, Object clientdata) throws Exception {

		try {
            if (!state.equals(ST_RUNNING)) {
                throw new Exception("Not running.");
            }
            // The count rises before the searcher runs, so failed searches are included in the
            // count and in searches per minute.
            synchronized(totalSearchCount) {
				totalSearchCount = new Long(totalSearchCount.longValue() + 1);
				lastSearchDate = new java.util.Date();
				lastSearchTime = System.currentTimeMillis();
            }

            long t0 = System.currentTimeMillis();

			Document doc = null;
            Exception exp = null;
            try {
                doc = searcher.search(squery,clientdata);
            } catch (Exception se) {
                cat.error("SearchServerImpl.search: caught exception: "+se+": "+se.getMessage(), se);
				exp = se;
                totalNumberOfSearchErrors++;
            }

            long t1 = System.currentTimeMillis();
            // Elapsed time is added for failed searches too, so the average covers every attempt.
            synchronized(lastSearchElapsedTime) {
                lastSearchElapsedTime = new Long(t1-t0);
                totalSearchElapsedTime = new Long(totalSearchElapsedTime.longValue() + lastSearchElapsedTime.longValue());
                lastSearchException = exp;
            }
            if (exp != null) {
				throw exp;
			} else {
				return doc;
			}
		} catch (Exception e) {
				// Covers the Not running case as well as searcher errors, which were already
				// logged once above.
				cat.error("SearchServerImpl.search: caught exception: "+e+": "+e.getMessage(), e);
				throw e;
		}

	}
    /**
     * This method and the ones below pass straight through to the shared searcher, so they rely on
     * a completed start.
     */
    public String getHighlightedSnippet(String squery, String handle, Object clientdata) throws Exception {
        return searcher.getHighlightedSnippet(squery, handle, clientdata);
    }
    public Map getSummary(Vector handles, Object clientdata) throws Exception {
        return searcher.getSummary(handles, clientdata);
    }
    public Properties getConfig(Object clientdata) throws Exception {
        // Always asks the searcher with null client data, whatever clientdata holds, and returns
        // its Properties.
        SearchServerConfig cfg = searcher.getConfig(null);
        return cfg.getProperties();
    }
    public void setConfig(Properties props, Object clientdata) throws Exception {
		searcher.setConfig (props, clientdata);
    }
    public boolean updateConfig(Object clientdata) throws Exception {
		// clientdata must be a String, or the cast throws ClassCastException.
		return searcher.updateConfig((String)clientdata);
    }
    /**
     * Static access to the searcher; null before init and after stop.
     */
    public static DSSearcher getSearcher() {
		return searcher;
    }
    public void execute(String command, Object param, Object clientdata) throws Exception {
		searcher.execute (command, param, clientdata);
    }
    public String getState() {
		return state;
    }
    public String getMode() {
		return mode;
    }
    /**
     * A null mode is ignored and an unchanged mode returns early. Otherwise the new mode is stored
     * after the optional schema refresh.
     */
    public void setMode(String smode) {
		cat.info("SearchServerImpl.setMode is called with mode = "+smode+"; current mode = "+mode);
		if (smode != null) {
			if (mode.equals(smode)) {
				cat.info("SearchServerImpl.setMode: no change in mode.");
				return;
			}
			cat.info("SearchServerImpl.setMode: setting mode to "+smode);
			// Only the step from modifySchema to readWrite clears SearchUtil.initialized and runs
			// its init again so the schema is reloaded. A failure there is logged, and the new
			// mode is still applied.
			if ((mode.equals(MODIFY_SCHEMA))&&(smode.equals(READ_WRITE))) {
				// reset initialized flag so that it update schema
				cat.info("SearchServerImpl.setMode: mode changed from "+mode+" to "+smode+": updating schema...");
				try {
					SearchUtil.getSearchUtil();
					SearchUtil.initialized = false;
					SearchUtil.getSearchUtil().init(null);

				} catch (Exception e) {
					cat.error("SearchServerImpl.setMode: caught exception: "+e+": "+e.getMessage());
				}
			}
			mode = smode;
		}
		cat.info("SearchServerImpl.setMode: done.");
    }

    // get searcher class name from default config file, or from config element passed in
    private String getSearcherClassname(Element ecfg) throws Exception {
        String cls = null;
        try {
			// use config doc, if any
			if (ecfg != null) {
				cat.info("SearchServerImpl.getSearcherClassname: using config element...");
				Element eix = ecfg.getChild("Searcher");
				Element exp = eix==null?null:eix.getChild("Properties");
				cls = exp==null?null:exp.getChildText("classname");
			} else {
				cat.info("SearchServerImpl.getSearcherClassname: config element is null, using config file...");
				String filename = null;
				// If the install system property is unset, string concatenation makes the path
				// start with the text null.
				filename = System.getProperty("com.cymelia.docushare.install") +
				"/config/SearchServerConfig.xml";

				SAXBuilder builder = JDOMUtil.newSAXBuilder();
				FileInputStream fis = new FileInputStream(filename);
				Document doc = builder.build(fis);
				Element r = JDOMUtil.selectElement(doc, "/SearchServer/Searcher/Properties/classname");
				if (r != null) {
					cls = r.getText();
				}

				fis.close();
			}

            return cls;

        } catch (Exception e) {
            cat.error("SearchServerImpl.getSearcherClassname: caught exception: "+e+": "+e.getMessage());
            throw new Exception("SearchServerImpl.getSearcherClassname: caught exception: "+e+": "+e.getMessage());
        }
    }
    //check if separate log is needed for search server
    private boolean separateLog(Element econfig) {
		if (econfig == null) {
			return false;
		}
		Element eprops = econfig.getChild("Properties");
		Element esl = (eprops==null)?null:eprops.getChild("separateLog");
		if (esl == null) {
			return false;
		}
		String val = esl.getText();
		if ((val!=null)&&(val.equals("true"))) {
			return true;
		}
		return false;
    }
    /**
     * Same exact-text rule as separateLog, applied to Properties/verbose.
     */
    private boolean isVerbose(Element econfig) {
		if (econfig == null) {
			return false;
		}
		Element eprops = econfig.getChild("Properties");
		Element esl = (eprops==null)?null:eprops.getChild("verbose");
		if (esl == null) {
			return false;
		}
		String val = esl.getText();
		if ((val!=null)&&(val.equals("true"))) {
			return true;
		}
		return false;
    }
    /**
     * Switches the shared logger to the searchServer category and makes sure logs/SearchServer.log
     * exists under the install directory. It then configures a rolling file appender for that
     * category, with size, backup count and level taken from LoggingUtil.
     */
    private void startupLogging(Element ecfg) throws Exception {
		String logfile = null;
		String log4jconfig = null;

		// Returns without any change when separate logging is off, so callers must set separatelog
		// before calling.
		if (separatelog == false) return;
		// From here on every static user of cat, in any instance, logs to the searchServer
		// category.
		cat = Logger.getLogger("searchServer");
		cat.info("SearchServerImpl.startupLogging: start...");
		try {
			logfile = System.getProperty("com.cymelia.docushare.install") + "/logs/SearchServer.log";
			File flog = new File(logfile);
			if (!new File(logfile).exists()) {
                cat.info("SearchServerImpl.startupLogging: cannot find SearchServer.log file.");
                cat.info("SearchServerImpl.startupLogging: Attempting to create a new log file.");
                flog.createNewFile();
			}
		} catch (Exception e2) {
	    	cat.warn("SearchServerImpl.startupLogging: Caught Exception: "+e2);
	    	throw new Exception("SearchServerImpl.startupLogging: Caught Exception: ",e2);
		}
		try {
			LoggingUtil logu = LoggingUtil.getInstance();
			int maxSize = logu.getMaxSize();
			int maxIndex = logu.getMaxIndex();
			Level logLevel = logu.getLogLevel("com.cymelia.docushare.elf.search.server.SearchServerImpl");
			Properties log4jprops = new Properties();
			log4jprops.setProperty("log4j.logger.searchServer","info, srch");
			log4jprops.setProperty("log4j.appender.srch","org.apache.log4j.RollingFileAppender");
			log4jprops.setProperty("log4j.appender.srch.File",logfile);
			// Size is in megabytes: a maxSize of 10 becomes MaxFileSize=10MB.
			log4jprops.setProperty("log4j.appender.srch.MaxFileSize",""+maxSize+"MB");
			log4jprops.setProperty("log4j.appender.srch.MaxBackupIndex",""+maxIndex);
			log4jprops.setProperty("log4j.appender.srch.layout","org.apache.log4j.PatternLayout");
			log4jprops.setProperty("log4j.appender.srch.layout.ConversionPattern","%d{yyyy-MM-dd HH:mm:ss} [%t] %-5p - %m%n");
			log4jprops.setProperty("log4j.additivity.com.xerox.docushare.elf.search.server","false");
			PropertyConfigurator.configure(log4jprops);
			// The level from LoggingUtil overrides the info level named in the properties above.
			cat.setLevel(logLevel);
			cat.info("SearchServerImpl.startupLogging: Log level from config = "+logLevel.toString());
			cat.info("SearchServerImpl.startupLogging: separateLog = "+separatelog);
			cat.info("SearchServerImpl.startupLogging: verbose = "+verbose);
		} catch (Exception e3) {
			cat.error("SearchServerImpl.startupLogging: Caught Exception: "+e3);
			throw new Exception("SearchServerImpl.startupLogging: Caught Exception: ",e3);
		}
    }
	/**
	 * Runs init on the existing searcher again with the new element, then compares the element's
	 * separateLog with the current flag. Turning it on calls startupLogging; turning it off points
	 * cat back at the class logger. verbose is read again either way, and econfig keeps the
	 * element from start. A null element is ignored.
	 */
	public void setConfig(Element ecfg, Object clientdata) throws Exception {
		cat.info("**** SearchServerImpl.setConfig called; ecfg = "+ecfg);

		if (ecfg == null) return;

		searcher.init(ecfg);

		boolean newseplog = separateLog(ecfg);
		if (newseplog != separatelog) {
			separatelog = newseplog;
			// Resetting to the class logger happens first; startupLogging then replaces it again
			// when the flag turned on.
			cat = Logger.getLogger(SearchServerImpl.class);
			if (separatelog) {
				startupLogging(ecfg);
			}
		}
		verbose = isVerbose(ecfg);

	}
    public Document process(Document doc) throws KVException {

		if (doc == null) {
			return null;
		}
		if (cat.isDebugEnabled()) {
			cat.debug("SearchServerImpl.process: document = "+SearchUtil.documentToString(doc));
		}
		Element esvccmd = JDOMUtil.selectElement(doc,"/service/*");
		String command = esvccmd.getName();
		String smode = esvccmd.getAttributeValue("mode");

		cat.info("SearchServerImpl.process: service command = "+command+"; mode = "+smode);

		if (command.equals("start")) {
			Element ecfg = JDOMUtil.selectElement(doc,"/service/start/config/SearchServer");
            // The token defaults to the empty string when the start document has none.
            token = JDOMUtil.ref(doc, "/service/start/token", "");
			try {
                // A start while Running skips init and the locale lookup but still applies the
                // mode attribute.
                if (!state.equals(ST_RUNNING)) {
                    init(smode,ecfg);
                    // The locale lookup uses the token just read, so it must follow the token
                    // assignment.
                    defaultLocale = getLocale();
                } else {
                    cat.info("SearchServerImpl.process: recived start command but the server is already running.");
                }

                // Same attribute as smode. When init ran it already stored this mode, so setMode
                // then finds no change.
                String mode = esvccmd.getAttributeValue("mode");
                if (mode != null) {
                    cat.info("SearchServerImpl.process: start: setting mode to "+mode);
                    setMode(mode);
                }

                return composeResponseDoc(command,true,null,null);
			} catch (Exception se) {
                String emsg = "SearchServerImpl.process:(start): caught exception: "+se+": "+se.getMessage();
                cat.error(emsg);
                return composeResponseDoc(command,false,emsg,se);
			}
        } else if (command.equals("stop")) {
			try {
                // Searcher and manager are closed and dropped; the next start builds a new
                // searcher because init only creates one when the field is null.
                if (searcher != null) searcher.close(null);
                searcher = null;
                if (smgr != null) smgr.close();
                smgr = null;
                state = ST_STOPPING;
                try { Thread.sleep(100); } catch (Exception e) { }
			} catch (Exception e) {
                String emsg = "SearchServerImpl.process:(stop): caught exception: "+e+": "+e.getMessage();
                cat.error(emsg);
                // ignore error on this command. Return true anyway.
			}
            // Stop reports success even when closing failed.
            return composeResponseDoc(command,true,null,null);

        } else if (command.equals("setConfig")) {
			cat.info("*** SearchServerImpl: setConfig called...");
			try {
                // A setConfig without a SearchServer config element changes nothing and still
                // reports success.
                Element ecfg = JDOMUtil.selectElement(doc,"/service/setConfig/config/SearchServer");
                if (ecfg != null) setConfig(ecfg,null);
                cat.info("*** SearchServerImpl: setConfig returning true.");
                return composeResponseDoc(command,true,null,null);
			} catch (Exception ce) {
                String emsg = "SearchServerImpl.process:(setconfig): caught exception: "+ce+": "+ce.getMessage();
                cat.error(emsg);
                return composeResponseDoc(command,false,emsg,ce);
			}
        } else if (command.equals("diagnostics")) {
			// diagnostics works without a searcher. After stop or before init the search engine
			// is reported as not up and no thread statistics are added.
			return getCurrentStatisticsData();
        } else if (command.equals("changeMode")) {
			cat.info("SearchServerImpl.process:(changeMode): called; mode = "+smode);
			try {
                // An empty or missing mode attribute does nothing and reports success.
                if (smode != null && smode.length() != 0) {
                    if (!state.equals(ST_RUNNING)) {
                        // When not running, init gets null client data, so it reuses the econfig
                        // from an earlier start or, if there is none, reads the config file. init
                        // also stores the mode.
                        init(smode,null);
                    } else {
                        cat.info("SearchServerImpl.process:(changeMode): changing mode to "+mode+"...");
                        setMode(smode);
                    }
                }
                return composeResponseDoc(command,true,null,null);
			} catch (Exception se) {
                cat.error("SearchServerImpl.process:(changeMode): caught exception: "+se+": "+se.getMessage());
                return composeResponseDoc(command,false,"changeMode: caught exception",se);
			}
		} else if (command.equals("checkConfig")) {
			cat.info("*** SearchServerImpl: checkConfig called...");
			// Only tests that a classname element is present; the class itself is not loaded.
			Element ecfg = JDOMUtil.selectElement(doc,"/service/checkConfig/config/SearchServer/Searcher/Properties/classname");
			if (ecfg != null) {
				cat.info("SearchServerImpl: checkConfig returning true.");
				return composeResponseDoc(command,true,null,null);
			}
			cat.info("*** checkConfig: Invalid config.");
			return composeResponseDoc(command,false,"Invalid config.",null);
        } else if (command.equals("runCommand")) {
			String cmd = "";
			try {
                if (cat.isDebugEnabled()) {
					cat.debug("SearchServerImpl.process: runCommand: called...");
				}
                Document result = null;
                // Only the first child of command is used. An empty command element makes get(0)
                // throw, and the catch turns that into a failure response.
                Element ecmd = esvccmd.getChild("command");
                List elist = ecmd==null?null:ecmd.getChildren();
                Element ercmd = elist==null?null:(Element)elist.get(0);
                if (ercmd == null) {
					cat.error("SearchServerImpl.process: runCommand: No command specified.");
					return composeResponseDoc(command,false,"runCommand: No command.",null);
				}
                cmd = ercmd.getName();
                if (cat.isDebugEnabled())
					cat.debug("SearchServerImpl.process: runCommand: cmd = "+cmd);
                // search is the only inner command accepted.
                if (cmd.equals("search")) {
                    Element eqry = ercmd.getChild("query");
                    if (eqry == null) {
						cat.error("SearchServerImpl.process: runCommand: search: query is null.");
						return composeResponseDoc(command,false,"Search query is null.",null);
					}
                    // get params, if any
                    Map params = getParams(doc);
                    cat.info("SearchServerImpl.process: runCommand: calling search ...");
                    // The query element is serialized to a string, and the params map, possibly
                    // null, is passed as client data.
                    result =  search(SearchUtil.elementToString(eqry), params);
                    if (cat.isDebugEnabled()) {
                        if (verbose) {
							cat.debug("SearchServerImpl.process: runCommand: search: result = "+SearchUtil.documentToString(result));
						}
                    }

                } else {
                    cat.error("SearchServerImpl.process: runCommand: invalid command: "+cmd);
                    return composeResponseDoc(command,false,"Invalid command, "+cmd,null);
                }

                // On success the raw search result is returned, not wrapped in a status document.
                return result;
			} catch (Exception ce) {
                String emsg = "SearchServerImpl.process: runCommand: caught exception: "+ce+": "+ce.getMessage();
                cat.error("SearchServerImpl.process: runCommand: caught exception: "+ce+": "+ce.getMessage());
                Document resp;
				// The failure document names the inner command, such as search error, and carries
				// the exception.
				resp = composeResponseDoc(command,false,cmd+" error",ce);
                if (cat.isDebugEnabled() && verbose) {
					cat.error("SearchServerImpl.process: "+command+": "+cmd+": "+SearchUtil.documentToString(resp));
				}
                return resp;
			}

		} else if (command.equals("getConfigSchema")) {

			// create response doc

			Element eService = new Element("service");
			// getConfigSchema always succeeds and points to a fixed RNC schema asset.
			Element eCmd = new Element("getConfigSchema");

			Element eSt = new Element("status");
			eCmd.addContent(eSt.addContent("true"));

			Element eSchema = new Element("schema");
			eSchema.setAttribute("type","rnc");
			eSchema.setAttribute("src","shadow:/asset/elfbase.search/rnc/KVSearchConfig.rnc");
			eCmd.addContent(eSchema);

			eService.addContent(eCmd);

			return new Document(eService);

		}

		cat.info("SearchServerImpl.process: not implemented.");
		// Unknown commands get a status false response under an element named after the command.
		return composeResponseDoc(command,false,"Not implemented.",null);

	}

    /**
     * create response Document to be returned to client;
     * errorMessage and exception details are added when given.
     */
    private Document composeResponseDoc(String command, boolean success, String errorMessage, Exception e) {
        // Produces service/<command> with status and an errorMessage element that is always
        // present. With an exception it adds an exception element holding, for a SearchException,
        // an id (SEARCH_ERROR when the exception has none) and an optional code, then
        // exceptionMessage from toString and an empty stacktrace element.
        Element esvc = new Element("service");
        Document respdoc = new Document(esvc);
        // The command name becomes an element name, so it must be a legal XML name.
        Element ecmd = new Element(command);
        esvc.addContent(ecmd);
        Element estat = new Element("status");
        estat.setText(success?"true":"false");
        ecmd.addContent(estat);
        Element erm = new Element("errorMessage");
        if (errorMessage != null) erm.setText(errorMessage);
        ecmd.addContent(erm);
        if (e != null) {
            Element exc = new Element("exception");
            ecmd.addContent(exc);
            if (e instanceof SearchException) {
                SearchException se = (SearchException) e;
                Element eid = new Element("id");
                exc.addContent(eid);
                if (se.id != null)
                    eid.setText(se.id);
                else
                    eid.setText("SEARCH_ERROR");
                if (se.code != null) {
                    Element eco = new Element("code");
                    eco.setText(se.code);
                    exc.addContent(eco);
                }
            }
            Element exm = new Element("exceptionMessage");
            exm.setText(e.toString());
            exc.addContent(exm);
            Element est = new Element("stacktrace");
            exc.addContent(est);
        }
        return respdoc;
    }

    /**
     * Collects search params from /service/runCommand/command/search/params: userhandle as text,
     * and aclids or any name starting with aclids_ as a Vector of its children's texts. Other
     * names are ignored. For example, aclids with children a and b maps to [a, b]. Returns null
     * when the document, the selection or the resulting map is empty.
     */
    private Map getParams(Document sdoc) {

		if (sdoc == null) return null;
		Map<String, Object> map = new HashMap<String, Object>();

		List plist = JDOMUtil.selectContents(sdoc,"/service/runCommand/command/search/params/*");
		if (plist == null) {
			return null;
		}

		for (Iterator pit = plist.iterator(); pit.hasNext();) {
			Element epar = (Element)pit.next();
			// A repeated param name keeps only its last occurrence, since put overwrites.
			if (epar.getName().equals("userhandle")) {
				map.put("userhandle", epar.getText());
			} else if (epar.getName().equals("aclids")) {
				Vector<String> aclids = new Vector<String>();
				List alist = epar.getChildren();
				Iterator ait = alist.iterator();
				while (ait.hasNext()) {
					Element aid = (Element)ait.next();
					aclids.addElement(aid.getText());
				}
				map.put("aclids", aclids);
			} else if (epar.getName().startsWith("aclids_")) {
				String name = epar.getName();
				Vector<String> ids = new Vector<String>();
				List alist = epar.getChildren();
				Iterator ait = alist.iterator();
				while (ait.hasNext()) {
					Element aid = (Element)ait.next();
					ids.addElement(aid.getText());
				}
				map.put(name, ids);

			}
		} // end of FOR loop

		if (map.size() == 0) {
            map.clear();
            map = null;
            return null;
		} else {
            return map;
		}

    }

    /*
     * Fetch the Falcon schema classes document.
     */
    public Document getSchema () throws Exception {
		// Runs a get on the schema classes URI through a shadow session built from the start token
		// and casts the result to a JDOM Document.
		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "get");
		map.put("uri", "shadow:/falcon/schema/classes");
		return (Document) shadowSessionSearchUtilFactory.create(token, map).execute();
    }


    // getting default locale of current DS installation
    public String getLocale() throws Exception {

		// Fetches the language packs through a shadow session and takes the locale marked
		// default='true', falling back to en. It keeps the part before the first hyphen: fr-CA
		// becomes fr, while de stays de.
		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "get");
		map.put("uri", "shadow:/elf/languagePacks");

		Document doc = (Document) shadowSessionSearchUtilFactory.create(token, map).execute();
		cat.debug("SearchServerImpl.getLocale: "+JDOMUtil.jdomToString(doc, true));
		String locale = JDOMUtil.ref(doc, "languagePackLocales/locale[@default='true']", "en");
		int i = locale.indexOf('-');
		if (i != -1) {
			return locale.substring(0, i);
		} else {
			return locale;
		}
    }
    /**
     * Only prints the latest instance, which is null unless one was constructed earlier in this
     * JVM.
     */
    public static void main(String[] args) {

		System.out.println("SearchServerImpl.main called...\n");

		try {

			SearchServerImpl server = SearchServerImpl.getServer();
			System.out.println("SearchServerImpl.main: server = "+server);

		} catch (Exception e) {
			cat.error("SearchServerImpl.main: Caught Exception: "+e.getMessage());
		}

    }
}
