/*
 * Polls one directory and turns each file it has not yet handed out into an ingester proto. The
 * proto's unique ID and content are the file's path, and its title is the file's name. init must
 * run first: it reads the configuration, builds the extension filter, opens the watch directory
 * and sets keepGoing. iterator blocks and sleeps between polls until it finds new files or stop
 * clears keepGoing. Paths it hands out wait in unacknowledgedFiles until acknowledgeSuccess or
 * reportFailure deletes the file and drops its path.
 */
package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeDetail;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.DSSocketStats;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.jdom.Element;

/**
 * This is a simple implementation of the DSIngesterProtoLister.
 * We list files on a configured directory.
 * When calling the iterator method, we continuously loop, checking for new files, moving on when we find some, or when we've been shut down.
 * When files are successfully ingester, we simply shoot them.  Same when there is failure, but we also print the stack trace.
 * This lister accepts the following parameters:
 * - int: waitTimeMillis: stops for a while.  This is also done between unsuccessful polls for new files
 * - String: watchDirectory: the base directory to list
 * - String: acceptedFileExtension: comma-separated list of file extensions to accept.
 * 
 */
public class TestIngesterProtoLister
  implements DSIngesterProtoLister
{
  // Properties
  //
  String myConfiguredWatchDirPath = null;
  /**
   * Comes from splitting the acceptedFileExtension attribute on commas, so "tif,pdf" gives
   * {"tif","pdf"}.
   */
  String[] acceptedFileExtensions = null;
  /**
   * Milliseconds to sleep after a poll finds nothing new; init replaces the 250 default with the
   * configured waitTimeMillis.
   */
  long waitTimeMillis = 250L;
  /**
   * Guards iterator's loop: init sets it true and stop sets it false.
   */
  boolean keepGoing = false;
  DSIngesterBatchRecovery recoverer = null;
  File myWatchDirFile = null;
  TestIngesterExtensionFilenameFilter nameFilter = null;
  static DSLogger logger = DSLogger.getInstance(TestIngesterProtoLister.class);

  // Constructor
  //
  public TestIngesterProtoLister()
    throws DSException
  {
    // Nothing to do.
    //
  }
  

  // DSIngesterProtoLister
  
  public void init(
      Element configElement, 
      DSIngesterBatchRecovery recoverer, 
      DSLogger logger,
      DSSession dssession)
    throws DSException
  {
    this.recoverer = recoverer;
    // JDOM's getAttribute returns null for a missing attribute, so each of these three reads
    // throws NullPointerException when its attribute is absent; non-numeric waitTimeMillis text
    // makes parseInt throw NumberFormatException.
    myConfiguredWatchDirPath = configElement.getAttribute("watchDirectory").getValue();
    waitTimeMillis = Integer.parseInt(configElement.getAttribute("waitTimeMillis").getValue());
    acceptedFileExtensions = configElement.getAttribute("acceptedFileExtension").getValue().split(",");
    
    // String.split never returns null or an empty array, so after init a filter always exists; an
    // empty attribute gives {""}, which accepts only names ending in a dot.
    if(acceptedFileExtensions != null && acceptedFileExtensions.length > 0) {
      nameFilter = new TestIngesterExtensionFilenameFilter(acceptedFileExtensions);
    }
    // The path is not checked here; if it is missing or not a directory, listFiles later returns
    // null and each poll counts as empty.
    myWatchDirFile = new File(myConfiguredWatchDirPath);
    keepGoing = true;
  }
  public void start() throws DSException { }
  /**
   * Returns fixed all-zero statistics with null for the last two arguments.
   */
  public DSSocketStats getSocketStats() throws DSException {
    return new DSSocketStats(0, 0, 0, 0, 0, 0L, 0L, null, null);  
  }
  
  /**
   * Holds the paths that iterator has returned but that are not yet acknowledged, so a file still
   * on disk is not handed out twice.
   */
  private HashSet unacknowledgedFiles = new HashSet();
  public DSIngesterProtoIterator iterator() throws DSException {
    logger.debug("TestIngesterProtoLister.iterator: about to start the loop to list files on directory "+myWatchDirFile.getPath()+", but is it a directory?: "+myWatchDirFile.isDirectory());
    File[] fileList = null;
    // Created once outside the loop; a pass either breaks with files in it or continues while it
    // is still empty, so it never carries stale entries into the next poll.
    ArrayList actuallyNewFiles = new ArrayList();
    outerwhileloop:
    while(true) {
      if(keepGoing == false) { 
        logger.debug("TestIngesterProtoLister.iterator: I've been shut down.  Getting out");
        break outerwhileloop; 
      }
      if(nameFilter == null) {
        fileList = myWatchDirFile.listFiles();
 
      } else {
        fileList = myWatchDirFile.listFiles(nameFilter);
      }

      // A null list covers a watch path that is missing, unreadable or not a directory.
      if(fileList == null || fileList.length == 0) { 
        // Nothing on the folder
        //
        try {
          // Thread.sleep is static and pauses the calling thread; an interrupt only ends the pause
          // early, and the loop polls again.
          Thread.currentThread().sleep(waitTimeMillis); 
        } 
        catch(InterruptedException ie) {
        }
        continue outerwhileloop;
      }
      
      // Ensure we haven't already determined to delete those files
      //
      for(int i = 0; i < fileList.length; i ++) {
        // Matches on getPath, the same key that the acknowledge methods remove, so a file listed
        // as watch/a.tif is skipped until one of them handles it.
        if(unacknowledgedFiles.contains(fileList[i].getPath())) {
          // Nothing to do.  Already marked to be nuked.  Pending acknowledgement.
        } else {
          actuallyNewFiles.add(fileList[i]);
        }
      }
      
      // Every listed file is still pending, so the loop waits and polls again rather than return
      // an empty batch.
      if(actuallyNewFiles.size() == 0) { 
        // Nothing new on the folder
        //
        try {
          Thread.currentThread().sleep(waitTimeMillis); 
        } 
        catch(InterruptedException ie) {
        }
        continue outerwhileloop;
      }
      
      // Marks the files before any protos are built, so the next iterator call skips them even
      // before the caller acknowledges anything.
      for(int i = 0; i < actuallyNewFiles.size(); i ++) {
        unacknowledgedFiles.add(((File)actuallyNewFiles.get(i)).getPath());
      }
      
      break outerwhileloop;
    }
    
    logger.debug("TestIngesterProtoLister.iterator: found " + actuallyNewFiles.size() + " files");
    // If stop has been called, the caller gets an iterator with no protos added, and any files
    // just marked stay in unacknowledgedFiles.
    if(keepGoing == false) { 
      return new DSIngesterProtoIterator();
    }
    
    DSIngesterProtoIterator simpleIterator = new DSIngesterProtoIterator();
    for(int i = 0; i < actuallyNewFiles.size(); i ++) {
      File nextFile = (File)actuallyNewFiles.get(i);
      // The path becomes the proto's unique ID below, which acknowledgeSuccess and reportFailure
      // turn back into the file to delete.
      String nextPath = nextFile.getPath();
      String nextName = nextFile.getName();
      //
      DSIngesterProto nextProto = new DSIngesterProto(nextPath);
      nextProto.addPropertyValue("title", nextName);
      nextProto.setContentElements(new DSContentElement[] { new FileContentElement(nextPath, nextName, false) });

      // Add an alternate rendition to each object
      //
      DSMimeDetail mimeDetail = new DSMimeDetail("text/plain",null);
      // Every proto gets this same fixed text/plain rendition file, whatever file the proto came
      // from.
      nextProto.addRenditionDetail(mimeDetail, new DSContentElement[] { new FileContentElement("C:\\temp\\aaaa.txt", false) });
      nextProto.setIsPreferredRendition(true);
      nextProto.setReplaceAllRendition(true);
      
      simpleIterator.addProto(nextProto);
    }
    return simpleIterator;
  }
  public void acknowledgeSuccess(DSIngesterProto proto, DSHandle resultingDocument) {
    String fileName = proto.getUniqueID();
    logger.trace("TestIngesterProtoLister.acknowledgeSuccess: this is all the acknowledgment you get.  Just made this document: " + resultingDocument + " from this file: " + fileName + ".  Now I'm shooting the file.");
    File fileToDelete = new File(fileName);
    // A relative unique ID is resolved by file name alone inside the watch directory, so
    // "in/a.tif" becomes the watch directory's a.tif; an absolute ID is used as it is.
    if(fileToDelete.isAbsolute() == false) {
      fileToDelete = new File(myWatchDirFile, fileToDelete.getName());
    }
    // The boolean result of delete is ignored, so the path leaves the pending set either way, and
    // a file still on disk is listed again on a later poll.
    fileToDelete.delete();
    unacknowledgedFiles.remove(fileToDelete.getPath());
  }
  /**
   * Logs the failure, adding the error code when e is a DSException, prints the stack trace,
   * deletes the file and clears its pending entry the same way acknowledgeSuccess does, and always
   * returns null.
   */
  public DSIngesterProto reportFailure(DSIngesterProto proto, Exception e) {
    String fileName = proto.getUniqueID();
    if(e instanceof DSException) {
      DSException d = (DSException)e;
      logger.error("TestIngesterProtoLister.reportFailure: this is all the reporting you get.  Failure making a document from this file: " + fileName + ".  Now I'm shooting the fild.  Details: " + d.getClass().getName() + " with error code "+d.getErrorCode()+" with message: "+d.getMessage());
    } else {
      logger.error("TestIngesterProtoLister.reportFailure: this is all the reporting you get.  Failure making a document from this file: " + fileName + ".  Now I'm shooting the file.  Details: " + e.getClass().getName() + " with message: "+e.getMessage());    
    }
    e.printStackTrace();
    File fileToDelete = new File(fileName);
    if(fileToDelete.isAbsolute() == false) {
      fileToDelete = new File(myWatchDirFile, fileToDelete.getName());
    }
    fileToDelete.delete();
    unacknowledgedFiles.remove(fileToDelete.getPath());
    return null;
  }
  /**
   * Both hooks have empty bodies, so they leave the session, handle and proto unchanged.
   */
  public void preProcess(DSSession s, DSIngesterProto p) throws DSException {
  }  
  public void postProcess(DSSession s, DSHandle h, DSIngesterProto p) throws DSException {
  }
  /**
   * Only clears the flag; a blocked iterator call sees it on its next pass, which can be up to one
   * waitTimeMillis sleep later.
   */
  public void stop() throws DSException {
    keepGoing = false;
  }
}
