/*
 * Uploads the documents listed in a CSV batch file, with calls in the order init, beginBatchFile,
 * then per-document work, then close. beginBatchFile starts the batch timer and loads the CSV
 * status logger. saveMetadata parses the batch file into XML through CSVReader and passes that XML
 * to transformToFile with the configured stylesheet. createUploadTask fetches and decrypts the
 * queue's upload token and builds a hierarchy upload task that shares this uploader's status
 * logger. close deletes the batch file once the superclass reports everything done, and
 * cleanupContent deletes each source file whatever its outcome.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.config.KiteConfig;
import com.cymelia.raptor.kite.csv.CSVReader;
import com.cymelia.raptor.kite.service.CIMDiags;
import com.cymelia.raptor.kite.service.ContentIntakeOAuthAccessFactory;
import com.cymelia.raptor.kite.util.StopWatch;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** 
 * Implements the path interface for CSV batch files.
 */
public class CSVUploader extends ContentUploader {
    /**
     * Extension and the two content types that getPathValidator accepts for batch files.
     */
    public static final String EXT = "csv";
    public static final String CONTENT_TYPE = "application/vnd.ms-excel";
    public static final String CONTENT_TYPE_ALT = "text/csv";
  
    @Inject
    private UploadHierarchyTaskFactory taskFactory;
    @Inject
    private MessageFileUtil messageFileUtil;
    @Inject
    private ShadowSessionAccessFactory shadowSessionAccessFactory;
    @Inject
    private ContentIntakeOAuthAccessFactory contentIntakeOAuthAccessFactory;



    /**
     * Created in init through getStatus and handed to every upload task, so all tasks of a batch
     * write into one status file.
     */
    private Status status;
    /**
     * Set by beginBatchFile and read by close, so close relies on beginBatchFile having run.
     */
    private StopWatch totalBatchTime;

    @Override
    public void init(Path path, Element config, String token, UploadTaskManager uploadTaskManager, CIMDiags cimDiag, String queueName) {
        super.init(path, config, token, uploadTaskManager, cimDiag, queueName);
        // A missing statusDelete attribute yields "" and so false.
        boolean statusDelete = Boolean.parseBoolean(JDOMUtil.ref(config, "@statusDelete", ""));
        status = getStatus(path,statusDelete,queueName);
    }

