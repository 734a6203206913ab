/*
 * Runs a single database service that answers XML command documents and hands out pooled JDBC
 * connections. process reads the name of the element under /service and passes it to a private
 * handler. Each handler builds its reply with initResultDoc and marks failures with
 * setResultProblem. A start command loads the config bean, checks the driver and runs the startup
 * SQL. It then fills the pool and starts a ConnectionPoolManager, which reads poolManagerCommands.
 * getConnection and releaseConnection move PoolObject entries between readyToUseConnections,
 * inUseConnections and doomedConnections, and record per-comment timings. setConfig and the
 * pausing modes of changeMode first call shutdown, which pauses the manager and drains the pool,
 * and only then change state and queue RESUME.
 */
package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.crypto.Crypto;
import com.cymelia.docushare.crypto.CryptoUtils;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVService;
import com.cymelia.elf.kolvir.KVServiceDatabase;
import com.cymelia.elf.kolvir.KVServiceUpgradable;
import com.cymelia.elf.kolvir.dbc.Database;
import com.cymelia.elf.kolvir.dbc.DbC;
import com.cymelia.elf.kolvir.dbc.DbCCallStats;
import com.cymelia.elf.kolvir.dbc.DbCUsageItem;
import com.cymelia.elf.kolvir.dbc.DbCUsageReport;
import com.cymelia.elf.kolvir.dbc.DbMembership;

import java.io.File;
import java.sql.DriverManager;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This is the implementation of the Database interface.
 */


public class DatabaseImpl implements Database, KVService, KVServiceDatabase, KVServiceUpgradable, PoolDiag {

    /**
     * Set only by startService, and only after initInstance has returned. Until then getInstance
     * refuses to return anything, and getInstanceMinimal never sets it.
     */
    private static DatabaseImpl theInstance = null;
    /**
     * Static, and null until startService or main assigns it. This is why so many paths check it
     * first and fall back to standard output.
     */
    protected static org.apache.log4j.Logger logger = null;
    /**
     * The active configuration bean. initInstance and a successful setConfig replace it, and
     * nearly every pool operation reads its sizes, wait times and logging flags.
     */
    DatabasePropertyBean config = null;
    /**
     * Null means the service is not started. startService copies it from the start element's mode
     * attribute, stopService clears it after a successful shutdown, and changeMode replaces it.
     * getConnection compares it with "modifySchema".
     */
    private String mode = null;
    private Date serviceStartTime = null;

    /**
     * The most recent throwable passed to setLastException, paired with the time it was recorded.
     * Each call overwrites the previous pair, so diagnostics shows only the latest failure.
     */
    private Throwable lastException = null;
    private Date lastExceptionTime = null;

    /**
     * needsUpgrade compares the version stored in the database against this value through
     * getDbVersion.
     */
    private static int expectedDbVersionNumber = 9;


    // some counters
    private static int configChanges = 0;       // number of times setConfig has succeeded
    private static int modeChanges = 0;         // number of times changeMode has changed the mode
    private static int getInstanceMinimals = 0; // number of times getInstanceMinimal has succeeded

    /**
     * Counts the getConnection calls that passed the pool-set-up and modifySchema checks. It
     * includes calls that later time out or fail, and diagnosticsReset does not clear it.
     */
    private AtomicLong connectionRequests = new AtomicLong(0L);

    /**
     * Created by startService once the pool holds connections. shutdown treats null as nothing to
     * pause and reports success at once.
     */
    protected ConnectionPoolManager connectionPoolManager = null;
    /**
     * Keyed by the comment a connection was taken or retagged with. updateServerStats accumulates
     * call counts and timings here, and diagnosticsReset empties it.
     */
    private ConcurrentHashMap<String, DbCCallStats> connectionUsageMap = new ConcurrentHashMap<String, DbCCallStats>();
    /**
     * Start of the current statistics window. diagnosticsReset moves it, and diagnostics reports
     * it.
     */
    private long statsInitTime = System.currentTimeMillis();
    /**
     * The largest inUseConnections size that makeItMine has seen. diagnosticsReset leaves it
     * unchanged.
     */
    private int connectionHighWater = 0;

    /**
     * Incremented once for each getConnection call that spends its whole wait budget without
     * getting a connection.
     */
    private AtomicLong numberOfTimedOutWaiters = new AtomicLong(0L);
    /**
     * Incremented each time getConnection finds no usable idle connection on its first poll and
     * has to queue as a waiter.
     */
    private AtomicLong numberOfWaiters = new AtomicLong(0L);


    /**
     * Methods for the KVService interface
     */

    public DatabaseImpl() throws KVException {
    }

    /**
     * Returns the instance registered by startService. Before that it fails with code 1038,
     * logging to the logger or, if none exists yet, to standard output.
     */
    public static synchronized DatabaseImpl getInstance() throws KVException {
        if (theInstance == null) {
            if (logger != null) {
                logger.error("DatabaseImpl.getInstance failed, service is not started");
            } else {
                System.out.println("DatabaseImpl.getInstance failed, service is not started");
            }
            throw new KVException(1038, "DatabaseImpl.getInstance failed, service is not started");
        }
        return theInstance;
    }

    /**
     * Builds a fresh instance from the config file on disk, without going through the start
     * command. It never calls setupPool, never starts a pool manager and never sets mode or
     * theInstance. The result is suited to reading config and making direct connections through
     * getRealConnection.
     */
    public static synchronized DatabaseImpl getInstanceMinimal() throws KVException {
        if (theInstance != null) {
            // Only a notice; a separate minimal instance is still built while the registered one
            // keeps running.
            System.out.println("++++** getInstanceMinimal called when theInstance is not null, i.e. service is started.");
        }
        try {
            DatabaseImpl db = new DatabaseImpl();
            // A replacement for the usual init that doesn't depend on the service being started.

            String configFileName = System.getProperty("com.cymelia.docushare.install") +
                    File.separator + "config" + File.separator +
                    db.getDatabaseConfigFileName();
            // The path resolves to <install dir>/config/DatabaseProperties.xml, where the install
            // directory comes from the com.cymelia.docushare.install system property.
            File f = new File(configFileName);
            Document configDoc = JDOMUtil.jdomParse(f);

            // The clone is decrypted, so the parsed original keeps its stored text. Every element
            // anywhere in the tree with encrypt="true" is handled.
            Document decryptedConfig = Document.class.cast(configDoc.clone());
            List<Element> toBeDecrypted = JDOMUtil.selectElements(decryptedConfig, "//*[@encrypt='true']");
            for (Element e : toBeDecrypted) {
                // CryptoUtils.toByteArray turns the stored text into bytes, Crypto decrypts them,
                // and the plaintext is decoded as UTF-8 and written back into the same element.
                e.setText(new String(new Crypto().decrypt(CryptoUtils.toByteArray(e.getText())), "UTF-8"));
            }

            // The bean is read from the document root here, whereas startService reads it from
            // /service/start/config. initInstance also checks the driver, runs the startup SQL and
            // creates the ready queue.
            db.initInstance(decryptedConfig, "/");
            // Counted only when the whole build succeeds; diagnostics reports the total.
            getInstanceMinimals++;
            return db;
        } catch (Exception e) {
            if (logger != null) {
                logger.error("DatabaseImpl.getInstanceMinimal failed because of this exception: " + e.toString());
            } else {
                System.out.println("DatabaseImpl.getInstanceMinimal failed because of this exception: " + e.toString());
            }
            e.printStackTrace();
            // Any failure, such as a missing file, a parse error, a decryption error or a failed
            // driver check, is wrapped as KVException 1001 with the cause attached.
            throw new KVException(1001, "DatabaseImpl.getInstanceMinimal failed", e);
        }
    }

