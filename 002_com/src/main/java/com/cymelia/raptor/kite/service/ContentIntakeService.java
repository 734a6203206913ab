/*
 * Handles service command documents. process takes the first child of /service, maps its name to a
 * Commands constant and answers with a service element that holds an element named after the
 * command, with a status of true or false and an optional problem text. start, changeMode and
 * setConfig store the mode, token or validated configuration, then build one directory watcher and
 * one upload task manager per configured queue; stop tears them down. Every watcher reports to a
 * single CIMDiags, which the diagnostics commands read and reset. process is synchronized, so the
 * lists, the mode and the token all change under one lock.
 */
package com.cymelia.raptor.kite.service;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVService;
import com.cymelia.raptor.kite.config.KiteConfig;
import com.cymelia.raptor.kite.intake.ContentUploader;
import com.cymelia.raptor.kite.intake.UploadTaskManager;
import com.cymelia.raptor.kite.intake.UploadTaskManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The content intake (Kolvir) service: while the site is read-write, it watches the folder of each
 * configured queue (/service/queues/queue, with @name, @class naming the uploader, @threads and
 * watchFolder) and uploads the batches dropped there, each queue with its own directory watcher
 * and upload task pool. The diagnostics command gives the counts of {@link CIMDiags}; runCommand
 * requests are run by {@link ContentIntakeCommand}.
 */
public class ContentIntakeService implements KVService {

    private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");

    /** How many times its file size a batch's metadata takes in memory once read. */
    public static final double EXPANSION_FACTOR = 10.0;
    /** The share of the maximum heap left free when a batch is read. */
    public static final double RESERVED_FREE_MEM = 0.1;

    /**
     * Used when a queue element has no threads attribute.
     */
    private static final int DEFAULT_THREADS = 4;
    /** How many upload tasks of a queue wait for a thread before the reader is held back. */
    private static final int UPLOAD_QUEUE_SIZE = 100;

    @Inject
    private KiteConfig kiteConfig;
    @Inject
    private DirectoryWatchServiceFactory directoryWatchServiceFactory;
    @Inject
    private UploadTaskManagerFactory uploadTaskManagerFactory;
    @Inject
    private Map<String, Provider<ContentUploader>> contentUploaderProviders;
    @Inject
    private ContentIntakeCommandFactory contentIntakeCommandFactory;

    /**
     * Survives stop and start, so counts accumulate across restarts until diagnosticsReset.
     */
    private final CIMDiags cimDiags = new CIMDiags();
    /**
     * Filled together by startWatching and emptied together by stopWatching; startWatching only
     * runs while this list is empty.
     */
    private final List<DirectoryWatchService> watchers = new ArrayList<DirectoryWatchService>();
    private final List<UploadTaskManager> uploadTaskManagers = new ArrayList<UploadTaskManager>();

    /**
     * Starts read-only, so no queue is watched until start or changeMode supplies readWrite; the
     * token stays empty until start.
     */
    private String mode = ServiceMode.readOnly.name();
    private String token = "";

    public ContentIntakeService() {
    }

    @Override
    public synchronized Document process(Document commandDoc) throws KVException {
        // The command is the first child element: <service><stop/></service> gives "stop".
        Element commandElement = JDOMUtil.selectElement(commandDoc, "/service/*");
        if (commandElement == null) {
            return getFailureDocument("noCommand", "No command given");
        }
        String command = commandElement.getName();
        Commands cmd;
        try {
            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
            // which becomes a failure answer.
            cmd = Commands.valueOf(command);
        } catch (IllegalArgumentException e) {
            return getFailureDocument(command, "Unsupported command");
        }
        switch (cmd) {
        case start: {
            // A start without a mode attribute means readWrite.
            mode = JDOMUtil.ref(commandDoc, "/service/start/@mode", ServiceMode.readWrite.name());
            token = JDOMUtil.ref(commandDoc, "/service/start/token", "");
            String problem = setConfig(JDOMUtil.selectElement(commandDoc, "/service/start/config"));
            // The mode and token are already replaced at this point; a rejected configuration
            // leaves the stored configuration and any running watchers as they were.
            if (problem != null) {
                return getFailureDocument(command, problem);
            }
            // When watchers are already running, startWatching returns at once, so they keep the
            // queues and token they were made with.
            startWatching();
            return getSuccessDocument(command);
        }
        case stop:
            stopWatching();
            return getSuccessDocument(command);
        case changeMode: {
            String newMode = JDOMUtil.ref(commandDoc, "/service/changeMode/@mode", mode);
            // Stopping first empties the watcher list so startWatching runs again; switching to
            // any mode other than readWrite leaves nothing running.
            stopWatching();
            mode = newMode;
            startWatching();
            return getSuccessDocument(command);
        }
        case checkConfig: {
            // The configuration is only checked, never stored.
            String problem = checkConfig(JDOMUtil.selectElement(commandDoc, "/service/checkConfig/config"));
            return problem == null ? getSuccessDocument(command) : getFailureDocument(command, problem);
        }
        case setConfig: {
            String problem = setConfig(JDOMUtil.selectElement(commandDoc, "/service/setConfig/config"));
            if (problem != null) {
                return getFailureDocument(command, problem);
            }
            // the watchers read their queue's settings when made, so they are made anew
            stopWatching();
            startWatching();
            return getSuccessDocument(command);
        }
        case getInitialConfig:
            return new Document(new Element("service").addContent(new Element("queues")));
        case diagnostics:
            return getDiagnosticsDocument(command);
        case diagnosticsReset:
            // Only the counts are cleared; the watchers keep running and reporting.
            cimDiags.reset();
            return getSuccessDocument(command);
        case changeLicense:
            // The license change is acknowledged without doing anything.
            return getSuccessDocument(command);
        case runCommand: {
            Element request = JDOMUtil.selectElement(commandDoc, "/service/runCommand/command/request");
            if (request == null) {
                return getFailureDocument(command, "Illegal Request");
            }
            // The request is cloned because a JDOM element can have only one parent; each call
            // makes a new command bound to the token given at start.
            return contentIntakeCommandFactory.create(token).runCommand(new Document((Element) request.clone()));
        }
        default:
            return getFailureDocument(command, "Unsupported command");
        }
    }

