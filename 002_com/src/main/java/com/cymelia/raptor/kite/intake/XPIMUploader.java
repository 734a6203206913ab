/*
 * Uploads an XPIM batch, which is a zip archive with a metadata.xml entry. That entry is
 * transformed using the queue's attribute mappings, and content entries are read through a zip
 * FileSystem that the first saveMetadata call opens. Before transforming, the code waits briefly
 * for enough free heap. If there still is not enough, it logs a disaster and returns false. close
 * shuts the zip file system and deletes the archive only when the superclass reports all done. It
 * then turns the status document into a confirmation XML named after the archive, written in the
 * status folder. Token lookup, task creation and Status sharing follow XMLUploader.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.DisasterLoggingFactory;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.service.CIMDiags;
import com.cymelia.raptor.kite.service.ContentIntakeOAuthAccessFactory;
import com.cymelia.raptor.kite.service.ContentIntakeService;
import com.cymelia.raptor.kite.util.StopWatch;
import com.cymelia.raptor.kite.zip.ZipUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class handles incoming xpim files.
 */
public class XPIMUploader extends ContentUploader {
  
  /**
   * The extension is "zip", so the validator from getPathValidator also requires metadata.xml
   * inside the archive.
   */
  public static final String EXT = "zip";
  public static final String CONTENT_TYPE = "application/x-zip-compressed";
  public static final String CONTENT_TYPE_ALT = "application/zip";

  /**
   * Resolved through resolve in transformToConfirmationFile to turn the status file into the
   * confirmation file.
   */
  private static final String CONFIRMATION_TRANSFORM = "xpim_to_confirmation.xsl";
  
  /**
   * Holds only metadata.xml, so the metadata entry is never uploaded as content. close empties the
   * set, after which excluded returns false for every name.
   */
  private final Set<String> exclusions = new HashSet<String>() {
    private static final long serialVersionUID = 1L;
    {
      add("metadata.xml");
    }
  };
  
  /**
   * Stays null until saveMetadata runs, or when creation fails. getPath dereferences it, so
   * getPath needs a successful saveMetadata first.
   */
  private FileSystem fileSystem;
  private Status status;
  private StopWatch totalBatchTime;
  
  @Inject private UploadHierarchyTaskFactory taskFactory;         
  @Inject private MessageFileUtil messageFileUtil;       
  @Inject private ShadowSessionAccessFactory shadowSessionAccessFactory;
  @Inject private ContentIntakeOAuthAccessFactory contentIntakeOAuthAccessFactory;
  @Inject private DisasterLoggingFactory disasterLoggingFactory;
  
  @Override
  public void init(Path path, Element config, String token, UploadTaskManager uploadTaskManager, CIMDiags cimDiag, String queueName) {
      super.init(path, config, token, uploadTaskManager, cimDiag, queueName);

      boolean statusDelete = Boolean.parseBoolean(JDOMUtil.ref(config, "@statusDelete", ""));
      
      status = getStatus(path, statusDelete, cimDiag, queueName);
  }
  
  @Override
  public boolean close() {
      
      try  {
          boolean reallyAllDone = super.close();

          status.stop();
          
          // The check is needed because saveMetadata may never have run, or createFilesystem may
          // have returned null. The file system is closed before the archive is deleted below.
          if (fileSystem != null) {
              fileSystem.close();
          }
          
          exclusions.clear();
          
          if (reallyAllDone) {
              Files.delete(path);
          }
          
		  // Only the archive's name is used here, not its contents, so this still works after the
		  // delete above. It runs before status.cleanup while the status file still exists.
		  this.transformToConfirmationFile(status.getStatusFileName(), path);
		  
          status.cleanup();

          cimDiag.setBatchDPS(queueName, documentsTotal, totalBatchTime.time());

          return reallyAllDone;

      } catch (IOException e) {
          logger.error("XPIMUploader.close:" + e.toString() + e.getMessage());
          e.printStackTrace();
      }
      return false;
  }
  