    /**
     * Dispatches on the name of the first child of /service, so <service><stop/></service> goes to
     * stopService. A name that is not a Commands constant makes valueOf throw, and the catch below
     * turns that into a "process" reply with status false. Exceptions from handlers are also
     * returned as a problem document rather than thrown to the caller.
     */
    @Override
    public Document process(Document doc) throws KVException {

        Document result = null;
        try {
            String cmdString = JDOMUtil.selectElement(doc, "/service/*").getName();
            Commands cmd = Commands.valueOf(cmdString);


            switch (cmd) {
                case start:
                    result = startService(doc);
                    break;
                case stop:
                    result = stopService(doc);
                    break;
                case setConfig:
                    result = setConfig(doc);
                    break;
                case checkConfig:
                    result = checkConfig(doc);
                    break;
                case getInitialConfig:
                    // getInitialConfig answers with the bare success skeleton and no configuration
                    // content.
                    result = initResultDoc("getInitialConfig");
                    break;
                case diagnostics:
                    result = diagnostics(doc);
                    break;
                case diagnosticsReset:
                    result = diagnosticsReset(doc);
                    break;
                case changeMode:
                    result = changeMode(doc);
                    break;
                // updateConfig and runCommand have no handler. They log an error and return a
                // status-false reply under the command's own element name.
                case updateConfig: {
                    String updateCmd = JDOMUtil.selectElement(doc, "/service/*").getName();
                    logger.error("process called with (unimplemented) KVService.Commands.updateConfig...");
                    result = initResultDoc(updateCmd);
                    setResultProblem(result, updateCmd, "Dude, I have no idea what you want from me for KVService.Commands.updateConfig...", null, null);
                }
                break;
                case changeLicense:
                    result = changeLicense(doc);
                    break;
                case runCommand: {
                    String runCmd = JDOMUtil.selectElement(doc, "/service/*").getName();
                    logger.error("process called with (unimplemented) KVService.Commands.runCommand...");
                    result = initResultDoc(runCmd);
                    setResultProblem(result, runCmd, "Dude, I have no idea what you want from me for KVService.Commands.runConfig...", null, null);
                }
                break;
                // Builds its own reply rather than using initResultDoc. The reply has status true
                // and a schema element giving the type and location of the config schema.
                case getConfigSchema: {
                    Element eService = new Element("service");
                    Element eCmd = new Element("getConfigSchema");
                    eCmd.addContent(new Element("status").addContent("true"));

                    Element eSchema = new Element("schema");
                    eSchema.setAttribute("type", "rnc");
                    eSchema.setAttribute("src", "shadow:/asset/docushare.kolvir/rnc/DatabaseProperties.rnc");
                    eCmd.addContent(eSchema);
                    eService.addContent(eCmd);

                    result = new Document(eService);
                }
                break;
                // Reached only by a Commands constant without a case here, because names outside
                // the enum have already thrown in valueOf.
                default: {
                    String badCmd = JDOMUtil.selectElement(doc, "/service/*").getName();
                    logger.error("process: *** unrecognized command: " + badCmd);
                    result = initResultDoc(badCmd);
                    setResultProblem(result, badCmd, "Unrecognized command: " + badCmd, null, null);
                }
                break;
            }
        } catch (Throwable t) {
            // Any Throwable, including an Error, is recorded for diagnostics and reported under a
            // "process" element instead of the command's own.
            setLastException(t);
            logger.error("DatabaseImpl.process: unrecognized problem, got this exception: " + t.toString());
            result = initResultDoc("process");
            setResultProblem(result, "process", "Unrecognized problem", null, t);
        }
        return result;
    }


    /**
     * The file name that getInstanceMinimal looks for in the install config directory.
     */
    @Override
    public String getDatabaseConfigFileName()
            throws KVException {
        return "DatabaseProperties.xml";
    }


