/*
 * Uploads a batch described by one XML file. The file itself is transformed through an XSLT into
 * an output file, and its document elements become upload tasks that each receive a per-queue
 * OAuth token. Content files named by the batch are resolved in the XML file's own directory, and
 * the batch file is kept out of the content. init must run first because it builds the Status that
 * every task shares. beginBatchFile starts the batch timer that close later reports. close deletes
 * the XML file only when the superclass says all work is done.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.DisasterLoggingFactory;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.service.CIMDiags;
import com.cymelia.raptor.kite.service.ContentIntakeOAuthAccessFactory;
import com.cymelia.raptor.kite.util.StopWatch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * XMLUploader handles .xml files containing a list of document elements.
 */
public class XMLUploader extends ContentUploader {
  
  /**
   * The extension and both content types feed the ContentTypeValidator built in getPathValidator.
   */
  public static final String EXT = "xml";
  public static final String CONTENT_TYPE = "application/xml";
  public static final String CONTENT_TYPE_ALT = "text/xml";
  
  /**
   * Every task created by createUploadTask receives this one object, so all per-document outcomes
   * of the batch are recorded in it.
   */
  private Status status;
  /**
   * Set in beginBatchFile and read in close, so beginBatchFile must run before close.
   */
  private StopWatch totalBatchTime;
  
  @Inject private UploadHierarchyTaskFactory taskFactory;         
  @Inject private MessageFileUtil messageFileUtil;       
  @Inject private ShadowSessionAccessFactory shadowSessionAccessFactory;
  @Inject private ContentIntakeOAuthAccessFactory contentIntakeOAuthAccessFactory;
  @Inject private DisasterLoggingFactory disasterLoggingFactory;
  
  @Override
  public void init(Path path, Element config, String token, UploadTaskManager uploadTaskManager, CIMDiags cimDiag, String queueName) {
      super.init(path, config, token, uploadTaskManager, cimDiag, queueName);

      // The default of "" parses to false, so the flag is on only when the attribute reads "true"
      // in any letter case.
      boolean statusDelete = Boolean.parseBoolean(JDOMUtil.ref(config, "@statusDelete", ""));
      
      status = getStatus(path, statusDelete, cimDiag, queueName);
  }
  
  @Override
  public boolean close() {
      
      try  {
          // The superclass result alone decides whether the batch file is deleted.
          boolean reallyAllDone = super.close();

          status.stop();
          
          if (reallyAllDone) {
              // If the delete fails, for example because the file is already gone, the IOException
              // skips status.cleanup and the diagnostics update, and close returns false.
              Files.delete(path);
          }
          
          status.cleanup();

          // Gives cimDiag the batch's document count and the time since beginBatchFile for this
          // queue.
          cimDiag.setBatchDPS(queueName, documentsTotal, totalBatchTime.time());

          return reallyAllDone;

      } catch (IOException e) {
          logger.error("CSVUploader.close:" + e.toString() + e.getMessage());
          e.printStackTrace();
      }
      return false;
  }

  @Override
  public void beginBatchFile(String statusFolder, String batchFileName) {
	  // The timer starts before status.load, so loading the status counts toward the batch time.
	  totalBatchTime = StopWatch.start();
	    
	  status.load(statusFolder, batchFileName);
  }

  @Override
  public boolean excluded(String filename) {
      // Only an exact match on the batch file's own name is excluded, which keeps the XML from
      // being uploaded as a document.
      return path.getFileName().toString().equals(filename);
  }
  
  @Override
  public Path getPath(String filename) {
      // Names are resolved against the batch file's directory. For /in/batch.xml, "a/b.pdf"
      // becomes /in/a/b.pdf. A path with no parent throws NullPointerException here.
      return Paths.get(path.getParent().toString()).resolve(filename);
  }

