package com.cymelia.docushare.content.impl;

import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.content.ContentID;
import com.cymelia.docushare.content.ContentNotFoundException;
import com.cymelia.docushare.content.ContentStore;
import com.cymelia.docushare.content.ContentStoreAddReport;
import com.cymelia.docushare.content.ContentStoreException;
import com.cymelia.docushare.content.ContentStorePartitionInfo;
import com.cymelia.docushare.content.ContentStoreStats;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * The implementation for a content storage subsystem.  It configs from ContentStore.xml (or ContentStore.properties).
 */
public class ContentStoreImpl extends UnicastRemoteObject implements ContentStore, IConfigurable, DSService {

    private ContentStorePropertyBeanXML config = new ContentStorePropertyBeanXML();
    private String oldConfigFileName = null;
    private String newConfigFileName = null;

    private boolean configIsBroken = false;
    private Exception reasonConfigIsBroken = null;

    private BackendServerImpl bserver = null;
    /**
     * Lock for the current partition. It is held while addContent reads the root and repoID,
     * during rollover, and while setConfig swaps the config. It is a fresh Boolean, not the shared
     * Boolean.TRUE, so other code can't lock the same object.
     */
    private Boolean repoRolloverSync = new Boolean(true);
    /**
     * Goes from "Unknown" to "Booting", "Initialized" and then "Running". The content methods
     * require "Running".
     */
    private String state = "Unknown";
    private String mode = "ReadWrite";
    private Class cryptoContentElementClass = null;
    private Class FilterMakerClass = null;
    private FileCleanup fileDeleteThread = null;
    private java.util.Timer timer = null;
    private ContentStorageOptimizer optimizeTask = null;

    // We don't use the newRepoIDMappings map unless the service is (re)started
    private HashMap<Integer, String> newRepoIDMappings = new HashMap<Integer, String>();

    private long numberOfContentFetches = 0;  // How many times have we do getContent transactions?
    private long totalBytesFetched = 0;       // How any total of bytes have come out of content store?
    private long numberOfContentSaves = 0;    // How many times have we done newContent transactions?
    private long numberOfBytesSaved = 0;      // How many total bytes went into the content store?

    private long totalTimeSpentSavingBytesMS = 0; // So we know how much time we have spend newContent-ing

    /**
     * ContentStoreImpl Constructor.  Will pull config data from ContentStore.xml (or ContentStore.properties)
     * in the install directory under config.
     *
     * @param bserver the backendserver
     * @exception DSException can't boot, probably because are config file is missing or corrupted
     * @exception RemoteException a problem initializing the remote object
     */
    protected ContentStoreImpl(BackendServerImpl bserver)
                throws DSException, RemoteException {

        this.bserver = bserver;

        // Config problems are recorded here, not thrown. The service still exports and answers
        // status calls, while getContent and addContent throw 727 with the stored cause.
        try {
            bserver.logger.info("ContentStoreImpl.<init> about to prep config");

            String configDirectory = System.getProperty("com.cymelia.docushare.install")
                          + java.io.File.separator
                           + "config";

            oldConfigFileName = configDirectory + java.io.File.separator + "ContentStore.properties";
            newConfigFileName = configDirectory + java.io.File.separator + "ContentStore.xml";

            config = prepConfig(oldConfigFileName);
            checkConfig(config);

        } catch(Exception e) {

            configIsBroken = true;
            reasonConfigIsBroken = e;

            bserver.logger.info("ContentStoreImpl.<init> my config is broken.  I'll be remembering that for later...");
            e.printStackTrace();
        }

        // Use reflection to avoid implementation coupling to a lower protected layer
        if (!configIsBroken && careAboutCrypto()) {
            try {
                cryptoContentElementClass = Class.forName("com.cymelia.docushare.content.impl.cfilter.CryptoContentElement");
                FilterMakerClass = Class.forName("com.cymelia.docushare.content.impl.cfilter.FilterMaker");
            }
            catch (Throwable t) {
                // A missing crypto JAR is fatal, unlike a broken config.
                throw new DSException(DSException.INIT_FAILED, "Content Store subsystem is configured for crypto, but can't find the crypto JAR file", t);
            }
        }

        state = "Booting";

        // Export the content store to the content store registry key.
        try {
            bserver.logger.info("Binding the ContentStore's IConfigurable under this name: ContentStore2");
            DSConnect.export("ContentStore", ServiceLocator.CONFIG, this);

            bserver.logger.info("Binding the ContentStore's DSService impl under this name: ContentStore1");
            DSConnect.export("ContentStore", ServiceLocator.DSSERVICE, this);

            // "Initialized" is reached only after both exports succeed. startService later moves
            // the state to "Running".
            state = "Initialized";

        } catch(Exception e) {
            throw new DSException(DSException.INIT_FAILED, "Content Store couldn't bind its IConfigurable or bind its DSService", e);
        }

    }