    /**
     * Needs neither a started service nor the config field: the config comes from the start
     * document and a direct connection is opened outside the pool. The connection is closed in
     * finally, and close errors are ignored. All other failures become KVException 10.
     */
    @Override
    public boolean needsUpgrade(Document startDoc)
            throws KVException {

        // this method does zero locks and zero transactions.
        java.sql.Connection c = null;
        try {
            // start the jdbc driver so we can create a connection
            // and get some basic information
            DatabasePropertyBean propBean = new DatabasePropertyBean(startDoc, "/service/start/config");

            // startDrivers opens and closes its own connection to log driver metadata, so this
            // method connects to the database twice.
            startDrivers(propBean);

            c = getRealConnection(propBean);

            int versionNumber = setupDatabase.getDatabaseVersionNumber(logger, propBean, c);
            if (logger != null) {
                logger.info("Db version " + versionNumber);
            } else {
                System.out.println("Db version " + versionNumber);
            }
            // Any difference counts. For example, a stored version of 8 against the expected 9
            // returns true, and a stored 10 would return true as well.
            return (versionNumber != getDbVersion());
        } catch (Exception e) {
            throw new KVException(10, e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (java.sql.SQLException e) {
            }
        }
    }


    /**
     * Uses the same direct-connection pattern as needsUpgrade, handing the one connection to
     * setupDatabase.upgradeInternal. The connection is closed in finally, and other failures
     * become KVException 10.
     */
    @Override
    public void upgrade(Document startDoc)
            throws KVException {

        // this method does zero locks and zero transactions.
        java.sql.Connection c = null;
        try {
            // start the jdbc driver so we can create a connection
            // and get some basic information
            DatabasePropertyBean propBean = new DatabasePropertyBean(startDoc, "/service/start/config");
            startDrivers(propBean);

            c = getRealConnection(propBean);

            setupDatabase.upgradeInternal(logger, propBean, c);
        } catch (Exception e) {
            throw new KVException(10, e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (java.sql.SQLException e) {
            }
        }
    }

    public int getDbVersion() {
        return expectedDbVersionNumber;
    }

    /**
     * Private methods that implement the KVService commands
     */

    private Document startService(Document doc)
            throws KVException {

        // The reply starts as success; only the already-started branch and the exception branch
        // switch it to false.
        Document result = initResultDoc("start");

        // A non-null mode means an earlier start succeeded, so a repeated start is refused without
        // touching any state.
        if (mode != null) {
            logger.error("DatabaseImpl startService found service already started, mode = " + mode);
            setResultProblem(result, "start", "DatabaseImpl startService found service already started, mode = " + mode, null, null);
            return result;
        } else if (logger == null) {
            // The first start creates the class logger, which later handlers such as stopService
            // and changeMode call without a null check.
            logger = org.apache.log4j.Logger.getLogger("com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Starting database service");
        }

        try {
            Element startElt = JDOMUtil.selectElement(doc, "/service/start");
            // JDOM returns null for a missing attribute, so a start element without mode throws
            // here and the start fails through the catch below.
            String cmdMode = startElt.getAttribute("mode").getValue();

            // Only a notice; the line below replaces the registered instance with this one.
            if (theInstance != null) {
                System.out.println("********** startService found a non-null theInstance");
            }


            // initInstance loads the config, checks the driver, runs the startup SQL and creates
            // the empty ready queue. theInstance is published only after that succeeds, but before
            // the pool is filled.
            initInstance(doc, "/service/start/config");
            theInstance = this;


            // Order matters here. The queue must be filled before the manager starts reading
            // poolManagerCommands, and mode is set last, so a failure anywhere leaves the service
            // looking not started.
            setupPool();
            connectionPoolManager = new ConnectionPoolManager(this, poolManagerCommands);
            connectionPoolManager.start();

            mode = cmdMode;
            serviceStartTime = new Date();

            if (logger != null) {
                logger.info("database service successfully started");
            }
        } catch (Exception e) {
            setLastException(e);
            String detail = "";

            // The failed stage is worked out from state. A null theInstance means initInstance
            // threw, a false poolIsSetUp means setupPool threw, and otherwise the pool manager
            // failed.
            if (theInstance == null) {
                detail = ", failed initialize";
            } else if (!poolIsSetUp) {
                detail = ", failed pool setup";
            } else {
                detail = ", failed pool manager setup";
            }
            if (logger != null) {
                logger.error("DatabaseImpl.startService initialization problem" + detail + ", this exception: " + e.toString());
            } else {
                System.out.println("DatabaseImpl.startService initialization problem" + detail + ", this exception: " + e.toString());
            }
            e.printStackTrace();
            // The reply carries a general problem text, the stage detail and the exception.
            setResultProblem(result, "start", "DatabaseImpl service could not be started.", "Could not start" + detail, e);
        }

        return result;
    }


    private Document stopService(Document doc)
            throws KVException {

        Document result = initResultDoc("stop");

        // Stopping a service that has no mode is refused with status false.
        if (mode == null) {
            logger.error("DatabaseImpl stopService found service not started");
            setResultProblem(result, "stop", "DatabaseImpl startService found service not started", null, null);
            return result;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Stopping database service");
        }

        boolean madeIt = false;
        Exception savedException = null;
        try {
            // shutdown returns false when the pool does not empty within its drain window. mode
            // then stays set, so the service still counts as started. Only a PAUSE reaches the
            // pool manager, and connectionPoolManager keeps its reference.
            madeIt = shutdown();

            if (madeIt) {
                mode = null;
                serviceStartTime = null;
            }
        } catch (Exception e) {
            setLastException(e);
            savedException = e;
        }

        // A failure means either a drain timeout, where savedException stays null, or an
        // exception; the problem text and log distinguish the two.
        if (!madeIt) {
            if (logger != null) {
                logger.error("DatabaseImpl.stopService failed" + ((savedException != null) ? (" with this exception: " + savedException.toString()) : ""));
            } else {
                System.out.println("DatabaseImpl.stopService failed" + ((savedException != null) ? (" with this exception: " + savedException.toString()) : ""));
            }
            setResultProblem(result, "stop", "DatabaseImpl startService could not be stopped", null, savedException);

        } else {
            if (logger != null) {
                logger.info("database service successfully stopped");
            }
        }

        return result;
    }


    private Document setConfig(Document doc)
            throws KVException {

        Document result = initResultDoc("setConfig");

        // Requires that initInstance has already loaded a config, through start or
        // getInstanceMinimal.
        if (config == null) {
            logger.error("DatabaseImpl setConfig found no existing config");
            setResultProblem(result, "setConfig", "DatabaseImpl setConfig found no existing config", null, null);
            return result;
        }

        try {
            // The new bean is parsed before anything is torn down, so a malformed document fails
            // here without disturbing the running pool.
            DatabasePropertyBean newB = new DatabasePropertyBean(doc, "/service/setConfig/config");

            if (logger.isDebugEnabled()) {
                logger.debug("DatabaseImpl.setConfig: replacing config");
            }

            Exception savedException = null;
            boolean succeeded = false;
            try {
                // Drains the pool under the old settings. On success the bean is swapped and
                // RESUME queued. Drivers, startup SQL and the ready queue's capacity are not
                // rebuilt, so a changed poolSize does not resize readyToUseConnections.
                succeeded = shutdown();
            } catch (Exception e) {
                setLastException(e);
                savedException = e;
            }

            if (succeeded) {
                config = newB;
                initiatePoolResume();
                configChanges++;
                logger.info("database service setConfig succeeded");
            } else {
                // On failure no RESUME is queued, so the PAUSE sent by shutdown stays in force and
                // reuseReleasedConnections stays false.
                String because = (savedException == null) ? "it timed out waiting to shut down the in-use connections" :
                        ("of this exception: " + savedException.toString());
                logger.error("DatabaseImpl.setConfig: pool shutdown/restart failed because " + because);
                setResultProblem(result, "setConfig", "DatabaseImpl setConfig could not replace the current config",
                        "DatabaseImpl.setConfig: pool shutdown/restart failed because " + because, savedException);
            }
        } catch (Exception e) {
            setLastException(e);
            logger.error("DatabaseImpl.setConfig failed due to this exception: " + e.toString());
            setResultProblem(result, "setConfig", "DatabaseImpl setConfig could not replace the current config", null, e);
        }

        return result;
    }


    private Document checkConfig(Document doc)
            throws KVException {

        // Validates a candidate config without touching running state. It checks the provider
        // name, then loads the driver class, then makes one test connection. The first failing
        // stage writes its problem into the reply.
        Document result = initResultDoc("checkConfig");
        java.sql.Connection testC = null;

        if ((logger != null) && logger.isDebugEnabled()) {

            logger.debug("database service starting checkConfig");
        }

        try {
            DatabasePropertyBean newB = new DatabasePropertyBean(doc, "/service/checkConfig/config");

            String providerName = newB.getProviderName();
            // The same three case-sensitive provider strings are accepted by startDrivers and
            // getRealConnection, so a name such as "Postgresql" is rejected here.
            if (providerName.equals("SQLServer") || providerName.equals("Oracle") || providerName.equals("postgresql")) {
                // give it a shot
            } else {
                if (logger != null) {
                    logger.error("DatabaseImpl.checkConfig: Invalid DB provider: " + providerName);
                }
                setResultProblem(result, "checkConfig", "Invalid DB provider: " + providerName, null, null);
                return result;
            }

            try {
                // Loading the driver class lets it register with DriverManager before the test
                // connection is attempted.
                Class.forName(newB.getDriver());
            } catch (Exception e) {
                setLastException(e);
                String details = "Can't find driver under " + newB.getDriver();
                if (logger != null) {
                    logger.error("DatabaseImpl.checkConfig: " + details + ", failed with this exception: " + e.toString());
                } else {
                    System.out.println("DatabaseImpl.checkConfig: " + details + ", failed with this exception: " + e.toString());
                }
                setResultProblem(result, "checkConfig", "Invalid Driver: " + newB.getDriver(), details, e);
                return result;
            }

            try {
                testC = getRealConnection(newB);
                // getRealConnection returns null only for a provider outside the three, which the
                // check above has already excluded.
                if (testC == null) {
                    if (logger != null) {
                        logger.error("DatabaseImpl.checkConfig: connection to the configured database got a null connection");
                    } else {
                        System.out.println("DatabaseImpl.checkConfig: connection to the configured database got a null connection");
                    }
                    setResultProblem(result, "checkConfig", "Connection to the configured database got a null connection.", null, null);
                } else {
                    if ((logger != null) && logger.isDebugEnabled()) {
                        logger.debug("DatabaseImpl checkConfig succeeded");
                    }
                }
            } catch (Exception e) {
                setLastException(e);
                // The details name the URL, user and database from the candidate bean, but leave
                // out the password.
                String details = "Connection failed for url " + newB.getUrl() +
                        ", user " + newB.getUser() + ", db " + newB.getDatabase();
                if (logger != null) {
                    logger.error("DatabaseImpl.checkConfig: " + details + ", this exception: " + e.toString());
                } else {
                    System.out.println("DatabaseImpl.checkConfig: " + details + ", this exception: " + e.toString());
                }
                setResultProblem(result, "checkConfig", "Failed trying to connect to the configured database.", details, e);
            } finally {
                try {
                    // A failed close adds a second problem element to the reply even when the
                    // connection itself succeeded.
                    if (testC != null) {
                        testC.close();
                    }
                } catch (Exception e) {
                    setLastException(e);

                    if (logger != null) {
                        logger.error("DatabaseImpl.checkConfig: Failed closing the test connection, this exception: " + e.toString());
                    } else {
                        System.out.println("DatabaseImpl.checkConfig: Failed closing the test connection, this exception: " + e.toString());
                    }
                    setResultProblem(result, "checkConfig", "Failed closing the test connection", null, e);
                }
            }
        } catch (Exception e) {
            setLastException(e);
            if (logger != null) {
                logger.error("DatabaseImpl.checkConfig failed due to this exception: " + e.toString());
            } else {
                System.out.println("DatabaseImpl.checkConfig failed due to this exception: " + e.toString());
            }
            setResultProblem(result, "checkConfig", "checkConfig failed", null, e);
        }

        return result;
    }

    private Document changeLicense(Document doc)
            throws KVException {
        // Accepts the command and returns success without acting on the document.
        Document result = initResultDoc("changeLicense");

        return result;
    }

    private Document diagnostics(Document doc)
            throws KVException {
        // Builds a snapshot with service properties, bean settings, pool sizes, pool objects and
        // the usage report. The bean section stays empty while config is null and never includes
        // the password.
        Document result = initResultDoc("diagnostics");
        Element diagRoot = JDOMUtil.selectElement(result, "/service/diagnostics");

        Element svcPropsElement = new Element("ServiceProperties");
        diagRoot.addContent(svcPropsElement);

        String timeVal = (serviceStartTime == null) ? "not started" : serviceStartTime.toString();
        svcPropsElement.addContent(new Element("serviceStartTime").addContent(timeVal));
        svcPropsElement.addContent(new Element("connectionStatsInitTime").addContent((new Date(statsInitTime)).toString()));
        svcPropsElement.addContent(new Element("statsSnapshotTime").addContent((new Date()).toString()));
        svcPropsElement.addContent(new Element("currentMode").addContent((mode == null) ? "(none)" : mode));

        svcPropsElement.addContent(new Element("configChanges").addContent(String.valueOf(configChanges)));
        svcPropsElement.addContent(new Element("modeChanges").addContent(String.valueOf(modeChanges)));
        svcPropsElement.addContent(new Element("getInstanceMinimals").addContent(String.valueOf(getInstanceMinimals)));
        svcPropsElement.addContent(new Element("lastException").addContent(
                (lastException == null) ? "" : lastException.toString()));
        timeVal = (lastExceptionTime == null) ? "" : lastExceptionTime.toString();
        svcPropsElement.addContent(new Element("lastExceptionTime").addContent(timeVal));

        Element beanElement = new Element("beanSettings");
        diagRoot.addContent(beanElement);

        if (config != null) {
            beanElement.addContent(new Element("providerName").addContent(config.getProviderName()));
            beanElement.addContent(new Element("driver").addContent(config.getDriver()));
            beanElement.addContent(new Element("user").addContent(config.getUser()));
            beanElement.addContent(new Element("database").addContent(config.getDatabase()));
            beanElement.addContent(new Element("url").addContent(config.getUrl()));
            beanElement.addContent(new Element("poolSize").addContent(String.valueOf(config.getPoolSize())));
        }

        Element poolSizesElement = new Element("PoolSizes");
        diagRoot.addContent(poolSizesElement);

        try {
            int[] poolSizes = this.getPoolSizes();

            // Indices follow getPoolSizes: 0 in use, 1 ready, 2 waiters, 3 doomed, 4 high water.
            poolSizesElement.addContent(new Element("inUseConnections").addContent(String.valueOf(poolSizes[0])));
            poolSizesElement.addContent(new Element("readyToUseConnections").addContent(String.valueOf(poolSizes[1])));
            poolSizesElement.addContent(new Element("waiters").addContent(String.valueOf(poolSizes[2])));
            poolSizesElement.addContent(new Element("doomedConnections").addContent(String.valueOf(poolSizes[3])));
            poolSizesElement.addContent(new Element("highestConcurrentConnections").addContent(String.valueOf(poolSizes[4])));
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("DatabaseImpl diagnostics getPoolSizes failed with this exception: " + e.toString());
            }
        }

        Element poolObjectsElement = new Element("PoolObjects");
        diagRoot.addContent(poolObjectsElement);

        try {
            // Lists every pool object, idle or in use, whereas getDiagDoc keeps only allocated
            // ones.
            PoolObject[] poolObjs = this.getPoolObjects();
            for (PoolObject pObj : poolObjs) {
                poolObjectsElement.addContent(pObj.toElement());
            }
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("DatabaseImpl diagnostics getPoolObjects failed with this exception: " + e.toString());
            }
        }

        // Not wrapped in its own try, so a failure here goes to process's catch and replaces the
        // whole reply with a "process" problem.
        DbCUsageReport dbcRep = getConnectionUsageReport();
        diagRoot.addContent(dbcRep.toElement());

        return result;
    }