    @Override
    public boolean close() {
        try {
            // super.close reports whether every task finished; only then is the batch file
            // deleted, so an unfinished batch keeps its file. Status is stopped before it is
            // cleaned up.
            boolean reallyAllDone = super.close();
            status.stop();
            if (reallyAllDone) {
                Files.delete(path);
            }
            status.cleanup();
            // Passes documentsTotal and the elapsed time since beginBatchFile to cimDiag for this
            // queue.
            cimDiag.setBatchDPS(queueName,documentsTotal,totalBatchTime.time());
            return reallyAllDone;
        } catch (IOException e) {
            logger.error("CSVUploader.close:" + e.toString() + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void beginBatchFile(final String statusFolder, final String batchFileName) {
        totalBatchTime = StopWatch.start();
        status.load(statusFolder,batchFileName);
    }

    @Override
    //Excludes the batch file itself
    public boolean excluded(String filename) {
        // Matches only the batch file's own name, so the batch file is never taken as content.
        return path.getFileName().toString().equals(filename);
    }

    @Override
    //Default batch key derived from the batch file path
    public void processAttribute(Attribute attribute) {
    	if (attribute == null)
    	{
    		// nameUUIDFromBytes gives a name-based UUID, so the same path string always yields the
    		// same key; getBytes uses the platform default charset.
    		attribute = new Attribute("key", UUID.nameUUIDFromBytes(path.toString().getBytes()).toString());
        }
    	super.processAttribute(attribute);
    }

    @Override
    //Resolves the file relative to the batch file's directory
    public Path getPath(String filename) {
        Path base = Paths.get(path.getParent().toString());
        Path resolved = base.resolve(filename);
        // Both paths are made absolute and normalized before comparing, so .. segments are
        // resolved: with the batch in /in, "docs/a.pdf" passes, while "../etc/x" normalizes to
        // /etc/x and is rejected with IllegalArgumentException.
        Path absoluteBase = base.toAbsolutePath().normalize();
        if (!resolved.toAbsolutePath().normalize().startsWith(absoluteBase)) {
            throw new IllegalArgumentException("File is outside the batch file's directory: " + filename);
        }
        return resolved;
    }	

    @Override
    public boolean saveMetadata(String filename, URL transformUrl) throws Exception {
        boolean result = true;
        try {
        	 //Measure metadata transformation time
            StopWatch metaTime = StopWatch.start();
            cimDiag.transformStarted(queueName);
            // newTransformerHandler with no stylesheet is an identity transform, so the handler
            // just serializes the SAX events from CSVReader as XML text into writer.
            SAXTransformerFactory saxTransFact = (SAXTransformerFactory) TransformerFactory.newInstance();
            TransformerHandler transHand = saxTransFact.newTransformerHandler();

            try (StringWriter writer = new StringWriter()) {
            	//Transform CSV to XML
            	transHand.setResult(new StreamResult(writer));

            	//get file format
            	ConfigFieldFormat format = new ConfigFieldFormat(JDOMUtil.selectElement(config, "format"));
            	// CSVReader, driven by the queue's format element, turns the batch file's rows
            	// into SAX events.
            	XMLReader reader = new CSVReader(format);

            	try (FileReader fr = new FileReader(path.toFile())) {
            		InputSource is = new InputSource(fr);
            		reader.setContentHandler(transHand);
            		reader.parse(is);

            		//Get metadata from transformation
            		InputStream input = IOUtils.toInputStream(writer.toString());
            		// No stylesheet parameters are passed.
            		Map<String, Object> variables = Collections.emptyMap();
            		transformToFile(filename, input, transformUrl, variables);
            		logger.debug("Metadata time: " + metaTime.time());
            		cimDiag.transformCompleted(queueName,metaTime.time());
            	}
            }
        } catch (IOException | TransformerConfigurationException | SAXException e) {
        	// These three failures go to cimDiag and the log while result stays true; any other
        	// exception propagates to the caller.
        	cimDiag.updateErrorList(queueName,e);
            logger.error("saveMetadata: " + e);
        }
        return result;
    }

    @Override
    //Specialized tasks for batch file 
	public UploadTask createUploadTask(String parent, Path source, Element config, Element document,
			CIMRestartRecovery cimRecovery, String token) {
		try {
			// This queue name comes from the config's name attribute and shadows the field, which
			// the catch block uses instead.
			String queueName = config.getAttributeValue("name");
            String uploadToken = getUploadToken(queueName, token);
            // Each task receives the shared status logger, the recovery tracker, this uploader and
            // the decrypted token.
            UploadTask task = taskFactory.create(parent, source, config, document,status,cimRecovery,this,uploadToken);
            return task;

        } catch (Exception e) {
        	logger.error("createUploadTask: " + e);
            // On failure the error is recorded against the document's id attribute and null is
            // returned, so callers must handle a null task.
            status.error(document.getAttributeValue("id"), e);
            cimDiag.errorEncountered(this.queueName);
            cimDiag.updateErrorList(this.queueName, e);
            return null;
        }
    }
    
    private String getUploadToken(String queueName, String cimToken) throws Exception {
        Map map = new HashMap();
        map.put("command","get");
        // The queue name is URL-encoded into the path, for example "My Queue" becomes "My+Queue".
        map.put("uri", String.format("/cim/admin/list/cimToken/%s", URLEncoder.encode(queueName,"UTF-8")));
        Document tokenDoc = (Document) shadowSessionAccessFactory.create(cimToken,map).execute();
        // Accepts the token under either of two object element names, from the first object found;
        // a missing token yields null.
        String uploadToken = JDOMUtil.ref(tokenDoc, "/found/objects[1]/object/*[name()='cimToken' or name()='com.cymelia.xcm.elf.cimToken']/token",null);
        if (uploadToken != null) {
            // The stored token is decrypted with an accessor built from the caller's token.
            return contentIntakeOAuthAccessFactory.create(cimToken).decryptToken(uploadToken);
        } else {
            throw new Exception("Unable to find upload (oauth) token for CSV Queue '" +
                queueName + "'. This could be the problem where the CIM configuration was applied, bypassing the resource " +
                "that makes OAuth tokens"
            );
        }
    }
    

    @Override
    //Specialized clean up for batch files
    public void cleanupContent(Path source) {
        try {
        	logger.debug("CSVUploader.cleanupContent: Error or no error, deleting content: " + source.toString());
            // Runs whether or not the upload succeeded; any Throwable from the delete is logged at
            // debug level and swallowed, so a failed delete does not fail the batch.
            Files.delete(source); 
        } catch (Throwable t) {
            logger.debug("CSVUploader.cleanupContent: FYI, content cleanup failed with " + t.getClass().getName() + " with message: " + t.getMessage());
        }
    }  
    
    //<+++++++++++++++++++++++++++++++++++++++++++++++++++
    //<+++++++++  ContentUploader overrides - CSV  +++++++
    //<+++++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public PathValidator getPathValidator() {
        return new ContentTypeValidator(EXT,CONTENT_TYPE, CONTENT_TYPE_ALT);
    }

    @Override
    public String getDescriptionLabel() {
        return getMessage(EXT);
    }

    @Override
    public boolean checkConfig(Element queueConfig) throws IllegalArgumentException {
        if (super.checkConfig(queueConfig)) {
            // Check if the transform file path from configuration is readable and valid.
            String transformationFilePath = KiteConfig.resolve(JDOMUtil.ref(queueConfig, "transformationFilePath", ""));
            URL transformUrl = resolve(transformationFilePath);
            if (transformUrl == null) {
                String fmt = getMessage("serviceErrorTransformationFile");
                throw new IllegalArgumentException(String.format(fmt, transformationFilePath));
            }
            return true;
            
        } else {
            return false;
        }
    }    


    /* <=== Support code ===> */
    
    @Override
    public String getMessage(String key) {
        // Messages come from the cim messages.xml bundle.
        return messageFileUtil.getXMLMessage("cim", "messages.xml", key);
    }

    /**
     * init obtains the logger through this method, so a subclass can supply a different Status.
     */
    public Status getStatus(Path path, boolean statusDelete, String queueName) {
        return new CSVStatusLogger(path,statusDelete,queueName);
    }
}