  private void transformToConfirmationFile(URL statusFileName, Path path) {
      try {
		// The status URL must convert to a Path. Any other scheme throws, and the catch below
		// takes it.
		Path statusFilePath = Paths.get(statusFileName.toURI());
		// Rebuilds the parent directory from the root plus every name except the last. For
		// /data/status/b1.xml this gives /data/status.
		Path statusDirPath = Paths.get(statusFilePath.getRoot().toString(), statusFilePath.subpath(0, statusFilePath.getNameCount()-1).toString());
		// Takes the last name component, so /in/pkg.zip gives pkg.zip.
		Path justZipFileName = path.getName(path.getNameCount() - 1);
		
		// Replaces everything from the last dot with ".xml", so pkg.zip becomes pkg.xml. A name
		// without a dot makes substring throw, and the catch logs it.
		String confirmationFileName = justZipFileName.toString().substring(0, justZipFileName.toString().lastIndexOf(".")) + ".xml";
		
		Path confirmationFilePath = Paths.get(statusDirPath.toString(), confirmationFileName);
			
		logger.debug("transformToConfirmationFile: statusFileName is " + statusFileName + " and path is " + path + " and confirmatFilePath is " + confirmationFileName);
			  
	    logger.debug("And transformUrl is " + this.resolve(CONFIRMATION_TRANSFORM));
	     
	    // The status document is the transform input, with no stylesheet parameters.
	    this.transformToFile(confirmationFilePath.toString(), statusFileName.openStream(), this.resolve(CONFIRMATION_TRANSFORM), new HashMap<String, Object>());
	} catch (Exception e) {
		// Every failure here is logged at debug level and swallowed, so close goes on.
		logger.debug("XPIMUploader.transformToConfirmationFile: Got this exception in the transform: " + e.getClass().getName() + " with message: " + e.getMessage());
		e.printStackTrace();
	}
  
  }

  @Override
  public void beginBatchFile(String statusFolder, String batchFileName) {
      totalBatchTime = StopWatch.start();
    
      status.load(statusFolder, batchFileName);
  }

  @Override
  public boolean excluded(String filename) {        
    // Names must match exactly, so "metadata.xml" is excluded but "sub/metadata.xml" is not.
    return exclusions.contains(filename);
  }
  
  @Override
  public Path getPath(String filename) {
      // Names are entry paths inside the archive, so "docs/a.pdf" points into the zip rather than
      // the disk.
      return fileSystem.getPath(filename);
  }

  @Override
  public boolean saveMetadata(String filename, URL transformUrl) throws Exception {
    boolean result = true;
    
    try {
      if (fileSystem == null) {
        // If creation returns null, the getPath below throws NullPointerException, which the catch
        // turns into false. The next call tries creation again.
        fileSystem = createFilesystem();
      }
      
      StopWatch metaTime = StopWatch.start();

      // The metadata entry is read from the archive's root.
      Path source = fileSystem.getPath("metadata.xml");
      // This first reading is kept only for the insufficient-memory message.
      long freemem = checkFreeMemory();
      long filesize = Files.size(source);      
      // The amount needed is the metadata size scaled by EXPANSION_FACTOR, plus a
      // RESERVED_FREE_MEM share of the maximum heap. Each part is truncated to a long on its own.
      long required = (long)(ContentIntakeService.EXPANSION_FACTOR * filesize) + (long)(ContentIntakeService.RESERVED_FREE_MEM * Runtime.getRuntime().maxMemory());
      int count = 0;
      // The pre-increment allows counts 1 to 4 only, so there are at most four 5-second sleeps,
      // about 20 seconds. While memory is enough the count is never touched.
      while(checkFreeMemory() <= required && ++count < 5) {
        logger.debug("Waiting for required memory allocation -> "+count);
        Thread.sleep(5000L);
        try {
        	// A failed wait-count update is only printed and does not end the wait.
        	cimDiag.updateWaitCount(queueName);
        } catch (Exception e) {
        	e.printStackTrace();
        }
      }
      
      // Memory is checked again because the loop can also end on the count limit.
      if(checkFreeMemory() > required){
        cimDiag.transformStarted(queueName);
  
        logger.debug("XPIMUploader: Processsing metadata: "+ source.toString() ); 
        
        try(InputStream is = Files.newInputStream(source, StandardOpenOption.READ)) {
          // The queue's attributes element reaches the stylesheet as the "mappings" parameter.
          Element attributes = JDOMUtil.selectElement(config, "attributes");
          
          Map<String, Object> variables = new HashMap<String, Object>();
          variables.put("mappings", attributes);
          
          result = this.transformToFile(filename, is, transformUrl, variables);
          
          logger.debug("Metadata time: " + metaTime.time());
          cimDiag.transformCompleted(queueName, metaTime.time());
        }
      } else {          
        // %,d adds digit grouping, so 1048576 prints as 1,048,576 in locales that group by
        // thousands.
        String disasterInfo = String.format("INSUFFICIENT MEMORY FOR CIM INGESTION. XPIMUploader: Unable to get metadata %s from %s. Required memory: %,d, Free memory: %,d", source
          .toString(), path.toString(), required, freemem);
        try {
          logger.error(disasterInfo);
          // Log the disaster
          disasterLoggingFactory.create(token, new RuntimeException(disasterInfo)).execute();
        } catch (Exception e) {
          logger.error("XPIMUploader.Error logging disaster " +e);
          // This plain Exception is not one of the types caught below, so it leaves saveMetadata
          // to the caller.
          throw new Exception(disasterInfo);
        }
        // A logged memory shortage ends the metadata step with false and no transform.
        return false;
      }
    } catch (RuntimeException | IOException | InterruptedException e) {
      logger.error("XPIMUploader: saveMetadata: " + e.toString() + e.getMessage());
      e.printStackTrace();
      // Runtime, I/O and interrupt failures all end as false. InterruptedException can only come
      // from the sleep above.
      result = false;
    }
    
    return result;
  }
  
