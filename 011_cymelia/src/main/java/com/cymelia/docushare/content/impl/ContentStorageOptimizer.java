package com.cymelia.docushare.content.impl;

import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;

/**
 *  This class is responsible for all the magic that optimizes storage, which means:
 *
 *  1. Moving files to new locations to achieve logical grouping and reduce the impact of
 *  having too many files in any one directory; and
 *
 *  2. Phasing out multiple physical instances of the same content, leaving only a single
 *  instance on disk that's identified by a single ContentID; and
 *
 *  3. Talking to the DB when necessary to track the movement of content in (1) and (2)
 */
public class ContentStorageOptimizer extends java.util.TimerTask
{
    //----------------
    // Class data
    //----------------

    private ContentStoreImpl service = null;
    /**
     * Runs as a timer task that works through partition, bucket and document directories, resuming
     * from the progress saved in the configuration.
     */
    private BackendServerImpl bserver = null;
    private DSLogger logger = null;
    ContentStorePropertyBeanXML      config = null;
    /**
     * Set fresh on each run to the configured stop hour and minute.
     */
    Calendar stopTime = null;

    // Flag to let us know if we should do stop at the end of the current file
    private boolean stopRequested = false;

    // Flag to keep track of whether a previous copy is already running, and therefore return without doing anything
    private static boolean running = false;

    //----------------------------------------------------------------
    //  Constructor
    //----------------------------------------------------------------

    public ContentStorageOptimizer(ContentStoreImpl service,
                                   BackendServerImpl bserver,
                                   DSLogger logger)
    {
        this.service = service;
        this.bserver = bserver;
        this.logger = logger;
    }

    //----------------------------------------------------------------
    //  Public method to shut down this task
    //----------------------------------------------------------------