    /**
     * A maintenance constructor.  Loads the "gui" config object.  This one NEVER checks the config.  It just loads it
     * in "as is" and doesn't try to export itself.
     *
     * @param simpleConstructor whatever
     * @exception DSException couldn't load config
     * @exception RemoteException probably not thrown
     */
    public ContentStoreImpl(boolean simpleConstructor)
    throws DSException, RemoteException {
            // This skips prepConfig, checkConfig, crypto loading and export. bserver and
            // oldConfigFileName stay null, so methods that log through bserver cannot be used on
            // an instance built this way.
            newConfigFileName = System.getProperty("com.cymelia.docushare.install")
                          + java.io.File.separator + "config" + java.io.File.separator + "ContentStore.xml";
            try {
                config.loadXML(newConfigFileName);
            } catch(Exception e) {
                throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "Content Store subsystem access find config file from here: '" + newConfigFileName + "'", e);
            }
            state = "Running";
    }

    /**
     * Helper to prepare the new XML config object.  Loads the XML config if it exists, otherwise converts
     * the old properties config and stores the result as the new XML config.
     *
     * @param oldConfigFileName the old name
     * @return a brand spankin' new bean
     * @exception Exception something happened
     */
    private ContentStorePropertyBeanXML prepConfig(String oldConfigFileName)
    throws Exception {

        ContentStorePropertyBeanXML bNew = new ContentStorePropertyBeanXML();

        // The XML file wins; the properties file is read only when the XML file is absent. The
        // converted config is stored as XML at the end, so the next boot loads that instead.
        if(new File(newConfigFileName).exists()) {
            bNew.loadXML(newConfigFileName);
            return bNew;

        } else {
            ContentStorePropertyBean bOld = new ContentStorePropertyBean();
            bOld.load(oldConfigFileName);

            bserver.logger.info("ContentStoreImpl.prepConfig: initializing from old config");

            bNew.setBufferSize(bOld.getBufferSize());
            bNew.setNumberOfDirectories(bOld.getNumberOfDirectories());
            bNew.setOkayToOverwriteDirectories(bOld.getOkayToOverwriteDirectories());
            bNew.setEnableCryptoContent(bOld.getEnableCryptoContent());
            bNew.setDoRMShred(bOld.getDoRMShred());

            // First thing to do is to prep the partition guids.
            // Loop through the path slots described in the old config
            // setting up UUIDs etc.
            if(bOld.getEnableAdditionalRoots() && bOld.getRepoPath(0) != null) {

                String contentStoreRoot = bOld.getContentStoreRoot();
                // guid.txt is written only for partitions up to and including the current root.
                // Later partitions get a guid in the config but no file on disk, which matches
                // checkConfig stopping at the current guid. Rollover later replaces their guid.
                boolean repoIsInUse = true;

                for(int i=0; bOld.getRepoPath(i) != null; i++) {
                    // Partitions up to and including the current root get their guid written to disk.
                    // The repoID->guid mappings are stored in the database later, by startService().
                    UUID nextUUID = UUID.randomUUID();
                    // Old limits are in bytes. For example, 10,485,760 becomes 10240 KB; any
                    // remainder below 1 KB is dropped.
                    long limit = bOld.getRepoLimit(i) / 1024;

                    // Roots after the current one are not written to.
                    if(repoIsInUse) {
                        bserver.logger.info("ContentStoreImpl.prepConfig: writing new uuid to next partition (#" + i + " / " + nextUUID.toString() + ")");
                        writeUUIDToRepo(bOld.getRepoPath(i), nextUUID);
                        // These mappings are held here until startService passes them to bserver.
                        newRepoIDMappings.put(new Integer(i), nextUUID.toString());
                    }

                    bNew.addPartitionConfig(bNew.new PartitionConfig(nextUUID.toString(), i, bOld.getRepoPath(i), limit, "KB", false, 0));
                    if(bOld.getRepoPath(i).equals(contentStoreRoot)) {

                        bNew.setCurrentGuid(nextUUID.toString());
                        repoIsInUse = false;
                    }
                }
            } else {
                UUID nextUUID = UUID.randomUUID();
                // A single converted root gets a limit of 90%.
                long limit = 90;
                bNew.addPartitionConfig(bNew.new PartitionConfig(nextUUID.toString(), 0, bOld.getContentStoreRoot(), limit, "%", false, 0));

                bserver.logger.info("ContentStoreImpl.prepConfig: writing new uuid to one-and-only partition: " + nextUUID.toString());
                writeUUIDToRepo(bOld.getContentStoreRoot(), nextUUID);

                newRepoIDMappings.put(new Integer(0), nextUUID.toString());

                bNew.setCurrentGuid(nextUUID.toString());
            }
            bserver.logger.info("ContentStoreImpl.prepConfig: storing a new config file: " + newConfigFileName);
            bNew.storeXML(newConfigFileName);

            return bNew;
        }
    }

    /**
     * Overwrites guid.txt in the partition root with the UUID's 36 ASCII characters and no
     * newline. Because the characters are ASCII, the byte count equals the string length.
     */
    private void writeUUIDToRepo(String repoRoot, UUID uuid)
    throws IOException, FileNotFoundException {

        File f = new File(repoRoot + File.separator + "guid.txt");
        FileOutputStream fos = new FileOutputStream(f);

        fos.write(uuid.toString().getBytes(), 0, uuid.toString().length());
        fos.close();
    }

    /**
     * Start the service.
     *
     * @param sPassword The password
     * @param ssStartState initial system state
     * @exception DSException self-evident
     * @exception RemoteException sometimes happens
     * @exception MonitorException can monitor this service
     * @return boolean the return value
     */
    public boolean startService(String sPassword, ServiceStatus ssStartState)
    throws RemoteException, DSException, MonitorException {
        state = "Running";
        mode = ssStartState.getServiceSystemState();

        fileDeleteThread = new FileCleanup();
        fileDeleteThread.start();

        // Stash any new guid mappings made while converting an old config.
        for(Integer nextRepoID: newRepoIDMappings.keySet()) {
            // These mappings come from prepConfig during construction. This is the first point
            // where they are handed to bserver.
            bserver.storeRepoGuidMapping(nextRepoID.intValue(), newRepoIDMappings.get(nextRepoID));
        }

        // Make sure the working (temp) directory exists
        getContentWorkingDir();

        // The optimizer is scheduled only when the upgrade is enabled and not yet finished.
        if(config.getEnableStorageUpgrade() && ! config.storageUpgradeFinished()) {
            scheduleOptimizer();
        }

        try {
            String workingDirName = getContentWorkingDir();
            if(workingDirName != null) {
                File workingDir = new File(workingDirName);
                // Only plain files in the temp directory are deleted; subdirectories are left in
                // place.
                for (File nextFileOrDir: workingDir.listFiles()) {
                    if(nextFileOrDir.isFile()) {
                        nextFileOrDir.delete();
                    }
                }
            }
        } catch (java.io.IOException ioe) {
            bserver.logger.warn("ContentStoreImpl.startService: WARNING: got this exception cleaning up the temp directory: " + ioe.getClass().getName() + " with this message: " + ioe.getMessage());
            ioe.printStackTrace();
        }

        return true;
    }

    public boolean serviceRestarted(String sPassword, String sServiceName) {return true;}

    public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential) throws RemoteException, DSException, MonitorException { return startService(sPassword, ssStartState); };

    /**
     * Method updateConfig
     *
     * @return if the config update went OK
     * @throws RemoteException thrown for communication problems
     * @throws MonitorException thrown for monitoring problems
     * @throws DSException thrown for config-specific exceptions
     */
    public boolean updateConfig(String sPassword,
                                ServiceStatus ssServiceState,
                                String sPreviousConfigDir)
        throws RemoteException, MonitorException, DSException {

        bserver.logger.info("I am ContentStoreImpl.updateConfig, and I have been called, given a sPreviousConfigDir of " + sPreviousConfigDir);

        // If the new XML config file does not exist yet, convert the previous properties config.
        // Otherwise, carry the previous XML config's settings over into a new XML config.

        try {

            // The branch depends on whether the current XML file exists. The settings themselves
            // are read from sPreviousConfigDir. Neither branch runs checkConfig on the result. A
            // failure is logged and returns false, and the previous config stays in place.
            if(!new File(newConfigFileName).exists()) {

                ContentStorePropertyBean oldB = new ContentStorePropertyBean();
                ContentStorePropertyBean newB = new ContentStorePropertyBean();

                String configPath = sPreviousConfigDir + File.separator + "ContentStore.properties";
                oldB.load(configPath);

                // We have a config from a pre- 6.6 C1 system.
                bserver.logger.info("ContentStoreImpl.updateConfig: Have to upgrade my config");

                // Copy the settings over from old to new.
                newB.setContentStoreRoot(oldB.getContentStoreRoot());
                newB.setNumberOfDirectories(oldB.getNumberOfDirectories());
                newB.setBufferSize(oldB.getBufferSize());
                newB.setOkayToOverwriteDirectories(oldB.getOkayToOverwriteDirectories());
                newB.setEnableCryptoContent(oldB.getEnableCryptoContent());
                newB.setAlternateNumberOfDirectories(oldB.getAlternateNumberOfDirectories());
                newB.setEnableAlternateBucketCount(oldB.getEnableAlternateBucketCount());

                boolean multiRoots = oldB.getEnableAdditionalRoots();
                newB.setEnableAdditionalRoots(multiRoots);

                // Do additional roots if needed
                if (multiRoots) {
                    int slot = 0;
                    while(true) {
                        String path = oldB.getRepoPath(slot);
                        if (path == null) {
                            break;
                        }
                        newB.setAdditionalRoot(path, Long.toString(oldB.getRepoLimit(slot)), Integer.toString(slot));
                        slot=slot+1;
                    }
                }

                // Store the properties config, then let prepConfig() turn it into the new XML config.
                newB.store(oldConfigFileName);
                // The rebuilt properties file is written under the current config name, and
                // prepConfig then converts it, because the XML file does not exist yet.
                config = prepConfig(oldConfigFileName);
                bserver.logger.info("ContentStoreImpl.updateConfig: Done upgrading my config from a pre- 6.6 C1 format (.properties file)");
            } else {

                // We already have a config ".xml" file.
                String configPath = sPreviousConfigDir + File.separator + "ContentStore.xml";

                ContentStorePropertyBeanXML oldXMLBean = new ContentStorePropertyBeanXML();
                oldXMLBean.loadXML(configPath);

                // Then we'll cruft up a new, spankin'-fresh future bean.
                ContentStorePropertyBeanXML newXMLBean = new ContentStorePropertyBeanXML();

                // Only the settings listed below are carried over; anything else keeps the new
                // bean's defaults.
                newXMLBean.setConfigVersionNumber(2);

                // All actual settings are ported from old to new
                newXMLBean.setBufferSize(oldXMLBean.getBufferSize());
                newXMLBean.setNumberOfDirectories(oldXMLBean.getNumberOfDirectories());
                newXMLBean.setOkayToOverwriteDirectories(oldXMLBean.getOkayToOverwriteDirectories());
                newXMLBean.setEnableCryptoContent(oldXMLBean.getEnableCryptoContent());
                newXMLBean.setDoRMShred(oldXMLBean.getDoRMShred());
                newXMLBean.setAlternateNumberOfDirectories(oldXMLBean.getAlternateNumberOfDirectories());
                newXMLBean.setEnableAlternateBucketCount(oldXMLBean.getEnableAlternateBucketCount());

                newXMLBean.setEnableStorageUpgrade(oldXMLBean.getEnableStorageUpgrade());
                newXMLBean.setStorageUpgradeStartHour(oldXMLBean.getStorageUpgradeStartHour());
                newXMLBean.setStorageUpgradeStartMinute(oldXMLBean.getStorageUpgradeStartMinute());

                newXMLBean.setStorageUpgradeStopHour(oldXMLBean.getStorageUpgradeStopHour());
                newXMLBean.setStorageUpgradeStopMinute(oldXMLBean.getStorageUpgradeStopMinute());
                newXMLBean.setCurrentGuid(oldXMLBean.getCurrentGuid());
                newXMLBean.setPartitionConfig(oldXMLBean.getPartitionConfig());

                newXMLBean.storeXML(newConfigFileName);
                config = newXMLBean;
            }
            return true;
        } catch (Exception e) {
            bserver.logger.error("ContentStoreImpl.updateConfig: Got this exception upgrading my config: " + e.getClass().getName() + " with this message: " + e.getMessage());
            return false;
        }
    }

    /**
     * Implements the DSService stopService method.
     * Stops the storage optimizer.
     *
     * @param sPassword The password
     * @exception DSException self-evident
     * @exception RemoteException sometimes happens
     * @exception MonitorException can monitor this service
     * @return boolean the return value
     */
    public boolean stopService(String sPassword) throws RemoteException, DSException, MonitorException {
        shutdownOptimizer();
        return true;
    }

    /**
    * Stops the storage optimizer.
    */
    public void killService(String sPassword)
         throws RemoteException,
                DSException,
                MonitorException {

        shutdownOptimizer();
    }


    /**
     * Implements the DSService pauseService method.
     * Return false, since Content Storage is not pausible.
     *
     * @param sPassword The password
     * @exception DSException self-evident
     * @exception RemoteException sometimes happens
     * @exception MonitorException can monitor this service
     * @return boolean the return value
     */
    public boolean pauseService(String sPassword) throws RemoteException, DSException, MonitorException {
        return false;
    }

    /**
     * Implements the DSService statusService method.
     * Return the status of the service.
     *
     * @param sPassword The password
     * @exception DSException self-evident
     * @exception RemoteException sometimes happens
     * @exception MonitorException can monitor this service
     * @return ServiceStatus the return value
     */
    public ServiceStatus statusService(String sPassword)
        throws RemoteException, DSException, MonitorException {

        if(!sPassword.equals("123")) {
            throw new DSException(DSException.INVALID_CREDENTIALS);
        }

        ServiceStatus ssReturn = new ServiceStatus("ContentStore", state, mode);

        try {
            InetAddress ia = InetAddress.getLocalHost();
            ssReturn.setServiceHostName(ia.getHostName());
            ssReturn.setServiceHostAddress(ia.getHostAddress());
        } catch (UnknownHostException uhe) {
            // The host information is optional; ignore the failure.
        }

        return ssReturn;
    }

    /**
     * Implements the DSService canPause method.
     *
     * @param sPassword The password
     * @exception DSException self-evident
     * @exception RemoteException sometimes happens
     * @exception MonitorException can monitor this service
     * @return boolean the return value
     */
    public boolean canPause(String sPassword) throws RemoteException, DSException, MonitorException {
        return false;
    }

    /**
     * Implements the DSService changeSystemState method.
     * Will initiate the desired state change.
     *
     * @param sPassword The password
     * @exception DSException self-evident
     * @exception RemoteException sometimes happens
     * @exception MonitorException can monitor this service
     * @return boolean the return value
     */
    public boolean changeState(String sPassword, ServiceStatus ssNewState)
        throws RemoteException, DSException, MonitorException {

        // This only records the mode. getContent accepts ReadWrite and ReadOnly; addContent and
        // removeContent accept ReadWrite only.
        mode = ssNewState.getServiceSystemState();
        return true;
    }

    /**
     * Implements the DSService getCredential method.
     * Will throw an error and never return.
     *
     * @param sPassword The password
     * @exception DSException self-evident
     * @exception RemoteException sometimes happens
     * @exception MonitorException can monitor this service
     * @return DSCredential the return value
     */
    public DSCredential getCredential(String sPassword)
        throws RemoteException, DSException, MonitorException {

        throw new DSException(DSException.INTERNAL_ERROR,"Internal error - DSService.getCredential in content storage subsystem should never be called");
    }

    private void scheduleOptimizer() {
        timer = new java.util.Timer("ContentStore Optimizer");
        optimizeTask = new ContentStorageOptimizer(this, bserver, bserver.logger);
        long oneDay = 1000 * 60 * 60 * 24;
        long oneMinute = 1000 * 60;
        // The first run is at the configured hour and minute today, or tomorrow if that time is
        // less than a minute away. Example: at 14:30:20 with a start of 14:30, 14:30:00 is before
        // 14:31:20, so the first run is tomorrow at 14:30. With a start of 15:00 it runs today.
        // Adding one to DAY_OF_WEEK moves the date forward a day, rolling the month and year as
        // needed.
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(System.currentTimeMillis() + oneMinute);
        Calendar calStartTime = Calendar.getInstance();
        calStartTime.setTimeInMillis(System.currentTimeMillis());
        calStartTime.set(Calendar.HOUR_OF_DAY, new Integer(config.getStorageUpgradeStartHour()).intValue());
        calStartTime.set(Calendar.MINUTE, new Integer(config.getStorageUpgradeStartMinute()).intValue());
        calStartTime.set(Calendar.SECOND, 0);
        if(calStartTime.before(calNow)) {
            // The day of our first run would be in the past.  Set the calStartime out a day
            calStartTime.add(Calendar.DAY_OF_WEEK, 1);
        }
        bserver.logger.info("ContentStoreImpl: scheduling storage optimizer for (base 0) hour/min " + config.getStorageUpgradeStartHour() + "/" + config.getStorageUpgradeStartMinute() + ", first time " + calStartTime.getTime());
        // Runs repeat every 24 hours of elapsed time. The stop hour and minute are not used here.
        timer.scheduleAtFixedRate(optimizeTask, calStartTime.getTime(), oneDay);
    }

    /**
     * Both references are cleared, so a second call after a stop does nothing.
     */
    private void shutdownOptimizer() {
        if(optimizeTask == null && timer == null) {
            return;
        }
        bserver.logger.info("ContentStoreImpl: stopping storage optimizer...");

        if(optimizeTask != null) {
            optimizeTask.shutdown();
            optimizeTask = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        bserver.logger.info("ContentStoreImpl: finished stopping optimizer");
    }

    // Builds a crypto content element through the dynamically loaded crypto class
    private DSContentElement newCryptoContentElement(String fileName, byte[] thisBucketID, long origLen)
    throws com.cymelia.docushare.DSContentElementException {
        try {
            // Uses the first public constructor, which must take (String, byte[], long);
            // reflection unboxes the Long. Any failure, including a constructor that doesn't
            // match, becomes DSContentElementException 21.
            Constructor[] constructors = cryptoContentElementClass.getConstructors();
            Object[] argValues = new Object[3];
            argValues[0] = fileName;
            argValues[1] = thisBucketID;
            argValues[2] = new Long(origLen);
            return (DSContentElement)constructors[0].newInstance(argValues);
        } catch (Throwable e) {
            throw new com.cymelia.docushare.DSContentElementException(21, "Couldn't initialize the dynamic crypto class", e);
        }
    }

    // Wraps the stream in an encrypting filter from the dynamically loaded filter maker class
    private OutputStream makeFilterOutputStream(OutputStream os, DbContentElementInfo entry)
    throws DSException {
        try {
            // makeOutputFilter(OutputStream, DbContentElementInfo) must be declared on FilterMaker
            // itself. A new FilterMaker is created on every call through its no-argument
            // constructor.
            Method method = FilterMakerClass.getDeclaredMethod("makeOutputFilter", OutputStream.class, DbContentElementInfo.class);
            return (OutputStream)method.invoke(FilterMakerClass.newInstance(), os, entry);
        } catch (Throwable e) {
            throw new com.cymelia.docushare.DSContentElementException(21, "Couldn't initialize the dynamic crypto filter class", e);
        }
    }

    /**
    * Check to see if we should do crypto.
    *
    * @return boolean true if crypto content is enabled in the config and licensed.
    */
    public boolean careAboutCrypto() {
        if (configIsBroken) {
            return false;
        }
        // A failure while checking the license counts as crypto being off.
        try {
            return (config.getEnableCryptoContent() &&
                    DSLicense.getLicense().isLicensed(43L));
        } catch(Exception e) {
            bserver.logger.error("Got this exception checking the crypto license: " + e.getClass().getName() + " with this message: " + e.getMessage());
            return false;
        }
    }

    private boolean validBucketCount() {
    // Checks that the highest numbered content in the highest non-empty bucket
    // fits the configured number of buckets
    try {
        if(config.getContentStoreRoot().equals("/dev/null")) {
            return true;
        }

        File repoDir = new File(config.getRepoPath(0));

        String[] bucketNames = repoDir.list();

        Arrays.sort(bucketNames);
        if (bucketNames == null) {
            return true;
        }
        if (bucketNames.length == 0) {
            return true;
        }
        HandleNameComparator handleNameComparator = new HandleNameComparator();
        // Find the highest numbered bucket with content. Check it.
        // Go through the buckets reversed, so we encounter the highest one first.
        for (int i = bucketNames.length - 1; i >= 0 ; i--) {

            // Skip anything that isn't a bucket
            if(bucketNames[i].charAt(0) != 'b') {
                continue;
            }
            String bucketName = bucketNames[i];
            File bucket = new File(repoDir + java.io.File.separator + bucketName);
            String[] contentNames = bucket.list();
            if (contentNames == null) {
                continue;
            }
            if (contentNames.length == 0) {
                continue;
            }
            Arrays.sort(contentNames, handleNameComparator);
            String filename = contentNames[contentNames.length-1];
            int index = new Integer(filename.substring(filename.indexOf('-') + 1)).intValue();
            int bucketNumFromBucket = new Integer(bucketName.substring(bucketName.indexOf('b') + 1)).intValue();
            if (index != bucketNumFromBucket) {
                return (index % config.getNumberOfDirectories() == bucketNumFromBucket);
            }
        }
        // All the buckets were empty, so there is no problem
        return true;
    }
    catch (Exception e) { return false; }
    }

    /**
     * Cached temp directory for a /dev/null store; it is computed on first use.
     */
    String devNullTempDir = null;

    /**
     * Get a string path like "contentstoreroot/temp" which can be used for any
     * temp work the content storage subsystem needs to do.  Note that there is
     * no guarantee the item won't disappear from this directory if you loan an InputStream
     * to this subsystem to store.  Also note that the provider of a content element may
     * ask to open an InputStream pointing to a file in that directory, so you should not
     * delete, remove, or otherwise move anything inside it.
     *
     * @return a guaranteed to exist temp dir
     * @exception ContentStoreException a description of what went wrong
     */
    public String getContentWorkingDir() throws ContentStoreException {

        if (configIsBroken) {
            return null;
        }

        String workingDirName = null;

        // For /dev/null, the system temp directory is found as the parent of a throwaway temp
        // file, and the result is cached in devNullTempDir.
        if(config.getContentStoreRoot().equals("/dev/null")) {
            // Ick.  So, you can't depend on /tmp to be "temp" on the running OS, so this is
            /// as close as I can get and still be 100% OS independent.
            if (devNullTempDir != null) {
                workingDirName = devNullTempDir;
            } else {
                try {
                    File tempFile = File.createTempFile("xxx", null);
                    devNullTempDir = tempFile.getParent();
                    tempFile.delete();

                    workingDirName = devNullTempDir;
                } catch (java.io.IOException ioe) {
                    throw new ContentStoreException(700, ioe.getMessage(), ioe);
                }
            }
        } else {
            // mkdir below creates only this last level, so the root must already exist, which
            // checkConfig requires. The method returns null when the config is broken, and callers
            // must handle that, as startService does.
            workingDirName = config.getContentStoreRoot()+File.separator+"temp";
        }

        // If the working dir (temp directory) does not exist, make it:

        File f = new File(workingDirName);
        if(!f.exists()) {
            if(!f.mkdir()) {
                bserver.logger.info("Failed to make the working (temp) dir");
                throw new ContentStoreException(21, "Couldn't make the content working (temp) directory");
            }
        }
        return workingDirName;
    }

    /**
     * Content store subsystem.  Will return an object representing some state about the system.  What it is, what shape
     * it is, what color it is....these will all change.
     *
     * @return a snapshot one moment in time
     * @exception ContentStoreException                  Anything that goes wrong
     */
    public ContentStoreStats getStats()
        throws ContentStoreException {

            ArrayList<ContentStorePartitionInfo> partitionInfo = new ArrayList<ContentStorePartitionInfo>();

            String currentPartitionGUID = config.getCurrentGuid();

            // The counters are kept in memory since this object was created. A missing partition
            // path is reported as not accessible, with 0 for both sizes.
            for(ContentStorePropertyBeanXML.PartitionConfig nextPartition: config.getPartitionConfig()) {
                String nextPath = nextPartition.path;
                boolean partitionIsAccessible = true;
                long usableSpace = 0;
                long totalSpace = 0;
                File f = new File(nextPath);
                if(f.exists()) {
                    usableSpace = f.getUsableSpace();
                    totalSpace = f.getTotalSpace();
                } else {
                    partitionIsAccessible = false;
                }
                ContentStorePartitionInfo nextInfo = new ContentStorePartitionInfo(nextPartition.guid, nextPath, usableSpace, totalSpace, nextPartition.limit, nextPartition.limitUnits, partitionIsAccessible, nextPartition.upgradeFinished, nextPartition.nextUpgradeBucket);

                partitionInfo.add(nextInfo);
            }
            return new ContentStoreStats(numberOfContentFetches, totalBytesFetched, numberOfContentSaves,
                                               numberOfBytesSaved, totalTimeSpentSavingBytesMS, partitionInfo, currentPartitionGUID, config.getEnableStorageUpgrade(), config.storageUpgradeFinished());

    }

    /**
     * Another content store stats method, returning the used space per partition as XML.
     *
     * @return Spits back an XML document string with the following format:
     *
     * <ContentStoreSize>
     * <root guid="GUID-PER-ROOT">
     *      <path>/tmp/content</path>
     *      <size unit="MB">500</size>
     *      <size unit="KB">512000</size>
     *      <size unit="%">10</size>
     * </root>
     * ...zero+ more...
     * </ContentStoreSize>
     *
     * @exception ContentStoreException                  Anything that goes wrong
     */
    public String getContentStoreSizes()
        throws ContentStoreException {

        Element contentStoreSizeElement = new Element("ContentStoreSize");
        Document doc = new Document(contentStoreSizeElement);

        for(ContentStorePropertyBeanXML.PartitionConfig nextPartition: config.getPartitionConfig()) {
            Element rootElement = new Element("root");

            if(nextPartition.guid != null) {
                rootElement.setAttribute("guid", nextPartition.guid);
            }
            contentStoreSizeElement.addContent(rootElement);

            Element pathElement = new Element("path").addContent(nextPartition.path);
            rootElement.addContent(pathElement);

            File f = new File(nextPartition.path);

            long usableSpace = 0;
            long totalSpace = 0;
            long size = 0;

            if(f.exists()) {
                usableSpace = f.getUsableSpace();
                totalSpace = f.getTotalSpace();
            }

            // "size" is used space, total minus usable, truncated separately for each unit.
            // Example: total 2 GiB and usable 1.5 GiB gives 512 MB, 524288 KB and 25%.
            long usableSpaceMB = usableSpace / (1024*1024);
            long totalSpaceMB = totalSpace / (1024*1024);
            size = totalSpaceMB - usableSpaceMB;

            Element sizeElement = new Element("size").addContent(Long.toString(size));
            sizeElement.setAttribute("unit", "MB");
            rootElement.addContent(sizeElement);

            long usableSpaceKB = usableSpace / 1024;
            long totalSpaceKB = totalSpace / 1024;
            size = totalSpaceKB - usableSpaceKB;

            sizeElement = new Element("size").addContent(Long.toString(size));
            sizeElement.setAttribute("unit", "KB");
            rootElement.addContent(sizeElement);

            // If 100% full, you would expect: (totalSpace - usableSpace) == totalSpace,
            // so 100 * (totalSpace - usableSpace) / totalSpace == 100.
            float usableSpacePC = new Float(usableSpace).floatValue();
            float totalSpacePC = new Float(totalSpace).floatValue();

            // For a missing path the total is 0 and the ratio is NaN, which converts to 0 as a
            // long.
            size = new Float(((totalSpacePC - usableSpacePC)/totalSpacePC) * 100).longValue();

            sizeElement = new Element("size").addContent(Long.toString(size));
            sizeElement.setAttribute("unit", "%");
            rootElement.addContent(sizeElement);
        }
    return JDOMUtil.jdomToString(doc);
    }

    // Maps a content ID to its directory relative to the partition root:
    // bucket/File-<doc>, plus /<version>/<rendition> unless the directory is optimized.
    // Falls back to "etc" if the ID can't be parsed.
    private String changeId(String id, boolean useAlternateBucketCount, boolean useOptimizedDirectory)
              throws ContentNotFoundException
    {
        if (id == null)    // File-1190_35342_DOC_1190_1070853662686
          throw new ContentNotFoundException(713, "Content ID is null.");

        String bucket = null;
        String doc = null;
        String vir = null;
        String ren = null;
        String contentDirName = null;

        // Worked example: the handle "File-1190_35342_DOC_1190_1070853662686" with 100 buckets
        // gives 1190 % 100 = 90. The result is "b090/File-1190/35342/DOC", or "b090/File-1190"
        // when the directory is optimized. The result has no leading separator, so callers rely on
        // the partition path ending in one.
        try {
            int idx = id.indexOf("-");
            String subStr = id.substring(idx+1);
            idx = subStr.indexOf("_");
            String numStr = subStr.substring(0,idx);
            doc = "File" + "-" + numStr;
            int idxNum = Integer.parseInt(numStr);

            int hash = useAlternateBucketCount ? config.getAlternateNumberOfDirectories() : config.getNumberOfDirectories();

            int bucketNum = idxNum % hash;

            // A bucket number above 999 is only possible with more than 1000 buckets, and all such
            // content goes to "etc". A zero bucket count or an ID that can't be parsed throws
            // inside the try and also yields "etc".
            if (bucketNum <= 999)
                bucket = String.format("b%03d", bucketNum); // 000-999
            else
                bucket = "etc";

            subStr = subStr.substring(idx+1);
            idx = subStr.indexOf("_");

            contentDirName = bucket + java.io.File.separator + doc;
            if (!useOptimizedDirectory) {
                vir = subStr.substring(0,idx);
                subStr = subStr.substring(idx+1);
                idx = subStr.indexOf("_");
                ren = subStr.substring(0,idx);
                contentDirName += java.io.File.separator + vir + java.io.File.separator + ren;
            }
            return contentDirName;
        } catch (Exception ex) { return "etc"; }
    }

    /**
     * Splits on either slash and on the platform separator; the set drops the duplicate. Example:
     * "/a/b\c" gives {"/a", "b", "c"}. The leading slash is put back on the first piece so an
     * absolute Unix path stays absolute. Repeated separators produce no empty pieces.
     */
    private String [] parseDirComponents(String path) {
        HashSet delimiters = new HashSet();
        delimiters.add("\\");
        delimiters.add("/");
        delimiters.add(File.separator);

        StringBuffer pathDelimiters = new StringBuffer();

        Iterator iter = delimiters.iterator();
        while (iter.hasNext()) {
            pathDelimiters.append((String)iter.next());
        }

        ArrayList pathElements = new ArrayList();

        boolean unixFromRoot = path.startsWith("/");

        // Chop off any leading '/'
        if(unixFromRoot) {
            path = path.substring(1, path.length());
        }

         StringTokenizer st =
         new StringTokenizer(path, pathDelimiters.toString());

        while (st.hasMoreTokens()) {
            String pathName = st.nextToken();
            pathElements.add(pathName);
        }
        String [] returnThese = (String [])pathElements.toArray(new String [pathElements.size()]);

        // Fix up what was a leading '/'
        if(unixFromRoot) {
            returnThese[0] = '/' + returnThese[0];
        }
        return returnThese;
    }

    /**
     * Builds the path one level at a time with the platform separator. Levels that already exist
     * are skipped, and it returns false at the first mkdir that fails.
     */
    private boolean dsmkdirs(String pathFromRoot) {
        String [] components = parseDirComponents(pathFromRoot);

        String pathInProgress = null;

        for(int i=0; i < components.length; i++) {
            if(pathInProgress == null) {
                pathInProgress = components[i];
            } else {
                pathInProgress = pathInProgress + File.separator + components[i];
            }

            File nextComponent = new File(pathInProgress);
            if(!nextComponent.exists()) {
                if(!nextComponent.mkdir()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gets a handle to content.
     *
     * @param entry  The content element info
     * @return a handle to an object that implements DSContentElement.
     * @exception ContentStoreException                   Could find/open the content
     * @exception DSBadStateException                     Can only do this in read or read-write mode
     */
    public DSContentElement getContent(DbContentElementInfo entry)
        throws ContentStoreException, DSBadStateException {

        if (configIsBroken) {
            throw new ContentStoreException(727, reasonConfigIsBroken);
        }

        if(state.equals("Running") && (mode.equals("ReadWrite") || mode.equals("ReadOnly"))) {
        } else {
            throw new DSBadStateException(24, "Operation failed because system is not in read or read-write mode");
        }

        try {
            // A /dev/null store returns the config file itself as the content, but the fetch is
            // still counted.
            if(config.getContentStoreRoot().equals("/dev/null")) {
                numberOfContentFetches += 1;
                totalBytesFetched += entry.size();

                return (new FileContentElement(newConfigFileName, false));
            }

            String contentDirName = changeId(entry.getContentRepoHandle(), false, entry.isOptimizedDirectory()); 
            
            // The partition path is joined to the bucket path with no separator in between.
            // checkNewConfig makes every partition path end in one.
            String fileName = config.getRepoPath(entry.getRepoID()) + contentDirName + java.io.File.separator + entry.getContentRepoHandle();


            // The alternate count is tried only when the file is not where the normal count puts
            // it.
            if(config.getEnableAlternateBucketCount()) {

                // Warn about this being a deprecated feature
                bserver.logger.warn("WARNING support for the ContentStore enableAlternateBucketCount feature is going away.  Please call DocuShare Support for transition information.");

                // If the content isn't where the normal bucket count puts it,
                // look where the alternate bucket count puts it.

                File content = new File(fileName);
                if(!content.exists()) {
                    contentDirName = changeId(entry.getContentRepoHandle(), true, entry.isOptimizedDirectory());
                    fileName = config.getRepoPath(entry.getRepoID()) +  contentDirName + java.io.File.separator + entry.getContentRepoHandle();
                }
            }

            numberOfContentFetches += 1;
            totalBytesFetched += entry.size();

            // Content in non-encrypted form has a null or empty bucket id.
            if (entry.getBucketID() != null && entry.getBucketID().length != 0)
                return (newCryptoContentElement(fileName, entry.getBucketID(), entry.size()));
            else
                return (new FileContentElement(fileName, false));

        } catch (java.io.IOException ex) {
            throw new ContentStoreException(700, ex.getMessage(), ex);
        }
    }

    /**
     * Set by contentAdded when the current partition is full and no higher one is configured.
     * Cleared only by a later successful rollover.
     */
    boolean nowhereToRoll = false;

    /**
     * Adds content to storage and returns an instance of a valid DSContentElement (open for read, for example).
     *
     * @param entry     The content element info (doc/version/rendition/order)
     * @param te        The item to add to the repository
     * @param trueMatchEnabled Whether to compute a SHA-256 digest of the content
     * @return a handle to the content, ready to read.
     * @exception ContentStoreException                   Can't fulfill for some reason
     * @exception DSBadStateException                     Can only do this in read-write mode
     * @exception DSContentElementException               Problem using the content element
     */
    public ContentStoreAddReport addContent(DbContentElementInfo entry, DSContentElement te, boolean trueMatchEnabled)
         throws ContentStoreException, DSBadStateException, DSContentElementException, DSException {

        if (configIsBroken) {
            throw new ContentStoreException(727, reasonConfigIsBroken);
        }

        if (nowhereToRoll) {
            throw new ContentStoreException(712, "Can't create content because the last bucket root is filled to its configured limit.  The full one is ContentStoreRoot #"+config.getCurrentRepoID());
        }

        // The caller made the content ID from the document, version, rendition and order.
        String contentID = entry.getContentRepoHandle();

        long t1 = System.currentTimeMillis();

        // If we are making non-persistent content, return a faux one right now.
        if(config.getContentStoreRoot().equals("/dev/null")) {
            return new ContentStoreAddReport(newConfigFileName, 123, null, 0, te, contentID);

        }

        // We don't want to let addContent pick its own repo, because we might be in the middle of rolling over
        // the config object.  Make the repo decision at the beginning, while its clear what our choice must be (if we
        // have to choose in the first place).

         String useThisRoot = null;
        int useThisRepoID = -1;

        // The root and its repoID are read together under the rollover lock. The file is then
        // written to the partition the report names, even if contentAdded rolls over to a new
        // partition while the file is being copied.
        synchronized(repoRolloverSync) {
            useThisRoot = config.getContentStoreRoot();
            useThisRepoID = config.getCurrentRepoID();
        }

        if (state.equals("Running") && mode.equals("ReadWrite")) {
        } else {
            throw new DSBadStateException(24, "Operation failed because system is not in read-write mode");
        }

        long totalSize = 0;
        String newFileName = null;
        String trueMatchData = null;

        try {
            if (te == null) {
                throw new ContentStoreException(707, "InputStream is null");
            }

            String contentDirName = changeId(contentID, false, entry.isOptimizedDirectory());

            // mkdirs creates the whole chain. If it fails, dsmkdirs tries again one level at a
            // time. If the directory still does not exist, opening the file below throws an
            // IOException, which is reported as 700.
            File directory = new File(useThisRoot + contentDirName);
            if (!directory.isDirectory()) {
                if (directory.mkdirs() == false) {
                    dsmkdirs(useThisRoot + contentDirName);
                }
            }

            newFileName=useThisRoot + contentDirName + File.separator + contentID;
            File content = new File(newFileName);

            // An existing file is kept only if OkayToOverwriteDirectories is set. Otherwise the
            // add fails with 710.
            if(content.exists()) {
                if(!config.getOkayToOverwriteDirectories()) {
                    throw new ContentStoreException(710, 
                       "The slot in the buckets described by this id: >" +
                                contentID + "< already exists.  Cannot create object.  File name: >" + newFileName + "<");
                }
            }

            byte[] buffer = new byte[config.getBufferSize()];

            // Without crypto, try to move the file into place instead of copying it.

            if ( ! careAboutCrypto() && te.renameTo(newFileName))  // Can optimize by renaming file
            {
               if (! trueMatchEnabled)
                  totalSize = new File(newFileName).length();
               else {   // Generate SHA checksum
                  MessageDigest md = null;
                  try {md = MessageDigest.getInstance("SHA-256");}
                  catch (NoSuchAlgorithmException e)
                     {throw new com.cymelia.docushare.DSContentElementException("Doing MessageDigest SHA-256 for truematch", e);}

                  int nChar;
                  // The moved file is read back only to count its bytes and build the digest.
                  FileInputStream fis = new FileInputStream(content);
                  try {
                      while ((nChar = fis.read(buffer)) != -1) {
                          totalSize = totalSize + nChar;
                          md.update(buffer, 0, nChar);
                      }
                  } finally {
                      fis.close();
                  }
                  trueMatchData = AuthenticationUtilities.byteArrayToHexString(md.digest());
               }
            }
            else
            { // Copy the content, through the crypto filter if crypto is on
                if (!te.isOpen())
                    te.open();
                OutputStream os = new FileOutputStream(content);

                if(careAboutCrypto()) {
                    os = makeFilterOutputStream(os, entry);
                }

                // Generate SHA if we are supposed to
                MessageDigest md = null;
                try {md = trueMatchEnabled ? MessageDigest.getInstance("SHA-256") : null;}
                catch (NoSuchAlgorithmException e)
                    {throw new com.cymelia.docushare.DSContentElementException("Doing MessageDigest SHA-256 for truematch", e);}

                // The digest gets the same plaintext buffer that goes into the filter. So
                // totalSize and the SHA-256 describe the unencrypted content, even when the file
                // on disk is encrypted.
                int nChar;
                while ((nChar = te.read(buffer)) != -1) {
                    totalSize = totalSize + nChar;

                    os.write(buffer, 0, nChar);

                    if (trueMatchEnabled) md.update(buffer, 0, nChar);
                }
                os.close();

                if (trueMatchEnabled)
                   trueMatchData = AuthenticationUtilities.byteArrayToHexString(md.digest());
            }

            // Close the original content element
            te.close();

        } catch (java.io.IOException ex) {
            throw new ContentStoreException(700, ex.getMessage(), ex);
        }

        try {
            // The content is already on disk at this point. A rollover failure does not fail this
            // add. Instead it marks the store broken, so later getContent and addContent calls
            // throw 727 until setConfig or licenseChanged clears the flag.
            contentAdded(useThisRepoID, totalSize);

        } catch(Exception e) {
            // A failed rollover leaves the store marked as broken.
            configIsBroken = true;
            reasonConfigIsBroken = e;
        }

        numberOfContentSaves += 1;
        numberOfBytesSaved += totalSize;
        totalTimeSpentSavingBytesMS += System.currentTimeMillis() - t1;

        return new ContentStoreAddReport(newFileName, totalSize, trueMatchData, useThisRepoID, new FileContentElement(newFileName, te.getPreferredFileName(), false), contentID);
    }

    /**
    * This method is called whenever content is added to the content store.  If the partition has reached
    * its configured limit, it rolls over to the next configured partition.
    *
    * @param repoID The partition the content was added to.
    * @param amountAdded The amount of content added.
    * @exception ContentStoreException Anything brokey happens.
    */
    private void contentAdded(int repoID, long amountAdded)
    throws ContentStoreException {

        // This takes the same lock as the snapshot in addContent and the config swap in setConfig,
        // so the current partition cannot change halfway through a rollover.
        synchronized(repoRolloverSync) {

            // WARNING: Since we are inside the sync block, this can go a LONG time and not
            // let anyone into the method.  Be quick, never do anything heavy.
            ContentStorePropertyBeanXML.PartitionConfig currentPartitionConfig = config.getPartitionConfig(repoID);

            // Check to see if we've filled up the current partition.
            // If so, we need to get ready to roll to the next one.
            boolean timeToRollOver = false;

            File f = new File(currentPartitionConfig.path);

            // Handle rollover for '%' option
            if(currentPartitionConfig.limitUnits.equals("%")) {
                // Worked example: total 1000 GB and usable 80 GB gives 92% used, which reaches a
                // limit of 90 and rolls over. A missing path reports 0 for both sizes. 0/0 is NaN,
                // which never compares >=, so no rollover happens.
                float usableSpace = new Float(f.getUsableSpace()).floatValue();
                float totalSpace = new Float(f.getTotalSpace()).floatValue();
                float percentLimit = new Float(currentPartitionConfig.limit).floatValue();

                // If 100% full, you would expect: (totalSpace - usableSpace) == totalSpace,
                // so 100 * (totalSpace - usableSpace) / totalSpace == 100.
                if(((totalSpace - usableSpace)/totalSpace)*100 >= percentLimit) {
                    timeToRollOver = true;
                    bserver.logger.info("ContentStore ROLLOVER beginning.  usableSpace = " + usableSpace + ", totalSpace = " + totalSpace + ", percentLimit = " + percentLimit + ".");
                }
            // OR, handle the rollover for the KB / MB style option
            } else {

                long usableSpace = f.getUsableSpace();
                long totalSpace = f.getTotalSpace();

                long spaceUsed = totalSpace - usableSpace;

                long limit = currentPartitionConfig.limit;
                long limitAsBytes = 0;
                // Any unit other than "KB" is read as MB. For example, a limit of 500 MB is
                // 524,288,000 bytes. Used space is for the whole volume, not only content store
                // files.
                if(currentPartitionConfig.limitUnits.equals("KB")) {
                    limitAsBytes = limit * 1024;
                } else {
                    limitAsBytes = limit * 1024 * 1024;
                }

                if(spaceUsed >= limitAsBytes) {
                    timeToRollOver = true;
                    bserver.logger.info("ContentStore ROLLOVER beginning.  usableSpace = " + usableSpace + ", limit (ini bytes) = " + limitAsBytes);
                }
            }

            if(!timeToRollOver) {
                return;
            }

            ContentStorePropertyBeanXML.PartitionConfig newPartitionConfig = null;

            // Roll over to the next configured partition with a higher repoID.
            for(int i=1; i<1000; i++) {
                // This checks repoIDs from current+1 to current+999 and takes the first one that
                // is configured, skipping gaps. With partitions 0, 2 and 5 and current 0, the
                // store rolls to 2.
                if(config.getPartitionConfig(config.getCurrentRepoID() + i) != null) {

                    newPartitionConfig = config.getPartitionConfig(config.getCurrentRepoID() + i);
                    break;
                }
            }


            // The add that filled the partition still succeeds. Only the next addContent is
            // refused, with 712, until a later rollover clears the flag.
            if(newPartitionConfig == null) {
                // Fail the next create attempt if this is true
                nowhereToRoll = true;
                return;
            }

            // Rollover gives the new partition a fresh guid, replacing any guid it already had in
            // the config. Order: guid.txt on disk first, then the database mapping, then the
            // current guid and the stored config. This way checkConfig can confirm the partition
            // on the next boot. Any failure is rethrown, and addContent then marks the store
            // broken.
            UUID uuid = UUID.randomUUID();
            try {
                writeUUIDToRepo(newPartitionConfig.path, uuid);

                newPartitionConfig.guid = uuid.toString();

                bserver.storeRepoGuidMapping(newPartitionConfig.repoID, newPartitionConfig.guid);

                config.setCurrentGuid(newPartitionConfig.guid);

                // Store the new config to lock in our new GUID
                config.storeXML(newConfigFileName);
            } catch(Exception e) {
                bserver.logger.info("ContentStoreImpl.contentAdded: got this problem in rollover, either writing the uuid to the new root, or in writing the guid mapping to the database: " + e.getClass().getName());
                throw new ContentStoreException(700, "ContentStoreImpl.contentAdded: got this problem in rollover, either writing the uuid to the new root, or in writing the guid mapping to the database", e);
            }
            // Allow creation again
            nowhereToRoll = false;
        }
    }

    // Nothing is tracked when content is removed.
    private void contentRemoved(int repoID, long howMuch)
    throws ContentStoreException {
    }
    /**
     * Removes a file if it exists.
     *
     * @param entry handle to metadata
     * @param shred whether to overwrite the file before deleting it
     * @return boolean if success
     * @exception ContentStoreException  bad news
     * @exception DSBadStateException only works in read-write mode
     */
     public boolean removeContent(DbContentElementInfo entry, boolean shred) 
        throws com.cymelia.docushare.content.ContentStoreException, 
        com.cymelia.docushare.DSBadStateException {

        // Return this in order to keep all content if this is a /dev/null contentstore
        if(config.getContentStoreRoot().equals("/dev/null")) {
            return true;
        }

        String id = entry.getContentRepoHandle();
        if (state.equals("Running") && mode.equals("ReadWrite")) {} else {
            throw new DSBadStateException(25, "Operation failed because system is not in read-write mode");
        }
        // Any exception from here on makes the method return false. That includes the DSException
        // thrown below when FileCleanup refuses the file.
        try {

            String contentDirName = changeId(id, false, entry.isOptimizedDirectory());

            // get a handle to the content we are removing
            File content = new File(config.getRepoPath(entry.getRepoID()) + contentDirName + java.io.File.separator + id);

            if (!content.exists() && config.getEnableAlternateBucketCount()) {
                contentDirName = changeId(id, true, entry.isOptimizedDirectory());
                content = new File(config.getRepoPath(entry.getRepoID()) + contentDirName + java.io.File.separator + id);
            }

            // Shredding happens only when the caller asks for it. A missing file returns false
            // without touching anything.
            if(content.exists()) {
                if(shred) {
                    shredThis(content);
                }
            } else {
              return false;
            }

            boolean res = content.delete();

            // Deletion is retried up to 10 times, a second apart, so about 10 s in all. After that
            // the file is marked for deletion on exit and handed to FileCleanup. res is still
            // false then, so the method returns false.
            int retryCount=10;

            while(!res) {

                // Wait a second before trying again.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}

                res = content.delete();

                bserver.logger.info("ContentStoreImpl.removeContent: Failed to delete this file:  " + content.getPath() + ".  Had to try again, and got this: ('true' means it was deleted): " + res);

                if(--retryCount == 0) {

                    // Flag it to be deleted on exit
                    content.deleteOnExit();

                    // Hand it to the thread that deletes files periodically.
                    if(!fileDeleteThread.addFileToDelete(content.getPath())) {
                        throw new com.cymelia.docushare.DSException(DSException.FILE_IO_DELETE_FAILED, "Failed to delete the content file(s) for a document whose file name is " + content.getPath());
                    }
                    break;
                }
            }

            // Clean up empty buckets if possible:
            File immediateParent = new File(config.getRepoPath(entry.getRepoID()) + contentDirName);
            File grandParent = null;
            File greatGrandParent = null;
            // The "etc" fallback sits right under the root, which is never removed.
            if(!entry.isOptimizedDirectory() && !contentDirName.equals("etc")) {
                grandParent = immediateParent.getParentFile();
                greatGrandParent = grandParent.getParentFile();
            }
            // Directories are removed innermost first, so each outer one may be empty by the time
            // it is checked. For a non-optimized path these are the rendition, version and File-n
            // directories, and the bucket directory itself is kept. For an optimized path only the
            // File-n directory is tried.
            if(immediateParent.list().length == 0) {
                immediateParent.delete();
            }

            if(grandParent != null && grandParent.list().length == 0) {
                grandParent.delete();
            }

            if(greatGrandParent != null && greatGrandParent.list().length == 0) {
                greatGrandParent.delete();
            }

            // "remove" content from our content store....it may or may not still exist
            // for reasons we cannot control
            contentRemoved(entry.getRepoID(), entry.size());

            return res;
        }
        catch (Exception ex) {return false;}
    }

    /**
     * With DoRMShred off this only logs. Otherwise it writes seven runs of zero bytes, each as
     * long as the original file, before removeContent deletes it.
     */
    private void shredThis(File content) throws IOException{
        if(!config.getDoRMShred()) {
            bserver.logger.info("Configured to skip the Shred step when destroying this record: " + content.getPath());
            return;
        }

        long length = content.length();
        FileOutputStream fos = new FileOutputStream(content);
        for(int i=0; i<7; i++) {
            for(long j=0; j<length; j++) {
                fos.write(0);
            }
        }
        fos.close();
    }

    /**
     * That returns the configuration of the service.  What gets returned is up to
     * the implementation.
     *
     * @return bean of configuration data probably
     * @exception Exception not thrown here
     */
    public Object getConfig(Object credential) throws Exception {
        return config;
    }


    /**
     * For changing the configuration of the service.  What you pass in is up to
     * the implementation.
     *
     * @param configData bean which probably contains configuration data
     * @param credential valid if correct
     * @exception Exception the new config is invalid or couldn't be stored
     */
    public void setConfig(Object configData, Object credential) throws Exception {

        if (!"123".equals(credential))
            throw new Exception("Invalid credential");

        synchronized(repoRolloverSync) {
            ContentStorePropertyBeanXML newB = (ContentStorePropertyBeanXML)configData;

            checkNewConfig(newB);
            // Once the storage upgrade is finished, wasEnabled and newEnabled both stay false, so
            // nothing below starts or stops the optimizer.
            boolean wasEnabled = false;
            boolean newEnabled = false;
            boolean timeChange = false;
            // Don't even look at the scheduling changes if the storage upgrade is finished
            if(!config.storageUpgradeFinished()) {
                wasEnabled = config.getEnableStorageUpgrade();
                newEnabled = newB.getEnableStorageUpgrade();
                timeChange = (newB.getStorageUpgradeStartHour() != config.getStorageUpgradeStartHour() ||
                                      newB.getStorageUpgradeStartMinute() != config.getStorageUpgradeStartMinute() ||
                                      newB.getStorageUpgradeStopHour() != config.getStorageUpgradeStopHour() ||
                                      newB.getStorageUpgradeStopMinute() != config.getStorageUpgradeStopMinute());
            }
            // By now checkNewConfig has already changed newB: new repoIDs are assigned and paths
            // end in a separator.
            config = newB;

            // If the optimizer was switched on or off, or its schedule changed,
            // stop the old one and schedule the new one.
            if(wasEnabled != newEnabled || timeChange) {
                if(wasEnabled) {
                    shutdownOptimizer();
                }
                if(newEnabled) {
                    scheduleOptimizer();
                }
            }

            if(!configIsBroken) {
                // Adding nothing runs the rollover check against the new config.
                try {

                    contentAdded(config.getCurrentRepoID(), 0);

                    // If the check rolled over, contentAdded has already stored the config. This
                    // call stores any other changes as well.
                    config.storeXML(newConfigFileName);
                } catch(Exception e) {
                    // If, on the other hand, it does NOT work, the store will look broken.
                    configIsBroken = true;
                    reasonConfigIsBroken = e;

                    // Reload the stored config and pass the exception on
                    config = new ContentStorePropertyBeanXML();
                    // The rejected bean is dropped in favour of the last config stored on disk.
                    config.loadXML(newConfigFileName);

                    throw e;
                }

            } else {
                // Storing a checked config repairs a broken one
                config.storeXML(newConfigFileName);
                configIsBroken = false;
            }
        }
    }

    /**
     * Rechecks the current config, for example after the license changed, and updates
     * whether the store is considered broken.
     *
     * @exception ContentStoreException bad news
     */
    public void licenseChanged() throws ContentStoreException {
        try {
            // If we used to not be able to create this, and now we can,
            // reset the brokenness so that we are in standard content-store-createing mode
            checkConfig(config);
            // The broken flag is cleared only if checkConfig passes.
            configIsBroken = false;
        } catch(Exception e) {

            // If, on the other hand, it does NOT work, the store will (continue to) look
            // broken.
            configIsBroken = true;
            reasonConfigIsBroken = e;

            bserver.logger.info("ContentStoreImpl.<init> my config is STILL broken.  I'll be remembering that for later...");
            e.printStackTrace();
        }
    }

    private void checkNewConfig(ContentStorePropertyBeanXML newB)
    throws ContentStoreException, DSInvalidLicenseException {

        // A /dev/null store needs no checks
        if(newB.getContentStoreRoot().equals("/dev/null")) {
            return;
        }

        // Disallow changes in bucket count when content is present
        if(config.getNumberOfDirectories() != newB.getNumberOfDirectories() &&
            anyContentFilesPresent(new File(newB.getContentStoreRoot()))) {

            throw new ContentStoreException(716, "Cannot change number of buckets if there is existing content present.");
        }

        // Disallow multiple content store roots/partitions if the system isn't licensed

        if(newB.getPartitionConfig().size() > 1 && !bserver.isLicensed(82L)) {
            throw new ContentStoreException(728, "This site is only licensed for one content store partition and it is configured for this many: " + Integer.toString(newB.getPartitionConfig().size()));
        }

        // 1. Partitions with guids must keep their repoIDs.
        // 2. New partitions (no guid) must not already have a guid file on disk.
        for(ContentStorePropertyBeanXML.PartitionConfig nextNewPartition: newB.getPartitionConfig()) {

            // A new partition must not already hold a guid.txt. The file is written only when the
            // store starts using a partition.
            if(nextNewPartition.guid == null) {
                if(new File(nextNewPartition.path + File.separator + "guid.txt").exists()) {

                    throw new ContentStoreException(726, nextNewPartition.path);
                }
            } else {
                // All partition configs with guids.

                for(ContentStorePropertyBeanXML.PartitionConfig nextCurrentPartition: config.getPartitionConfig()) {

                    // Use the old REPO ids to sanity-check the new ones.
                    if(nextCurrentPartition.guid != null) {

                        if(nextCurrentPartition.guid.equals(nextNewPartition.guid)) {

                            if(nextCurrentPartition.repoID != nextNewPartition.repoID) {
                                throw new ContentStoreException(718, "Can't change repoIDs on existing partitions");
                            }
                        }
                    }
                }
            }
        }

        // Loop through looking for current partitions which are not in the new
        // config.  If they're not present, that's a problem.
        for(ContentStorePropertyBeanXML.PartitionConfig nextCurrentPartition: config.getPartitionConfig()) {
            // Only partitions with guids matter
            if(nextCurrentPartition.guid == null) {
                continue;
            }

            boolean foundCurrentUsedPartition = false;
            for(ContentStorePropertyBeanXML.PartitionConfig nextNewPartition: newB.getPartitionConfig()) {

                if(nextNewPartition.guid != null && nextNewPartition.guid.equals(nextCurrentPartition.guid)) {

                    foundCurrentUsedPartition = true;
                    break;
                }
            }

            if(!foundCurrentUsedPartition) {
                throw new ContentStoreException(720, "Cannot drop partitions that have content in them.");
            }
        }


        // Also, don't allow setting up the root to a path that doesn't exist
        File rootDir = new File(newB.getContentStoreRoot());
        if(!rootDir.exists()) {
            throw new ContentStoreException(721,
                "The ContentStoreRoot directory does not exist: " + rootDir);
        }

        if(!rootDir.isDirectory()) {
            throw new ContentStoreException(722,
                "The ContentStoreRoot is not a directory: " + rootDir);
        }

        // Zero passes both checks; only negative values are rejected.
        if(newB.getNumberOfDirectories() < 0) {
            throw new ContentStoreException(723,
                "The NumberOfDirectories config setting has to be a positive number");
        }

        if(newB.getBufferSize() < 0) {
            throw new ContentStoreException(724,
                "The BufferSize config setting has to be a positive number");
        }

        // Give partitions with a repoID of -1 new repoIDs above the highest one in the config.
        int highestRepoID = -1;
        // Example: repoIDs 0, 1, -1, -1 become 0, 1, 2, 3, numbered in list order. This runs after
        // the repoID checks above.
        for(ContentStorePropertyBeanXML.PartitionConfig nextNewPartition: newB.getPartitionConfig()) {
            if(nextNewPartition.repoID > highestRepoID) {
                highestRepoID = nextNewPartition.repoID;
            }
        }

        for(ContentStorePropertyBeanXML.PartitionConfig nextNewPartition: newB.getPartitionConfig()) {
            if(nextNewPartition.repoID == -1) {
                nextNewPartition.repoID = ++highestRepoID;
            }
        }

        // getContent, addContent and removeContent join the partition path directly to the bucket
        // path, so each path needs a trailing separator.
        for(ContentStorePropertyBeanXML.PartitionConfig nextNewPartition: newB.getPartitionConfig()) {
            if(!nextNewPartition.path.endsWith(File.separator) && !nextNewPartition.path.endsWith("/")) {
                nextNewPartition.path = nextNewPartition.path + File.separator;
            }
        }

        // If crypto is enabled and licensed, make sure the crypto classes can be found.
        if(newB.getEnableCryptoContent()) {

            boolean licensed = false;
            try {
                licensed = DSLicense.getLicense().isLicensed(43L);
            } catch(Exception e) {
                bserver.logger.info("Got this exception 2 checking the crypto license: " +
                e.getClass().getName()+ " with this message: " + e.getMessage());
            }

            if(licensed) {
                // Use reflection to avoid implementation coupling to a lower protected layer
                try {
                    cryptoContentElementClass = Class.forName("com.cymelia.docushare.content.impl.cfilter.CryptoContentElement");
                    FilterMakerClass = Class.forName("com.cymelia.docushare.content.impl.cfilter.FilterMaker");
                }
                catch (Throwable t) {
                    throw new ContentStoreException(725, "Content Store subsystem is configured for crypto, but can't find the crypto JAR file");
                }
            }
        }

        return;
    }

    /**
     * Called at boot and from licenseChanged. Checks that the root exists, the partition license
     * and the guid files. The fuller rules are in checkNewConfig.
     */
    private void checkConfig(ContentStorePropertyBeanXML newB)
    throws ContentStoreException, DSInvalidLicenseException {

        // Make sure the main storage root exists
        File rootDir = new File(newB.getContentStoreRoot());
        if(!rootDir.exists()) {
            throw new ContentStoreException(721,
                "The ContentStoreRoot directory does not exist: " + rootDir);
        }

        if(newB.getPartitionConfig().size() > 1 && !bserver.isLicensed(82L)) {
            throw new ContentStoreException(728, "This site is only licensed for one content store partition and it is configured for this many: " + Integer.toString(newB.getPartitionConfig().size()));
        }

        // Confirm each partition's guid file against the config, up to the current partition.
        // Stops at a /dev/null partition.
        for(ContentStorePropertyBeanXML.PartitionConfig nextPartition: newB.getPartitionConfig()) {

            if(nextPartition.path.equals("/dev/null")) {
                return;
            }

            // Partitions without a guid are skipped.
            if(nextPartition.guid == null || nextPartition.guid.equals("")) {
                continue;
            }
            String guidFileName = (nextPartition.path + File.separator + "guid.txt");
            bserver.logger.info("ContentStoreImpl.prepConfig: confirming next guid at " + guidFileName);

            File guidFile = new File(guidFileName);
            if(!guidFile.exists()) {
                throw new ContentStoreException(19, "Content Store subsystem failed to find a confirmation file at " + guidFileName);
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(guidFile);
                byte[] buffer = new byte[128];
                fis.read(buffer, 0, 128);

                // The file holds the 36-character UUID. trim() strips the zero bytes left over in
                // the 128-byte buffer, along with any whitespace or newline.
                String guid = new String(buffer).trim();

                if(!guid.equals(nextPartition.guid)) {
                    throw new ContentStoreException(19, "Content Store subsystem failed to confirm repo at " + guidFileName +", getting >" + guid + "< when expecting " + nextPartition.guid);
                }

                if(nextPartition.guid.equals(newB.getCurrentGuid())) {
                    // Partitions after the current one are not checked.
                    return;
                }
            } catch (Exception e) {
                throw new ContentStoreException(19, e);
            } finally {
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (java.io.IOException ioe) {}
                }
            }

        }


        return;
    }

    private boolean anyContentFilesPresent(File root) {
        // We do the logical thing, which is to go ahead
        // and fail on the side of assuming there is content until
        // proven otherwise.
        try {
            // Any regular file at any depth counts as content, including guid.txt or files left in
            // temp. A directory that can't be listed throws, and that also counts as content.
            if(root.isDirectory()) {
                File[] contents = root.listFiles();

                for(int i=0; i<contents.length; i++) {
                    if(anyContentFilesPresent(contents[i])) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Orders names by the integer after the first '-', so "File-9" comes before "File-10", where
     * string order would reverse them. A name whose tail isn't a number throws
     * NumberFormatException.
     */
    protected static final class HandleNameComparator implements Comparator {
      public int compare(Object o1, Object o2) {
         String s1 = (String) o1;
         String s2 = (String) o2;
         int index1 = new Integer(s1.substring(s1.indexOf('-') + 1)).intValue();
         int index2 = new Integer(s2.substring(s2.indexOf('-') + 1)).intValue();
         if (index1 < index2) return -1;
         else if (index1 > index2) return 1;
         else return 0;
      }
    }

    /**
     * Tests configuration data.  Only the credential is checked.
     *
     * @param configData what to test
     * @param credential valid if "123"
     * @return true if the config looks ok
     * @exception Exception something else happens (including if the credential is invald)
     */
    public boolean testConfig(Object configData, Object credential) throws Exception {

        if (!"123".equals(credential))
            throw new Exception("Invalid credential");

        return true;
    }


    /**
     * canTestConfig
     *
     * @param credential valid if "123"
     * @return always returns a false boolean, since this subsystem does not yet support the feature
     * @exception Exception after the credential is tested
     */
    public boolean canTestConfig(Object credential) throws Exception {

        if (!"123".equals(credential))
            throw new Exception("Invalid credential");

        return false;
    }
}