  private FileSystem createFilesystem() {
    try {
      logger.debug("Creating the file system: "+ path.toString() ); 
      StopWatch createTime = StopWatch.start();
      
      // The archive at path is opened as a file system. Failures are logged and yield null.
      FileSystem zipFileSystem = ZipUtil.createZipFileSystem(path, false);

      logger.debug("Create file system time: " + createTime.time());

      return zipFileSystem; 

    } catch (RuntimeException | IOException e) {
      logger.error("createFilesystem: " + e.toString() + e.getMessage());
      e.printStackTrace();
    }
    
    return null;
  }
  
  @Override
  public UploadTask createUploadTask(String parent, Path source, Element config, Element document, CIMRestartRecovery cimRecovery, String token) {
      try {
          // This local queueName, taken from the passed config, is used for the token lookup.
          // Diagnostics in the catch block use the field.
          String queueName = config.getAttributeValue("name");
          String uploadToken = getUploadToken(queueName, token);
          // Every task shares this uploader's status, so its outcome is recorded with the rest of
          // the batch.
          UploadTask task = taskFactory.create(parent, source, config, document, status, cimRecovery, this, uploadToken);
          return task;
      }
      catch (Exception e) {
          logger.error("XPIMUploader.createUploadTask exception caught: "+e.getClass().getName() + " with message: " + e.toString() + e.getMessage());
          // The error is filed under the document's id attribute, and null is returned in place of
          // a task.
          status.error(document.getAttributeValue("id"), e);
          cimDiag.errorEncountered(queueName);
          cimDiag.updateErrorList(queueName, e);
      }
      return null;
  }
  
  private String getUploadToken(String queueName, String cimToken) throws Exception {
      Map map = new HashMap();
      map.put("command", "get");
      // The queue name is URL-encoded into the admin list path, so spaces become "+".
      map.put("uri", String.format("/cim/admin/list/cimToken/%s", URLEncoder.encode(queueName, "UTF-8")));
      
      Document tokenDoc = (Document) shadowSessionAccessFactory.create(cimToken, map).execute();
      String uploadToken = JDOMUtil.ref(
              tokenDoc, 
              "/found/objects[1]/object/*[name()='cimToken' or name()='com.cymelia.xcm.elf.cimToken']/token",
              null);
      
      // Without a stored token the lookup throws, and createUploadTask records that throw as a
      // failure for the document.
      if (uploadToken == null) {
          throw new Exception("Unable to find upload (oauth) token for XPIM Queue '"+queueName+"'. This could be the problem where the CIM configuration was applied, bypassing the resource that makes OAuth tokens");
      }

      // The stored token is decrypted with an OAuth access object built from the CIM token.
      return contentIntakeOAuthAccessFactory.create(cimToken).decryptToken(uploadToken);
  }

  // Override Methods
  @Override
  public PathValidator getPathValidator() { return new XPIMContentTypeValidator(EXT, CONTENT_TYPE, CONTENT_TYPE_ALT); }
  
  public Status getStatus(Path path, boolean statusDelete, CIMDiags cimDiag, String queueName) {
    // The cimDiag argument is accepted but not passed to the Status.
    return new Status(path, statusDelete, queueName);
  }
  
  @Override
  public String getDescriptionLabel() { return getMessage("xpim"); }

  /**
   * The only check in checkConfig() that we want to run is the check 
   * for the 'name' attribute, and that happens in the superclass.
   */
  @Override
  public boolean checkConfig(Element queueConfig) throws IllegalArgumentException {
    return super.checkConfig(queueConfig);
  }

  @Override
  public String getMessage(String key){ return messageFileUtil.getXMLMessage("cim", "messages.xml", key); }
}