    private Document diagnosticsReset(Document doc)
            throws KVException {
        // Starts a new statistics window by moving the init time, resetting the sparql statistics
        // and emptying the per-comment map. connectionRequests, numberOfWaiters,
        // numberOfTimedOutWaiters and the high-water mark keep their values.
        Document result = initResultDoc("diagnosticsReset");

        statsInitTime = System.currentTimeMillis();
        sparqlGen.resetSparqlStatsMap();
        connectionUsageMap.clear();

        return result;
    }

    private Document changeMode(Document doc)
            throws KVException {

        Document result = initResultDoc("changeMode");

        // Changing mode requires a started service.
        if (this.mode == null) {
            logger.error("DatabaseImpl changeMode found service not started");
            setResultProblem(result, "changeMode", "DatabaseImpl changeMode could not change mode, service not started.", null, null);
            return result;
        }

        Element cmdElt = JDOMUtil.selectElement(doc, "/service/changeMode");

        String newMode = cmdElt.getAttribute("mode").getValue();
        // The comparison ignores case, but the stored mode keeps the caller's spelling.
        // getConnection's modifySchema restriction compares the stored mode with equals and the
        // exact spelling "modifySchema".
        if (newMode.equalsIgnoreCase(mode)) {
            logger.info("DatabaseImpl.changeMode - no change");
        } else if (newMode.equalsIgnoreCase("readWrite") || newMode.equalsIgnoreCase("shrinkWrap")) {
            // no pool pause needed
            this.mode = newMode;
            modeChanges++;
            logger.info("DatabaseImpl.changeMode - set to " + newMode);
        } else if (newMode.equalsIgnoreCase("readOnly") ||
                newMode.equalsIgnoreCase("modifySchema") ||
                newMode.equalsIgnoreCase("upgrade") ||
                newMode.equalsIgnoreCase("install")) {
            // readOnly, modifySchema, upgrade and install first drain the pool. The mode changes
            // only if shutdown succeeds, and RESUME is then queued so connections are handed out
            // again.
            logger.info("DatabaseImpl.changeMode - changing to " + newMode + "...");

            Exception savedException = null;
            boolean succeeded = false;
            try {
                succeeded = shutdown();
            } catch (Exception e) {
                setLastException(e);
                savedException = e;
            }

            if (succeeded) {
                mode = newMode;
                initiatePoolResume();
                modeChanges++;
            } else {
                // On failure the old mode stays. Each connection still held is logged with its
                // comment, its wait time and its holder's thread name, to show what kept the pool
                // from draining.
                String because = (savedException == null) ? "it timed out waiting to shut down the in-use connections" :
                        ("of this exception: " + savedException.toString());
                logger.error("DatabaseImpl.changeMode: pool shutdown failed because " + because);
                logger.info("Pool objects: ");
                for (PoolObject nextObject : inUseConnections.values()) {
                    logger.info("    next pool object: " + nextObject.getComment() + " and I've been sleeping for " + nextObject.totalTimeSleepingMS + " and holder is " + nextObject.holder);
                }

                setResultProblem(result, "changeMode", "DatabaseImpl changeMode: staying in " + mode + " mode.  Could not go into " + newMode + " mode",
                        "DatabaseImpl.changeMode: staying in " + mode + " mode.  Could not go into " + newMode + " mode because " + because, savedException);
            }
        } else {
            // Any other value is rejected, and the current mode is left as it was.
            logger.info("DatabaseImpl.changeMode - unknown mode: " + newMode);
            setResultProblem(result, "changeMode", "DatabaseImpl changeMode: unknown mode: " + newMode, null, null);
        }
        return result;
    }


    /**
     * Private methods that handle result documents
     */

    private Document initResultDoc(String cmd) {

        // Produces <service><cmd><status>true</status></cmd></service>. The command name is used
        // as an element name, and setResultProblem finds the element by /service/cmd, so both
        // calls must pass the same name.
        Element svcElt = new Element("service");
        Document result = new Document(svcElt);
        Element cmdElt = new Element(cmd);
        svcElt.addContent(cmdElt);
        cmdElt.addContent(new Element("status").addContent("true"));

        return result;
    }

    private void setResultStatus(Document doc, String cmd, boolean succeeded) {
        // Overwrites the status text of the named command with "true" or "false".
        JDOMUtil.setvalue(doc, "/service/" + cmd + "/status", (succeeded ? "true" : "false"));
        return;
    }

    private void setResultProblem(Document doc, String cmd, String problem, String problemDetails, Throwable t) {
        // Sets status to false and appends a problem element, with empty text for a null problem.
        // It adds problemDetails when given, and a problemException holding the throwable's
        // toString when given. Each call appends another problem, so repeated calls stack.
        JDOMUtil.setvalue(doc, "/service/" + cmd + "/status", "false");
        Element cmdElt = JDOMUtil.selectElement(doc, "/service/" + cmd);
        Element probElt = new Element("problem").addContent((problem == null) ? "" : problem);
        cmdElt.addContent(probElt);

        if (problemDetails != null) {
            Element detailsElt = new Element("problemDetails").addContent(problemDetails);
            cmdElt.addContent(detailsElt);
        }

        if (t != null) {
            Element excElt = new Element("problemException");
            Element exceptionStringElt = new Element("exceptionString").addContent(t.toString());
            excElt.addContent(exceptionStringElt);

            // Only a KVException adds its error code and full stack trace text; other throwables
            // contribute only their toString.
            if (t instanceof KVException) {
                Element code = new Element("KVExceptionCode").addContent(String.valueOf(((KVException) t).getErrorCode()));
                Element traceback = new Element("traceback").addContent(((KVException) t).getFullStackTraceString());
                excElt.addContent(code);
                excElt.addContent(traceback);
            }

            cmdElt.addContent(excElt);
        }

        return;
    }

    /**
     * A smaller diagnostics tree, rooted at <diagnostics>, that shutdown logs while draining. It
     * holds pool sizes and only the pool objects currently allocated.
     */
    private Document getDiagDoc() {

        Element diagRoot = new Element("diagnostics");
        Document diagDoc = new Document(diagRoot);

        Element poolSizesElement = new Element("PoolSizes");
        diagRoot.addContent(poolSizesElement);

        try {
            int[] poolSizes = this.getPoolSizes();

            poolSizesElement.addContent(new Element("inUseConnections").addContent(String.valueOf(poolSizes[0])));
            poolSizesElement.addContent(new Element("readyToUseConnections").addContent(String.valueOf(poolSizes[1])));
            poolSizesElement.addContent(new Element("waiters").addContent(String.valueOf(poolSizes[2])));
            poolSizesElement.addContent(new Element("doomedConnections").addContent(String.valueOf(poolSizes[3])));
            poolSizesElement.addContent(new Element("highestConcurrentConnections").addContent(String.valueOf(poolSizes[4])));
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("DatabaseImpl diagnostics getPoolSizes failed with this exception: " + e.toString());
            }
        }

        Element poolObjectsElement = new Element("PoolObjects");
        diagRoot.addContent(poolObjectsElement);

