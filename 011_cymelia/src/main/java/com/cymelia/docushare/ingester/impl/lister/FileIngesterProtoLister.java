package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.DSSocketStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Lists files from one watch directory and turns each into a proto whose unique ID is the file
 * path. A file stays in unacknowledgedFiles from the time it is handed out until success or
 * failure is acknowledged, so it is never listed twice while in flight.
 */
public class FileIngesterProtoLister implements DSIngesterProtoLister
{
    // variables for our configuration...
    String myConfiguredWatchDirPath = null;
    String errorDirPath = null;
    String[] acceptedFileExtensions = null;
    long waitTimeMillis = 250;
    boolean keepGoing = false;
    DSIngesterBatchRecovery recoverer = null;

    // variable for my "watch directory"...
    File myWatchDirFile = null;

    // object for the filename filter...
    ExtensionFilenameFilter nameFilter = null;

    // all the stuff for my logging...
    static DSLogger logger = DSLogger.getInstance(FileIngesterProtoLister.class);

    // keep count of how many we've done...
    private int attemptedDocumentsProduced = 0;
    private int sourceFilesProcessed = 0;
    private int successfulCreations = 0;
    private int failedCreations = 0;
    private int processingFailures = 0;
    private long waitTime = 0;
    private long overheadTime = 0;
    private Exception lastCreateDocumentException = null;
    private Exception lastOverheadException = null;
    private String listerName = null;
    private final String UNSUCCESSFUL_FILES = "UnsuccessfulFiles";
    
    public FileIngesterProtoLister () throws DSException
    {
        System.out.println ("FileIngesterProtoLister.<init>: it's me: " + this);
    }
    
