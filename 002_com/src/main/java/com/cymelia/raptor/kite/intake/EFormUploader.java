/*
 * Handles a batch made of one XML e-form. saveMetadata runs the configured transformation over the
 * batch file itself and keeps the result as an in-memory Document, passing the file name and the
 * configured attribute mappings as transform parameters. execute replaces the per-document SAX
 * pass with a single upload task built from that document's root element, submits it, counts the
 * /documents/document entries into documentsTotal and then calls close. Files are accepted by an
 * XML content type, or by a .xml extension when no type can be probed.
 */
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

/**
 * The EFormUploader class delegates work to the given UploadTaskManager.
 *
 */
public class EFormUploader extends ContentUploader {

    public static final String EXT = "xml";
    public static final String CONTENT_TYPE = "application/xml";
    public static final String CONTENT_TYPE_ALT = "text/xml";

    @Inject private UploadEFormTaskFactory taskFactory;
    @Inject private MessageFileUtil messageFileUtil;

    private Document documents;

    public EFormUploader() {
        super();
    }

    @Override
    public int execute() {
        start = StopWatch.start();
        logger.info("START execute: " + path.toString());

        String name = path.getFileName().toString();
        // The whole transform result goes to one task, and the batch file itself is that task's
        // source.
        UploadTask task = createUploadTask(name, path, config, documents.getRootElement(), this, token);

        if (task != null) {
            uploadTaskManager.submit(task);
        }
        logger.info("END execute: " + path.toString());

        List<Element> docs = JDOMUtil.selectElements(documents, "/documents/document");
        // The document count is taken after submission and is used only for the totals; no task is
        // created per document.
        documentsTotal = docs.size();
        close();

        return 0;
    }

    /* (non-Javadoc)
     * @see com.cymelia.raptor.kite.intake.ContentUploader#getPathValidator()
     */
    @Override
    public PathValidator getPathValidator() {
        // Return a configured PathValidator for file processing
        return new ContentTypeValidator(EXT, CONTENT_TYPE, CONTENT_TYPE_ALT);
    }

    /* (non-Javadoc)
     * @see com.cymelia.raptor.kite.intake.ContentUploader#saveMetadata(String, URL)
     */
    @Override
    public boolean saveMetadata(String filename, URL transformUrl) {
        // True unless reading fails, so init marks the uploader initialized even when the transform
        // yielded null documents.
        boolean result = true;

        try {
            StopWatch metaTime = StopWatch.start();
            // The batch file is read here, not the filename argument, and the transform output is
            // kept in the documents field.
            try (InputStream is = Files.newInputStream(path, StandardOpenOption.READ)) {
                Element attributes = JDOMUtil.selectElement(config, "attributes");
                Map<String, Object> variables = new HashMap<>();
                // The transform receives "id" as the batch file name and "mappings" as the
                // config's attributes element.
                variables.put("id",  path.getFileName().toString());
                variables.put("mappings", attributes);
                documents = transformToDocument(is, transformUrl, variables);
                logger.debug("Metadata time: " + metaTime.time());
            }
        } catch (IOException e) {
            logger.error("saveMetadata: " + e.toString() + e.getMessage());
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.cymelia.raptor.kite.intake.ContentUploader#getPath(String)
     */
    @Override
    public Path getPath(String filename) {
        // Resolves against the batch file's folder, so /in/form.xml with "a.pdf" gives /in/a.pdf.
        return Paths.get(path.getParent().toString()).resolve(filename);
    }

    @Override
    public void beginBatchFile(String statusFolder, String batchFileName) {
    }

    @Override
    public boolean excluded(String filename) {
        // No exclusions
        return false;
    }

    @Override
    public UploadTask createUploadTask(String parent, Path source, Element config, Element document, CIMRestartRecovery cimRecovery, String token) {
        try {
            final UploadTask task = taskFactory.create(parent, source, config, document, cimRecovery, this, token);
            return task;
        } catch (RuntimeException e) {
            logger.error("createUploadTask: " + e.toString() + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getDescriptionLabel() {
        return getMessage("eform");
    }

    @Override
    public String getMessage(String key) {
        // Looks up the key in the "cim" messages.xml file.
        return messageFileUtil.getXMLMessage("cim", "messages.xml", key);
    }
}
