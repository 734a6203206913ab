/*
 * Uploads one invoice batch described by a documents element. The entry whose object has the
 * Document class is stored as content and created under the configured root folder. Each GLCode
 * entry is then posted as a line item carrying the invoice's handle, and finally the staged files
 * and the source file are deleted. Failures in the invoice or an item are logged and reported to
 * the completion observer rather than thrown, so cleanup still runs.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jdom.Document;
import org.jdom.Element;

public class UploadInvoiceTask extends UploadShadowAccessTask
{
    public final static String    DISPLAYABLE     = "com.cymelia.xcm.elf.Displayable";
    public final static String    GLCODE          = "com.cymelia.xcm.falcon.demo.GLCode";
    public final static String    REQUEST         = "request";
    public final static String    TITLE           = "title";
    public final static String    INVOICE_DOCUMENT = "invoiceDocument";

    public final static String    FILENAME_XPATH  = "com.cymelia.xcm.elf.ContentBearing/filename";
    public final static String    OBJECT_XPATH    = "objects/object";
    public final static String    TITLE_XPATH     = REQUEST + "/" + OBJECT_XPATH + "/" + DISPLAYABLE + "/" + TITLE;
    /**
     * Selects a document entry by the class attribute of its object; the item path differs only in
     * the class it names.
     */
    public final static String    DOCUMENT_XPATH  = "/documents/document[request/objects/object[@class = 'com.cymelia.xcm.falcon.Document']]";
    public final static String    ITEM_XPATH      = "/documents/document[request/objects/object[@class = 'com.cymelia.xcm.falcon.demo.GLCode']]";

    private final Path            source;
    private final Element         config;
    private final Element         documents;

    /**
     * Serves as the task name.
     */
    private String                parent;  // Parent id

    @Inject
    public UploadInvoiceTask(@Assisted("invoiceParent") String parent, @Assisted Path source, @Assisted("config") Element config, @Assisted("documents") Element documents, @Assisted CIMRestartRecovery cimRecovery, @Assisted TaskCompletionObserver completionObserver, @Assisted("token") String token)
    {
        // The superclass keeps config too, so this.config and getConfig() refer to the same
        // element.
        super(config, cimRecovery, completionObserver, token);

        this.parent = parent;
        this.source = source;
        this.config = config; // Config from us ingestors
        this.documents = documents; // JDOM Doc from EDL tool including all our invoices to ingest here
    }

    @Override
    public String getName()
    {
        // This name is both the thread-name suffix set in run and the task name posted by
        // startedTask.
        return parent; // We're just doing documents at a time here
    }

    // Upload the invoice and its line items
    @Override
    public Object taskBody() throws Exception
    {
        Element invoice = JDOMUtil.selectElement(documents, DOCUMENT_XPATH);
        String invoiceHandle = uploadInvoice(invoice);

        // Only a null handle, which uploadInvoice returns after catching an exception, skips the
        // items; cleanup runs in both cases.
        if (invoiceHandle != null)
        {
            for (Element item : JDOMUtil.selectElements(documents, ITEM_XPATH))
            {
                createItem(invoiceHandle, item);
            }
        }
        cleanup();
        return null;
    }

    private void cleanup()
    {
        try
        {
            // The logged count covers every object in the batch, whether or not its upload
            // succeeded.
            List<Element> objs = JDOMUtil.selectElements(documents, "/documents/document/request/objects/object");
            logger.info(String.format("%d documents sucessfully processed", objs.size()));

            // Clean up all of the intermediate files that were created for
            // this EDL upload
            for (Element obj : objs)
            {
                Element filename = JDOMUtil.selectElement(obj, FILENAME_XPATH);
                if (null != filename)
                {
                    // Any IOException, from a name that escapes the staging directory or from a
                    // failed delete, ends this loop and skips deleting source.
                    Path fullpath = resolveInStaging(filename.getText());
                    Files.deleteIfExists(fullpath);
                }
            }
            // Only called after all Docushare objects created for this
            // transaction
            Files.delete(source);
        }
        catch (IOException e)
        {
            // Cleanup errors are only logged; they do not fail the task.
            logger.error("cleanup: " + e);
        }
    }

    // The invoice, represented by invoiceHandle, holds a line item represented
    // by document
    private void createItem(String invoiceHandle, Element document)
    {
        Element request = JDOMUtil.selectElement(document, REQUEST);

        // This inserts into Falcon the invoice handle as a reference in the
        // line item
        Element object = JDOMUtil.selectElement(request, OBJECT_XPATH);
        // Adds an invoiceDocument holding the handle to the object's GLCode block, and creates
        // that block first if it is missing.
        if (object != null)
        {
            Element glCode = JDOMUtil.selectElement(object, GLCODE);
            if (glCode == null)
            {
                glCode = new Element(GLCODE);
                object.addContent(glCode);
            }
            Element invoiceDocument = new Element(INVOICE_DOCUMENT).addContent(invoiceHandle);
            glCode.addContent(invoiceDocument);
        }

        @SuppressWarnings("unused")
        String id = JDOMUtil.ref(document, "@id", "");

        // TODO extract title from line item (document)?
        String ownerHandle = JDOMUtil.ref(getConfig(), "user", "");
        try
        {
            // This two-argument overload adds only an Owned block, so the item gets no parent
            // folder and no content fields, unlike the invoice.
            createObject(ownerHandle, request);
        }
        catch (Exception e)
        {
            logger.error("createItem: " + e);
            // An item failure is reported, and the loop in taskBody goes on with the next item.
            completionObserver.taskFailure(getName(), e);
        }
    }

    private String createObject(String ownerHandle, Element request)
    {
        Element obj = JDOMUtil.selectElement(request, OBJECT_XPATH);
        if (obj != null)
        {
            // The block is appended to the request passed in, so the caller's element changes as
            // well as the posted clone.
            Element owned = new Element("com.cymelia.xcm.elf.Owned").addContent(new Element("owner").addContent(ownerHandle));
            obj.addContent(owned);
        }

        logger.debug("Request before post to /elf/objects for creating document object in falcon = " + JDOMUtil.jdomToString(request));
        Document result = getShadowAccess().post("/elf/objects", new Document((Element) request.clone()));
        String handle = JDOMUtil.ref(result, "/objects/object/@handle", "");

        return handle;
    }

    private String uploadInvoice(Element document)
    {
        String handle = null;

        String id = JDOMUtil.ref(document, "@id", "");
        // The base name drops directories and extension; for example, id "in/inv-7.pdf" gives the
        // title "inv-7".
        String title = FilenameUtils.getBaseName(id);
        // Splice in the title
        try
        {
            Path input = resolveInStaging(id);
            Document content = getContent();

            String ref = JDOMUtil.ref(content, "/content/data/@ref", "");
            URI destination = new URI(ref);
            long size = storeFile(input, destination);

            Element request = JDOMUtil.selectElement(document, REQUEST);

            Element object = JDOMUtil.selectElement(request, OBJECT_XPATH);
            if (object != null)
            {
                Element displayable = JDOMUtil.selectElement(object, DISPLAYABLE);
                // A title is filled in only when none exists. A missing Displayable block is
                // created with the title, and an existing block gains a title only if it lacks
                // one.
                if (displayable == null)
                {
                    object.addContent(new Element(DISPLAYABLE).addContent(new Element(TITLE).addContent(title)));
                }
                else
                {
                    if (JDOMUtil.selectElement(displayable, TITLE) == null)
                    {
                        displayable.addContent(new Element(TITLE).addContent(title));
                    }
                }
            }

            String rootFolder = JDOMUtil.ref(this.config, "rootFolder", "");
            String ownerHandle = JDOMUtil.ref(getConfig(), "user", "");

            // Each configured property is looked up on the object and its text rewritten with
            // formatValue. A name with no matching element raises an exception that the catch
            // below handles, which leaves handle null.
            ConfigFieldFormat format = new ConfigFieldFormat(JDOMUtil.selectElement(this.config, "format"));
            for (String propertyName : format.getNames())
            {
                Element needsFormatting = JDOMUtil.selectElement(object, propertyName);
                needsFormatting.setText(format.formatValue(propertyName, needsFormatting.getValue()));
            }

            // Calls the inherited five-argument createObject, which also adds content fields and
            // sets the root folder as parent.
            handle = createObject(rootFolder, ownerHandle, destination, size, request);
        }
        catch (Exception e)
        {
            logger.error("uploadInvoice: " + e);
            completionObserver.taskFailure(getName(), e);
        }

        return handle;
    }

    /**
     * Example: with source /stage/b.xml the base is /stage. "x/a.pdf" becomes /stage/x/a.pdf,
     * while "../a.pdf" normalizes to /a.pdf and throws.
     */
    private Path resolveInStaging(String name) throws IOException
    {
        Path base = source.getParent().toAbsolutePath().normalize();
        Path resolved = base.resolve(name).normalize();
        if (!resolved.startsWith(base))
        {
            throw new IOException("File is outside the staging directory: " + name);
        }
        return resolved;
    }

    @Override
    public void before()
    {
    }
}