    /**
     * init must run before iterator: it sets listerName, nameFilter and keepGoing, and without it
     * keepGoing stays false. Missing watchDirectory, waitTimeMillis or acceptedFileExtension
     * attributes cause a NullPointerException, not a DSException.
     */
    public void init (Element configElement, DSIngesterBatchRecovery recoverer, DSLogger logger, DSSession session)
    throws DSException
    {
        this.recoverer = recoverer;
        
        // read stuff out of the XML that we need to do our job...
        myConfiguredWatchDirPath = configElement.getAttribute("watchDirectory").getValue();

        // see if I need to handle the error directory.  If I get a blank one, take it as a sign that I shouldn't worry
        // about it...
        Attribute errorAttribute = configElement.getAttribute("errorDirectory");
        // A missing errorDirectory leaves errorDirPath null and an empty one is kept as is.
        // reportFailure treats both the same and falls back to the Error directory.
        if (errorAttribute != null)
        {
            errorDirPath = errorAttribute.getValue();
        }

        // This is parsed as an int, so a value beyond the int range or a non-numeric one throws
        // NumberFormatException.
        waitTimeMillis = Integer.parseInt(configElement.getAttribute("waitTimeMillis").getValue());
        // This may be null when no ancestor Socket element exists. Recoverer calls then receive a
        // null lister name.
        listerName = getListerSocketName(configElement, logger);

        // there can be multiple accepted file extensions, and these should come in as a comma-separated list.
        // Split them up into an array...
        acceptedFileExtensions = configElement.getAttribute("acceptedFileExtension").getValue().split(",");
        // split never returns null and always has at least one element, so the filter is always
        // built. With a value like "pdf," the trailing empty string is dropped, giving one
        // extension.
        if (acceptedFileExtensions != null && acceptedFileExtensions.length > 0)
        {
            nameFilter = new ExtensionFilenameFilter(acceptedFileExtensions);
        }
        
        myWatchDirFile = new File(myConfiguredWatchDirPath);
        
        // verify the file being there...
        if (!myWatchDirFile.exists())
        {
            // well lets see if we can make the directory...
            myWatchDirFile.mkdirs();
            
            // The result of mkdirs is ignored, and existence is re-checked instead. This also
            // covers a directory created concurrently by another process.
            if (!myWatchDirFile.exists())
            {
                // then this is the problem...
                throw new DSException ("FileIngesterProtoLister.init:  Couldn't create this 'watch directory': '" +
                                       myConfiguredWatchDirPath + "'.");
            }
        }
        else // it does exist...
        {
            // An existing plain file cannot be watched. Only this case is rejected here, and
            // writability is checked below.
            if (myWatchDirFile.isFile())
            {
                // can't do jack with this, so get lost...
                throw new DSException ("FileIngesterProtoLister.init:  the 'watch directory', '" +
                                       myConfiguredWatchDirPath + "' is a FILE.  " +
                                       "It's supposed to be a directory.");
            }
        }
        
        // I've gotten this far, but I may not be able to write in this directory.  That is not okay...
        boolean directoryIsOkay = true;
        
        // This probe writes and deletes a temporary file to prove that the directory allows both,
        // since files are deleted after successful ingestion. The probe name ends in ".txt", so
        // the iterator can list it if "txt" is accepted and the probe outlives this block.
        try {
            // I get the current timne so I can use it as a unique value over what could be simultaneous creations...
            String fileName = myConfiguredWatchDirPath + File.separator + "XXX" +
                              Long.toString(System.currentTimeMillis()) + ".txt";
            File xFile = new File (fileName);
            // A leftover file with the same timestamp name must be removable, or the directory
            // counts as unusable.
            if (xFile.exists())
            {
                // delete it...
                if (!xFile.delete())
                {
                    directoryIsOkay = false;
                }
            }
            
            if (directoryIsOkay)
            {
                xFile = new File (fileName);
                xFile.createNewFile();
                
                // write something in here...
                FileOutputStream fos = new FileOutputStream (xFile);
                fos.write("Hello, world".getBytes());
                // If write throws, the stream is not closed and the probe file is left behind. The
                // IOException still marks the directory unusable.
                fos.close();
                
                // now delete it...
                xFile = new File (fileName);
                if (!xFile.delete())
                {
                    directoryIsOkay = false;
                }
            }
        }
        catch (IOException ioe)
        {
            // this is strange.  I was testing the directory and it's not what we thought it was.
            // Report on this and give up...
            logger.info ("FileIngesterProtoLister.init: got this exception seeing if I " +
                         "could delete things from my watch directory: " +
                         ioe.getClass().getName() + " with message: " + ioe.getMessage());
            ioe.printStackTrace();
            directoryIsOkay = false;
        }
        
        if (!directoryIsOkay)
        {
            throw new DSException ("FileIngesterProtoLister.init:  the 'watch directory', '" +
                                   myConfiguredWatchDirPath + "' is not writable by DocuShare.  " +
                                   "Please fix this and try again");
        }
        
        // This is set only after every check passes, so iterator never loops on a directory that
        // failed them.
        keepGoing = true;
    }

    public void start () throws DSException
    {
        // nothing to do here...
    }
    
    /**
     * This returns a snapshot of the counters. The fields are plain, non-volatile values updated
     * by the listing and acknowledgment calls.
     */
    public DSSocketStats getSocketStats() throws DSException
    {
        return new DSSocketStats (sourceFilesProcessed, attemptedDocumentsProduced, successfulCreations,
                                    failedCreations, processingFailures, waitTime, overheadTime,
                                    lastCreateDocumentException, lastOverheadException);
    }
    
    /**
     * Paths handed out by iterator but not yet acknowledged. Keys come from File.getPath, so the
     * same file under a differently spelled path counts as a different entry.
     */
    private HashSet<String> unacknowledgedFiles = new HashSet<String>();
    
    // these are files that won't be touched, for various reasons...
    private HashSet<String> skipThisFileForever = new HashSet<String>();
    
    /**
     *  Returns true if the given file can be read. i.e. The file may be locked by the file system.
     */    
    private boolean checkIfFileIsReady( File file )
    {       
        // Files still being written or locked by another process are skipped on this pass and
        // retried on the next poll. Reading one byte proves that the file can actually be opened,
        // not just that its permissions allow it.
        if ( ! file.canRead() )
        {
            logger.debug( "The file couldn't be read yet so skipping for now. file:" + file );
            return false;
        }
        FileInputStream fin = null;
        try
        {
            fin = new FileInputStream( file );
            // An empty file returns -1 here and still counts as ready.
            fin.read();               
        }
        catch( Exception ex )
        {            
            logger.debug( "The file couldn't be read yet so skipping for now. file:" + file );
            return false;
        }
        finally
        {
            if( fin != null )
            {
                try
                {
                    fin.close();
                }
                catch( Exception ex )
                { }
            }
        }
        return true;        
    }