    /**
     * @return null when every queue of the configuration is accepted by its uploader, else why not
     */
    private String checkConfig(Element config) {
        if (config == null) {
            return "No configuration given";
        }
        if (JDOMUtil.selectElement(config, "service") == null) {
            return "The configuration has no service element";
        }
        for (Element queue : JDOMUtil.selectElements(config, "service/queues/queue")) {
            // A queue without a class attribute counts as "xpim", so it passes only if an "xpim"
            // uploader provider is bound; the first unknown class stops the check.
            if (!contentUploaderProviders.containsKey(JDOMUtil.ref(queue, "@class", "xpim"))) {
                return String.format("Queue %s names an unknown uploader class %s",
                        queue.getAttributeValue("name"), JDOMUtil.ref(queue, "@class", "xpim"));
            }
        }
        try {
            // A false validation gives a generic message, while an IllegalArgumentException gives
            // its own message as the problem.
            return kiteConfig.validate(config) ? null : "Configuration not valid";
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    private String setConfig(Element config) {
        String problem = checkConfig(config);
        if (problem == null) {
            // The clone detaches the stored configuration from the command document.
            kiteConfig.setConfig((Element) config.clone());
        }
        return problem;
    }

    /**
     * Starts a watcher for each configured queue when the site is read-write; a queue that cannot
     * be watched is logged and counted as an error of that queue, the others are still watched.
     */
    private void startWatching() {
        // Watching starts only in readWrite mode and only when nothing is running, so calling this
        // twice never doubles the watchers.
        if (!ServiceMode.readWrite.name().equals(mode) || !watchers.isEmpty()) {
            return;
        }
        for (Element queue : kiteConfig.getValues("service/queues/queue")) {
            String queueName = queue.getAttributeValue("name");
            String watchFolder = KiteConfig.resolve(JDOMUtil.ref(queue, "watchFolder", ""));
            // A non-numeric threads attribute throws NumberFormatException here, outside the try,
            // so it leaves process and no later queue is started.
            int threads = Integer.parseInt(JDOMUtil.ref(queue, "@threads", Integer.toString(DEFAULT_THREADS)));
            // The manager is made before the watcher so it can be handed to it, and it is stopped
            // again if the watcher fails.
            UploadTaskManager uploadTaskManager = uploadTaskManagerFactory.create(threads, UPLOAD_QUEUE_SIZE);
            try {
                DirectoryWatchService watcher = directoryWatchServiceFactory.create(watchFolder, queue, token,
                        uploadTaskManager, contentUploaderProviders, queueName, cimDiags);
                watcher.start();
                // Both lists grow only after the watcher has started, so they stay the same
                // length.
                watchers.add(watcher);
                uploadTaskManagers.add(uploadTaskManager);
                logger.info(String.format("ContentIntakeService: watching %s for queue %s", watchFolder, queueName));
            } catch (Exception e) {
                logger.error(String.format("ContentIntakeService: unable to watch %s for queue %s", watchFolder, queueName), e);
                cimDiags.errorEncountered(queueName);
                cimDiags.updateErrorList(queueName, e);
                uploadTaskManager.stop();
            }
        }
    }

    private void stopWatching() {
        // Every watcher is interrupted before any is joined, so they wind down in parallel.
        for (DirectoryWatchService watcher : watchers) {
            watcher.interrupt();
            watcher.shutdownExecutor();
        }
        for (DirectoryWatchService watcher : watchers) {
            try {
                // Each join waits at most ten seconds, so three stuck watchers hold stop back for
                // up to thirty seconds.
                watcher.join(10000);
            } catch (InterruptedException e) {
                logger.debug("ContentIntakeService: interrupted while stopping " + watcher.getName(), e);
            }
        }
        // Task managers are stopped only after the watchers have ended or their wait has run out.
        for (UploadTaskManager uploadTaskManager : uploadTaskManagers) {
            uploadTaskManager.stop();
        }
        // The lists are cleared even for a watcher still alive after its wait.
        watchers.clear();
        uploadTaskManagers.clear();
    }

    private Document getDiagnosticsDocument(String command) {
        Element diagnostics = new Element(command).addContent(new Element("status").addContent("true"));
        Element cim = cimDiags.toElement();
        // Unfinished tasks come only from running watchers, so after stop this element is empty.
        Element unfinished = new Element("unfinishedTasks");
        for (DirectoryWatchService watcher : watchers) {
            watcher.appendUnfinishedTaskDiags(unfinished);
        }
        cim.addContent(unfinished);
        diagnostics.addContent(cim);
        return new Document(new Element("service").addContent(diagnostics));
    }

    private Document getSuccessDocument(String command) {
        return new Document(new Element("service").addContent(
                new Element(command).addContent(new Element("status").addContent("true"))));
    }

    private Document getFailureDocument(String command, String reason) {
        Element result = new Element(command).addContent(new Element("status").addContent("false"));
        // A null reason leaves the problem element out.
        if (reason != null) {
            result.addContent(new Element("problem").addContent(reason));
        }
        return new Document(new Element("service").addContent(result));
    }
}
