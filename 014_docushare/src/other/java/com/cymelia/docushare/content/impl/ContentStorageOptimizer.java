package com.cymelia.docushare.content.impl;

import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * This class is the timer task for the optimization of the file system content store.
 * It moves the content files out of the version and content type directories below
 * each document directory up into the document directory itself, marks them as
 * optimized in the database and removes the originals. Progress is kept per partition
 * (next bucket to process, finished flag) in the configuration, so a later run continues
 * where the previous one stopped. Like the DiskSaver, it checks the server mode
 * frequently and waits while the server is not in ReadWrite mode, so it is a lower
 * priority. It stops at the configured stop time, or as soon as possible after
 * shutdown() has been called.
 */
public class ContentStorageOptimizer extends TimerTask
{
    private ContentStoreImpl service = null;
    private BackendServerImpl bserver = null;
    private DSLogger logger = null;

    // content store configuration, read at the start of each run
    ContentStorePropertyBeanXML config = null;

    /**
     * Set fresh at the start of each run; haveToStopNow() compares it with the clock before every
     * content type directory and before each bucket or partition is marked finished.
     */
    Calendar stopTime = null;		            // time to quit no matter what
    private boolean stopRequested = false;          // requesting termination right now
    /**
     * Static, so it is shared by every instance in the JVM. A second optimizer whose run() starts
     * while one is active returns at once, and shutdown() on any instance waits for whichever
     * instance is running.
     */
    private static boolean running = false;         // true if we're already running

    // constructor
    public ContentStorageOptimizer(ContentStoreImpl service, BackendServerImpl bserver, DSLogger logger)
    {
        this.service = service;
        this.bserver = bserver;		// server object for getMode - need it often
        this.logger = logger;
    }