	/**
	 *  iterate through the set of documents that this producer is ready for me to use to produce
	 *  documents.  Waits until new files show up in the watch directory or I'm stopped.
	 *
	 *  @return an iterator over protos for the newly found files, or an empty one if I've been
	 *          stopped.
	 *
	 *  @throws DSException upon any problem
	 */
	public DSIngesterProtoIterator iterator () throws DSException
	{
        long callStartTime = System.currentTimeMillis();
        long processingStartTime = 0;

        logger.debug ("FileIngesterProtoLister.iterator: about to start the loop to list files on directory " +
                       myWatchDirFile.getPath() + ", but is it a directory?: " + myWatchDirFile.isDirectory());

        File[] fileList = null;
        ArrayList<File> actuallyNewFiles = new ArrayList<File>();

        // This blocks until at least one new, readable file is found or stop clears keepGoing.
        // keepGoing is not volatile, so stop on another thread is not guaranteed to become visible
        // here.
        while (keepGoing)
        {
            // keep checking until we get something...
            // Note: This list will be updated by the acknowledgeSuccess and failure methods
            cleanUpCompletedFiles();
            if (nameFilter == null)
            {
                fileList = myWatchDirFile.listFiles();
            }
            else
            {
                fileList = myWatchDirFile.listFiles (nameFilter);
            }

            if (fileList == null || fileList.length == 0)
            {
                // Interrupts are swallowed, so the loop only ends through keepGoing.
                try {Thread.sleep(waitTimeMillis);}
                catch (InterruptedException ie) {}
            }
            else
            {
                for (int i = 0; i < fileList.length; i++)
                {
                    if ( checkIfFileIsReady( fileList[i] ) == true )
                    {
                        // make sure I don't know about it...
                        if (!skipThisFileForever.contains(fileList[i].getPath()))
                        {
                            if (!unacknowledgedFiles.contains(fileList[i].getPath()))
                            {
                                // I don't know about this...
                                actuallyNewFiles.add(fileList[i]);
                            }
                        }
                    }
                }
                
                // Every listed file is either unready, skipped or already in flight, so the lister
                // waits exactly as it would for an empty directory.
                if (actuallyNewFiles.size() == 0)
                {
                    // hmm.  Nothing I didn't already know about.  Behave as if there were nothing...
                    try {Thread.sleep(waitTimeMillis);}
                    catch (InterruptedException ie) {}
                }
                else
                {
                    // remember these so I don't hand them out again until they're acknowledged...
                    for (int i = 0; i < actuallyNewFiles.size(); i++)
                    {
                        unacknowledgedFiles.add(actuallyNewFiles.get(i).getPath());
                    }
                    // The loop breaks with only the new files collected, which are marked in
                    // flight before return, so the next call skips them.
                    break;
                }
            }
        } // loop until we find something

        processingStartTime = System.currentTimeMillis();
        waitTime += (processingStartTime - callStartTime);
        // This counts every file seen on the final pass, including ones skipped or already in
        // flight. For example, 5 listed files of which 2 are new adds 5.
        sourceFilesProcessed += (fileList == null) ? 0 : fileList.length;
        logger.debug ("FileIngesterProtoLister.iterator: found " +
                      actuallyNewFiles.size() + " files");


        // After stop, the empty iterator is returned even if files were collected. Those paths
        // stay in unacknowledgedFiles.
        if (!keepGoing)
        {                     
           // don't want to give out a new iterator if you can't have any...
           return new DSIngesterProtoIterator ();
        }

         /**
          * build my list of them...
          */
        DSIngesterProtoIterator simpleIterator = new DSIngesterProtoIterator ();
        for (int i = 0; i < actuallyNewFiles.size(); i++)
        {
            File nextFile = actuallyNewFiles.get(i);
            String nextPath = nextFile.getPath();
            String nextName = nextFile.getName();


            // The path is the unique ID that acknowledgeSuccess and reportFailure use to find the
            // file again.
            DSIngesterProto nextProto = new DSIngesterProto (nextPath);
             // I create a new document with the name of the file and the file attached...
             nextProto.addPropertyValue("title", nextName);
             nextProto.setContentElements (new DSContentElement[]
              {new FileContentElement(nextPath, nextName, false)});
             simpleIterator.addProto(nextProto);
        }
        
        overheadTime += (System.currentTimeMillis() - processingStartTime);

        return simpleIterator;
    }