    public void shutdown()
    {
        // Sets the stop flag and then blocks, checking once a second, until the static running
        // flag is cleared. This can wait for the length of a whole file directory or longer.
        logger.info("ContentStorageOptimizer: shutting down...");

        // Tell run() to exit
        stopRequested = true;

        //Wait for the timer thread is no longer running before referencing this class object.
        while (running)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException  intException)
            {
            }
        }
        logger.info("ContentStorageOptimizer: successfully shut down optimizer " + new java.util.Date().toString());
    }

    /**
     *  The TimerTask.run method
     */
    //---------------------------------------
    //Timer event handler
    //---------------------------------------

    public void run()
    {
        try
        {
            // This first read of the configuration happens before the check for another running
            // task, so stop time is computed even when the run then returns.
            config = (ContentStorePropertyBeanXML) service.getConfig("123");
            config.getNumberOfDirectories();
            String stoppedAt = "";

            // Get the time of day when we have to be finished
            stopTime = Calendar.getInstance();
            stopTime.setTimeInMillis(System.currentTimeMillis());
            // The stop time is today's date at the configured hour and minute, with seconds set to
            // zero.
            stopTime.set(Calendar.HOUR_OF_DAY, (new Integer(config.getStorageUpgradeStopHour())).intValue());
            stopTime.set(Calendar.MINUTE, (new Integer(config.getStorageUpgradeStopMinute())).intValue());
            stopTime.set(Calendar.SECOND, 0);

            // If the time is tomorrow, add a day, assuming we're not going to be running for more than 24 hours
            if (stopTime.getTimeInMillis() <= System.currentTimeMillis())
            {
                // A stop time not later than now is moved to the next day. Adding one to
                // DAY_OF_WEEK moves the date forward one day.
                stopTime.add(Calendar.DAY_OF_WEEK, 1);
            }

            logger.info("ContentStorageOptimizer: Starting optimize " + (new java.util.Date()) + ", continuing until " + stopTime.getTime());

            // If there's already another thread running, bow out now
            if (running)
            {
                logger.info("ContentStorageOptimizer: found a previous task already running, so I'll bow out now.");
                return;
            }

            // Set static flag that tracks that we're running, and make sure the shutdown flag is false
            running = true;
            stopRequested = false;

            // Get the configuration of the service now to keep track for the remainder
            config = (ContentStorePropertyBeanXML) service.getConfig("123");

            // Special check to return immediately with no work if the content store root is bogus (i.e., /dev/null)
            if (config.getContentStoreRoot().equals("/dev/null"))
            {
                logger.info("No optimizing required.");
                running = false;
                return;
            }

            new ContentStoreImpl.HandleNameComparator();

            //-------------------------------------------------------------------------------------------------------
            //  Process the repositories, buckets and files comprising the fileStore
            //-------------------------------------------------------------------------------------------------------

            //For each configured partition
            PartitionLoop:
                for (ContentStorePropertyBeanXML.PartitionConfig nextPartition : config.getPartitionConfig())
                {
                    // Skip over a partition that we know has finished already
                    if (nextPartition.upgradeFinished)
                    {
                        logger.info("ContentStorageOptimizer: Skipping partition " + nextPartition.repoID + " because it has finished");
                        continue;
                    }

                    int repoID = nextPartition.repoID;
                    // Buckets numbered below this value were finished by an earlier run and are
                    // skipped.
                    int startBucket = nextPartition.nextUpgradeBucket;

                    // Special check to skip partitions with bad paths configured
                    if (config.getRepoPath(repoID) == null)
                    {
                        continue;
                    }

                    // Get a list of bucket directories and sort them
                    File repoDir = new File(config.getRepoPath(repoID));
                    // Returns null when the path is not a readable directory. That case is treated
                    // like an empty partition.
                    String[] bucketNames = repoDir.list();

                    // Special check to skip a bucket list if it's null
                    if ((bucketNames == null) || (bucketNames.length == 0))
                    {
                        // Upgrade this partition and look for another one
                        if (finishPartitionAndCheckAbort(repoID, config))
                        {
                            stopRequested = true;
                        }
                        if (stopRequested)
                        {
                            stoppedAt = "repo ID " + repoID;
                            break PartitionLoop;
                        }
                        continue;
                    }

                    // Names are sorted by bucket number, so "b2" comes before "b10". Names
                    // without a bucket number come last.
                    Arrays.sort(bucketNames, new java.util.Comparator<String>()
                    {
                        public int compare(String a, String b)
                        {
                            long na = bucketSortKey(a);
                            long nb = bucketSortKey(b);
                            if (na != nb)
                            {
                                return (na < nb) ? -1 : 1;
                            }
                            return a.compareTo(b);
                        }
                    });

                    // Loop over this set of buckets, processing all the files in each bucket and skipping any bucket less than
                    // the upgrade starting point for this partition that's held in the DB
                    BucketLoop:
                        for (String nextBucket : bucketNames)
                        {
                            // Skip a bucket that is not conventionally named
                            if ((nextBucket.charAt(0) != 'b'))
                            {
                                continue;
                            }

                            // Skip a bucket we don't need to process yet
                            int bucketNumFromBucket = (new Integer(nextBucket.substring(nextBucket.indexOf('b')+1))).intValue();
                            if (bucketNumFromBucket < startBucket)
                            {
                                continue;
                            }

                            File bucket = new File(repoDir + File.separator + nextBucket);

                            //Get all the file directories in this bucket directory
                            File[] docDirs = bucket.listFiles();

                            // If this bucket is empty, update the upgrade progress counter
                            if ((docDirs == null) || (docDirs.length == 0))
                            {
                                // Finish this bucket have to stop so you don't lose this progress info.
                                if (finishBucketAndCheckAbort(repoID, bucketNumFromBucket, config))
                                {
                                    stopRequested = true;
                                }
                                if (stopRequested)
                                {
                                    stoppedAt = "repo ID " + repoID + ", bucket " + nextBucket;
                                    break BucketLoop;
                                }
                                continue;
                            }

                            // Process the files contained in the listing of file dirs
                            FileLoop:
                                for (File nextDocDir : docDirs)
                                {
                                    // A true result means the time limit was reached before the
                                    // next content type directory was begun.
                                    if (processFileDirAndCheckAbort(nextDocDir, repoID))
                                    {
                                        stopRequested = true;
                                    }

                                    // Check for stop request and break immediately if it's been requested
                                    if (stopRequested)
                                    {
                                        stoppedAt = "repo ID " + repoID + ", bucket " + nextBucket + ", " + nextDocDir.getName();
                                        break FileLoop;
                                    }
                                }

                            // Upgrade this bucket and have to stop so you don't lose this progress info.
                            if (finishBucketAndCheckAbort(repoID, bucketNumFromBucket, config))
                            {
                                stopRequested = true;
                            }
                            if (stopRequested)
                            {
                                stoppedAt = "repo ID " + repoID + ", bucket " + nextBucket;
                                break BucketLoop;
                            }

                            logger.info("ContentStorageOptimizer: Finished bucket " + nextBucket);
                        }

                    // Be sure to flip the flag if we finished all the buckets and break out of the loop over all the partitions
                    if (!stopRequested)
                    {
                        if (finishPartitionAndCheckAbort(repoID, config))
                        {
                            stopRequested = true;
                        }
                        if (stopRequested)
                        {
                            stoppedAt = "repo ID " + repoID;
                            break PartitionLoop;
                        }
                        logger.info("ContentStorageOptimizer: Finished partition " + repoID);   
                    }
                    else
                    {
                        // A stop inside the bucket loop also ends the partition loop.
                        break PartitionLoop;
                    }
                }

                // If we got here with the stop flag set, then we stopped before finishing everything
                // and should not cancel the scheduled task.  Otherwise we're finished with everthing and
                // cancel the whole task here.
                if (stopRequested)
                {
                    logger.info("ContentStorageOptimizer: Stopping now " + (new java.util.Date()));
                    logger.info("Stopping point was " + stoppedAt);
                }
                else
                {
                    logger.info("ContentStorageOptimizer: Finished all partitions " + (new java.util.Date()));
                    cancel();
                }
        }
        catch (Throwable e)
        {
            // Any failure ends this run but leaves the task scheduled. The running flag is still
            // cleared below.
            logger.error("ContentStorageOptimizer.run: exiting after this exception in loop: " + e.toString());
            e.printStackTrace();
        }

        // Reset the static flag that lets us know whether we're running already
        running = false;

    }

    /**
     * Copy the content files below the given document directory into that directory, updating the DB
     * and removing the originals.  Before each content type directory, check whether we have to stop.
     *
     * @param nextDocDir the document directory to process
     * @param repoID the partition holding the document directory
     * @return true if processing stopped because a stop is required
     */
    private boolean processFileDirAndCheckAbort (File nextDocDir,
                                     int repoID)
    {
        try
        {
            // Each document directory holds version directories, which hold content type
            // directories, which hold the files. Files are moved up into the document directory.
            File[] versionDirs = nextDocDir.listFiles();

            if (versionDirs == null)
            {
                logger.info("ContentStorageOptimizer: ignoring unexpected non-directory at File level: " +
                                         nextDocDir.getAbsolutePath());
                return false;
            }

            //Loop over our version dirs
            VersionDirLoop:
                for (File nextVersionDir : versionDirs)
                {
                    //Get the content type directories
                    File[] contentTypeDirs = nextVersionDir.listFiles();

                    if (contentTypeDirs == null)
                    {
                        continue VersionDirLoop;
                    }

                    //Now go into the content type directories
                    ContentTypeDirLoop:
                        for (File nextContentTypeDir : contentTypeDirs)
                        {
                            if (logger.isDebugEnabled())
                            {
                                logger.debug("ContentStorageOptimizer: starting " + nextContentTypeDir.getPath());
                            }

                            //Get the files in this directory
                            File[] contentFiles = nextContentTypeDir.listFiles();

                            if (contentFiles != null)
                            {
                                // The stop check runs once per content type directory, not once
                                // per file, so a directory that has been started is always
                                // finished.
                                if (haveToStopNow())
                                {
                                    // No need to set the stop flag, because we're leaving now
                                    // and no other work was done.  But return true to be sure
                                    // that the caller knows we bailed here
                                    return true;
                                }

                                FileLoop:
                                    for (File nextFile : contentFiles)
                                    {
                                        //Do the actual file copy
                                        try
                                        {
                                            // The steps run in this order: copy, then mark the
                                            // file optimized in the database, then remove the
                                            // original. A failure before removal leaves the
                                            // original in place.
                                            copyFileToNewHome(nextFile, nextDocDir);
                                        }
                                        catch (Exception e)
                                        {
                                            logger.info("ContentStorageOptimizer: file copy FAILED for " + nextFile.getPath() +
                                                                     " copy to " + nextDocDir.getPath() +
                                                                     " because of this exception: " + e.toString());
                                            logger.info("Just leave it in its original place and continue.");
                                            continue FileLoop;
                                        }

                                        //Update the version_content_map table to reflect the new home for this content
                                        try
                                        {
                                            java.util.List<String> repoHandles = new java.util.ArrayList<String>();
                                            repoHandles.add(nextFile.getName());
                                            // Keyed by the file name alone, which is taken to be
                                            // the content's handle.
                                            bserver.setContentFileStoreOptimized(repoHandles, true);
                                        }
                                        catch (Exception e)
                                        {
                                            logger.info("ContentStorageOptimizer: database update FAILED for " + nextFile.getName() +
                                                                     " because of this exception: " + e.toString());
                                            logger.info("Leaving it safely in its old place and continuing.");
                                            continue FileLoop;
                                        }

                                        //Delete the original that was copied.
                                        try
                                        {
                                        // Only the file name and the partition matter here. The
                                        // other fields are placeholders for this remove call.
                                        DbContentElementInfo dbInfo = new DbContentElementInfo(-1 , "fake", nextFile.getName(), null, 0, repoID, false);
                                        // Special deletion method that takes the file name
                                        service.removeContent(dbInfo, false);
                                        }
                                        catch (Exception e)
                                        {
                                            logger.info("ContentStorageOptimizer: file copy: FAILED to delete the now-copied original at " + nextFile.getPath() +
                                                                     " because of this exception: " + e.toString());
                                            logger.info("Leaving it behind and continuing.");
                                            // But even if this delete fails, still continue...
                                        }

                                        if (logger.isDebugEnabled())
                                        {
                                            logger.debug("ContentStorageOptimizer: finished " + nextFile.getPath());
                                        }
                                    }
                            }

                        }

                }

            return false;
        }
        catch (OutOfMemoryError oom)
        {
            // After an out-of-memory error, waits a second and returns false, so the caller goes
            // on with the next document directory.
            try
            {
                logger.error("ContentStorageOptimizer.run: got OutOfMemoryError, just try again");
                Thread.sleep(1000);
            }
            catch(Throwable  intException)
            {
            }
        }
        catch (Throwable e)
        {
            logger.error("ContentStorageOptimizer.run: CONTINUING with next document after this exception: " + e.toString());
            e.printStackTrace();
            return false;
        }
        return false;
    }

    // Copy the bytes of the given file.
    //---------------------

    private void copyFileToNewHome (File thisFile, File newHome)
            throws Exception
    {
        OutputStream os = null;
        InputStream is = null;

        try
        {
            //Connect to file to be replicated (or read from)
            is = new FileInputStream(thisFile);

            //Replicate the file into the new home directory.  Use the same file name as before.
            File copiedFile = new File(newHome.getPath() + File.separator + thisFile.getName());
            // Overwrites any existing file of the same name in the document directory.
            os = new FileOutputStream(copiedFile);

            //Establish size for buffer and preallocate it.
            byte buffer[] = new byte[config.getBufferSize()];

            //Number of bytes read in each pass
            int nChar;

            //Read until end of file.
            while ((nChar = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, nChar);
            }
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }

            if (os != null)
            {
                os.close();
            }
        }

    }

    /**
     * Blocks while the server is not in "ReadWrite" mode. Returns true once the stop time has
     * passed or a stop was requested.
     */
    private boolean haveToStopNow()
    {
        // wait until a time has been reached to end, or if not that, wait while the server is not in read-write mode
        while ((!stopRequested))
        {
            if (stopTime.getTimeInMillis() <= System.currentTimeMillis())
            {
                logger.info("ContentStorageOptimizer: Stopping now because the time is " + (new java.util.Date()) + " and configured stop time is " + stopTime.getTime());
                stopRequested = true;
                break;
            }
            else if (bserver.getMode().equals("ReadWrite"))
            {
                break;
            }
            else
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        return stopRequested;
    }

    private static long bucketSortKey(String name)
    {
        if ((name.length() > 1) && (name.charAt(0) == 'b'))
        {
            try
            {
                return Integer.parseInt(name.substring(1));
            }
            catch (NumberFormatException e)
            {
            }
        }
        return Long.MAX_VALUE;
    }

    private boolean finishBucketAndCheckAbort (int repoID, int thisBucket, ContentStorePropertyBeanXML config)
            throws Exception
    {
        if (haveToStopNow())
        {
            return true;
        }
        
        // Save the next bucket number in the configuration for this partition and
        // store it to the database
        config.getPartitionConfig(repoID).nextUpgradeBucket = (thisBucket+1);
        // haveToStopNow only returns false when no stop was requested, so this check is a second
        // guard before saving.
        if (!stopRequested)
        {
            service.setConfig(config, "123");
        }
        return stopRequested;
    }

    private boolean finishPartitionAndCheckAbort (int repoID, ContentStorePropertyBeanXML config)
            throws Exception
    {
        if (haveToStopNow())
        {
            return true;
        }

        // Save the flag that lets us know we have finished this partition and persist
        // this setting to the configuration.
        config.getPartitionConfig(repoID).upgradeFinished = true;


        if (!stopRequested)
        {
            service.setConfig(config, "123");
        }
        return stopRequested;
    }

}
