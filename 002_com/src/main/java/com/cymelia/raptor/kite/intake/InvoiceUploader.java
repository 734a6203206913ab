package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.util.StopWatch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class InvoiceUploader extends ContentUploader
{
    public static final String EXT = "xml";
    public static final String CONTENT_TYPE = "application/xml";
    public static final String CONTENT_TYPE_ALT = "text/xml";
    @Inject
    private UploadInvoiceTaskFactory taskFactory;
    @Inject
    private MessageFileUtil messageFileUtil;
    // We use a single document to hold all documents found in the metadata
    private Document documents;
    
    @Override
    public int execute()
    {
        start = StopWatch.start();
        logger.info("START execute: " + path.toString());
        String name = path.getFileName().toString();
        UploadTask task 
            = createUploadTask(name, path, config, documents.getRootElement(), this, token);
        if (task != null)
        {
            uploadTaskManager.submit(task);
        }
        
        logger.info("END execute: " + path.toString());
        List<Element> docs = JDOMUtil.selectElements(documents, "/documents/document");
        documentsTotal = docs.size();
        close();
        return 0;
    }
    
    @Override
    public PathValidator getPathValidator()
    {
        return new ContentTypeValidator(EXT, CONTENT_TYPE, CONTENT_TYPE_ALT );
    }
     
    /* Reads the invoice file and transforms it with the given stylesheet
     * into the documents used for the upload.
     *
     * @param filename
     * @param transformUrl
     * @return true if the metadata was read; false if reading failed
     */

    @Override
    public boolean saveMetadata(String filename, URL transformUrl)
    {
        boolean result = true;
        try (InputStream is = Files.newInputStream(path, StandardOpenOption.READ))
        {
            StopWatch metaTime = StopWatch.start();
            Map<String, Object> variables = new HashMap<>();
            documents = transformToDocument(is, transformUrl, variables);
            logger.debug("Metadata time: " + metaTime.time());
        } catch (IOException e)
        {
            logger.error("saveMetadata: " + e);
            result = false;
        }
        return result;
    }
    
    @Override
    public Path getPath(String filename)
    {
        return Paths.get(path.getParent().toString()).resolve(filename);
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
        try
        {                     
            UploadTask task = taskFactory.create(parent, source, config, document, cimRecovery, this, token);
            return task;
        }
        catch (RuntimeException e)
        {
            logger.error("createUploadTask: " + e);
            return null;
        }
    }
    
    @Override
    public String getDescriptionLabel()
    {
        return getMessage("invoice");
    }
    
    @Override
    public String getMessage(String key) {
        return messageFileUtil.getXMLMessage("cim", "messages.xml", key);
    }
}