    /**
     *  The Ingester uses this to acknowledge the fact that a document has been created in DocuShare
     *  and the source for making the document has been or can be trashed
     *  
     *  @param proto the object that was used to create the document should be acknowledged
     *  @param resultingDocument the document that was produced by using the given object
     *  
     *  This doesn't throw any exceptions because any didn't get passed up to the guy who called the
     *  Ingester before this method is called.
     */
    public void acknowledgeSuccess (DSIngesterProto proto, DSHandle resultingDocument)
    {
        successfulCreations++;
        String fileName = proto.getUniqueID();
        
        logger.trace ("FileIngesterProtoLister.acknowledgeSuccess: this is all the acknowledgment you get.  " +
                      "Just made this document: " + resultingDocument + " from this file: " +
                      fileName + ".  Now I'm shooting the file.");

        File fileToDelete = new File(fileName);
        
        // Relative IDs that do not name an existing file are resolved against the configured watch
        // directory. With watch directory "in" and ID "a.pdf", the file is "in/a.pdf".
        if (!fileToDelete.isAbsolute() && !fileToDelete.exists())
        {
            fileToDelete = new File (myConfiguredWatchDirPath + File.separator + fileName);
        }

        deleteSuccessfulUniqueId(fileToDelete, true);
        // This is removed by the resolved path. If an ID was relative and the listed path was not,
        // the in-flight entry would not match.
        unacknowledgedFiles.remove( fileToDelete.getPath() );
    }
    
    /**
     *  The Ingester uses this to report that a document could NOT be created
     *  based on the provided (and partially populated) proto
     *  
     *  @param proto the object that was used to create the document should be acknowledged
     *  @param e the exception that caused the failure
     *  @return the object that is to be replaced on the queue or null
     *  
     *  This doesn't throw any exceptions because any other failures in this regard don't need to 
     *  get passed back to the guy who called the Ingester before this method is called.  The caller
     *  throws the exception that's associated with the document creation failure.
     */
    public DSIngesterProto reportFailure (DSIngesterProto proto, Exception e)
    {
        failedCreations++;
        String fileName = proto.getUniqueID();
        if (e instanceof DSException)
        {
            DSException dsException = (DSException)e;
            logger.error ("FileIngesterProtoLister.reportFailure: this is all the reporting you get.  " +
                          "Failure making a document from this file: " +
                          fileName + ".  Now I'm shooting the file.  Details: " + e.getClass().getName() +
                          " with error code " + dsException.getErrorCode() + " with message: " +
                          e.getMessage());
        }
        else
        {
            logger.error ("FileIngesterProtoLister.reportFailure: this is all the reporting you get.  " +
                          "Failure making a document from this file: " +
                          fileName + ".  Now I'm shooting the file.  Details: " + e.getClass().getName() +
                          " with message: " + e.getMessage());
        }
        e.printStackTrace();
        
        // Unlike acknowledgeSuccess, the ID is used as is here, with no resolution against the
        // watch directory.
        File fileToMove = new File(fileName);
        
        try
        {
            File errorDirFile = null;            
            // use the configured error directory if there is one...
            if (errorDirPath != null && !errorDirPath.equals(""))
            {
                errorDirFile = new File (errorDirPath);
            }
            else
            {
                // no error directory was configured, so I'll move it to a directory named "Error"
                // under the directory where the directory I was watching lives...
                errorDirFile = new File (myWatchDirFile.getParentFile(), "Error");
                // The result of mkdirs is not checked. A failed rename then goes unreported,
                // because renameTo returns false instead of throwing.
                if (!errorDirFile.exists())
                {
                    // make it...
                    errorDirFile.mkdirs();
                }
            }
            
            // This picks a free name in the error directory, for example "1_a.pdf" and then
            // "2_a.pdf" if "a.pdf" is already taken.
            moveFileToErrorFolder(fileToMove,
                            new File(getFileNameOnDir(fileName, errorDirFile.getPath()))

                            );
        }

        catch (IOException ioe2)
        {
            System.out.println ("FileCabinetTransformation.failedCreation: caught exception " +
                         "moving file: " +
                         ioe2.getClass().getName() + " with message: " +
                         ioe2.getMessage());
            ioe2.printStackTrace();
            return null;
        }
        finally
        {
            // The file leaves the in-flight set only once it is gone. If the move failed, it stays
            // in flight so it is not listed again.
            if (!fileToMove.exists())
            {
                unacknowledgedFiles.remove( fileToMove.getPath() );
            }
        }
            
        // null always means nothing is requeued.
        return null;
    }