        try {
            PoolObject[] poolObjs = this.getPoolObjects();
            for (PoolObject pObj : poolObjs) {
                if (pObj.isAllocated) {
                    poolObjectsElement.addContent(pObj.toElement());
                }
            }
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("DatabaseImpl diagnostics getPoolObjects failed with this exception: " + e.toString());
            }
        }

        return diagDoc;
    }

    /**
     * Private methods that manage the Database config
     */

    private void initInstance(Document doc, String xpath)
            throws KVException {

        if ((logger != null) && logger.isDebugEnabled()) {

            logger.debug("DatabaseImpl initializing instance");
        }

        // A bean that cannot be built is fatal. The document is printed, or "(unreadable doc)" if
        // it cannot be rendered, and KVException 11 is thrown before config changes.
        try {
            DatabasePropertyBean newB = new DatabasePropertyBean(doc, xpath);
            // config is replaced before the driver check, so if startDrivers throws afterwards the
            // new bean stays in place.
            config = newB;
        } catch (Exception e) {
            setLastException(e);

            String configString = null;
            try {
                configString = JDOMUtil.jdomToString(doc, true);
            } catch (Exception e2) {
                configString = "(unreadable doc)";
            }
            System.out.println("Can't load Database config from this doc: " + ((doc == null) ? configString : doc) +
                    ".  Bailing out now.");
            throw new KVException(11,
                    "Can't load Database config.  Bailing out now.", e);
        }

        // startDrivers throws KVException 1001 if the driver or a first connection fails.
        // runStartupDatabaseCommands logs its own errors and lets initialization continue.
        startDrivers();
        runStartupDatabaseCommands();

        // Created with capacity poolSize and fair ordering, so threads blocked on it are served
        // first come, first served. The capacity also caps how many idle connections
        // releaseConnection can put back.
        readyToUseConnections = new ArrayBlockingQueue<PoolObject>(config.getPoolSize(), true);

        if (logger != null) {
            logger.info("DatabaseImpl initialized");
        }
        return;
    }

    /**
     * Uses the current config bean, so initInstance or getInstanceMinimal must have set it first.
     */
    public void startDrivers()
            throws KVException {
        startDrivers(config);
    }

    /**
     * Checks the provider string, loads the driver class, then opens one connection only to log
     * driver, database and JVM details before closing it. Each failure is recorded and thrown as
     * KVException 1001.
     */
    public void startDrivers(DatabasePropertyBean propsBean)
            throws KVException {
        String providerName = propsBean.getProviderName();
        if (providerName.equals("SQLServer") || providerName.equals("Oracle") || providerName.equals("postgresql")) {
            // give it a shot
        } else {
            throw new KVException(1001,
                    "Unsupported db provider Name: " + propsBean.getProviderName());
        }

        try {
            Class.forName(propsBean.getDriver());
        } catch (Exception e) {
            setLastException(e);
            throw new KVException(1001,
                    "Can't find database driver under " + propsBean.getDriver(), e);
        }

        try {
            java.sql.Connection c = getRealConnection(propsBean);

            java.sql.DatabaseMetaData meta = c.getMetaData();

            if (logger != null) {
                logger.info("JDBC driver version is " + meta.getDriverVersion());
                logger.info("The driver class is " + propsBean.getDriver());
                logger.info("Database product name is " + meta.getDatabaseProductName());
                logger.info("Database product version is " + meta.getDatabaseProductVersion());
                logger.info("JDBC driver name is " + meta.getDriverName());
                logger.info("URL is " + meta.getURL());
                logger.info("JDBC driver version is " + meta.getDriverVersion());
                logger.info("Java vm Version is " + java.lang.System.getProperties().getProperty("java.vm.version"));
                logger.info("Java vm name is " + java.lang.System.getProperties().getProperty("java.vm.name"));
                logger.info("Java runtime version is " + java.lang.System.getProperties().getProperty("java.runtime.version"));
                logger.info("Java Default CharSet is " + java.lang.System.getProperties().getProperty("file.encoding"));
            }

            c.close();
        } catch (Exception e) {
            setLastException(e);
            throw new KVException(1001,
                    "Can't get a connection to the database", e);
        }

        return;
    }

    public void runStartupDatabaseCommands() {
        if (logger != null) {
            logger.info("runStartupDatabaseCommands");
        }

        // Runs statements on one direct connection outside the pool. The first failing statement
        // ends the run, and the error is logged and swallowed, so startup continues without the
        // remaining statements.
        String providerName = config.getProviderName();
        java.sql.Connection c = null;
        java.sql.Statement s = null;
        try {
            Class.forName(config.getDriver());
            c = getRealConnection();
            s = c.createStatement();

            String[] commands = config.getStartupDatabaseCommands();
            // SQLServer providers always get snapshot isolation and READ_COMMITTED_SNAPSHOT
            // enabled on the database.
            if (providerName.equals("SQLServer")) {
                // The database name is inserted into these statements as written. Both run before
                // any configured command and only for the SQLServer provider.
                String[] mandatoryCommands = {"ALTER DATABASE " + config.getDatabase() + " SET ALLOW_SNAPSHOT_ISOLATION ON",
                        "ALTER DATABASE " + config.getDatabase() + " SET READ_COMMITTED_SNAPSHOT ON WITH ROLLBACK IMMEDIATE"};
                for (String mandatoryCommand : mandatoryCommands) {
                    if (logger != null) {
                        logger.info("Running mandatory command " + mandatoryCommand);
                    }
                    s.executeUpdate(mandatoryCommand);
                }
            }
            for (String command : commands) {
                // Both placeholder forms are replaced. For example, "ALTER DATABASE ##database##
                // SET X" with database "docs" becomes "ALTER DATABASE docs SET X".
                String query = command.replace("+database+", config.getDatabase());
                query = query.replace("##database##", config.getDatabase());
                if (logger != null) {
                    logger.info("Executing: " + query);
                }
                s.executeUpdate(query);
            }
        } catch (Exception e) {
            setLastException(e);
            if (logger != null) {
                logger.info("Error running startupDatabaseCommands " + e);
            } else {
                System.out.println("Error running startupDatabaseCommands " + e);
            }
        } finally {
            // Closes the statement, then the connection, ignoring errors from either close.
            try {
                if (s != null) {
                    s.close();
                }
            } catch (java.sql.SQLException e) {
            }
            try {
                if (c != null) {
                    c.close();
                }
            } catch (java.sql.SQLException e) {
            }
        }
    }

    protected DatabasePropertyBean getConfig() {
        return config;
    }

    /**
     * Public methods implementing DbC commands
     */

    @Override
    public DbMembership getDbMembership(String userHandleIndex, DbC c)
            throws KVException {

        // Delegates the lookup to the given connection handle and pairs the answer with the index
        // it was asked for.
        return new DbMembership(userHandleIndex, c.getMembership(userHandleIndex));
    }


    /**
     * Private methods that DbC uses
     */
    private static boolean poolIsSetUp = false;
    /**
     * Idle connections. initInstance creates the queue, setupPool fills it, getConnection takes
     * from it, releaseConnection offers back to it and shutdown drains it. The flag poolIsSetUp is
     * static, so it is shared by every instance in the JVM.
     */
    protected ArrayBlockingQueue<PoolObject> readyToUseConnections = null;
    /**
     * Keyed by the DbCImpl handed to the caller. releaseConnection, recordAndResetUsage and
     * additionalConnectionUsage all find the PoolObject through that handle.
     */
    protected ConcurrentHashMap<DbCImpl, PoolObject> inUseConnections = new ConcurrentHashMap<DbCImpl, PoolObject>();
    /**
     * Closed connections waiting for the pool manager; each offer here is paired with a
     * DOOMED_CONNECTION command.
     */
    protected LinkedBlockingQueue<PoolObject> doomedConnections = new LinkedBlockingQueue<PoolObject>();
    /**
     * Threads currently waiting inside getConnection. Only its size is used, in logs and
     * diagnostics.
     */
    protected LinkedBlockingQueue<Thread> waiters = new LinkedBlockingQueue<Thread>();

    /**
     * Source of PoolObject serial numbers, which start at 1 because incrementAndGet is used.
     */
    protected java.util.concurrent.atomic.AtomicInteger poolObjectSerialNumber = new java.util.concurrent.atomic.AtomicInteger(0);

    /**
     * setupPool adds one for each connection it opens. In this class the value is only written to
     * the pool logs.
     */
    protected int currentPoolCount = 0;
    /**
     * Command channel to ConnectionPoolManager, carrying REQUEST_CONNECTION, DOOMED_CONNECTION,
     * PAUSE and RESUME. It is unbounded, so put never blocks.
     */
    protected LinkedBlockingQueue<ConnectionPoolCommand> poolManagerCommands = new LinkedBlockingQueue<ConnectionPoolCommand>();
    /**
     * False between initiatePoolPause and initiatePoolResume. While it is false, releaseConnection
     * closes every returned connection instead of requeuing it, which is how shutdown empties the
     * in-use set.
     */
    private boolean reuseReleasedConnections = true;
    /**
     * shutdown waits on this after sending PAUSE; the pool manager is expected to set it.
     */
    protected boolean poolManagerIsPaused = false;

    @Override
    public DbC getConnection(String comment)
            throws KVException {
        // -1 asks for the configured wait as the budget.
        return getConnection(comment, -1);
    }

    /**
     * The fast path takes an idle connection without blocking and validates it. If none is idle or
     * it fails validation, the thread registers as a waiter, queues one REQUEST_CONNECTION and
     * polls until the budget runs out. A timeout throws KVException 1023, which the outer catch
     * wraps as 1007, so callers always see 1007.
     */
    @Override
    public DbC getConnection(String comment, long startupTimeoutMS)
            throws KVException {
        if (config.getLogConnectionPool()) {
            logger.info("++ getConnection (" + comment + ") - ready? " + readyToUseConnections.size() + ", inUse? "
                    + inUseConnections.size() + ", doomed? " + doomedConnections.size() + ", waiters? "
                    + waiters.size() + ", poolCount? " + currentPoolCount);
        }
        // Fails with 1024 until some instance in this JVM has completed setupPool.
        if (!poolIsSetUp) {
            throw new KVException(1024,
                    "Database in minimal state, no connection pool");
        }
        // while modifySchema is in progress only these commands may get a connection
        if (mode.equals("modifySchema") &&
                !comment.equals("modifySchema") &&
                !comment.equals("lookupUser") &&
                !comment.equals("triggerEvents")) {
            throw new KVException(1058,
                    "Connection refused because modifySchema is in progress");
        }

        // Requests refused above are not counted.
        connectionRequests.incrementAndGet();

        if (startupTimeoutMS == -1) { // this is the default case
            // Only -1 is replaced. A passed value of 0 or less skips the wait loop entirely, so
            // the caller times out right after queuing its request.
            startupTimeoutMS = config.getWaitMS();
        }


        java.sql.Connection c = null;

        try {
            // Non-blocking; returns null when no idle connection is queued.
            PoolObject mine = readyToUseConnections.poll();
            if (mine != null) {
                // false means validation failed and the connection was already doomed, so the
                // caller falls through to waiting.
                if (makeItMine(mine, comment, startupTimeoutMS)) {
                    if (config.getLogConnectionPool()) {
                        logger.info("++ getConnection (" + comment + ") got " + mine.serialNumber + ", " + mine.theConnection + " - ready? " + readyToUseConnections.size() + ", inUse? "
                                + inUseConnections.size() + ", doomed? " + doomedConnections.size() + ", waiters? "
                                + waiters.size() + ", poolCount? " + currentPoolCount);
                    }
                    return mine.theConnection;
                }
            }

            waiters.add(Thread.currentThread());

            // One request for each waiting caller, so the manager sees how many connections are
            // wanted.
            poolManagerCommands.put(ConnectionPoolCommand.REQUEST_CONNECTION);
            numberOfWaiters.incrementAndGet();
            if (config.getLogConnectionPool()) {
                logger.info("++ getConnection add REQUEST command, waiters=" + waiters.size() + ", cmdQ? " + poolManagerCommands.size());
            }
            // The wait budget comes from startupTimeoutMS, which defaults to the configured wait
            // when the sentinel is passed.
            long remainingTime = startupTimeoutMS;
            long tRemaining, t1, t2;
            t1 = System.currentTimeMillis();
            try {
                while (remainingTime > 0) {
                    tRemaining = System.currentTimeMillis();

                    // Each poll waits at most for what is left of the budget.
                    mine = readyToUseConnections.poll(remainingTime, TimeUnit.MILLISECONDS);

                    // Subtracts the real time spent. For example, with a 5000 ms budget, a poll
                    // that waits 1200 ms and returns a dead connection leaves 3800 ms for the next
                    // poll.
                    remainingTime -= (System.currentTimeMillis() - tRemaining);

                    if (mine != null) {
                        if (makeItMine(mine, comment, startupTimeoutMS)) {
                            t2 = System.currentTimeMillis();
                            // Overwrites the zero that makeItMine set with the full time since
                            // this thread started waiting; releaseConnection later adds it to the
                            // statistics.
                            mine.totalTimeSleepingMS = t2 - t1;
                            return mine.theConnection;
                        }
                    }
                }

                numberOfTimedOutWaiters.incrementAndGet();
                logger.error("DatabaseImpl.getConnection: Timed out waiting for a connection, waiting to do command " + comment +
                        ".  There are this many waiters counting me: " + waiters.size());
                throw new KVException(1023, "Timed out waiting for a connection, waiting to do command " + comment);
            } finally {
                // Runs on every exit from the wait, whether by return, timeout or interrupt, so
                // waiters only holds threads still inside this block.
                waiters.remove(Thread.currentThread());
            }
        } catch (Exception e) {
            // Every exception ends here, including the 1023 timeout and an interrupt during poll,
            // and is rethrown as KVException 1007 with the original as its cause.
            setLastException(e);
            logger.error("DatabaseImpl.getConnection: failed to get connection because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            try {
                if (c != null) {
                    c.close();
                }
            } catch (java.sql.SQLException e3) {
                // ignore
                setLastException(e3);
            }
            throw new KVException(1007, "DatabaseImpl.getConnection: failed to get connection", e);
        }
    }

    /**
     * Validates the connection, brings its schema up to date, then marks it allocated to the
     * current thread. The start time is reset, the comment stack is replaced with just this
     * comment, and the connection is registered as in use. Returns false when validation fails or
     * any step throws, after logging the exception.
     */
    private boolean makeItMine(PoolObject mine, String comment, long startupTimeoutMS) {

        try {
            // validate the connection, throwing it out if bad
            if (ensureValidConnection(mine)) {
                mine.theConnection.ensureCurrentSchema();

                mine.isAllocated = true;
                mine.holder = Thread.currentThread().getName();
                mine.startTime = System.currentTimeMillis();
                mine.clearComment();
                mine.pushComment(comment);
                mine.totalTimeSleepingMS = 0;

                inUseConnections.put(mine.theConnection, mine);

                // For example, if seven connections are now in use and the previous peak was six,
                // the peak becomes seven.
                if (inUseConnections.size() > connectionHighWater) {
                    connectionHighWater = inUseConnections.size();
                }

                return true;
            }
        } catch (Exception e) {
            setLastException(e);
            logger.error("DatabaseImpl.makeItMine: Pressing on after shutdown of dropped connection failed: " + e.getClass().getName() + " with this message: " + e.getMessage());
            System.err.println("DatabaseImpl.makeItMine: Pressing on after shutdown of dropped connection failed: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the handle from the in-use map, failing with KVException 2 for an unknown handle. It
     * records statistics when a comment exists and logs and clears SQL warnings. It then requeues
     * or dooms the connection depending on its autocommit state. Returns the usage item, or null
     * when no comment was on the stack.
     */
    @Override
    public DbCUsageItem releaseConnection(DbC releaseThis)
            throws KVException {

        ((DbCImpl) releaseThis).resetForRelease();

        DbCUsageItem usageItem = null;
        long currentTime = System.currentTimeMillis();


        PoolObject nextObject = inUseConnections.get(releaseThis);
        if (nextObject == null) {
            logger.fatal("DatabaseImpl.releaseConnection: this released connection isn't counted as an in-use connection.  That's very bad.");
            throw new KVException(2,
                    "DatabaseImpl.releaseConnection: this released connection isn't counted as an in-use connection.  That's very bad.");
        } else {
            inUseConnections.remove(releaseThis);
        }

        // Measured from startTime, which makeItMine or recordAndResetUsage last set. For example,
        // a start time of 10000 and a release at 10450 gives 450 ms.
        long totalTimeRunningMS = currentTime - nextObject.startTime;
        long totalTimeSleepingMS = nextObject.totalTimeSleepingMS;

        if (config.getLogConnectionPool()) {
            logger.info("++ DatabaseImpl.releaseConnection " + nextObject.serialNumber + ": command " + nextObject.getComment() + " held its connection for " + totalTimeRunningMS + " ms.  Has Comment?: " + nextObject.hasComment() + " on instance " + releaseThis);
        } else if (logger.isDebugEnabled()) {
            logger.debug("DatabaseImpl.releaseConnection: command " + nextObject.getComment() + " held its connection for " + totalTimeRunningMS + " ms.  Has Comment?: " + nextObject.hasComment());
        }

        if (nextObject.hasComment()) {
            usageItem = updateServerStats(nextObject.getComment(), totalTimeRunningMS, totalTimeSleepingMS, nextObject.startTime);
        }

        boolean cleanTransaction = false;

        try {
            // Warnings are listed only when the config asks for it, but they are always cleared so
            // the next holder does not inherit them.
            if (config.getEnableConnectionWarning()) {
                int warningCountOnThisConnection = 0;
                for (java.sql.SQLWarning w = ((DbCImpl) releaseThis).getConnection().getWarnings(); w != null; w = w.getNextWarning()) {
                    logger.info("DatabaseImpl.releaseConnection on connection " + ((DbCImpl) releaseThis).getConnection() + ": " + w + ".  Message: " + w.getMessage() + ", errorCode: " + w.getErrorCode() + ", sqlState: " + w.getSQLState());
                    warningCountOnThisConnection++;
                }
                logger.info("DatabaseImpl.releaseConnection on connection " + ((DbCImpl) releaseThis).getConnection() + ": This connection held " + warningCountOnThisConnection + " warnings.");
            }
            ((DbCImpl) releaseThis).getConnection().clearWarnings();
        } catch (java.sql.SQLException we) {
            logger.info("DatabaseImpl.releaseConnection: got this exception enumerating warnings: " + we.getClass().getName() + " with message " + we.getMessage());
        }

        try {
            // Autocommit on is taken as no open transaction. If reading it fails, cleanTransaction
            // stays false and the connection is closed rather than reused.
            cleanTransaction = ((DbCImpl) releaseThis).getConnection().getAutoCommit();
        } catch (java.sql.SQLException sqle) {
            setLastException(sqle);
        }
        // Resets the object for its next holder; startTime becomes the release time, so idle time
        // can be measured from it.
        if (cleanTransaction) {
            nextObject.clearComment();
            nextObject.holder = "nobody";
            nextObject.isAllocated = false;
            nextObject.startTime = currentTime;

            try {
                if (reuseReleasedConnections) {
                    // offer fails when the ready queue is already at its poolSize capacity; the
                    // surplus connection is then closed and doomed.
                    if (!readyToUseConnections.offer(nextObject)) {
                        ((DbCImpl) releaseThis).close();
                        doomedConnections.offer(nextObject);
                        poolManagerCommands.put(ConnectionPoolCommand.DOOMED_CONNECTION);
                        if (config.getLogConnectionPool()) {
                            logger.info("++ put command DOOMED 2 , cmdQ? " + poolManagerCommands.size());
                        }
                    }
                } else {
                    ((DbCImpl) releaseThis).close();
                    doomedConnections.offer(nextObject);
                    poolManagerCommands.put(ConnectionPoolCommand.DOOMED_CONNECTION);
                    if (config.getLogConnectionPool()) {
                        logger.info("++ put command DOOMED , cmdQ? " + poolManagerCommands.size());
                    }
                }
            } catch (InterruptedException e) {
                setLastException(e);
                logger.info("DatabaseImpl.releaseConnection got this InterruptedException getting rid of connections: " + e.getClass().getName() + " with message: " + e.getMessage());
            }
        } else {
            // the transaction was left open, so the connection is closed instead of reused.
            logger.error("DatabaseImpl.releaseConnection: Closing connection with incomplete transaction, holder=" + nextObject.holder + ", comment=" + nextObject.getComment());
            // At most ten close attempts. tries drops from 9 to 0 on successive failures, and a
            // sleep of 500 ms follows only while it is still above 1. Ten failures therefore sleep
            // eight times, 4000 ms in all, and log the final message twice. The object never
            // returns to the ready queue on this path.
            int tries = 10;
            long sleeptime = 500L;
            while (tries-- > 0) {
                try {
                    ((DbCImpl) releaseThis).close();
                    doomedConnections.offer(nextObject);
                    poolManagerCommands.put(ConnectionPoolCommand.DOOMED_CONNECTION);
                    if (config.getLogConnectionPool()) {
                        logger.info("++ put command DOOMED transaction problem , cmdQ? " + poolManagerCommands.size());
                    }
                    break;
                } catch (Exception e) {
                    setLastException(e);
                    logger.error("Got this Exception on try # " + tries + " in releaseConnection: " + e.getClass().getName() + " with this message: " + e.getMessage());
                    if (tries > 1) {
                        try {
                            Thread.currentThread().sleep(sleeptime);
                            continue;
                        } catch (InterruptedException ie) {
                            // getting woken up doesn't worry me.
                            continue;
                        }
                    }
                    logger.error("Failed to close connection with incomplete transaction, continuing anyway.");
                }
            }
        }

        return usageItem;
    }


    @Override
    public void recordAndResetUsage(DbC connection)
            throws KVException {
        // The handle must currently be held. The time since startTime is charged to the current
        // comment, then the clock restarts, the comment is popped and the wait time is zeroed.
        // Each section tagged by additionalConnectionUsage is timed on its own.
        PoolObject nextObject = inUseConnections.get(connection);

        long currentTime = System.currentTimeMillis();
        long totalTimeRunningMS = currentTime - nextObject.startTime;
        long totalTimeSleepingMS = nextObject.totalTimeSleepingMS;

        if (logger.isDebugEnabled()) {
            logger.debug("DatabaseImpl.recordAndResetUsage: command " + nextObject.getComment() + " held its connection for " + totalTimeRunningMS + " ms");
        }
        updateServerStats(nextObject.getComment(), totalTimeRunningMS, totalTimeSleepingMS, nextObject.startTime);
        nextObject.startTime = currentTime;
        nextObject.popComment();
        nextObject.totalTimeSleepingMS = 0L;
    }

    @Override
    public void additionalConnectionUsage(DbC connection, String newComment) {
        // Pushes a comment onto the held connection's stack; recordAndResetUsage later records
        // time under it and pops it.
        PoolObject nextObject = inUseConnections.get(connection);
        nextObject.pushComment(newComment);
    }

    private void setupPool()
            throws KVException {

        // With pool management enabled, only the configured minimum is opened at start; otherwise
        // the full poolSize is opened.
        setupPool((config.getEnablePoolManagement() ? config.getMinPoolSize() : config.getPoolSize()));
    }

    private void setupPool(int poolSize)
            throws KVException {

        // Only logs; setup continues even if the pool already holds connections.
        if ((readyToUseConnections.size() != 0) ||
                (inUseConnections.size() != 0)) {
            logger.fatal("DatabaseImpl.setupPool found a non-empty pool!  Quit before we get in deeper.");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("DatabaseImpl.setupPool: starting setup");
        }

        int gotThisMany = 0;
        // A do-while, so at least one connection is opened even when poolSize is 0. For example, a
        // minimum of 0 still yields one connection.
        do {
            java.sql.Connection nextConnection = null;
            try {
                nextConnection = getRealConnection(config);
            } catch (Exception e) {
                setLastException(e);
                logger.error("DatabaseImpl.setupPool has failed to establish a connection, getting this exception: "
                        + e.getClass().getName() + " with this message: " + e.getMessage()
                        + ".  setupPool successfully got this many, leading up to this: " + gotThisMany);
                // The first failed connection aborts setup with KVException 10. Connections
                // already queued stay in the ready queue, and poolIsSetUp stays false.
                throw new KVException(10, "failed to establish a connection");
            }

            // null comes only from a provider outside the three, and the method then returns
            // without setting poolIsSetUp.
            if (nextConnection == null) {
                return;
            }

            try {
                // put blocks when the queue is full. An interrupt is swallowed, and both counters
                // below still increase even though nothing was queued.
                readyToUseConnections.put(new PoolObject(new DbCImpl(nextConnection, logger, config), poolObjectSerialNumber.incrementAndGet()));
            } catch (InterruptedException ie) {
            }

            gotThisMany++;
            currentPoolCount++;
            if (config.getLogConnectionPool()) {
                logger.info("++ setup pool adding " + poolObjectSerialNumber.get());
            }
        } while (gotThisMany < poolSize);
        System.out.println("ENDING setupPool");
        // Only a completed loop sets the static flag that getConnection checks.
        poolIsSetUp = true;
        return;
    }

    /**
     * Returns true at once when no pool manager exists. Otherwise it pauses the manager, waits for
     * the acknowledgement, then closes idle connections until both the ready and in-use sets are
     * empty or ten times waitMS passes. For example, a waitMS of 3000 gives a 30000 ms window.
     * Held connections come back through releaseConnection, which closes them while reuse is off.
     */
    private boolean shutdown() {

        if (connectionPoolManager == null) {
            return true;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("DatabaseImpl.shutdown: starting shutdown");
        }

        initiatePoolPause();

        // There is no time limit on this wait; interrupts during the sleep are ignored and the
        // loop keeps waiting.
        while (!poolManagerIsPaused) {
            // we're waiting for the pool manager to set
            // poolManagerIsPaused to true
            try {
                Thread.currentThread().sleep(config.getSleepTime());
            } catch (InterruptedException ie) {
            }
        }

        long totalWaitTime = (config.getWaitMS() * 10);
        long drainStartTime = System.currentTimeMillis();

        try {

            // drain the ready connections until the pool is empty or the wait time runs out
            do {
                // Success needs both sets empty; doomedConnections may still hold entries for the
                // manager to process.
                if ((readyToUseConnections.size() == 0) && (inUseConnections.size() == 0)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("DatabaseImpl.shutdown: successful shutdown");
                    }
                    return true;
                }

                if (config.getLogConnectionPool()) {
                    logger.info("++ wait so far: " + (System.currentTimeMillis() - drainStartTime) + ", ready? " + readyToUseConnections.size() + ", inUse? "
                            + inUseConnections.size());
                    logger.info("++ pool diag: " + JDOMUtil.jdomToString(getDiagDoc(), true));
                }
                // Each pass waits up to the configured sleep time for an idle connection, which
                // also paces the timeout check.
                PoolObject nextObject = readyToUseConnections.poll(config.getSleepTime(), TimeUnit.MILLISECONDS);

                if (nextObject != null) {
                    nextObject.theConnection.close();
                    doomedConnections.offer(nextObject);
                    poolManagerCommands.put(ConnectionPoolCommand.DOOMED_CONNECTION);
                    if (config.getLogConnectionPool()) {
                        logger.info("++ put command DOOMED, shutdown , cmdQ? " + poolManagerCommands.size());
                    }
                }
            } while ((System.currentTimeMillis() - drainStartTime) <= totalWaitTime);
            if (logger.isDebugEnabled()) {
                logger.debug("DatabaseImpl.shutdown: timed out, returning incomplete");
            }
            return false;
        } catch (InterruptedException e) {
        }
        if (logger.isDebugEnabled()) {
            logger.debug("DatabaseImpl.shutdown: successful shutdown");
        }
        return true;
    }


    private void initiatePoolPause() {

        // Turned off before PAUSE is queued, so any connection released from this point is closed
        // instead of requeued.
        reuseReleasedConnections = false;
        try {
            poolManagerCommands.put(ConnectionPoolCommand.PAUSE);
        } catch (InterruptedException ie) {
        }
        if (config.getLogConnectionPool()) {
            logger.info("++ put command PAUSE initiatePoolPause , cmdQ? " + poolManagerCommands.size());
        }
        return;
    }

    private void initiatePoolResume() {

        try {
            // RESUME is queued before reuse is turned back on.
            poolManagerCommands.put(ConnectionPoolCommand.RESUME);
        } catch (InterruptedException ie) {
        }
        if (config.getLogConnectionPool()) {
            logger.info("++ put command RESUME initiatePoolResume , cmdQ? " + poolManagerCommands.size());
        }
        reuseReleasedConnections = true;
        return;
    }


    /**
     * Public methods implementing PoolDiag
     */

    @Override
    public PoolObject[] getPoolObjects()
            throws Exception {


        // Collects by serial number, so an object seen in both the in-use map and the ready queue
        // during a move is listed once. The array follows HashMap order, not serial order, is
        // empty before setup and leaves out doomed connections.
        java.util.HashMap<Integer, PoolObject> returnThese = new java.util.HashMap<Integer, PoolObject>();

        if (poolIsSetUp) {
            for (PoolObject nextObject : inUseConnections.values()) {
                returnThese.put(new Integer(nextObject.serialNumber), nextObject);
            }

            for (PoolObject nextObject : readyToUseConnections) {
                returnThese.put(new Integer(nextObject.serialNumber), nextObject);
            }
        }

        PoolObject[] poolArray = new PoolObject[returnThese.size()];
        int next = 0;
        for (Integer nextSerialNumber : returnThese.keySet()) {
            poolArray[next++] = returnThese.get(nextSerialNumber);
        }

        return poolArray;
    }

    @Override
    public int[] getPoolSizes()
            throws Exception {

        // The positions are fixed and read by index in diagnostics and getDiagDoc: in use, ready,
        // waiters, doomed, high water.
        return new int[]{inUseConnections.size(),
                readyToUseConnections.size(),
                waiters.size(),
                doomedConnections.size(),
                connectionHighWater};
    }

    @Override
    public long getConnectionRequestCount() {
        return connectionRequests.longValue();
    }

    @Override
    public DbCUsageReport getConnectionUsageReport()
            throws KVException {

        // Combines the per-comment map, the sparql statistics and the request, waiter, time-out
        // and high-water counters.
        return new DbCUsageReport(connectionUsageMap,
                sparqlGen.getSparqlStatsMap(),
                numberOfTimedOutWaiters.longValue(),
                connectionRequests.longValue(),
                numberOfWaiters.longValue(),
                connectionHighWater);
    }

    /**
     * Pings the handle. If the handle is null or the ping fails, it closes the connection, moves
     * it to doomedConnections with a DOOMED_CONNECTION command and drops the reference. If the
     * close throws, the object is not doomed, is held by no queue, and its reference is dropped
     * all the same.
     */
    protected boolean ensureValidConnection(PoolObject p) {

        if ((p.theConnection != null) &&
                p.theConnection.pingConnection(true)) {
            return true;
        } else {
            try {
                if (p.theConnection != null) {
                    p.theConnection.close();
                    doomedConnections.offer(p);
                    poolManagerCommands.put(ConnectionPoolCommand.DOOMED_CONNECTION);
                    if (config.getLogConnectionPool()) {
                        logger.info("++ put command DOOMED, lost soul , cmdQ? " + poolManagerCommands.size());
                    }
                    p.theConnection = null;
                }
            } catch (Exception e2) {
                setLastException(e2);
                logger.error("DatabaseImpl.ensureValidConnection: Pressing on after shutdown of dropped connection failed: " + e2.getClass().getName() + " with this message: " + e2.getMessage());
                System.err.println("DatabaseImpl.ensureValidConnection: Pressing on after shutdown of dropped connection failed: " + e2.getClass().getName() + " with this message: " + e2.getMessage());
            }
            p.theConnection = null;
            return false;
        }
    }

    @Override
    public DbCUsageItem updateServerStats(String comment, long totalTimeRunningMS, long totalTimeSleepingMS, long startTimeMS) {
        // The returned item describes just this call, while the map entry accumulates across
        // calls.
        DbCUsageItem usageItem = new DbCUsageItem();
        usageItem.totalTimeRunningMS = totalTimeRunningMS;
        usageItem.totalTimeSleepingMS = totalTimeSleepingMS;
        usageItem.commandName = comment;

        DbCCallStats stats = connectionUsageMap.get(comment);
        // For example, a first "search" call of 120 ms gives calls 1, total 120, with highest and
        // lowest both 120. A second call of 80 ms gives calls 2, total 200 and lowest 80 with its
        // start time. A tie with the current highest or lowest leaves the recorded time unchanged.
        if (stats == null) {
            stats = new DbCCallStats();
            stats.numberOfCalls = 1;
            stats.totalTimeRunningMS = totalTimeRunningMS;
            stats.totalTimeSleepingMS = totalTimeSleepingMS;
            stats.highest = totalTimeRunningMS;
            stats.highestTime = startTimeMS;
            stats.lowest = totalTimeRunningMS;
            stats.lowestTime = startTimeMS;
            connectionUsageMap.put(comment, stats);
        } else {
            stats.numberOfCalls++;
            stats.totalTimeRunningMS += totalTimeRunningMS;
            stats.totalTimeSleepingMS += totalTimeSleepingMS;
            if (totalTimeRunningMS > stats.highest) {
                stats.highest = totalTimeRunningMS;
                stats.highestTime = startTimeMS;
            }
            if (totalTimeRunningMS < stats.lowest) {
                stats.lowest = totalTimeRunningMS;
                stats.lowestTime = startTimeMS;
            }
        }

        return usageItem;
    }

    public java.sql.Connection getRealConnection() throws Exception {
        // Fails with KVException 11 when no config has been loaded yet.
        if (config == null) {
            System.out.println("No config available");
            throw new KVException(11, "No config available");
        }
        return getRealConnection(config);
    }

    protected java.sql.Connection getRealConnection(DatabasePropertyBean props) throws Exception {
        return getRealConnection(props.getProviderName(),
                props.getDriver(),
                props.getUrl(),
                props.getDatabase(),
                props.getUser(),
                props.getPassword());
    }

    /**
     * The driver class must already be loaded. postgresql and Oracle pass the URL through
     * unchanged. SQLServer appends ";database=" and the database name, so URL "U" with database
     * "docs" becomes "U;database=docs". Any other provider returns null.
     */
    public static java.sql.Connection getRealConnection(String provider,
                                                        String driver,
                                                        String url,
                                                        String databaseName,
                                                        String username,
                                                        String password) throws Exception {
        // assumes the driver is already loaded
        if (provider.equals("postgresql")) {
            return DriverManager.getConnection(url, username, password);
        } else if (provider.equals("SQLServer")) {
            url = url + ";database=" + databaseName;
            java.sql.Connection conn = null;
            // With this driver class, credentials and SelectMethod=Cursor are passed as connection
            // properties; every other driver gets user and password as plain arguments.
            if (driver.equals("com.microsoft.sqlserver.jdbc.SQLServerDriver")) {
                java.util.Properties connectionProps = new java.util.Properties();
                connectionProps.setProperty("User", username);
                connectionProps.setProperty("Password", password);
                connectionProps.setProperty("SelectMethod", "Cursor");
                conn = DriverManager.getConnection(url, connectionProps);
            } else if (driver.equals("com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver")) {
                conn = DriverManager.getConnection(url, username, password);
            } else { // try it anyway
                conn = DriverManager.getConnection(url, username, password);
            }
            return conn;
        } else if (provider.equals("Oracle")) {
            return DriverManager.getConnection(url, username, password);
        }

        return null;
    }

    protected void setLastException(Throwable e) {
        // Keeps only the latest failure; each call overwrites both the throwable and its time.
        this.lastException = e;
        this.lastExceptionTime = new Date();
    }



    /**
     * The main() for testing
     */

    public static void main(String[] args)
            throws org.jdom.JDOMException, java.io.IOException {


        // Reads a command document from the path in args[0] and logs to the console at DEBUG. It
        // runs the document through process on a minimal instance and prints the reply. The
        // minimal instance has no pool and no mode.
        String serviceConfig = args[0];
        Document doc = JDOMUtil.jdomParse(new File(serviceConfig));
        System.out.println("DatabaseImpl.main, test input doc: " + JDOMUtil.jdomToString(doc, true));

        BasicConfigurator.configure();
        logger = org.apache.log4j.Logger.getLogger("com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl");
        logger.setLevel(Level.toLevel("DEBUG"));
        DatabaseImpl service = DatabaseImpl.getInstanceMinimal();

        Document result = service.process(doc);
        System.out.println("result: " + ((result == null) ? "null" : JDOMUtil.jdomToString(result, true)));
    }

    protected String getMode() {
        // null whenever the service is not started.
        return mode;
    }
}
