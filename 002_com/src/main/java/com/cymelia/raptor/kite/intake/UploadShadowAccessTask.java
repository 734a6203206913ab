/*
 * Base for upload tasks that work through ShadowAccess. getContent posts a create request to
 * /elf/content, and callers turn the reply's data ref into a URI. storeFile copies a staged file
 * to that URI, and createObject posts an object request pointing at the stored content.
 * startedTask records the task name under the batch before taskBody runs.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.asset.MimeTyper;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.util.StopWatch;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public abstract class UploadShadowAccessTask extends UploadTask
{
    /**
     * Same logger name as in UploadTask, so both classes log to one category.
     */
    protected final static Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");
    
    @Inject
    private Provider<ShadowAccess> shadowAccessProvider;
    @Inject
    private Provider<ResourceAccess> resourceAccessProvider;
    @Inject
    private MimeTyper mimeTyper;
    
    public UploadShadowAccessTask(Element config, CIMRestartRecovery cimRecovery, TaskCompletionObserver completionObserver, String token)
    {
        super(config, cimRecovery, completionObserver, token);
    }

    /**
     * Calls get() each time, so each call receives whatever instance the provider's scope yields.
     */
    public ShadowAccess getShadowAccess()
    {
        return shadowAccessProvider.get();
    }
    
    public Document getContent() throws JDOMException, IOException
    {
        StopWatch start = StopWatch.start();
        Document result = null;

        Document entity = JDOMUtil.jdomParse("<content><create/></content>");
        result = getShadowAccess().post("/elf/content", entity);

        return result;
    }

    /**
     * A null source copies nothing and returns 0. Otherwise an existing target is replaced and its
     * length after the copy is returned. Paths.get(URI) throws for a scheme that has no installed
     * file system provider.
     */
    public long storeFile(Path source, URI destination) throws IOException
    {
        logger.debug("Storing content to file: " + destination);

        if (source != null)
        {
            logger.debug("Source file: " + source);
            Path target = Paths.get(destination);
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            return target.toFile().length();
        }
        return 0;
    }
    
    /**
     * Changes request in place, adding mimetype, uri and sizeInBytes under ContentBearing and
     * parent and owner blocks under the object, then posts a clone. Calling it twice on one
     * request adds each block twice.
     */
    public String createObject(String parent, String ownerHandle, URI uri, long size, Element request)
    {
        Element contentBearing = JDOMUtil.selectElement(request, "objects/object/com.cymelia.xcm.elf.ContentBearing");
        if (contentBearing != null)
        {
            String filename = JDOMUtil.ref(contentBearing, "filename", "");
            // The content type is chosen from the filename alone, not from the stored bytes.
            String contentType = mimeTyper.getContentType(filename, null);
            Element mimeType = new Element("mimetype").addContent(contentType);
            Element uriElement = new Element("uri").addContent(uri.toString());
            Element sizeElement = new Element("sizeInBytes").addContent(Long.toString(size));
            contentBearing.addContent(mimeType);
            contentBearing.addContent(uriElement);
            contentBearing.addContent(sizeElement);
        }

        Element obj = JDOMUtil.selectElement(request, "objects/object");
        if (obj != null)
        {
            Element containable = new Element("com.cymelia.xcm.falcon.Containable").addContent(new Element("parent").addContent(parent));
            obj.addContent(containable);

            Element owned = new Element("com.cymelia.xcm.elf.Owned").addContent(new Element("owner").addContent(ownerHandle));
            obj.addContent(owned);
        }

        Document result = getShadowAccess().post("/elf/objects", new Document((Element) request.clone()));
        String handle = JDOMUtil.ref(result, "/objects/object/@handle", "");

        return handle;
    }
    
    /**
     * Capture that we started this task
     */
    @Override
    public void startedTask() throws Exception
    {
        // Record that we started this task as part of a transaction
        Document entity = new Document(new Element("completedTasks").addContent(new Element("task").setText(getName())));
        // This is posted before taskBody runs, so a task that stops partway is already recorded
        // under its name in this batch.
        resourceAccessProvider.get().postStuple("/elf/cimRecovery/batchTasks/" + cimRecovery.getBatchName(), entity);
        logger.debug("UploadShadowAccessTask.startedTask: recorded that this task started: " + getName() + " in this batch: " + cimRecovery.getBatchName());
    }
}