	/**
	 *  Provides a place to implement functionality that needs to occur before any filtering
	 *  takes place.  This way the caller can use this as a raw-data level hook that is 
	 *  guaranteed to occur before the filters are given the data.
	 */
    public void preProcess (DSSession session, DSIngesterProto proto) throws DSException
    {
        // nothing to do here...
    }

	/**
	 *  Allows additional steps to be taken once the document has been created and added 
	 *  to the appropriate folder in the cabinet.  The caller is responsible for applying
	 *  any permissions to the handle that is provided to them.  This way the lister can do 
	 *  his job without mucking around with what should really arrive "been there, done that"
	 *  to him.
	 */
    public void postProcess (DSSession session, DSHandle tempHandle, DSIngesterProto proto) throws DSException
    {
        // nothing to do here...
    }

	/**
	 *  Act appropriately to stop the processing.  Note that since there's a thread involved, it
	 *  is up to the processing thread to do what's appropriate.  It may not be instantaneous...
	 */
    public void stop() throws DSException
    {
        logger.debug ("FileIngesterProtoLister.stop: it's me, " + this + ", and I've been told to stop");
        keepGoing = false;
    }
    
    /*
     *  finalize
     *
     *  Overridden method that is called when this object is eventually garbage-collected
     *
     *
     *  @throws Throwable upon any irregularity
    */
    protected void finalize() throws Throwable
    {
        try
        {
            logger.debug ("FileIngesterProtoLister.finalize: it's me, " + this + ", and I'm gone");
        }
        finally
        {
            super.finalize();
        }
    }

    /*
     * Purge the files that are already successfully ingested or marked to skip forever.
     */
    private void cleanUpCompletedFiles() throws DSException
    {
        // These IDs are files that could not be deleted after success. Each one is committed, and
        // so forgotten by the recoverer, only once it is confirmed gone from disk.
        String[] unsuccessfulUniqueIDs = recoverer.getUncommitedUniqueIDs( listerName, UNSUCCESSFUL_FILES );
        if( unsuccessfulUniqueIDs == null || unsuccessfulUniqueIDs.length == 0 )
            return;
        else
        {
            for( String unsuccessfulUniqueID : unsuccessfulUniqueIDs )
            {
                File fileToDelete = new File(unsuccessfulUniqueID);
                boolean deleteSuccess = false;
                // commit the delete of this unsuccess file only if its recorded in the recoverable table.
                if( fileToDelete.exists() )
                {
                    // false stops a second failed delete from opening a new recoverer batch for
                    // the same path.
                    deleteSuccess = deleteSuccessfulUniqueId( fileToDelete, false );
                }
                else
                {
                    logger.debug( "FileIngesterProtoLister.cleanUpCompletedFiles File to delete not exists in watch folder: " );
                    // A file that is already absent counts as deleted, so its record can be
                    // committed.
                    deleteSuccess = true;
                }
                logger.debug( "FileIngesterProtoLister.cleanUpCompletedFiles Delete Success: " + deleteSuccess );
                if( ( deleteSuccess ) && !fileToDelete.exists() )
                {
                    recoverer.commitUniqueID( listerName, UNSUCCESSFUL_FILES, fileToDelete.toString() );
                    logger.debug( "FileIngesterProtoLister.cleanUpCompletedFiles Commited Unique Id: " );
                    skipThisFileForever.remove( fileToDelete.getPath() );
                    logger.debug( "FileIngesterProtoLister.cleanUpCompletedFiles Removed From skip fore ever array list: " );
                }
            }
        }
    }

