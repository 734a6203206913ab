/*
 * Drives one batch file through upload. init records the batch, loads the names of tasks finished
 * in an earlier run, resolves the transformation and has the subclass write a metadata file into a
 * status folder. execute then streams that metadata through a SAX handler that calls back into
 * this object. Each document element becomes an upload task that is registered in tasksRemaining
 * and submitted to the UploadTaskManager, and taskComplete removes it again. Once end marks
 * submission done, close polls until no tasks remain and then clears the recovery record and the
 * diagnostics entry, while forceFinish stops new submissions and makes close give up.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.config.KiteConfig;
import com.cymelia.raptor.kite.service.CIMDiags;
import com.cymelia.raptor.kite.spi.ContentIntakeProvider;
import com.cymelia.raptor.kite.transform.TransformUtil;
import com.cymelia.raptor.kite.util.StopWatch;
import com.cymelia.raptor.kite.util.URIUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The ContentUploader class is where it all comes together.
 *
 */
public abstract class ContentUploader implements ContentIntakeProvider, MetaDataObserver, CIMRestartRecovery, TaskCompletionObserver {

    /**
     * Uses the intake service's logger category, so messages from every uploader appear under that
     * one name.
     */
    protected static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");
    public static final String DOC_XPATH = "/documents/document[@id = '%s']";
    /**
     * Name of the folder, created beside the batch file, that holds the generated metadata file.
     */
    protected static final String statusFolder = ".status";

    protected UploadTaskManager uploadTaskManager;
    protected Path path;
    protected Element config;
    protected String token;
    /**
     * Incremented once per document element seen by processElement, before its task is even
     * created.
     */
    protected int documentsTotal = 0;
    protected StopWatch start;
    protected Path metadata;

    /**
     * Becomes true only when saveMetadata reports success; it is left unchanged if init throws.
     */
    private volatile boolean initialized = false;

    protected CIMDiags cimDiag;
    protected String queueName;

    @Inject private ShadowSessionAccessFactory shadowSessionAccessFactory;
    private String batchName;
    /**
     * Names of tasks the recovery store listed as completed for this batch. It stays null until
     * startedBatch runs, so wasTaskCompletedPreviously needs init to have run first.
     */
    private Set<String> previouslyCompletedTasks = null;
    /**
     * Keyed by task name. The map is synchronized because processElement adds entries,
     * taskComplete removes them and close keeps checking the size.
     */
    private Map<String, UploadTask> tasksRemaining = Collections.synchronizedMap(new HashMap<String, UploadTask>());
    /**
     * Set only by end. close treats the batch as finished only after this flag is set and
     * tasksRemaining is empty.
     */
    private boolean doneSubmitting = false;
    /**
     * Once forceFinish sets this, processElement ignores further documents and close returns false
     * instead of waiting.
     */
    private boolean finishWasForced = false;

    @Override
    public void init(Path path, Element config, String token, UploadTaskManager uploadTaskManager, CIMDiags cimDiag, String queueName) {
        logger.debug("ContentUploader.init: Uploading this batch " + path.toString());

        this.path = path;
        this.config = config;
        this.token = token;
        this.uploadTaskManager = uploadTaskManager;
        this.cimDiag = cimDiag;
        this.queueName = queueName;
        try {
            // Must run before any task is created, because it sets the batch name and the set of
            // previously completed tasks that the recovery checks consult.
            startedBatch(path.toString());

            String transformationFilePath = JDOMUtil.ref(config, "transformationFilePath", "");
            // Null when the name is found neither on the classpath nor as an existing file; the
            // value is passed to saveMetadata as it is.
            URL transformUrl = resolve(transformationFilePath);

            // Force metadata to be saved before starting to process documents
            {
                // Creates the status folder first if it is missing.
                metadata = getMetadataPath();

                // Metadata saved successfully, so initialization is complete
                if (saveMetadata(metadata.toString(), transformUrl)) {
                    initialized = true;
                } else {
                    initialized = false;
                }

                logger.debug("ContentUploader.init: returned from metadata save. Is initialization complete?: " + initialized);
            }
        } catch (URISyntaxException | IOException e) {
            e.printStackTrace();
            logger.error("ContentUploader.init: got this exception " + e.getClass().getName(), e);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("ContentUploader.init: got this exception " + e.getClass().getName(), e);
            cimDiag.updateErrorList(queueName, e);
        }
    }

