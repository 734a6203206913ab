package com.cymelia.raptor.kite.service;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.intake.ContentUploader;
import com.cymelia.raptor.kite.intake.PathValidator;
import com.cymelia.raptor.kite.intake.UploadTaskManager;
import com.cymelia.raptor.kite.util.StopWatch;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This class watches a path to discover new files.
 * It checks a list of folders and when it discovers a new file, it creates a
 * Runnable instances and executes the task to read that batch.
 */
public class DirectoryWatchService extends Thread
{
    /**
     * Default logger
     */
    private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");
    /**
     * These six names are public keys, presumably for diagnostics output; nothing in this class
     * reads them.
     */
    final static public String QUEUE = "queue";
    final static public String DEFERRED = "deferred";
    final static public String REPEATEDLYDEFERRED = "repeatedlyDeferred";
    final static public String NOTACCESSIBLE = "notAccessible";
    final static public String SIZE = "size";
    final static public String TASKS = "tasks";
    /**
     * List of exclusions so that the directory scanning phase doesn't add
     * duplicate entries to the queue
     */
    private final Set<String> exclusions = new HashSet<String>();
    /**
     * An executor instance is created to manage the queue.
     */
    private final ExecutorService executor;
    /**
     * A queue is used to manage paths to avoid concurrent processing of the
     * same batch by two different threads.
     */
    private final Queue<Path> queue = new ConcurrentLinkedQueue<Path>();
    /**
     * A queue of tasks is persist to provide introspection into the execution
     * of the threads
     */
    private final Queue<DirectoryWatchExecutorTask> tasks = new ConcurrentLinkedQueue<DirectoryWatchExecutorTask>();
    /**
     * Reference to the path to scan for new files
     */
    private final Path watchDir;
    /**
     * Handle on the configuration element for this directory and the system
     */
    private final Element config;
    /**
     * Handle on the oauth token.
     */
    private final String token;
    /**
     * Handle on the name of the queue
     */
    private final String queueName;
    /**
     * Handle on the ContentUploader type associated with the directory
     * watched by this thread
     */
    private String providerClass;
    private PathValidator validator;
    private int threadCount = 4;
    /**
     * Declared counters and the frequency map are not updated anywhere in this class.
     */
    private AtomicLong deferred = new AtomicLong(0);
    private AtomicLong notaccessible = new AtomicLong(0);
    private final ConcurrentMap<String, AtomicLong> frequency = new ConcurrentHashMap<String, AtomicLong>();
    private final UploadTaskManager uploadTaskManager;
    private final Map<String, Provider<ContentUploader>> contentUploaderProviders;
    private final CIMDiags cimDiag;

    /**
     * Constructor for the path scanner that will run searching for the cause
     * to process
     *
     * @param dir
     * @param config
     * @param uploadTaskManager
     * @param contentUploaderProviders
     * @throws IOException
     * @throws IllegalArgumentException
     */
    @Inject
    public DirectoryWatchService(@Assisted("dir") String dir,
                                 @Assisted Element config,
                                 @Assisted("token") String token,
                                 @Assisted UploadTaskManager uploadTaskManager,
                                 @Assisted Map<String, Provider<ContentUploader>> contentUploaderProviders,
                                 @Assisted("queueName") String queueName,
                                 @Assisted CIMDiags cimDiag
    ) throws IOException,
        IllegalArgumentException
    {
        /*
         * Init the watch service
         */
        this.watchDir = Paths.get(dir);
        this.config = config;
        this.token = token;
        this.queueName = queueName;
        this.uploadTaskManager = uploadTaskManager;
        this.cimDiag = cimDiag;
        this.contentUploaderProviders = contentUploaderProviders;
        this.setName("DirectoryWatchService: " + dir);
        /*
         * Init the values
         */
        this.providerClass = JDOMUtil.ref(config, "@class", "xpim");
        // Runs before the directory check, so an unknown class key fails here rather than with the
        // path error: getContentUploader returns null and the next line throws a
        // NullPointerException.
        ContentUploader uploader = getContentUploader(providerClass);
        this.validator = uploader.getPathValidator();
        /*
         * Init the Executor for this queue, the number of parallel threads
         * orchestrated on this queue.
         */
        this.threadCount = Integer.parseInt(JDOMUtil.ref(config, "@threads", Integer.toString(threadCount)));
        // The same count also caps how many queued paths are submitted per pass, so it bounds both
        // parallelism and submission rate.
        this.executor = Executors.newFixedThreadPool(this.threadCount);
        ((ThreadPoolExecutor) executor).setKeepAliveTime(600, TimeUnit.SECONDS);
        /*
         * Check that the watched path is an existing directory
         */
        logger.debug("Register the watch service on the path");
        // Checked after the executor is built, so a bad path leaves an unused pool behind when the
        // exception propagates.
        if (Files.exists(this.watchDir) && Files.isDirectory(this.watchDir)) {
        } else {
            throw new IllegalArgumentException(String.format("Cannot enumerate this path %s because it either doesn't exist or it isn't a directory ", this.watchDir));
        }
    }