    /*
     * Get the ingester socket name.
     */
    public static String getListerSocketName( Element configElement , DSLogger logger )
    {
        String listerSocketName = null;
        try
        {
            // walk up to the parent element until the socket element is found.
            Element element = configElement.getParentElement();
            // The search recurses upward until a Socket element is found. Reaching the root gives
            // a null parent, and the resulting exception is logged, with null returned.
            if( element.getName().equalsIgnoreCase( "Socket" ) )
            {
                listerSocketName = element.getAttribute("name").getValue();
            }
            else
                listerSocketName = getListerSocketName( element, logger );
        }
        catch( Exception ex )
        {
            logger.error( "FileIngesterProtoLister.getListerSocketName: Exception while getting the ingester socket name: ", ex );
        }
        return listerSocketName;
    }

    private String getFileNameOnDir( String fileName, String resultsDirectory )
            throws IOException
    {
        File file = new File( fileName );
        int count = 1;
        String finalFileName = resultsDirectory + File.separator + file.getName();
        // The counter grows until an unused name is found, so existing error files are never
        // overwritten. A check followed by a create is not atomic.
        while( new File( finalFileName ).exists() )
        {
            finalFileName = resultsDirectory + File.separator + Integer.toString( count++ ) +
                            "_" + file.getName();
        }
        return finalFileName;
    }

    private void moveFileToErrorFolder( File fileToMove, File destFile )
    {
        try
        {
            // A false result from renameTo is logged as a failed move.
            if( !fileToMove.renameTo( destFile ) )
            {
                logger.error( "FileIngesterProtoLister.moveFileToErrorFolder Could not move " + fileToMove +
                              " to " + destFile );
            }
        }
        catch( Exception ex )
        {
            logger.error( "FileIngesterProtoLister.moveFileToErrorFolder Exception while moving the document the error folder: ", ex );
        }
    }
    
    /*
     * If the file is not deleted for any reason, add it to skip forever array list and inform the recoverer.
     */
    private boolean deleteSuccessfulUniqueId( File fileToDelete, boolean addFailedRecordToRecoverer )
    {
         // The file won't be coming again, so I trash it...
         boolean deleteSuccess = fileToDelete.delete();
         // The path is added to skipThisFileForever so the lister stops handing out a file it
         // cannot delete. It leaves that set only when cleanUpCompletedFiles sees the file gone.
         if( deleteSuccess == false )
         {
             // I couldn't delete this even though the file was processed successfully.
             // So there might be some IO issues with this file, just ignore this file
             // from now on based on the file path.
             skipThisFileForever.add( fileToDelete.getPath() );
             logger.debug( "FileIngesterProtoLister.deleteSuccessfulUniqueId: " +
                           "Could not delete the file " + fileToDelete + " from file system. " );
             try
             {
                 // inform the recoverer that this file can be ignored during cleanups.
                 if( addFailedRecordToRecoverer )
                 {
                     String[] uniqueIds = new String[ 1 ];
                     uniqueIds[ 0 ] = fileToDelete.getPath();
                     // The failure is recorded under UNSUCCESSFUL_FILES so that
                     // cleanUpCompletedFiles retries the delete on later polls.
                     recoverer.beginBatch( listerName, UNSUCCESSFUL_FILES, uniqueIds );
                 }
             }
             catch( Exception ex )
             {
                 logger.error( "FileIngesterProtoLister.deleteSuccessfulUniqueId: " +
                               "Exception while adding the document to recoverer table: ", ex );
             }
         }
         return deleteSuccess;
    }
}