    /**
     * Return true if done
     */
    @Override
    public boolean close() {
        path.getFileName().toString();
        logger.debug("ContentUploader: Done parsing. Polling for last task for batch :" + getBatchName() + " so I can shut down");
        // Polls instead of waiting on a signal, and the pause grows with the backlog: 7 remaining
        // tasks give a 700 ms sleep.
        while (!isFinished()) {
            if (finishWasForced) return false;
            sleep(tasksRemaining.size() * 100);
        }

        logger.info("ContentUploader.close: Okay, the last task is done.");

        try {
            // Deletes this batch's recovery record, then reports the data file as done along with
            // the time from execute's stopwatch. A failure here is only printed, and close still
            // returns true.
            endedBatch();

            cimDiag.removeFile(queueName, path.getFileName().toString());
            cimDiag.doneWithDataFile(queueName, start.time());
        } catch (Exception e) {
            e.printStackTrace();
        }

        logger.info("ContentUploader.close: done with cleanup, etc: " + start.time());
        return true;
    }

    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            logger.error("sleep: " + e);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isFinished() {
        // True only after end has run and taskComplete has removed every registered task.
        return doneSubmitting && tasksRemaining.size() == 0;
    }

    public boolean wasFinishForced() { return finishWasForced; }

    /**
     * The flag is set first so that processElement stops submitting at once. If init never
     * completed, there is nothing to wait for; otherwise this blocks in 500 ms steps until end has
     * marked submission done.
     */
    public void forceFinish() {
        finishWasForced = true;
        if (!isInitialized()) return;
        while (!doneSubmitting) {
            sleep(500);
        }
        logger.info("ALL DONE in forceFinish for batch " + getBatchName());
    }

    /**
     * Validate the configuration for this hot folder profile
     *
     * @param queueConfig the configuration data for this profile
     * @return true if the configuration is valid
     * @throws IllegalArgumentException if the checked configuration is invalid
     */
    public boolean checkConfig(Element queueConfig) throws IllegalArgumentException {
        // Never returns false: a missing or non-directory watch folder raises an
        // IllegalArgumentException, with its message taken from the subclass's
        // "serviceErrorWatchFolder" text.
        String watchFolder = KiteConfig.resolve(JDOMUtil.ref(queueConfig, "watchFolder", ""));
        Path watchDir = Paths.get(watchFolder);
        if (Files.exists(watchDir) && Files.isDirectory(watchDir)) {
            return true;
        } else {
            throw new IllegalArgumentException(String.format(getMessage("serviceErrorWatchFolder"), watchDir));
        }
    }

    public abstract void beginBatchFile(String statusFolder, String batchFileName);
    public abstract String getMessage(String key);
    public abstract String getDescriptionLabel();

    abstract public PathValidator getPathValidator();
    abstract public boolean saveMetadata(String filename, URL transformUrl) throws Exception;
    abstract public Path getPath(String filename);
    abstract public boolean excluded(String filename);
    abstract public UploadTask createUploadTask(String parent, Path source, Element config, Element document, CIMRestartRecovery cimRecovery, String token);