    /**
     * shutoff method. Requests a stop and waits until the running task has finished.
     */
    public void shutdown()
    {
        logger.info("ContentStorageOptimizer: shutting down...");
        stopRequested = true;
        // Busy-waits in one-second steps until run() clears the flag. If no run is active this
        // returns at once, and a run that starts later resets stopRequested to false.
        while (running)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }
        logger.info("ContentStorageOptimizer: successfully shut down optimizer " + new Date().toString());

    }

    /**
     * This is the TimerTask.run() method.
     */
    public void run()
    {
        try
        {
            // Read before the running check so the stop time can be computed and logged, even when
            // this run then returns because another is active.
            config = (ContentStorePropertyBeanXML)service.getConfig("123");
            config.getNumberOfDirectories();
            String stoppedAt = "";			// debugging for the log

            // first get the stop time. The configuration has separate hour and minute
            // variables.
            stopTime = Calendar.getInstance();
            stopTime.setTimeInMillis(System.currentTimeMillis());
            // Only hour and minute come from the configuration. The date stays today and seconds
            // are zeroed; milliseconds are left as taken from the current time.
            stopTime.set(Calendar.HOUR_OF_DAY, new Integer(config.getStorageUpgradeStopHour()).intValue());
            stopTime.set(Calendar.MINUTE, new Integer(config.getStorageUpgradeStopMinute()).intValue());
            stopTime.set(Calendar.SECOND, 0);

            // check if it is before the time the task started. If so, the time we
            // want is tomorrow.
            if (stopTime.getTimeInMillis() <= System.currentTimeMillis())
            {
                // A stop time at or before now means tomorrow. With a stop of 06:00 and a start at
                // 22:00, the run lasts until 06:00 the next day, at most about 24 hours after it
                // began.
                stopTime.add(Calendar.DAY_OF_WEEK, 1);
            }
            logger.info("ContentStorageOptimizer: Starting optimize " + new Date() +
                        ", continuing until " + stopTime.getTime());

            // if this method is already running, just quit. This is probably the result of a
            // slow previous attempt.
            if (running)
            {
                // Returns without touching running, because the flag belongs to the other active
                // run.
                logger.info("ContentStorageOptimizer: found a previous task already running, so I'll bow out now.");
                return;   // ugh, should have used an exception for this!
            }
            // at this point, no other instance of this timer task is running the optimizer.
            running = true;
            // Cleared here so that a shutdown() request left over from an earlier run does not
            // stop this one immediately.
            stopRequested = false;
            config = (ContentStorePropertyBeanXML)service.getConfig("123");
            // This root value marks a store with no file content, so there is nothing to move.
            if (config.getContentStoreRoot().equals("/dev/null"))
            {
                logger.info("No optimizing required.");
                // Every early return after running is set must clear it again, or shutdown() would
                // wait forever and later runs would always return at once.
                running = false;
                return;
            }

            new ContentStoreImpl.HandleNameComparator();

            // Now go through partition by partition. Just skip the ones listed as finished.
            Iterator partitionIterator = ((ContentStorePropertyBeanXML)config).getPartitionConfig().iterator();
            while (partitionIterator.hasNext())
            {
                ContentStorePropertyBeanXML.PartitionConfig thisPartition =
                        (ContentStorePropertyBeanXML.PartitionConfig)partitionIterator.next();
                if (thisPartition.upgradeFinished)
                {
                    // if this has been finished, it will never be done again, so skip it
                    logger.info("ContentStorageOptimizer: Skipping partition " + thisPartition.repoID +
                                " because it has finished");

                    // try the next one
                    continue;
                }
                int thisPartitionNumber = thisPartition.repoID;
                int thisPartitionNextBucket = thisPartition.nextUpgradeBucket;
                // A partition without a repository path is skipped but not marked finished, so it
                // is checked again on every run.
                if (config.getRepoPath(thisPartitionNumber) == null)
                    continue;  // to next partition
                File partitionDir = new File(config.getRepoPath(thisPartitionNumber));
                String allPartitionContents[] = partitionDir.list();
                if (allPartitionContents == null ||
                    allPartitionContents.length == 0)
                {
                    // nothing in this partition: set the finished flag and
                    // continue with the next partition
                    if (finishPartitionAndCheckAbort(thisPartitionNumber, config))
                    {
                        // A stop during the finish step leaves upgradeFinished unset and unsaved,
                        // so the partition is visited again on the next run.
                        stopRequested = true;
                    }
                    if (stopRequested)
                    {
                        stoppedAt = "repo ID " + thisPartitionNumber;
                    }
                    else
                        continue;  // success on this partition, try the next one
                }
                else
                {
                    // Sorted by length, then by name, so "b2" sorts before "b10" and buckets are
                    // processed in the numeric order that nextUpgradeBucket records.
                    Arrays.sort(allPartitionContents, new java.util.Comparator<String>()
                    {
                        public int compare(String a, String b)
                        {
                            return (a.length() != b.length()) ? a.length() - b.length() : a.compareTo(b);
                        }
                    });

                    for (String thisBucket : allPartitionContents)
                    {
                        // bucket number is an "int" in the ContentStorePropertyBeanXML, so need
                        // to parse it before I can compare with my "int" directory name.
                        if (thisBucket.charAt(0) != 'b')
                            continue;   // ignore some file in the root directory, and some other non-buckets

                        // the bucket number is outside the "if" so that it can be used in the error
                        // message if we jump out
                        int thisDirNumber = new Integer(thisBucket.substring(thisBucket.indexOf('b') + 1));
                        // nextUpgradeBucket is saved only after a bucket completes, so a bucket
                        // interrupted in the middle is redone from its first document on the next
                        // run.
                        if (thisDirNumber < thisPartitionNextBucket)
                        {
                            // just ignore any buckets that have been processed already
                            continue;
                        }
                        File bucketDir = new File(partitionDir + File.separator + thisBucket);
                        File allBucketDirs[] = bucketDir.listFiles();
                        // listFiles() returns null for a plain file or an I/O error, and that is
                        // handled like an empty bucket, which advances the saved progress past it.
                        if (allBucketDirs == null || allBucketDirs.length == 0)
                        {
                            // treat a null as an empty bucket, it is finished.
                            if (finishBucketAndCheckAbort(thisPartitionNumber,
                                    thisDirNumber, (ContentStorePropertyBeanXML)config))
                            {
                                stopRequested = true;
                            }
                            if (stopRequested)
                            {
                                stoppedAt = "repo ID " + thisPartitionNumber +
                                            ", bucket " + thisBucket;
                                break;   // out of buckets
                            }
                            continue;
                        }

                        // loop through all the files in the directory
                        for (File thisFileDir : allBucketDirs)
                        {
                            // move the content files of this document
                            if (processFileDirAndCheckAbort(thisFileDir, thisPartitionNumber))
                                stopRequested = true;
                            if (stopRequested)
                            {
                                stoppedAt = "repo ID " + thisPartitionNumber +
                                            ", bucket " + thisBucket +
                                            ", " + thisFileDir.getName();
                                break;   // out of fileDir (docDir)
                            }
                        } // end for (File thisFileDir : allBucketDirs)
                        // Still called after a document-level stop. haveToStopNow() then returns
                        // true right away, so the bucket is not recorded as done.
                        if (finishBucketAndCheckAbort(thisPartitionNumber, thisDirNumber, (ContentStorePropertyBeanXML)config))
                            stopRequested = true;
                        if (stopRequested)
                        {
                            stoppedAt = "repo ID " + thisPartitionNumber +
                                        ", bucket " + thisBucket;
                            break;   // out of buckets in single partition
                        }
                        else
                        {
                            logger.info("ContentStorageOptimizer: Finished bucket " + thisBucket);
                        }
                   } // end for (String thisBucket : allPartitionContents)

                   // since this was a successful walk through a partition, mark it
                   if (!stopRequested)
                   {
                       // set the finished flag so that we know the future
                       if (finishPartitionAndCheckAbort(thisPartitionNumber, config))
                           stopRequested = true;
                       if (stopRequested)
                       {
                           stoppedAt = "repo ID " + thisPartitionNumber;
                       }
                       else
                           logger.info("ContentStorageOptimizer: Finished partition " + thisPartitionNumber);
                   }
                } // end else {} case in which allPartitionContents had entries in it

                if (stopRequested)
                    break;   // out of partitions
            }   // end while (partitionIterator.hasNext())

            // if we haven't stopped for another reason, we must have hit the end...
            if (stopRequested)
            {
                logger.info("ContentStorageOptimizer: Stopping now " + new Date());
                logger.info("Stopping point was " + stoppedAt);
            }
            else
            {
                logger.info("ContentStorageOptimizer: Finished all partitions " + new Date());
                // Removes this task from its Timer permanently. Restarting the optimizer after
                // that requires a new TimerTask instance.
                cancel();           // since we never need to do this again, we should cancel so the dispatch thread will not have to scan
            }
        }
        catch (Throwable t)
        {
            // catch all, log the exception and exit this run.
            logger.error("ContentStorageOptimizer.run: exiting after this exception in loop: " + t.toString());
            t.printStackTrace();
        }
        // the thread is either aborting or getting a new container, but either way....
        running = false;

    }   // end run()

    /**
     * Inner method to loop through the versions, and the content types under them, and
     * within each content type, list the content files that need to be moved up into the
     * document directory and deleted in the current location. Check the stop flag frequently
     * for optimum response time.
     */
    private boolean processFileDirAndCheckAbort(File nextDocDir, int repoID)
    {
        // now all the files for one document
        try
        {
            File allVersionDirs[] = nextDocDir.listFiles();
            if (allVersionDirs == null)
            {
                logger.info("ContentStorageOptimizer: " +
                            "ignoring unexpected non-directory at File level: " + nextDocDir.getAbsolutePath());
                return false;
            }

            // go through one level more, to the versions of the document
            for (File versionDir : allVersionDirs)
            {
                // go through one more level, to the content types under the version
                File allContentTypes[] = versionDir.listFiles();
                if (allContentTypes == null)
                {
                    // not a directory, skip it
                    continue;
                }
                for (File contentTypeDir : allContentTypes)
                {
                    if (logger.isDebugEnabled())
                        logger.debug("ContentStorageOptimizer: starting " + contentTypeDir.getPath());

                    // the level with the content files
                    File allContentFiles[] = contentTypeDir.listFiles();
                    if (allContentFiles == null)
                    {
                        // not a directory, skip it
                        continue;
                    }

                    // check the stop request once per content type directory.
                    // The retval will now be the stop request, so return it.
                    if (haveToStopNow())
                    {
                        return true;
                    }

                    for (File thisFile : allContentFiles)
                    {
                        try
                        {
                            // The copy goes to the same name in the document directory and
                            // overwrites any file of that name already there. That makes a retry
                            // after an interrupted earlier pass repeat the copy instead of
                            // failing.
                            copyFileToNewHome(thisFile, nextDocDir);
                        }
                        catch (Exception e)
                        {
                            // I hope this never happens, but it's better not to fail out of the
                            // whole thing. This will just skip the rest of this loop, with a log
                            // message, and go on with the next file.
                            logger.info("ContentStorageOptimizer: file copy FAILED for " + thisFile.getPath() +
                                        " copy to " + nextDocDir.getPath() +
                                        " because of this exception: " + e.toString());
                            logger.info("Just leave it in its original place and continue.");
                            continue;
                        }
                        // the copy succeeded, go to database and switch the field.
                        // Use the database service, not the ContentStoreImpl copy called
                        // "service" in this class.
                        try
                        {
                            // The database keys content by the file name, so the name serves as
                            // the repository handle.
                            List<String> repoHandles = new ArrayList<String>();
                            repoHandles.add(thisFile.getName());
                            bserver.setContentFileStoreOptimized(repoHandles, true);
                    	}
                        catch (Exception e)
                        {
                            // Leave it, the old file is still in its old place.
                            logger.info("ContentStorageOptimizer: database update FAILED for " + thisFile.getName() +
                                        " because of this exception: " + e.toString());
                            logger.info("Leaving it safely in its old place and continuing.");
                            // The copy already made in the document directory is left in place
                            // while the database still points to the old file.
                            continue;
                        }
                    	// now remove the old file. The object handle does not matter,
                    	// a "fake" will do.
                    	try
                    	{
                            // must construct object info to satisfy requirements. Use "-1" for
                            // version.
                            DbContentElementInfo dbInfo = new DbContentElementInfo(-1, "fake", thisFile.getName(), null, 0L, repoID, false);
                            // A failed delete leaves two copies, with the database flag already
                            // set to optimized.
                            service.removeContent(dbInfo, false);
                    	}
                    	catch (Exception e)
                    	{
                            // Leave it here!
                            logger.info("ContentStorageOptimizer: file copy: FAILED to delete the now-copied original at " + thisFile.getPath() +
                                        " because of this exception: " + e.toString());
                            logger.info("Leaving it behind and continuing.");
                    	}
                        if (logger.isDebugEnabled())
                            logger.debug("ContentStorageOptimizer: finished " + thisFile.getPath());
                    } // end for (File thisFile : allContentFiles)

                    // loop to the next content type
                }    // end for (File contentTypeDir : allContentTypes)

                // loop to the next version level
            } // end for (File versionDir : allVersionDirs)

            return false;
        }   // end try

        catch(OutOfMemoryError oom)
        {
            // just try to sleep for a second and carry on
            try
            {
                logger.error("ContentStorageOptimizer.run: got OutOfMemoryError, just try again");
                Thread.sleep(1000);
            }
            catch (Throwable t)
            {
                // ignore
            }
            return false;
        }
        catch (Throwable t)
        {
            // this second catch all is to catch the rest of the major errors and only
            // go to the next document.
            logger.error("ContentStorageOptimizer.run: CONTINUING with next document" +
                                  " after this exception: " + t.toString());
            t.printStackTrace();
            return false;
        }

    }   // end processFileDirAndCheckAbort

    /**
     * this makes it easy to get a stream copy in a single line of code. Exceptions are
     * thrown to the caller.
     */
    private void copyFileToNewHome(File thisFile, File newHome) throws Exception
    {
        InputStream is = null;
        OutputStream os = null;
        try
        {
            is = new FileInputStream(thisFile);
            // copying to same name in new home
            File copiedFile = new File(newHome.getPath() + File.separator + thisFile.getName());
            os = new FileOutputStream(copiedFile);

            // The buffer size comes from the store configuration. If it is zero, read() returns 0
            // each time and the loop never ends.
            byte[] buffer = new byte[config.getBufferSize()];
            int bytesRead;

            while ((bytesRead = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, bytesRead);
            }
        }
        finally
        {
            // If closing the input throws, the output stream is not closed.
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }
    }   // end copyFileToNewHome()

    /**
     * This little section appears many times because checking mode is a backend call!
     */
    private boolean haveToStopNow()
    {
        // Blocks, polling once a second, while the server is in any mode other than "ReadWrite".
        // The stop time and stop requests are still honoured while waiting.
        while (true)
        {
            if (stopRequested)
                break;
            if (stopTime.getTimeInMillis() <= System.currentTimeMillis())
            {
                logger.info("ContentStorageOptimizer: Stopping now because the time is " + new Date() +
                            " and configured stop time is " + stopTime.getTime());
                stopRequested = true;
                break;
            }
            // One getMode() backend call per pass through the loop, which is why the loop sleeps
            // between checks.
            if (bserver.getMode().equals("ReadWrite"))
                break;
            // "sleep" for a second so as to not smother the database.
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }
        return stopRequested;
    }   // end havetostopnow()

    /**
     * This section has a call and the possibility of a thrown exception,
     * so have a separate function that implements it. The stop check is
     * is separated out so that it is convenient to call multiple times
     * within the loops.
     */
    private boolean finishBucketAndCheckAbort(int repoID, int thisBucket,
            ContentStorePropertyBeanXML config) throws Exception
    {
        if (haveToStopNow())
        {
            return true;
        }

        // Set the next bucket to be processed, and update the configuration.
        config.getPartitionConfig(repoID).nextUpgradeBucket = thisBucket + 1;
        // haveToStopNow() has already returned false, so this test is false only if shutdown() set
        // the flag in the meantime. In that case the in-memory value has already changed but is
        // not saved.
        if (!stopRequested)
            service.setConfig(config, "123");
        return stopRequested;
    }   // end finishBucketAndCheckAbort
    
    /**
     * This section also has a call and the possibility of a thrown exception,
     * so have a separate function. It puts a "done" flag in the partition's
     * configuration, which signifies that the partition is completely finished.
     */
    private boolean finishPartitionAndCheckAbort(int repoID,
            ContentStorePropertyBeanXML config) throws Exception
    {
        if (haveToStopNow())
        {
            return true;
        }

        // Mark the partition as finished, and update the configuration.
        config.getPartitionConfig(repoID).upgradeFinished = true;
        if (!stopRequested)
            service.setConfig(config, "123");
        return stopRequested;
    }   // end finishPartitionAndCheckAbort()
}   // end ContentStorageOptimizer