  @Override
  public boolean saveMetadata(String filename, URL transformUrl) throws Exception {
    // Set to false by the catch if opening the batch file or running the transform throws.
    boolean result = true;
    
    try {
      StopWatch metaTime = StopWatch.start();
      cimDiag.transformStarted(queueName);

      logger.debug("XMLUploader: Processsing metadata in : " + path.toString() + " and outputting to " + filename ); 

            // The whole batch file is the transform input. The stream is closed when the block
            // ends, even on failure.
            try (InputStream is = Files.newInputStream(path, StandardOpenOption.READ)) {
                // XML batches pass no stylesheet parameters.
                Map<String, Object> variables = Collections.emptyMap();
                result = this.transformToFile(filename, is, transformUrl, variables);
                logger.debug("Metadata time: " + metaTime.time());
            // Reached only when the transform returns, so a failure records a start without a
            // completion.
            cimDiag.transformCompleted(queueName, metaTime.time());
          }
    } catch (Exception e) {
      logger.error("saveMetadata: " + e);
      // Every exception, including one from transformToFile, ends as a false result rather than
      // being thrown.
      result = false;
      e.printStackTrace();
    }
    
    return result;
  }
  
  @Override
  public UploadTask createUploadTask(String parent, Path source, Element config, Element document, CIMRestartRecovery cimRecovery, String token) {
      try {
          // This local queueName comes from the config passed in. The catch block below reports to
          // diagnostics under the field of the same name.
          String queueName = config.getAttributeValue("name");
          String uploadToken = getUploadToken(queueName, token);
          // Each task shares this uploader's status and receives the decrypted upload token.
          UploadTask task = taskFactory.create(parent, source, config, document, status, cimRecovery, this, uploadToken);
          return task;
      }
      catch (Exception e) {
          logger.error("XMLUploader.createUploadTask exception caught: "+e.getClass().getName() + " with message: " + e.toString() + e.getMessage());
          // The failure is recorded against the document's id attribute, and the caller receives
          // null instead of a task.
          status.error(document.getAttributeValue("id"), e);
          cimDiag.errorEncountered(queueName);
          cimDiag.updateErrorList(queueName, e);
      }
      return null;
  }
  
  /**
   * Looks up the queue's stored cimToken object through a session opened with the CIM token, then
   * decrypts it. URLEncoder turns a queue named "My Queue" into "My+Queue" in the uri.
   */
  private String getUploadToken(String queueName, String cimToken) throws Exception {
      Map map = new HashMap();
      map.put("command", "get");
      map.put("uri", String.format("/cim/admin/list/cimToken/%s", URLEncoder.encode(queueName, "UTF-8")));
      
      Document tokenDoc = (Document) shadowSessionAccessFactory.create(cimToken, map).execute();
      // The path accepts the token element under either object name and reads only the first
      // objects entry.
      String uploadToken = JDOMUtil.ref(
              tokenDoc, 
              "/found/objects[1]/object/*[name()='cimToken' or name()='com.cymelia.xcm.elf.cimToken']/token",
              null);
      
      // A missing token throws, and createUploadTask records that throw as a document error.
      if (uploadToken == null) {
          throw new Exception("Unable to find upload (oauth) token for XML Queue '"+queueName+"'. This could be the problem where the CIM configuration was applied, bypassing the resource that makes OAuth tokens");
      }

      return contentIntakeOAuthAccessFactory.create(cimToken).decryptToken(uploadToken);
  }
    
  @Override
  public void cleanupContent(Path source) {
      try {
          logger.debug("XMLUploader.cleanupContent: Error or no error, deleting content: "+source.toString());
          
          // Runs whether the upload succeeded or not. Any Throwable is only logged, so cleanup
          // never stops the caller.
          Files.delete(source);
      } catch (Throwable t) {
          logger.debug("CSVUploader.cleanupContent: FYI, content cleanup failed with " + t.getClass().getName() + " with message: " + t.getMessage());
      }
  }
  
  @Override
  public void processAttribute(Attribute attribute) {
      if (attribute == null) {
          // nameUUIDFromBytes yields a name-based UUID, so the same batch path always produces the
          // same key. The bytes come from the platform's default charset.
          attribute = new Attribute("key", UUID.nameUUIDFromBytes(path.toString().getBytes()).toString());
      }
      
      super.processAttribute(attribute);
  }
  
  // Override Methods
  @Override
  public PathValidator getPathValidator() { 
    // For XML batches the check covers only the extension and the content type.
    return new ContentTypeValidator(EXT, CONTENT_TYPE, CONTENT_TYPE_ALT); 
  }
  
  public Status getStatus(Path path, boolean statusDelete, CIMDiags cimDiag, String queueName) {
    // The cimDiag argument is not used when building the Status.
    return new Status(path, statusDelete, queueName);
  }
  
  @Override
  public String getDescriptionLabel() { return getMessage(EXT); }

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