    @Override
    public int execute() {
        // The stopwatch started here is the one whose elapsed time close reports when the batch
        // ends.
        start = StopWatch.start();
        logger.info("ContentUploader: START execute on " + path.toString());

        try (InputStream is = new BufferedInputStream(new FileInputStream(metadata.toString()))) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Do not resolve external entities while reading the metadata file
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = spf.newSAXParser();
            XMLReader reader = parser.getXMLReader();

            MetaDataHandler handler = new MetaDataHandler(this);
            reader.setContentHandler(handler);
            // end calls close, so if the handler reports the end during parsing, this call does
            // not return until every task is done or the finish was forced.
            reader.parse(new InputSource(is));
        } catch (RuntimeException | ParserConfigurationException | SAXException | IOException e) {
            logger.error("ContentUploader.execute got this exception: "
                + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }

        // The metadata file is deleted whether or not parsing succeeded, and execute always
        // returns 0.
        try {
            logger.info("ContentUploader.execute: deleting this metadata file. Returned from the sax parser: "
                + metadata.toString());

            Files.delete(metadata);
        } catch (IOException e) {
            logger.error("ContentUploader.execute 2 got this exception: "
                    + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }

        logger.info("ContentUploader.execute: END execute: " + path.toString());
        return 0;
    }

    public Path getMetadataPath() throws IOException, URISyntaxException {
        // The parent URI gets a trailing slash so that ".status" is added as a child instead of
        // replacing the last segment; for /in/batch1.xml this yields /in/.status.
        final URI logDirUri = new URL(URIUtil.endsWithSlash(this.path.getParent().toUri()).toURL(), ContentUploader.statusFolder).toURI();
        final Path logDirPath = Paths.get(logDirUri);

        if (!Files.exists(logDirPath)) {
            // createDirectory makes only this one level, so the batch file's parent folder must
            // already exist.
            Files.createDirectory(logDirPath);
        }

        // For example, batch1.xml gives the metadata path /in/.status/batch1.xml.xml.
        String metaPath = this.path.getFileName().toString() + ".xml";

        return logDirPath.resolve(metaPath);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cymelia.raptor.kite.intake.MetaDataObserver#start()
     */
    @Override
    public void start() {
        logger.debug("START document");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cymelia.raptor.kite.intake.MetaDataObserver#end()
     */
    @Override
    public void end() {
        logger.debug("END document");
        // Setting this before calling close lets isFinished become true once the remaining tasks
        // drain.
        doneSubmitting = true;
        close();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cymelia.raptor.kite.intake.MetaDataObserver#processAttribute(org.jdom.Attribute)
     */
    @Override
    public void processAttribute(Attribute attribute) {
        // The attribute's value is handed to the subclass hook as the batch file name.
        beginBatchFile(statusFolder, attribute.getValue());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cymelia.raptor.kite.intake.MetaDataObserver#processElement(org.jdom.Element)
     */
    @Override
    public void processElement(Element element) {
        String id = null;
        if (finishWasForced) return;
        try {
            documentsTotal++;
            id = element.getAttributeValue("id");
            logger.debug(String.format("ContentUploader.processElement: ID = %s", id));
            // The subclass resolves each document id to the content file for that document.
            Path nextPath = getPath(id);
            String name = path.getFileName().toString();
            UploadTask task = createUploadTask(name, nextPath, config, element, this, token);
            // Registering a task before submitting it means a task that finishes at once is
            // already present for taskComplete to remove, and startedTask can find it here.
            tasksRemaining.put(task.getName(), task);
            cimDiag.documentStarted(queueName);
            if (task != null) {
                uploadTaskManager.submit(task);
            }
        } catch (Throwable t) {
            logger.fatal("ContentUploader.processElement: continuing after this exception processing element " + id + ": " + t.getClass().getName() + " with message: " + t.getMessage());
        }
    }

    public void appendUnfinishedTaskNames(Element e) {
        final Element unfinishedTaskElement = new Element("unfinished").setAttribute("batch", getBatchName());
        // If doneSubmitting is true and the remaining task size is zero, there are no unfinished tasks
        unfinishedTaskElement.setAttribute("doneSubmitting", new Boolean(doneSubmitting).toString());
        unfinishedTaskElement.setAttribute("remainingTasks", new Integer(tasksRemaining.size()).toString());
        unfinishedTaskElement.setAttribute("batchFinished", new Boolean(isFinished()).toString());
        // Adds the task names as list text, for example "[doc1, doc2]".
        unfinishedTaskElement.addContent(tasksRemaining.keySet().toString());
        e.addContent(unfinishedTaskElement);
    }

    /**
     * Apply transformation to the source stream
     *
     * @param filename Name of file in which to store transformation result
     * @param input Source stream
     * @param transformUrl URL to transformation
     * @param variables Name-value pairs of parameters to pass to transformation
     * @return true if transformation succeeded
     */
    protected boolean transformToFile(String filename, InputStream input, URL transformUrl, Map<String, Object> variables) {
        boolean result = false;
        // try-with-resources closes the TransformUtil, and any exception turns into a false
        // result.
        try (TransformUtil trans = new TransformUtil()) {
            StopWatch transformTime = StopWatch.start();
            logger.debug("Begin transform: " + filename);
            result = trans.toFile(filename, input, transformUrl, variables);
            logger.debug("Transform time: " + transformTime.time());
        } catch (Exception e) {
            logger.error("ContentUploader.transformToFile: " + e);
        }
        return result;
    }

    /**
     * @param input Source stream
     * @param transformUrl URL to transformation
     * @param variables Name-value pairs of parameters to pass to transformation
     * @return Document parsed from the transformation result, or null on failure
     */
    protected Document transformToDocument(InputStream input, URL transformUrl, Map<String, Object> variables) {
        try (TransformUtil trans = new TransformUtil()) {
            StopWatch transformTime = StopWatch.start();
            logger.debug("Begin transform to Document: " + input);
            StringBuilder sb = trans.toStringBuilder(input, transformUrl, variables);
            logger.debug("Transform time: " + transformTime.time());
            return JDOMUtil.jdomParse(sb.toString());
        } catch (Exception e) {
            logger.error("transformToDocument: " + e);
            return null;
        }
    }

    protected long checkFreeMemory() {
        // Free heap plus the room the heap can still grow into; for example, max 1024 MB, total
        // 256 MB and free 100 MB give 868 MB.
        return Runtime.getRuntime().freeMemory()
                + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory());
    }

    /**
     * Convert local filename to URL taking into account the run environment
     */
    protected URL resolve(String filename) {
        URL result = null;
        logger.debug("Resolving " + filename);
        try {
            // The classpath is searched first and the file system only if that finds nothing; null
            // is returned if neither has the file.
            result = getClass().getResource(filename);
            if (result == null) {
                // if running embedded resource won't be found by getClass().getResource above
                final Path filePath = Paths.get(filename);
                if (Files.exists(filePath)) {
                    result = filePath.toUri().toURL();
                }
            }
        } catch (MalformedURLException e) {
            logger.error("resolve: " + e);
        }
        logger.debug("ContentUploader: resolved the transform path to this URL: " + result);
        return result;
    }

    @Override
    public void taskComplete(String taskName, long taskCreateTime) {
        cimDiag.updatePerTaskCreateTimes(taskCreateTime);
        cimDiag.documentCompleted(queueName, taskCreateTime);
        // Removing the name here is what lets isFinished, and so close, complete.
        tasksRemaining.remove(taskName);
    }

    @Override
    public void taskFailure(String taskName, Exception e) {
        // Only the diagnostics are updated here; tasksRemaining is changed by taskComplete alone.
        cimDiag.errorEncountered(queueName);
        cimDiag.updateErrorList(queueName, e);
    }

    @Override
    public void cleanupContent(Path source) {}

    @Override
    public String getBatchName() {
        return batchName;
    }

    private String sanitizeBatchName(String batchName) {
        logger.debug("ContentUploader.sanitizeBatchName: turning " + batchName + " into " + batchName.replaceAll("/", "_"));
        // replaceAll treats "/" as a regex, which matches a literal slash, so "/in/b.xml" becomes
        // "_in_b.xml".
        return batchName.replaceAll("/", "_");
    }

    @Override
    public void startedBatch(String batchName) throws Exception {
        logger.debug("ContentUploader.startedBatch: starting this batch " + batchName);
        this.batchName = sanitizeBatchName(batchName);
        previouslyCompletedTasks = new HashSet<>();

        logger.debug("ContentUploader.init: Hold yer ears. Here goes");
        Map<String, String> map = new HashMap<>();
        map.put("command", "get");
        map.put("uri", "/elf/cimRecovery/batchTasks/" + getBatchName());
        // Fetches this batch's recovery record through the shadow session and casts the result to
        // a Document.
        Document results = (Document) shadowSessionAccessFactory.create(token, map).execute();
        logger.debug("ContentUploader.init: here's the cimRecovery results doc: " + JDOMUtil.jdomToString(results));

        List<Element> taskElements = JDOMUtil.selectElements(results, "/completedTasks/task");
        for (Element taskElement : taskElements) {
            // The trimmed text of each /completedTasks/task element is one task name.
            previouslyCompletedTasks.add(taskElement.getTextTrim());
        }

        logger.debug("ContentUploader.init: Got these already-completed tasks: " + previouslyCompletedTasks);
    }

    @Override
    public void startedTask(String taskName) throws Exception {
        // Relies on the task being registered in tasksRemaining, which processElement does before
        // submitting it.
        tasksRemaining.get(taskName).startedTask();
        logger.debug("ContentUploader.init: recorded that this task started: " + taskName);
    }

    @Override
    public boolean wasTaskCompletedPreviously(String taskName) {
        logger.debug("ContentUploader.wasTaskCompletedPreviously: I'm batch " + getBatchName() + ", and returning " + previouslyCompletedTasks.contains(taskName) + " for task name " + taskName);
        return previouslyCompletedTasks.contains(taskName);
    }

    @Override
    public void endedBatch() throws Exception {
        logger.debug("ContentUploader.endedBatch: I'm batch " + getBatchName() + ", and I'm done");

        Map<String, String> map = new HashMap<>();
        // Deleting the batch's record means a later run of a batch with the same name starts with
        // no completed tasks.
        map.put("command", "deleteStuple");
        map.put("uri", "/elf/cimRecovery/batchTasks/" + getBatchName());
        shadowSessionAccessFactory.create(token, map).execute();

        logger.debug("ContentUploader.endedBatch: I'm batch " + getBatchName() + ", and I did the cim cleanup");
    }
}