    /**
     * Returns the ContentUploader that is registered for this namespace.
     *
     * @param namespace the key the uploader is registered under
     */
    public ContentUploader getContentUploader(String namespace)
    {
        // Returns null when the map is null or the namespace is not registered; callers must
        // handle that.
        ContentUploader result = null;
        if (null != contentUploaderProviders && contentUploaderProviders.containsKey(namespace)) {
            // Each call asks the provider again, so each task gets its own uploader if the
            // provider is not a singleton.
            result = contentUploaderProviders.get(namespace).get();
        }
        return result;
    }

    @Override
    public void run()
    {
        logger.debug("DirectoryWatchService.run: Start watching");
        /*
         * List the files in the path and add them to the queue (if not yet
         * done) excluding the files that are already in the map waiting for
         * processing.
         */
        while (!Thread.interrupted()) {
            try {
                try (DirectoryStream<Path> listFiles = Files.newDirectoryStream(this.watchDir)) {
                    for (Path child : listFiles) {
                        // Exclusions hold bare file names, so a name already queued, running, or
                        // marked unreadable is skipped on every scan.
                        if (exclusions.contains(child.getFileName().toString())) {
                            continue;
                        }
                        /*
                         * If it's a file, we check that it's not still being
                         * copied, based on exceptions from opening it. This
                         * is somewhat crude. Waiting stops once the file can
                         * be opened, no longer exists, or keeps failing past
                         * the retry limit.
                         */
                        int trips = 0;
                        if (!Files.isDirectory(child)) {
                            while (true) {
                                try (InputStream is = Files.newInputStream(child)) {
                                    break;
                                } catch (Throwable e) {
                                    if (Files.exists(child)) {
                                        if (++trips > 10000) {
                                            if (trips % 100 == 0) {
                                                logger.error("DirectoryWatchService: I'm getting worried that file " + child.toString()
                                                    + " will never be readable. Tried " + trips
                                                    + " times. Exception: " + e.getClass().getName()
                                                    + " with message " + e.getMessage());
                                                break;
                                            }
                                        }
                                        try {
                                            // An interrupt during this sleep is swallowed, so the
                                            // outer loop will not see it through
                                            // Thread.interrupted().
                                            Thread.sleep(100);
                                        } catch (InterruptedException ee) {

                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } // not a directory
                        /*
                         * If we can't access the file, there is no point is
                         * adding it to the queue.
                         */
                        if (!checkAccess(child)) {
                            logger.debug("DirectoryWatchService.run: This path is not read-accessible. I'll ignore it forever: " + child.toString());
                            // Never removed, so a file that is unreadable once stays ignored until
                            // the service is recreated.
                            exclusions.add(child.getFileName().toString());
                        } else {
                            addFileToQueue(child);
                        }
                    }
                }
            } catch (IOException e) {
                logger.debug("DirectoryWatchService.run: Got this exception: "
                    + e.getClass().getName()
                    + " with this message: " + e.getMessage());
                logger.error(e);
            }
            /*
             * To support the ExecutorService, the queue is monitored and tasks
             * are submitted for execution.
             */
            try {
                /*
                 * Take at most threadCount elements from the queue per pass.
                 */
                if (queue.size() > 0) {
                    logger.info(String.format("Queue size %d", queue.size()));
                    // Example: with threadCount 4 and 10 queued paths, 4 are submitted now and the
                    // other 6 wait for later passes.
                    int bundle = (threadCount < queue.size()) ? threadCount : queue.size();
                    for (int i = 0; i < bundle; ++i) {
                        Path path = queue.poll();
                        if (path != null) {
                            logger.info(String.format("DirectoryWatchService.run: Processing: %s", path));
                            // Create the runner
                            DirectoryWatchExecutorTask task = new DirectoryWatchExecutorTask(path);
                            // Add to diagnosing/updating queue
                            try {
                                // Diagnostic failures are printed and ignored so they never stop
                                // the task from being submitted.
                                this.cimDiag.updateFileList(queueName, path.getFileName().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Add to temp queue
                            logger.debug(String.format("DirectoryWatchService.run() task for %s initialized, add it to the queue for processing", path));
                            // The task is recorded before submission so the cleanup pass and
                            // diagnostics can see it from the start.
                            tasks.add(task);
                            // Start it.
                            executor.submit(task);
                        }
                    }
                }
                /*
                 * Sleep to avoid scanning the queue faster than it is being
                 * filled in the main loop.
                 */
                Thread.sleep(2000);
                /*
                 * Second, look for finished tasks.
                 */
                for (DirectoryWatchExecutorTask task : tasks) {
                    if ((task != null) && (task.isFinished() || task.wasFinishForced())) {
                        logger.debug("WatchDirectoryService.run: Task finished: " + task.getPath().toString());
                        exclusions.remove(task.getPath().getFileName().toString());
                        tasks.remove(task);
                    } else {
                        if (task != null) {
                            logger.debug(String.format("WatchDirectoryService.run: Task %s ",
                                                       task.getPath().getFileName()));
                        }
                    }
                }
                /*
                 * Sleep about a second between full run passes
                 */
                Thread.sleep(1000);
            } catch (RuntimeException e) {
                logger.error(e);
            } catch (InterruptedException e) {
                logger.warn(e);
                // Leaving the loop does not stop the executor; shutdownExecutor must be called
                // separately.
                break;
            }
        }
    }

    /**
     * Checks that a path can be read
     */
    private boolean checkAccess(Path path)
    {
        return this.validator.checkAccess(path);
    }

    public void shutdownExecutor()
    {
        logger.debug("DirectoryWatchService.shutdownExecutor: Shutdown");
        for (DirectoryWatchExecutorTask task : tasks) {
            if (task != null) {
                // Marking tasks forced first lets uploaders stop before shutdownNow interrupts the
                // pool threads.
                task.forceFinish();
            }
        }
        this.executor.shutdownNow();
        logger.debug("DirectoryWatchService.shutdownExecutor: Stopped watching");
    }

    public ExecutorService getExecutor()
    {
        return executor;
    }

    /**
     * Used to add to the DirectoryWatchService queue without calling run()
     *
     * @param path of a directory batch to process
     */
    private void addFileToQueue(Path path)
    {
        /*
         * If the path is suitable for processing, the add it to the queue
         */
        if (this.validator.validate(path)) {
            logger.debug(String.format("DirectoryWatchService.addFileToQueue: %s is valid, added to queue for processing",
                                       path.toString()));
            try {
                this.cimDiag.gotDataFile(this.queueName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Add names to the exclusion
            this.exclusions.add(path.getFileName().toString());
            // Add to queues
            this.queue.offer(path);
        }
    }

    /**
     * Appends the xml with info about uploader tasks that have yet to finish.
     */
    public void appendUnfinishedTaskDiags(Element e)
    {
        for (DirectoryWatchExecutorTask task : tasks) {
            task.appendUnfinishedTaskDiag(e);
        }
    }

    /**
     * Each task runs a separate content handler. This is the class that is
     * passed to the ExecutorService, and so code that runs once the task
     * generated by files in the DirectoryWatchService queue is submitted to
     * the executor needs to be included in this class.
     */
    public final class DirectoryWatchExecutorTask implements Runnable
    {
        private final Path path;
        /**
         * Resolved when the task is created, on the watcher thread; it is null if providerClass
         * has no provider, and run() would then throw a NullPointerException that is not caught.
         */
        private final ContentUploader uploader = getContentUploader(providerClass);
        private final StopWatch taskWatch = StopWatch.start();
        private boolean finishWasForced = false;
        private boolean initializationFailed = false;

        public DirectoryWatchExecutorTask(Path path)
        {
            this.path = path;
        }

        @Override
        public void run()
        {
            // Renames the pool thread, and the name stays on that thread for later tasks.
            Thread.currentThread().setName("DirectoryWatchExecutorTask: " + path.getFileName());
            logger.debug("DirectoryWatchExecutorTask: Initializing a Content Handler for batch " + path.getFileName());
            try {
                uploader.init(path, config, token, uploadTaskManager, cimDiag, queueName);
                if (uploader.isInitialized()) {
                    // The stopwatch restarts so it measures execution time, not time spent waiting
                    // and initializing.
                    taskWatch.reset();
                    uploader.execute();
                } else {
                    // Without this flag a task whose uploader never initialized would never count
                    // as finished and would stay in the task list.
                    initializationFailed = true;
                }
            } catch (RuntimeException e) {
                // A runtime failure leaves the task unfinished unless the uploader reports
                // otherwise, so it can stay in the task list.
                logger.error(String.format("DirectoryWatchExecutorTask::run() caused the exception: %s", e.getMessage()));
            }
        }

        /**
         * Returns the path associated to this task.
         */
        public Path getPath()
        {
            return path;
        }

        /**
         * Asks the ContentUploader to append its diagnostics information into the element.
         *
         * @param e where to place the information.
         */
        public void appendUnfinishedTaskDiag(Element e)
        {
            if (null != uploader && uploader.isInitialized()) {
                uploader.appendUnfinishedTaskNames(e);
            }
        }

        public boolean isFinished()
        {
            if (null != uploader) {
                // Init failure counts as finished so the watcher removes the task.
                return uploader.isFinished() || uploader.wasFinishForced() || initializationFailed;
            }
            return false;
        }

        public void forceFinish()
        {
            finishWasForced = true;
            if (null != uploader) {
                uploader.forceFinish();
            }
        }

        public boolean wasFinishForced()
        {
            return finishWasForced;
        }

        /**
         * Returns the task watch
         */
        public StopWatch getTaskWatch()
        {
            return taskWatch;
        }

        public boolean isInitialized()
        {
            if (null != uploader) {
                return uploader.isInitialized();
            }
            return false;
        }
    }
}
