package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.DisasterLoggingFactory;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class EmailUploader extends ContentUploader
{
    @Inject
    private UploadEmailTaskFactory taskFactory;
    @Inject
    private MessageFileUtil messageFileUtil;
    // We use a single document to hold all documents found in the metadata
    private Document documents;
    boolean finished = false;
    
    @Inject
    private ShadowSessionAccessFactory shadowSessionAccessFactory;
    @Inject
    private ContentIntakeOAuthAccessFactory contentIntakeOAuthAccessFactory;
    
    @Inject
    private DisasterLoggingFactory disasterLoggingFactory;

    @Override
    public int execute()
    {
        start = StopWatch.start();
        String name = path.getFileName().toString();
        logger.info(String.format("Start executing email uploader for email received %s", name));
        if (documents != null) {
        	logger.debug(String.format("EmailUploader::execute(): documents %s", 
        			JDOMUtil.jdomToString(documents)));
            UploadTask task 
            = createUploadTask(name, path, config, documents.getRootElement(), this, token);
            if (task != null) {
            	uploadTaskManager.submit(task);
            }
        }
        else {
           	logger.error(String.format("EmailUploader::execute(): document %s is null", 
        			name));        	
        }
        
        return 0;
    }
    
    @Override
    public PathValidator getPathValidator()
    {
        return new EmailFolderValidator();
    }
     
    /* Reads the metadata file <folder>/<folder name>.xml and transforms it
     * with the given stylesheet into the documents used for the upload.
     *
     * @param filename
     * @param transformUrl
     * @return always true; errors are only logged
     */

    @Override
    public boolean saveMetadata(String filename, URL transformUrl)
    {
        boolean result = true;
        
        String metadataFileName = path.getFileName().toString() + ".xml";
        String metafilePath = path.toString() + System.getProperty("file.separator") 
        					+ metadataFileName;
        Path metapath = Paths.get(metafilePath);
        
        try (InputStream is = Files.newInputStream(metapath, StandardOpenOption.READ))
        {
            StopWatch metaTime = StopWatch.start();

            Map<String, Object> variables = new HashMap<>();
            
            // The metadata file name is passed to the stylesheet as document id
            variables.put("id", metadataFileName);
              
            documents = transformToDocument(is, transformUrl, variables);
            JDOMUtil.jdomToString(documents);
            logger.debug("Metadata time: " + metaTime.time());
        } catch (IOException e)
        {
            logger.error("saveMetadata: " + e);
        }
        return result;
    }
    
    private Document createDoc() {
    	Element documents = new Element("documents");
    	
		Element document = new Element("document");
		document.setAttribute("id", "sampleuser-372623165800137.xml");
		documents.addContent(document);
		
		Element request = new Element("request");
		document.addContent(request);
		
		Element objects = new Element("objects");
		request.addContent(objects);
		
		Element object = new Element("object");
		object.setAttribute("class", "com.cymelia.xcm.falcon.Document");
		objects.addContent(object);
		
		Element baseClassType = new Element("com.cymelia.xcm.elf.BaseClassType");
		object.addContent(baseClassType);
		
		Element classType = new Element("classType");
		classType.addContent("com.cymelia.xcm.falcon.EmailMessageDocument");
		baseClassType.addContent(classType);
		
		Element displayable = new Element("com.cymelia.xcm.elf.Displayable");
		object.addContent(displayable);
		
		Element title = new Element("title");
		title.addContent("Returned mail: Service unavailable");
		displayable.addContent(title);
		
		
		Element contentBearing = new Element("com.cymelia.xcm.elf.ContentBearing");
		object.addContent(contentBearing);
		
		Element filename = new Element("filename");
		filename.addContent("message.eml");
		contentBearing.addContent(filename);
		
		
		Element emailMessage = new Element("com.cymelia.xcm.falcon.email.EmailMessage");
		object.addContent(emailMessage);
		
		Element sender = new Element("sender");
		sender.addContent("mrEleven@example.com");
		emailMessage.addContent(sender);
		
		Element recipient = new Element("recipient");
		recipient.addContent("sampleuser@mail.example");
		emailMessage.addContent(recipient);
	
		Document retDocuments = new Document(documents);	
    	JDOMUtil.jdomToString(retDocuments);
    	return retDocuments;
    }
    @Override
    public Path getPath(String filename)
    {
    	// Unused by EmailUploader because retrieving the path for a filename is a bit different
    	// than query subclasses think. The filename parameter for this subclass is more of a key
    	return null;
    }
    
    @Override
    public void beginBatchFile(String statusFolder, String batchFileName)
    { }
    
    @Override
    public boolean excluded (String filename)
    {
        return false;
    }

    @Override
    public UploadTask createUploadTask(String parent, Path source, Element config, Element document, 
        CIMRestartRecovery cimRecovery, String token)
    {
    	JDOMUtil.jdomToString(document);
        try
        {
        	Document folderDoc = getFolderDoc(document, token);
        	logger.info("Successfully got folder document");
        	String uploadToken = getUploadToken(folderDoc, token);
        	logger.info("Successfully got upload token");
        	
            UploadTask task = taskFactory.create(parent, source, config, document, cimRecovery, this, 
            		uploadToken,
            		folderDoc);
            logger.info(String.format("Successfully created upload task for parent %s, source %s",
            		parent, source.toString()));
            return task;
        }
        catch (Exception e)
        {
        	logger.info(String.format("EmailUploader::createUploadTask() for parent %s, source %s caused exception %s",
        			parent, source.toString(), e.getMessage()));
        	
            JDOMUtil.ref(document, "/documents/document/@id", null);
            cimDiag.errorEncountered(queueName);
            cimDiag.updateErrorList(queueName, e);
            
            // Clean up the email folder after the failure
            cleanup(document, source);
            
            logger.info("Successfully cleaned up email directory due to upload failure");
            return null;
        }
    }
    
    
    // source is the email folder to be removed
    public static void cleanup(Element document, Path source) {
    	
    	try {
        	/*
        	 * Delete the files named by the "@id" of each <document> element
        	 * below /documents, resolved against the email folder
        	 */
        	
        	Path base = source.toAbsolutePath().normalize();
        	List<Element> docs = JDOMUtil.selectElements(document, "/documents/document");
    		for (Element doc : docs) {
    			String id = JDOMUtil.ref(doc, "@id", "");
    			Path fullpath = base.resolve(id).normalize();
    			if (!fullpath.startsWith(base)) {
    				logger.error(String.format("UploadEmailTask::cleanup() skipping %s outside of folder %s",
    						id, source.toString()));
    				continue;
    			}
        		Files.delete(fullpath);
    		}
    		
    		// in addition, delete message.eml
			String id = "message.eml";
			Path fullpath = source.resolve(id);
    		Files.delete(fullpath);

        	// Delete the .unlock file
    		Files.delete(source.resolve(".unlock"));
    		
    		// Delete the directory
    		Files.delete(source);

    	}
    	catch (IOException e) {
    		String errorInfo = String.format("UploadEmailTask::cleanup() error %s", e.getMessage());
    		logger.error(errorInfo);
    	}
    }
    
    private String getUploadToken(Document folderDocument, String cimToken) throws Exception {

    	String folderHandle = 
    			JDOMUtil.ref(folderDocument, 
    			             "/found/objects[1]/object/@handle", null);
		String uploadToken =
				JDOMUtil.ref(folderDocument, 
                "/found/objects[1]/object/*[name()='MailReceivable' or name()='com.cymelia.xcm.falcon.MailReceivable']/token", null);
		if (uploadToken == null) {
    		throw new Exception(String.format("Unable to find upload token for folder %s",
    				folderHandle));				
		}
		else {
	        return contentIntakeOAuthAccessFactory.create(cimToken).decryptToken(uploadToken);
		}
    }
    
    private Document getFolderDoc(Element document, String cimToken) throws Exception {

		String disasterInfo = "";
   
		//  uploadedRecipientAddr = /documents/document/@serverAlias
    	List<Attribute> uploadedRecipientList = 
    			JDOMUtil.selectAttributes(documents, "/documents/document/@serverAlias");
		String uploadedRecipientAddr = uploadedRecipientList.get(0).getValue();
    	String recipientAddr = uploadedRecipientAddr;
    	
    	Map map = new HashMap<>();
		map.put("command", "get");
		map.put("uri", String.format("/falcon/email/mailOptions/folderEmailAddress/%s",
				URLEncoder.encode(recipientAddr, "UTF-8")));

        Document folderDocument = (Document)
        		shadowSessionAccessFactory.create(cimToken, map).execute();
    	
        String folderHandle = 
    			JDOMUtil.ref(folderDocument, 
    			             "/found/objects[1]/object/@handle", null);
		if (folderHandle == null) {
    		disasterInfo = "Mail to folder aborted: " + 
        			String.format("no folder is configured to receive email sent to recipient %s", 
        			recipientAddr);
    		try {
    			logger.info(disasterInfo);
    			disasterLoggingFactory.create(cimToken, new RuntimeException(disasterInfo)).execute();
    		}
    		catch (Exception e) {
    			logger.info(String.format("Unable to log disaster: %s", disasterInfo));
	    		throw new Exception(disasterInfo);
	    	}
    		throw new Exception(disasterInfo);				
		}
		else {
			return folderDocument;
		}

    }
        
    @Override
    public String getDescriptionLabel()
    {
    	return getMessage("email");
    }
    
    @Override
    public String getMessage(String key) {
        return messageFileUtil.getXMLMessage("cim", "messages.xml", key);
    }

    @Override
    public boolean isFinished()
    { 
    	return true;
    } 
	   
    @Override
    public void taskComplete(String taskName, long taskCreateTime)
    {
    	finished = true;
    	cimDiag.updatePerTaskCreateTimes(taskCreateTime);
        logger.debug("EmailUploader.taskComplete: I'm batch " + getBatchName() + ", and this task is complete: " +
            taskName + ". Since I only do one task per batch, I'm done");
        close();
     }
}
