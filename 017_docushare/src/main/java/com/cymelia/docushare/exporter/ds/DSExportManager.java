package com.cymelia.docushare.exporter.ds;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * DSExportManager manages the process when exporting documents.
 * 
 * <h4>Sample Content Metadata</h4>
 * <i>IMPORTANT:</i> preceded by the prefix "<b>cm:</b>".
 * <p/>
 * 
 * <pre>
 *    &lt;?xml version=&quot;1.0&quot; encoding=&quot;UTF-8&quot; ?&gt;
 *    &lt;ContentExportMetadata&gt;
 *    &lt;DSHandle&gt;
 *    &lt;serverid&gt;dsh:0l0&lt;/serverid&gt;
 *    &lt;classname&gt;Document&lt;/classname&gt;
 *    &lt;handledata&gt;v:MjA8&lt;/handledata&gt;
 *    &lt;/DSHandle&gt;
 *    &lt;property_map&gt;
 *    &lt;title type=&quot;10&quot;&gt;
 *    &lt;value&gt;version tree test&lt;/value&gt;
 *    &lt;/title&gt;
 *    &lt;DateCreated type=&quot;4&quot;&gt;
 *    &lt;value&gt;1231901072330&lt;/value&gt;
 *    &lt;/DateCreated&gt;
 *    &lt;/property_map&gt;
 *    &lt;/ContentExportMetadata&gt;
 * </pre>
 * 
 */
public class DSExportManager {

    //~ Static fields ---------------------------------------------------------

    /**
     * The DSExportManager instance.
     */
    private static DSExportManager ExportManagerInstance = null;

    //~ Constructors ----------------------------------------------------------

    /**
     * Creates a new DSExportManager object.
     */
    private DSExportManager() {}

    //~ Methods ---------------------------------------------------------------

    /**
     * Gets the singleton instance of the DSExportManager.
     * 
     * @return a singleton instance of the DSExportManager.
     */
    public static DSExportManager getInstance() throws InterruptedException {

        // Lazily created on the first call; later calls return the same object. The class holds no
        // per-export state, and export is synchronized on this shared object, so exports made
        // through it run one at a time.
        if (ExportManagerInstance == null) {
            ExportManagerInstance = new DSExportManager();
        }

        return ExportManagerInstance;
    }

    /**
     * Called by the Content Exporter to export content.
     * 
     * @param exportConfigBean Bean containing the export configuration.
     * @param docContent Map containing the DSConetentElement of the document
     *            being exported.
     * @param docMetadata Metadata of the document being exported.
     */
    public synchronized void export(DSExportConfigBean exportConfigBean,
            Map docContent, Map docMetadata) {

        // The whole body sits in one try. An unexpected exception on any handle stops the
        // remaining handles and is only written to stderr, so callers never see an exception from
        // this method.
        try {
            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.export -- start to export --");

            // objects without content (e.g. mail messages) only appear in
            // the metadata map
            ArrayList<DSHandle> alHandles = new ArrayList<DSHandle>();

            // Keys are cast to DSHandle. A key of any other type throws ClassCastException, which
            // the outer catch logs, and no handle gets exported.
            for (Object key : docContent.keySet()) {
                alHandles.add((DSHandle) key);
            }

            // The metadata keys are used only when the content map has no keys at all. With
            // content keys {A} and metadata keys {A, B}, only A is processed, so B is never
            // exported in that call.
            if (alHandles.size() == 0) {
                for (Object key : docMetadata.keySet()) {
                    alHandles.add((DSHandle) key);
                }
            }

            // Each handle needs an org.w3c.dom.Document in docMetadata. That document is the only
            // source for the class name, for mapped property values and for {property} path
            // placeholders.
            for (DSHandle handle : alHandles) {
                System.out
                        .println("DSEXPORTDEBUG: DSExportManager.export -- DocHandle:"
                                        + handle.toString());

                // Parse metadata for each document
                Document metaDoc = JDOMUtil
                        .domToJDOM((org.w3c.dom.Document) docMetadata
                                .get(handle));
                // The child steps match by local-name(), so namespaced elements such as the
                // "cm:"-prefixed metadata are found whatever prefix they carry.
                Element classNameElement = JDOMUtil
                        .selectElement(
                                metaDoc,
                                "ContentExportMetadata/*[local-name()='DSHandle']/*[local-name()='classname']");

                // Without a class name the method returns instead of skipping, so every handle
                // after this one in the list is left unexported.
                if (classNameElement == null) {
                    System.out
                            .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                    + handle.toString()
                                    + ") classNameElement-- null");

                    return;
                }

                // This text is the first key tried in the export configuration. It can differ from
                // the object's original class name, which is the fallback below.
                String classname = classNameElement.getText();
                System.out.println("DSEXPORTDEBUG: DSExportManager.export (Handle " + handle.toString() + ") classname: "
                                + classname);

                // The session is fetched again for each handle. A null session ends the whole
                // export, not just this handle.
                DSSession dssession = DSExportUtil.getDSSession();

                if (dssession == null) {
                    System.out
                            .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                    + handle.toString()
                                    + ") -- failed to get DSSession");

                    return;
                }

                // The live object is needed for the fallback class lookup, for the type checks
                // that pick the export branch and for the parent and location placeholders in the
                // path.
                DSObject dsobject = dssession.getObject(handle);
                ExportObjectBean ojectBean = exportConfigBean
                        .getExportObject(classname);

                // Lookup order: the class name from the metadata first, then the original class
                // name of the live object. Example: metadata says "MyReport" with no entry, the
                // original class is "Document" with an entry, so the Document settings are used.
                if (ojectBean == null) {
                    // fall back to the original class name of the object
                    ojectBean = exportConfigBean
                            .getExportObject(dsobject.getDSClass()
                                    .getOriginalClassName());
                }

                // A class with no matching bean under either name is skipped without any log line,
                // and the loop moves on to the next handle.
                if (ojectBean != null) {
                    System.out
                            .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                    + handle.toString()
                                    + ") -- going to call getProperties");

                    // The bean's mapping table (destination property to source property) is
                    // resolved against the metadata XML. Menu translations are applied, and
                    // destinations with no value are left out.
                    Map<String, ArrayList<String>> properties = getProperties(
                            ojectBean.getPropMappings(), metaDoc, ojectBean);

                    // "not_mapped" is a sentinel compared case-insensitively. Any other value
                    // names the destination property that receives the source object's URL, and
                    // that URL replaces any mapped value of the same name.
                    if (!ojectBean.getSaveURLToDestinationProperty()
                            .equalsIgnoreCase("not_mapped")) {
                        addSourceURL(properties, ojectBean
                                .getSaveURLToDestinationProperty(), handle);
                    } else {
                        System.out
                                .println("DSEXPORTDEBUG DSExportManager.export SaveURLToDestinationProperty is not mapped. Source URL won't be saved to any destination property");
                    }

                    // A new exporter is built for every handle from the same config. Only the
                    // protocol strings "docushare" and "falcon" produce one; any other protocol
                    // yields null.
                    DSExporter exporter = getDestination(exportConfigBean
                            .getTransferProtocol(), exportConfigBean
                            .getTargetHost(), exportConfigBean
                            .getTargetPort(), exportConfigBean
                            .getTargetServerRoot(), exportConfigBean
                            .isSSLEnabled(), exportConfigBean
                            .getTargetUserName(), exportConfigBean
                            .getTargetPassword(), exportConfigBean
                            .getTargetDomain());

                    // This stays null unless a branch below returns a destination handle. The null
                    // check further down is what decides between the success and failure
                    // bookkeeping.
                    String desthandle = null;

                    // The path is resolved once, before the type branches, with the exporter's own
                    // dynamic path separator. Every branch then receives the same resolved path.
                    String exportPath = getExportPath(ojectBean.getExportPath(), metaDoc, dsobject, exporter.getDynamicPathSeparator(), dssession);
                    System.out.println("DSEXPORTDEBUG: DSExportManager.export (Handle " + handle.toString() 
                            + ") -- getExportPath Returned --> "
                                    + exportPath);                 

                    // The branches are tested in order Document, MailMessage, Collection. An
                    // object of any other type takes none of them, keeps a null desthandle and is
                    // reported as failed.
                    if (dsobject.isTypeOf("Document")) {
                        // With the version tree enabled, content is read from each version's
                        // preferred rendition in the repository. The docContent entry for this
                        // handle is not used.
                        if (ojectBean.isEnableVersionTree()) {
                            System.out
                                    .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                            + handle.toString()
                                            + ") -- Export Version tree is ENABLED.");

                            desthandle = exportEntireVersionTree(exporter,
                                    dsobject.getHandle(), ojectBean, properties,
                                    exportPath, dssession);
                        } else {
                            System.out
                                    .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                            + handle.toString()
                                            + ") -- Export Version tree is NOT enabled.");

                            System.out
                                    .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                            + handle.toString()
                                            + ") -- going to call createLocalFile");
                            // Only the first content element is staged and exported. An empty
                            // array throws ArrayIndexOutOfBoundsException, which ends the whole
                            // export through the outer catch.
                            DSContentElement[] contentElements = (DSContentElement[]) docContent
                                    .get(handle);
                            String localFile = createLocalFile(contentElements[0]);

                            // A null path means staging failed. Nothing is sent, desthandle stays
                            // null, and the handle is reported as failed below.
                            if (localFile != null) {
                                System.out
                                        .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                                + handle.toString()
                                                + ") -- going to call exporter.export for type Document");

                                File f = new File(localFile);

                                // A failure from the destination is caught here so that the
                                // temporary file is still removed and the failure bookkeeping for
                                // this handle still runs.
                                try {
                                    desthandle = exporter.exportDocument(f,
                                            ojectBean.getDestinationObject(),
                                            properties, ojectBean
                                                    .getAclSetting(), exportPath);
                                } catch (Exception e) {
                                    System.err
                                            .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                                    + handle.toString()
                                                    + ") exportDocument met exception--"
                                                    + e.getMessage());
                                } finally {
                                    // The staged file sits alone in its own temporary directory,
                                    // so deleting the file first leaves that directory empty, and
                                    // File.delete can then remove it. Both delete results are
                                    // ignored.
                                    File tmpDir = f.getParentFile();

                                    if (f.exists()) {
                                        f.delete();
                                    }

                                    if (tmpDir.exists()) {
                                        tmpDir.delete();
                                    } // not block, try to delete tmp file
                                }
                            }
                        }
                    } else if (dssession.getObject(handle).isTypeOf("MailMessage")) {
                        // Mail messages carry no content element. Their attachments are staged
                        // from the repository, and nested mail messages are deferred until the
                        // parent exists at the destination.
                        System.out
                                .println("DSEXPORTDEBUG: DSExportManager.export -- going to call exporter.export for type MailMessage");

                        // These are the handles of the direct attachments only. Each handle is
                        // classified below as a mail message, a document or an unsupported class.
                        ArrayList<DSHandle> alAttachments = getAttachementHandles(
                                handle, dssession);
                        // Nested mail messages cannot be exported yet because
                        // exportAttachmentMailMsg needs the destination handle of the parent
                        // created below.
                        ArrayList<DSHandle> alAttachmentsMailMsg = new ArrayList<DSHandle>();

                        // Each staged attachment file maps to its own property map. The files have
                        // distinct parent directories, so the File keys do not collide.
                        HashMap<File, Map<String, ArrayList<String>>> hmAttachments = new HashMap<File, Map<String, ArrayList<String>>>();

                        for (DSHandle attachmentHandle : alAttachments) {
                            System.out
                                    .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                            + handle.toString()
                                            + ") Mail Message -- process attachment "
                                            + attachmentHandle + " for "
                                            + handle);

                            // get the object and get its class name
                            DSObject attachment = dssession
                                    .getObject(attachmentHandle);

                            // if mailmesage. put it in mailmsg array list
                            if (attachment.isInstanceOf("MailMessage")) {
                                // Mail-message attachments are only recorded here. They are
                                // exported after the parent message by exportAttachmentMailMsg.
                                alAttachmentsMailMsg.add(attachmentHandle);
                            }
                            // if document, create local file. handle try catch
                            // for each file
                            else if (attachment.isInstanceOf("Document")) {
                                // The object is fetched again as a DSDocument to reach its content
                                // elements and title. Only its first content element is staged.
                                DSDocument docment = (DSDocument) dssession
                                        .getObject(attachmentHandle);
                                DSContentElement[] contentElements = docment
                                        .getContentElements();
                                String localFile = createLocalFile(contentElements[0]);

                                if (localFile != null) {
                                    File f = new File(localFile);
                                    HashMap<String, ArrayList<String>> hmProperties = new HashMap<String, ArrayList<String>>();
                                    // An attachment gets only its title as a property. None of the
                                    // configured mappings are applied to attachments.
                                    hmProperties
                                            .put(
                                                    "title",
                                                    new ArrayList<String>(
                                                            Arrays
                                                                    .asList(new String[] { docment
                                                                            .getTitle() })));
                                    hmAttachments.put(f, hmProperties);
                                } else {
                                    System.out
                                            .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                                    + handle.toString()
                                                    + ") Mail Message -- faild to create local file, ignore attachment "
                                                    + attachmentHandle
                                                    + " for " + handle);
                                }
                            } else {
                                System.out
                                        .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                                + handle.toString()
                                                + ") Mail Message -- unsupport attachment class "
                                                + attachment.getDSClass()
                                                        .getOriginalClassName()
                                                + " for " + handle);
                            }
                        }

                        // Attachments that could not be staged were already dropped, so the
                        // message is exported with whatever subset was staged successfully.
                        try {
                            // For "falcon" the exporter is a DSFalconExporter, because
                            // getDestination builds one for that protocol, so the cast holds. Its
                            // extra mail-message mappings are merged in, and putAll overwrites
                            // destination keys that the bean mapping already set.
                            if (exportConfigBean.getTransferProtocol().equals(
                                    "falcon")) {
                                // special mapping table for mail message. add
                                // to properties
                                properties.putAll(getProperties(
                                        ((DSFalconExporter) exporter)
                                                .getAddtionalPropMapForMailMessage(),
                                        metaDoc, ojectBean));
                            }

                            // The staged files must still exist during this call. That is why they
                            // are deleted only in the finally block after it.
                            desthandle = exporter.exportMailMessage(ojectBean
                                    .getDestinationObject(), properties,
                                    ojectBean.getAclSetting(), exportPath,
                                    hmAttachments);
                        } catch (Exception e) {
                            System.err
                                    .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                            + handle.toString()
                                            + ")  met exception while exporting Mail Message --"
                                            + e.getMessage());
                        } finally {
                            // Each file is deleted in its own try, so a failure on one attachment
                            // does not stop the cleanup of the others.
                            if (hmAttachments.keySet().size() > 0) {
                                for (File f : hmAttachments.keySet()) {
                                    try {
                                        File tmpDir = f.getParentFile();

                                        if (f.exists()) {
                                            f.delete();
                                        }

                                        if (tmpDir.exists()) {
                                            tmpDir.delete();
                                        } // not block, try to delete next tmp
                                        // file
                                    } catch (Exception e) {
                                        // do nothing, not block, try to delete
                                        // other tmp files
                                    }
                                }

                            }
                        }

                        // once the mail message is created at the destination,
                        // export its mail message attachments
                        if (desthandle != null) {
                            // Nested mail messages are exported only when the parent message was
                            // created. When it was not, they are dropped without being attempted.
                            System.out
                                    .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                            + handle.toString()
                                            + ") All attachments which are Mail Messages "
                                            + alAttachmentsMailMsg);

                            // Each nested message is attached under this message's destination
                            // handle. exportAttachmentMailMsg then recurses for its own nested
                            // messages.
                            for (DSHandle attachmentMailMsg : alAttachmentsMailMsg) {
                                exportAttachmentMailMsg(desthandle,
                                        attachmentMailMsg, dssession,
                                        exportConfigBean.getTransferProtocol(),
                                        ojectBean, exporter);
                            }
                        }
                    }
                    else if (dssession.getObject(handle)
                            .isTypeOf("Collection")) // check for Collection
                    {
                        // A collection is sent with a null file, so only its properties, ACL
                        // setting and resolved path reach the destination.
                        desthandle = exporter.exportDocument(null, ojectBean
                                .getDestinationObject(), properties,
                                ojectBean.getAclSetting(), exportPath);
                    }

                    // This is reached for every handle that had a bean, including types that
                    // matched no branch. For those, the value logged is null.
                    System.out
                            .println("DSEXPORTDEBUG DSExportManager.export (Handle "
                                    + handle.toString()
                                    + ") Final Destination return handle --> "
                                    + desthandle);

                    // The audit trail and the return URL are written only after the destination
                    // reports a handle.
                    if (desthandle != null) {
                        // transfer the access tracking to the destination
                        if (ojectBean.isExportAuditTrail() && dssession.getObject(handle)
                                        .isTypeOf("Document")) {
                            System.out
                                    .println("DSEXPORTDEBUG: DSExportManager.export (Handle "
                                            + handle.toString()
                                            + ") -- Export Audit trail is ENABLED.");
                            exportAuditTrail(dssession, exporter,
                                    DSExportUtil.getAccessTracking(handle
                                            .toString(), dssession), desthandle);
                        }

                        if (!ojectBean.getSaveURLToSourceProperty()
                                .equalsIgnoreCase("not_mapped")) {
                            // The URL is built from the destination object name and the new
                            // handle. It is then saved on the source object under the configured
                            // source property.
                            String returnURL = exporter
                                    .generateReturnURL(ojectBean
                                            .getDestinationObject(),
                                            desthandle);
                            setProperty(dssession, handle, ojectBean
                                            .getSaveURLToSourceProperty(),
                                    returnURL);
                        } else {
                            System.out
                                    .println("DSEXPORTDEBUG DSExportManager.export (Handle "
                                            + handle.toString()
                                            + ") SaveURLToSourceProperty is not mapped. Destination URL won't be saved to any source property.");
                        }
                    } else {
                        // The failure path covers a null handle from the exporter, failed staging,
                        // caught export exceptions and types that matched no branch.
                        System.out
                                .println("DSEXPORTDEBUG DSExportManager.export (Handle "
                                        + handle.toString()
                                        + ") Export has failed.");
                        System.out
                                .println("DSEXPORTDEBUG DSExportManager.export (Handle "
                                        + handle.toString()
                                        + ") Informative error message is set to -->"
                                        + ojectBean
                                                .isEnableInformativeErrorMsg());
                        // The failure marker is written to the same source property that would
                        // otherwise hold the return URL. setProperty does nothing when the object
                        // has no descriptor for that property.
                        if (ojectBean.isEnableInformativeErrorMsg()) {
                            setProperty(dssession, handle, ojectBean
                                    .getSaveURLToSourceProperty(), "EXPORT FAILED");
                        }
                    }
                }
            }

            System.out.println("DSEXPORTDEBUG: DSExportManager.export -- end");
        } catch (Exception e) {
            // The exception is logged and swallowed. Handles processed before it keep their
            // results, and later handles are not attempted.
            System.err.println("DSEXPORTDEBUG: DSExportManager.export -- exception: "
                            + e);
        }
    }

    /**
     * Exports a mail message that is an attachment of parentHandle, then recurses into its own
     * mail-message attachments. Each level runs only after the level above it succeeds, and
     * failures are logged without reaching the caller.
     */
    private void exportAttachmentMailMsg(String parentHandle,
            DSHandle mailmsgHandle, DSSession dssession, String destProtocol,
            ExportObjectBean ojectBean, DSExporter exporter) {

        try {
            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.exportAttachmentMailMsg Exporting Mail Message "
                            + mailmsgHandle);
            String destHandle = null;
            DSObject mailMessage = dssession.getObject(mailmsgHandle);

            // A handle that is not a mail message is ignored. The caller already filters with the
            // same check, so this only matters for other callers.
            if (!mailMessage.isInstanceOf("MailMessage")) {
                return;
            } else {
                ArrayList<DSHandle> alAttachments = getAttachementHandles(
                        mailmsgHandle, dssession);
                ArrayList<DSHandle> alAttachmentsMailMsg = new ArrayList<DSHandle>();

                // clone the propMappings to a new HashMap
                HashMap<String, String> hmPropsIncludingRequired = (HashMap<String, String>) ojectBean
                        .getPropMappings().clone();
                // Add 5 required attributes for Mail Message
                hmPropsIncludingRequired.put("to", "to");
                // The mappings are cloned before these puts so the required mail keys do not leak
                // into the shared ExportObjectBean that later handles use. Each key maps to the
                // same source property name and overrides any configured mapping for that
                // destination key.
                hmPropsIncludingRequired.put("from", "from");
                hmPropsIncludingRequired.put("postedDate", "postedDate");
                hmPropsIncludingRequired.put("body", "body");
                hmPropsIncludingRequired.put("received", "received");

                // This method receives no metadata document, so the values are read from the live
                // object through getPropertiesByHandle rather than from XML.
                Map<String, ArrayList<String>> properties = getPropertiesByHandle(
                        hmPropsIncludingRequired, mailmsgHandle, ojectBean,
                        dssession);

                HashMap<File, Map<String, ArrayList<String>>> hmAttachments = new HashMap<File, Map<String, ArrayList<String>>>();

                // The same classification as in export: mail messages are deferred, documents are
                // staged, and other classes are logged and skipped.
                for (DSHandle attachmentHandle : alAttachments) {
                    // get the object and get its class name
                    DSObject attachment = dssession.getObject(attachmentHandle);

                    // if mailmesage. put it in mailmsg array list
                    if (attachment.isInstanceOf("MailMessage")) {
                        alAttachmentsMailMsg.add(attachmentHandle);
                    }
                    // if document, create local file. handle try catch for
                    // each file
                    else if (attachment.isInstanceOf("Document")) {
                        DSDocument docment = (DSDocument) dssession
                                .getObject(attachmentHandle);
                        DSContentElement[] contentElements = docment
                                .getContentElements();
                        String localFile = createLocalFile(contentElements[0]);

                        if (localFile != null) {
                            File f = new File(localFile);
                            HashMap<String, ArrayList<String>> hmProperties = new HashMap<String, ArrayList<String>>();
                            hmProperties
                                    .put(
                                            "title",
                                            new ArrayList<String>(
                                                    Arrays
                                                            .asList(new String[] { docment
                                                                    .getTitle() })));
                            hmAttachments.put(f, hmProperties);
                        } else {
                            System.out
                                    .println("DSEXPORTDEBUG: DSExportManager.export Mail Message -- faild to create local file, ignore attachment "
                                            + attachmentHandle
                                            + " for "
                                            + mailmsgHandle);
                        }
                    } else {
                        System.out
                                .println("DSEXPORTDEBUG: DSExportManager.export Mail Message -- unsupport attachment class "
                                        + attachment.getDSClass()
                                                .getOriginalClassName()
                                        + " for " + mailmsgHandle);
                    }
                }

                try {
                    // The same "falcon" extension as in export, but the extra values are also read
                    // from the live object.
                    if (destProtocol.equals("falcon")) {
                        // special mapping table for mail message. add to
                        // properties
                        properties.putAll(getPropertiesByHandle(
                                ((DSFalconExporter) exporter)
                                        .getAddtionalPropMapForMailMessage(),
                                mailmsgHandle, ojectBean, dssession));
                    }
                    // The new message is linked under parentHandle at the destination. The
                    // returned handle becomes the parent for the next level of recursion.
                    destHandle = exporter.exportMailMessageAsAttachment(
                            ojectBean.getDestinationObject(), properties,
                            parentHandle, hmAttachments);
                } catch (Exception e) {
                    System.err
                            .println("DSEXPORTDEBUG: DSExportManager.export exportMailMessage met exception--"
                                    + e.getMessage());
                } finally {
                    // The staged attachment files of this level are removed whether or not the
                    // export succeeded.
                    if (hmAttachments.keySet().size() > 0) {
                        for (File f : hmAttachments.keySet()) {
                            try {
                                File tmpDir = f.getParentFile();

                                if (f.exists()) {
                                    f.delete();
                                }

                                if (tmpDir.exists()) {
                                    tmpDir.delete();
                                }
                                // not block, try
                                // to
                                // delete next
                                // tmp file
                            } catch (Exception e) {
                                // do nothing, not block, try to delete other
                                // tmp files
                            }
                        }

                    }
                }

                // The recursion stops at a level that failed. In that case its nested mail
                // messages are never attempted.
                if (destHandle != null) {
                    for (DSHandle attachmentMailMsg : alAttachmentsMailMsg) {
                        exportAttachmentMailMsg(destHandle, attachmentMailMsg,
                                dssession, destProtocol, ojectBean, exporter);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure at this level is only logged. The caller's loop goes on with the next
            // sibling message.
            System.err
                    .println("DSEXPORTDEBUG: DSExportManager.exportAttachmentMailMsg -- exception: "
                            + e);
        }
    }

    // used to get the handles of all attachments of a mail message
    private ArrayList<DSHandle> getAttachementHandles(
            DSHandle handleMAilMessageObj, DSSession dssession) {

        // The attachments are listed with NO_PROPERTIES because only their handles are kept. Any
        // exception is logged and null is returned instead of a list.
        try {
            ArrayList<DSHandle> handles = new ArrayList<DSHandle>();
            DSMailMessage mailMessage = (DSMailMessage) dssession
                    .getObject(handleMAilMessageObj);
            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.getAttachementHandles Attachment count -->: "
                            + mailMessage.getAttachmentCount());
            // The handles are collected into a list so that the caller can fetch each attachment
            // again with its own class checks.
            DSObjectIterator objIter = mailMessage
                    .getAttachments(DSSelectSet.NO_PROPERTIES);

            while (objIter.hasNext()) {
                DSObject obj = objIter.nextObject();
                handles.add(obj.getHandle());
            }

            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.getAttachementHandles Attachment Handles -->: "
                            + handles);

            return handles;
        } catch (Exception e) {
            System.err
                    .println("DSEXPORTDEBUG: DSExportManager.getAttachementHandles -- exception: "
                            + e);

            return null;
        }
    }

    // formats the export path, resolving {property}, {%parent},
    // {%locationAppended} and {%location} placeholders
    private String getExportPath(String exportPath, Document metaDoc, 
                DSObject dsobject, String seperator, DSSession dsSession) {
        // The path is split on "/"; StringTokenizer drops empty segments, so "A//B" yields A and
        // B. The placeholders in each segment are resolved, and the segments are joined with the
        // exporter's separator. Example: "Exports/{title}" with title "Q1" and separator "/" gives
        // "Exports/Q1".
        StringBuilder sb = new StringBuilder();
        StringTokenizer strTkn = new StringTokenizer(exportPath, "/");

        while (strTkn.hasMoreTokens()) {
            String part = strTkn.nextToken();

            try {
                // The loop repeats until no '{' is left. Each branch either replaces the whole
                // segment, returns, or swaps "{name}" for a value or for "[name]", so a segment
                // with well-formed placeholders ends the loop.
                while (part.indexOf('{') != -1) {
                    int startIndex = part.indexOf('{');
                    // The first '}' of the segment is used. If it is missing or comes before the
                    // '{', substring throws, the catch below logs it, and the segment is appended
                    // as it stands.
                    int endIndex = part.indexOf('}');

                    String propName = part.substring(startIndex + 1, endIndex);

                    // %parent: use the title of the source object's parent
                    if (propName.startsWith("%parent")) {
                        // {%parent} replaces the entire segment, including any text around the
                        // placeholder, with the title of the first parent the iterator returns.
                        // startsWith also matches names such as "%parentX".
                        DSSelectSet selectSet = new DSSelectSet();
                        selectSet.add("title");
                        DSObjectIterator objIter = dsobject.getParents(
                                selectSet);
                        part = objIter.nextObject().getTitle(); // parent
						// object
						// title
                    }
                    else if (propName.startsWith("%locationAppended")){
                        // This test must come before the plain %location one. "%locationAppended"
                        // also starts with "%location", so the reverse order would send it down
                        // the wrong branch.
                        ArrayList<DSHandle> pathHandles = DSExportUtil.getPath(dsobject);                        
                        ArrayList<String> path = new ArrayList<String>();

                        for (DSHandle dsHandle : pathHandles) {
                            DSObject dsObj = dsSession.getObject(dsHandle);
                            path.add(dsObj.getTitle());
                        }

                        // The titles are joined with the separator, and the whole segment is
                        // replaced. Titles ["Home", "Projects"] with "/" give "Home/Projects".
                        if (path.size() > 0) {
                            part = "";

                            for (String str : path) {
                                part += str + seperator;
                            }

                            // drop the trailing separator
                            part = part.substring(0, 
                                            part.lastIndexOf(seperator));
                        } else {
                            // With an empty path the placeholder is marked as
                            // "[%locationAppended]", and the other segments resolve as usual.
                            part = part.replace("{" + propName + "}",
                                    "[" + propName + "]");
                        }
                    }
                    // added elseif to check for %location tag
                    else if (propName.startsWith("%location")) {                        
                        // {%location} ends the method early, and every other segment of the export
                        // path is ignored. The result encodes the location titles, the raw first
                        // path segment and a workspace or personal-collection flag.
                        ArrayList<DSHandle> pathHandles = DSExportUtil.getPath(dsobject);
                        ArrayList<String> path = new ArrayList<String>();

                        for (DSHandle dsHandle : pathHandles) {
                            DSObject dsObj = dsSession.getObject(dsHandle);
                            path.add(dsObj.getTitle());
                        }

                        if (path.size() > 0) {
                            // get first object from path and check if it was a PC
                            // /WS
                            DSObject firstObject = dsSession.getObject(
                                    pathHandles.get(0));
                            // Only the first object of the path is checked, and the check's result
                            // is appended as the text "true" or "false".
                            boolean isPersonalCollectionOrWorkspace
                                    = isPersonalCollectionOrWorkspace(
                                            firstObject, dsSession);
                            String location = "";

                            // Each title is prefixed with the separator. Titles ["WS1", "Docs"]
                            // with "/" give "/WS1/Docs".
                            for (String str : path) {
                                location += seperator + str;
                            }

                            // append the first component of the export path
                            location = location + seperator
                                    + exportPath.split("/")[0] + seperator
                                    + String.valueOf(isPersonalCollectionOrWorkspace);

                            // Example: exportPath "Root/{%location}", titles ["WS1", "Docs"],
                            // separator "/", and WS1 a workspace return "/WS1/Docs/Root/true". The
                            // first segment is taken raw, before any of its own placeholders are
                            // resolved.
                            return location;
                        }

                        // With no path titles, only the raw first segment of exportPath is
                        // returned, and any placeholder in it stays unresolved.
                        return exportPath.split("/")[0];
                    } else {
                        // Only the first value is used, already formatted by getProperty, so dates
                        // arrive as GMT timestamps. A property missing from the metadata gives an
                        // empty list, get(0) throws, and the segment is appended with its
                        // placeholder unresolved.
                        String value = getProperty(propName,
                                        metaDoc).get(0);

                        if (value.equals("")) {
                            part = part.replace("{" + propName + 
                                            "}", "[" + propName + "]");
                        } else {
                            part = part.replace("{" + propName + "}", value);
                        }
                    }
                }
            } catch (DSAuthorizationException e) {
                // Each failure is confined to its segment. The segment is still appended in
                // whatever state it had reached, so the path keeps its full number of segments.
                System.err.println("DSEXPORTDEBUG: DSExportManager.getExportPath -- DSAuthorizationException: "
                                + e);
            } catch (DSException e) {
                System.err.println("DSEXPORTDEBUG: DSExportManager.getExportPath -- DSException: "
                                + e);
            } catch (Exception e) {
                System.err.println("DSEXPORTDEBUG: DSExportManager.getExportPath -- Exception: " + e);
            }

            sb.append(part);
            sb.append(seperator);
        }

        String path = sb.toString();

        // exportPath needs at least one non-empty segment. With none, the builder stays empty,
        // lastIndexOf returns -1, and substring throws to the caller.
        return path.substring(0, path.lastIndexOf(seperator));
    }

    // checks whether the object is a workspace or a user's personal collection
    private boolean isPersonalCollectionOrWorkspace(DSObject dsObject,
            DSSession dsSession) {
        // True when the object is a Workspace, or when a User is among the sources linked to it
        // through "associatedCollection". Null input, exceptions and no match all give false.
        try {
            if (dsObject == null) {
                return false;
            }

            if (dsObject.isTypeOf("Workspace")) {
                System.out
                        .println("DSEXPORTDEBUG: DSExportManager.isPersonalCollectionOrWorkspace " + dsObject
                                        + "(first object in path) was a WS: ");

                return true;
            }

            // The sources are fetched with NO_PROPERTIES because only each source's type is
            // tested.
            DSObjectIterator objIter = dsObject.getSources(
                    "associatedCollection", true, DSSelectSet.NO_PROPERTIES);

            while (objIter.hasNext()) {
                DSObject obj = (DSObject) objIter.next();

                if (obj.isTypeOf("User")) {
                    System.out
                            .println("DSEXPORTDEBUG: DSExportManager.isPersonalCollectionOrWorkspace " + dsObject
                                            + "(first object in path) was a PC: ");

                    return true;
                }
            }
        } catch (Exception e) {
            System.err.println("DSEXPORTDEBUG: DSExportManager.isPersonalCollectionOrWorkspace -- exception: "
                            + e);
        }

        return false;
    }

    /**
     * Add the document source URL to the properties to be passed to
     * destination.
     * 
     * @param properties Properties be set to destination source object.
     * @param saveURLToDestinationProperty The name of the property at
     *            destination object to save the URL.
     * @param handle Handle of the object was exported.
     */
    private void addSourceURL(Map<String, ArrayList<String>> properties,
            String saveURLToDestinationProperty, DSHandle handle) {

        // A null URL leaves the map untouched. Otherwise a one-element list is put under the
        // destination property, replacing any value that the mapping table produced for that name.
        try {
            String sourceURL = DSExportUtil.getObjURL(handle);

            if (sourceURL != null) {
                ArrayList<String> prop = new ArrayList<String>();
                prop.add(sourceURL);
                properties.put(saveURLToDestinationProperty, prop);
            }
        } catch (Exception e) {
            System.err.println("DSEXPORTDEBUG: DSExportManager.export -- exception: " + e);
        }
    }

    /**
     * Set property value to the specified source object.
     * 
     * @param dssession DocuShare session used for connection sources.
     * @param handle Handle of the source object.
     * @param propertyName Name of property waiting to be set.
     * @param propertyValue Value of the property.
     */
    private void setProperty(DSSession dssession, DSHandle handle,
            String propertyName, String propertyValue) {

        // The property is written only when the object has a descriptor for it. A multi-valued
        // property gets a one-element array, and save() persists the change right away. Errors are
        // logged and not rethrown.
        try {
            DSObject obj = dssession.getObject(handle);
            DSPropDesc propDesc = obj.getPropDesc(propertyName);

            if (propDesc != null) {
                System.out
                        .println("DSEXPORTDEBUG: DSExportManager.setProperty Updating source property " + propertyName
                                        + " with value " + propertyValue);

                if (propDesc.isMultiValued()) {
                    obj.set(propertyName, new String[] { propertyValue });
                } else {
                    obj.set(propertyName, propertyValue);
                }

                obj.save();
                System.out
                        .println("DSEXPORTDEBUG: DSExportManager.setProperty Updating complete");
            }
        } catch (Exception e) {
            System.err.println("DSEXPORTDEBUG: DSExportManager.setProperty -- exception: "
                            + e);
        }
    }

    /**
     * Each entry maps a destination property to a source property name. The source values are read
     * from the metadata XML. Example: {"subject": "title"} with title "Plan" yields {"subject":
     * ["Plan"]}.
     */
    private Map<String, ArrayList<String>> getProperties(
            HashMap<String, String> propMappings, Document metaDoc,
            ExportObjectBean exObjectBean) {
        HashMap<String, ArrayList<String>> properties = new HashMap<String, ArrayList<String>>();

        for (String destProp : propMappings.keySet()) {
            ArrayList<String> values = getProperty(propMappings.get(destProp),
                    metaDoc);

            // A destination whose source has no values, or whose lookup failed, is left out of the
            // result entirely rather than sent as empty.
            if (values.size() > 0)
            {
                HashMap<String, HashMap<String, String>> menuPropMappings = exObjectBean
                        .getMenuPropMappings();

                // Menu mappings translate source item values into destination item values, but
                // only for destination properties that have their own item table.
                if ((menuPropMappings != null) && !menuPropMappings.isEmpty()
                        && menuPropMappings.containsKey(destProp)) {
                    System.out
                            .println("DSEXPORTDEBUG DSExportManager.getProperties within menu");

                    HashMap<String, String> itemMappings = menuPropMappings
                            .get(destProp);
                    ArrayList<String> destValues = new ArrayList<String>();

                    // Values with no entry in the item table are dropped. With {"hi": "High"},
                    // source values ["hi", "x"] become ["High"], and if no value matches, the key
                    // is kept with an empty list.
                    for (String str : values) {
                        if (itemMappings.containsKey(str)) {
                            destValues.add(itemMappings.get(str));
                        }
                    }

                    System.out
                            .println("DSEXPORTDEBUG DSExportManager.getProperties Dest values for menu -->"
                                    + destValues);
                    properties.put(destProp, destValues);
                } else {
                    properties.put(destProp, values);
                }
            }
        }

        System.out
                .println("DSEXPORTDEBUG DSExportManager.getProperties Properties returned -->"
                        + properties);

        return properties;
    }

    // for mail messages or other objects whose property values are queried
    // from the actual object
    private Map<String, ArrayList<String>> getPropertiesByHandle(
            HashMap<String, String> propMappings, DSHandle dsHandle,
            ExportObjectBean exObjectBean, DSSession dsSession) {
        // This works the same way as getProperties, except that each value is read from the live
        // object behind dsHandle instead of from a metadata document.
        HashMap<String, ArrayList<String>> properties = new HashMap<String, ArrayList<String>>();

        for (String destProp : propMappings.keySet()) {
            ArrayList<String> values = getPropertyByHandle(propMappings.get(
                            destProp), dsHandle, dsSession);

            if (values.size() > 0)
            {
                HashMap<String, HashMap<String, String>> menuPropMappings = exObjectBean
                        .getMenuPropMappings();

                if ((menuPropMappings != null) && !menuPropMappings.isEmpty()
                        && menuPropMappings.containsKey(destProp)) {
                    System.out
                            .println("DSEXPORTDEBUG DSExportManager.getPropertiesByHandle within menu");

                    HashMap<String, String> itemMappings = menuPropMappings
                            .get(destProp);
                    ArrayList<String> destValues = new ArrayList<String>();

                    // Unmatched menu values are dropped here too, so a destination key can end up
                    // with an empty list.
                    for (String str : values) {
                        if (itemMappings.containsKey(str)) {
                            destValues.add(itemMappings.get(str));
                        }
                    }

                    System.out
                            .println("DSEXPORTDEBUG DSExportManager.getPropertiesByHandle Dest values for menu -->"
                                    + destValues);
                    properties.put(destProp, destValues);
                } else {
                    properties.put(destProp, values);
                }
            }
        }

        System.out
                .println("DSEXPORTDEBUG DSExportManager.getPropertiesByHandle Properties returned -->"
                        + properties);

        return properties;
    }

    /**
     * Returns every <value> text under the named element of property_map, in document order. When
     * the element is absent or any step throws, it returns the values gathered so far, possibly
     * none.
     */
    private ArrayList<String> getProperty(String propertyName, Document metaDoc) {
        ArrayList<String> values = new ArrayList<String>();

        try {
            // The name is concatenated into the XPath string literal. A name containing an
            // apostrophe breaks the expression, and the catch below then returns an empty list.
            Element propElement = JDOMUtil.selectElement(metaDoc,
                    "/ContentExportMetadata/*[local-name()='property_map']/*[local-name()='"
                            + propertyName + "']");

            if (propElement != null) {
                // When the element has no type attribute, "10" is used as its type.
                String type = JDOMUtil.selectAttributeValue(propElement,
                        "@*[local-name()='type']", String.valueOf(10));
                List<Element> valueElements = JDOMUtil.selectElements(
                        propElement, "*[local-name()='value']");

                for (Element eValue : valueElements) {
                    String value = eValue.getText();

                    // Type 4 values hold millisecond counts. They are formatted in GMT with the
                    // seconds-precision pattern, so 1500 and 1000 give the same string. An empty
                    // value skips formatting and is kept as "", and a non-numeric one throws and
                    // ends the collection.
                    if ((Integer.valueOf(type) == 4)
                            && !value.equalsIgnoreCase("")) {
                        // type 4 is a date in milliseconds; format it as a GMT timestamp
                        Long longValue = Long.valueOf(value);
                        Date date = new Date(longValue);
                        // A new formatter is built for each value, and its zone is set explicitly,
                        // so the output does not depend on the server's default time zone.
                        DateFormat df = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("GMT"));
                        value = df.format(date);
                    }

                    System.out
                            .println("DSEXPORTDEBUG DSExportManager.getProperty property -->"
                                    + propertyName + ";value: " + value
                                    + ";type: " + type);
                    values.add(value);
                }
            }
        } catch (Exception e) {
            System.out
                    .println("DSEXPORTDEBUG DSExportManager.getProperty met exception in getting value of property -->"
                            + propertyName + " " + e);
        }

        return values;
    }

    /**
     * Reads the property from the live object and returns its values as strings. Type 4 values are
     * Dates formatted in GMT, and other values use toString. A null value or an exception gives an
     * empty list.
     */
    private ArrayList<String> getPropertyByHandle(String propertyName,
            DSHandle dsHandle, DSSession dssession) {
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<Object> rawValues = new ArrayList<Object>();

        try {
            DSObject dsObject = dssession.getObject(dsHandle);
            DSPropDesc propDesc = dsObject.getPropDesc(propertyName);

            // Multi-valued properties come back as an Object array, and each element is kept in
            // order. A null array adds nothing.
            if (propDesc.isMultiValued()) {
                Object[] multivalues = (Object[]) dsObject.get(propertyName);

                if (multivalues != null) {
                    for (int i = 0; i < multivalues.length; i++) {
                        rawValues.add(multivalues[i]);
                    }
                }
            } else {
                Object singleValue = dsObject.get(propertyName);

                if (singleValue != null) {
                    rawValues.add(dsObject.get(propertyName));
                }
            }

            if (rawValues.isEmpty()) {
                return values;
            } else {
                for (Object valueObject : rawValues) {
                    String value = "";

                    // The type comes from the descriptor, not from the value. A type-4 value that
                    // is not a Date throws ClassCastException, and the catch returns the values
                    // converted before it.
                    if (propDesc.getType() == 4) {
                        // type 4 is a date; format it as a GMT timestamp
                        Date date = (Date) valueObject;
                        DateFormat df = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("GMT"));
                        value = df.format(date);
                    } else {
                        value = valueObject.toString();
                    }

                    System.out
                            .println("DSEXPORTDEBUG DSExportManager.getPropertyByHandle property -->"
                                    + propertyName + ";value: " + value
                                    + ";type: " + propDesc.getType());
                    values.add(value);
                }
            }
        } catch (Exception e) {
            System.out
                    .println("DSEXPORTDEBUG DSExportManager.getPropertyByHandle met exception in getting value of property -->"
                            + propertyName + " " + e);
        }

        return values;
    }

    /**
     * Validate that a connection can be established.
     * 
     * @param exportConfigBean Bean containing the export configuration.
     * @return true if the connection was sucessful.
     */
    public boolean validate(DSExportConfigBean exportConfigBean) {
        // The exporter is built exactly as in export. This method has no try, so exceptions from
        // building the exporter or testing the connection reach the caller.
        DSExporter exporter = getDestination(exportConfigBean
                .getTransferProtocol(), exportConfigBean.getTargetHost(),
                exportConfigBean.getTargetPort(), exportConfigBean
                        .getTargetServerRoot(), exportConfigBean.isSSLEnabled(), 
                exportConfigBean.getTargetUserName(),
                exportConfigBean.getTargetPassword(), exportConfigBean.getTargetDomain());

        System.out.println("DSEXPORTDEBUG: DSExportManager.validate -- going to call exporter.validate");

        return exporter.testConnection();
    }

    /**
     * Validate that a default export parent destination folder is valid
     * 
     * @param exportConfigBean The export configuration bean.
     * @param handle The default export parent destination folder handle
     * @return boolean value that indicates if the default export parent
     *            dentination folder is valid
     */
    public boolean validateParentHandle(DSExportConfigBean exportConfigBean,
            String handle) {
        // The parent handle is checked by the destination exporter through validateRootParent.
        // Exceptions are not caught here.
        DSExporter exporter = getDestination(exportConfigBean
                .getTransferProtocol(), exportConfigBean.getTargetHost(),
                exportConfigBean.getTargetPort(), exportConfigBean
                        .getTargetServerRoot(), exportConfigBean.isSSLEnabled(),
                exportConfigBean.getTargetUserName(),
                exportConfigBean.getTargetPassword(), exportConfigBean.getTargetDomain());

        System.out
                .println("DSEXPORTDEBUG: DSExportManager.validateParentHandle -- going to call exporter.validateParentHandle");

        return exporter.validateRootParent(handle);
    }

    /**
     * Get the schema from the destination DocuShare system.
     * 
     * @param exportConfigBean The export configuration bean.
     * @return The XML metadata of the schema.
     */
    public String getDestinationSchema(DSExportConfigBean exportConfigBean) {
        System.out.println("DSEXPORTDEBUG Calling DSExportManager.getDestinationSchema...");

        // The destination schema comes back as a JDOM Document and is serialized to a string for
        // the caller.
        DSExporter exporter = getDestination(exportConfigBean
                .getTransferProtocol(), exportConfigBean.getTargetHost(),
                exportConfigBean.getTargetPort(), exportConfigBean
                        .getTargetServerRoot(), exportConfigBean.isSSLEnabled(),
                exportConfigBean.getTargetUserName(),
                exportConfigBean.getTargetPassword(), exportConfigBean.getTargetDomain());

        Document destinationSchema = exporter
                .getSchema();

        return JDOMUtil.jdomToString(destinationSchema);
    }

    /**
     * Create a local file based on the specified DSContentElement.
     * 
     * @param contentElement Content element for which to create the file.
     * @return The file that was created.
     */
    private String createLocalFile(DSContentElement contentElement) {

        // Stages one content element as
        // <DOCUSHARE_DIR>/tmp/DocuShare_Export_TMP_<millis>/<sanitized preferred name> and returns
        // that path. The caller must delete both the file and its directory. Any failure prints a
        // stack trace and returns null.
        try {
            String localFile = contentElement.getLocalFileName();

            // The preferred file name passes through removePoisonChar before it is used as a path
            // component.
            String filename = DSExportUtil
                    .removePoisonChar(contentElement.getPreferredFileName());

            String dsdir = DSMainConstants.DOCUSHARE_DIR;

            // When DOCUSHARE_DIR is null, no temporary directory is made, and the file is written
            // under the bare preferred name relative to the working directory.
            if (dsdir != null) {
                File tmpDirf = null;

                // The name is regenerated until it does not already exist. Two calls in the same
                // millisecond therefore get different directories, because the second keeps
                // retrying until the clock moves on.
                do {
                    String tmpDir = dsdir + File.separator + "tmp"
                            + File.separator + "DocuShare_Export_TMP_"
                            + System.currentTimeMillis();
                    tmpDirf = new File(tmpDir);
                    System.out
                            .println("DSEXPORTDEBUG: DSExportManager.createNewLocalFile: try creating tmp dir "
                                    + tmpDirf);
                } while (tmpDirf.exists()); // in case of same tmp dir are
                // created

                tmpDirf.mkdir();
                // mkdir creates only the last level, so <dir>/tmp must already exist. Otherwise
                // opening the output stream fails and null is returned.
                filename = tmpDirf + File.separator + filename;
            }

            System.out.println("DSEXPORTDEBUG: DSExportManager.createNewLocalFile: filename=\""
                            + filename + "\"");

            File deFile = new File(filename);
            FileOutputStream deFileOS = new FileOutputStream(deFile);

            // copy the content into the temporary file

            byte[] buffer = new byte[1048576];

            String contentClassName = contentElement.getClass().getName();

            System.out.println("DSEXPORTDEBUG: DSExportManager.createNewLocalFile: contentClassName = "
                    + contentClassName);

            // The element must be opened before its length is read and before any read call.
            contentElement.open();

            long contentLength = contentElement.getContentLength();
            long sizeRead = 0;

            // Reads continue until the declared content length has been copied. A 2.5 MiB element
            // needs at least three reads through the 1 MiB buffer, and each chunk is written with
            // the exact count that was read.
            while (sizeRead < contentLength) {

                int thisRead = contentElement.read(buffer);
                sizeRead += thisRead;
                deFileOS.write(buffer, 0, thisRead);
            }

            deFileOS.close();

            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.createNewLocalFile: temporary New Local File = \""
                            + deFile.getAbsolutePath() + "\"");
            localFile = filename;

            // Only the path string is returned. The caller rebuilds a File from it and uses
            // getParentFile to find the directory it must remove.
            return localFile;
        } catch (Exception e) {
            System.err.println("DSEXPORTDEBUG: DSExportManager.createNewLocalFile: " + e);
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Create a local file based on the specified XML document.
     * 
     * @param xmlDocument xml document for which to create the file.
     * @return The string path to the file that was created.
     */
    private String createLocalFile(org.jdom.Document xmlDocument) {

        // This overload is chosen by the static type of the argument. It writes the serialized
        // audit XML to a file with the fixed name "_AuditTrail.xml" in a fresh temporary
        // directory, and returns null on failure.
        try {
            // The document is serialized before any file exists, so a serialization failure
            // creates no temporary directory.
            String xmlDocumentString = JDOMUtil.jdomToString(xmlDocument, true);

            System.out.println("DSEXPORTDEBUG: DSExportManager.createLocalFile: Local file content string --> "
                            + xmlDocumentString);

            String localFile = "_AuditTrail.xml";
            String filename = "_AuditTrail.xml";

            // The directory layout and the DOCUSHARE_DIR rules are the same as for content
            // staging, so the same cleanup in the caller removes both the file and its directory.
            String dsdir = DSMainConstants.DOCUSHARE_DIR;

            if (dsdir != null) {
                File tmpDirf = null;

                do {
                    String tmpDir = dsdir + File.separator + "tmp"
                            + File.separator + "DocuShare_Export_TMP_"
                            + System.currentTimeMillis();
                    tmpDirf = new File(tmpDir);
                    System.out
                            .println("DSEXPORTDEBUG: DSExportManager.createLocalFile: try creating tmp dir "
                                    + tmpDirf);
                } while (tmpDirf.exists()); // in case of same tmp dir are
                // created

                tmpDirf.mkdir();
                filename = tmpDirf + File.separator + filename;
            }

            System.out.println("DSEXPORTDEBUG: DSExportManager.createLocalFile: filename=\""
                            + filename + "\"");

            File deFile = new File(filename);
            FileOutputStream deFileOS = new FileOutputStream(deFile);

            // write the XML into the temporary file

            byte[] buffer = new byte[1048576];
            // getBytes without a charset encodes the XML in the platform default charset.
            deFileOS.write(xmlDocumentString.getBytes());
            deFileOS.close();

            System.out.println("DSEXPORTDEBUG: DSExportManager.createLocalFile: temporary New Local File = \""
                            + deFile.getAbsolutePath() + "\"");
            localFile = filename;

            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.createLocalFile: Local file Returning --> "
                            + localFile);

            return localFile;
        } catch (Exception e) {
            System.err.println("DSEXPORTDEBUG: DSExportManager.createLocalFile: " + e);
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Returns the DSExporter of the specified type.
     * 
     * @param protocal DSExporter protocal to use.
     * @param host Name of the destination host.
     * @param port Port number of the desination host.
     * @param root Root folder of the desination path.
     * @param isSSL Whether SSL is used to connect to the destination.
     * @param account User name to be used when accessing the destination.
     * @param pw Password to be used when accessing the destination.
     * @param domain Domain of the destination account.
     * @return DSExporter implementation for the desired destination protocal.
     */
    private DSExporter getDestination(String protocal, String host,
            String port, String root, Boolean isSSL, String account, String pw, String domain) {

        // The protocol match is exact and case-sensitive. The "falcon" exporter receives neither
        // the SSL flag nor the domain.
        if (protocal.equals("docushare")) {
            return new DSDocuShareExporter(host, port, root, isSSL, account, pw, domain);
        }

        else if (protocal.equals("falcon")) {
            return new DSFalconExporter(host, port, root, account, pw);
        } else {
            return null;
        }
    }

    /**
     * Returns an empty configuration XML file for the specified protocal.
     * 
     * @param protocal The protocal type for which to retrieve the empty
     *            configuration XML.
     * @return The empty configuration XML of the specified protocal.
     */
    public String getEmptyConfigXML(String protocal) {
        // A fresh config bean with only the protocol set is serialized, which gives the caller a
        // blank configuration for that protocol.
        DSExportConfigBean configBean = new DSExportConfigBean();
        configBean.setTransferProtocol(protocal);

        return configBean.toString();
    }

    /**
     * Loads the configuration file from the specified path.
     * 
     * @param configFileName The file name of the configuration to use.
     * @return A list of DSExportConfigBean objects.
     */
    public ArrayList loadConfig(String configFileName) {
        // Returns a raw list of DSExportConfigBean, one for each DSExportTarget under
        // DSContentExporterTargets. A missing file gives null, while a parse or read error after
        // the list is created gives an empty or partial list.
        System.out
                .println("DSEXPORTDEBUG: DSExportManager.loadConfig -- start to load config");

        ArrayList targetBeans = null;

        try {
            File f = new File(configFileName);

            if (!f.exists()) {
                return null;
            }

            targetBeans = new ArrayList();

            // Parse config file
            Document doc = JDOMUtil.jdomParse(f);
            // Each target element is handed whole to the DSExportConfigBean constructor, which
            // reads its own settings from it.
            List<Element> targets = JDOMUtil.selectElements(doc,
                    "DSContentExporterTargets/DSExportTarget");

            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.loadConfig -- targets size:"
                                    + targets.size());
            for (Element target : targets) {
                DSExportConfigBean configBean = new DSExportConfigBean(target);
                targetBeans.add(configBean);
            }
        } catch (JDOMException e) {
            System.err.println("DSEXPORTDEBUG: DSExportManager.loadConfig met JDOMException: "
                            + e);
            e.printStackTrace();
        } catch (IOException e) {
            System.err.println("DSEXPORTDEBUG: DSExportManager.loadConfig met IOException: " + e);
        }

        return targetBeans;
    }

    /**
     * Exports all versions of a document, with their renditions, to the
     * destination and sets the destination's preferred version.
     * 
     * @param exporter Exporter for the destination.
     * @param documentHandle Handle of the source document.
     * @param objectBean Export settings of the object class.
     * @param properties Properties to set on the destination document.
     * @param exportPath Destination path.
     * @param dssession DocuShare session of the source.
     * @return The destination document handle, or null if it was not created.
     */
    private String exportEntireVersionTree(DSExporter exporter,
            DSHandle documentHandle, ExportObjectBean objectBean,
            Map<String, ArrayList<String>> properties, String exportPath,
            DSSession dssession) {
        // Rebuilds the source version history at the destination. The earliest version creates the
        // document, each later version is added to it, and every version's non-preferred
        // renditions are attached. The preferred version is then set when it is not the last one.
        // The staged files are collected for cleanup in finally.
        ArrayList<String> alTempFiles = new ArrayList<String>();
        // Maps each source version handle string to the destination version handle, so the source
        // preferred version can be found at the destination.
        Map<String, String> versionHandleMappings = new HashMap<String, String>();

        String destDocumentHandle = null;
        
        try {
            // get document object
            System.out.println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree -- start Document Handle: " + documentHandle);
            DSDocument docObject = (DSDocument) dssession.getObject(
                    documentHandle);
            
            //Get all versions
            DSObjectIterator objIterVersions = docObject.getVersions(
                    new DSSelectSet(new String[] { "title" }));
            ArrayList<DSVersion> allVersions = new ArrayList<DSVersion>();

            // Each version is fetched again through the session so that it can be used as a
            // DSVersion, with version number, title and renditions.
            while (objIterVersions.hasNext()) {
                DSObject obj = objIterVersions.nextObject();
                allVersions.add((DSVersion) dssession.getObject(
                        obj.getHandle()));
            }
            
            System.out.println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree All Versions before sorting "
                            + allVersions);
            
            //sort the allVersions list by version number
            Collections.sort(allVersions, new Comparator<DSVersion>() {
                        @Override
                        public int compare(DSVersion v1, DSVersion v2) {
                            try {
                                return v1.getVersionNumber()
                                        - v2.getVersionNumber();
                            } catch (DSException e) {
                                System.out
                                        .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree Exception while sorting all versions "
                                                        + e);

                                return 0;
                            }
                        }
                    });
            
            System.out.println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree All Versions after sorting "
                            + allVersions);

            //Get the first (or earliest) version
            DSVersion minDSVersion = allVersions.get(0);
            
            System.out.println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree First(or earliest) version "
                            + minDSVersion + " with number "
                            + minDSVersion.getVersionNumber());
            
            //Get preferred rendition for min version object.
            DSRendition preferredMinVersionRendition = minDSVersion.getPreferredRendition(
                    DSSelectSet.NO_PROPERTIES);
            
            //Get the local file path created in server side.
            String localFileDocument = createLocalFile(
                    preferredMinVersionRendition.getContentElements()[0]);
            
            // When the earliest version cannot be staged, nothing is created at the destination,
            // and the method's result is null.
            if (localFileDocument != null) {
                alTempFiles.add(localFileDocument);
                
                File fDocument = new File(localFileDocument);

                try {
                    //Export document
                    destDocumentHandle = exporter.exportDocument(fDocument,
                            objectBean.getDestinationObject(), properties,
                            objectBean.getAclSetting(), exportPath);

                    // Without a destination document no version can be attached, so the method
                    // returns at once. The finally block still deletes the staged file.
                    if (destDocumentHandle == null) {
                        return null;
                    }
                    
                    //Update Document preferred Version title.
                    exporter.updateDestinationVersionOrRenditionTitle(
                            exporter.getPreferredVersion(destDocumentHandle),
                            minDSVersion.getTitle());

                    //Build Version handle mapping HashMap
                    versionHandleMappings.put(minDSVersion.getHandle()
                            .toString(),
                            exporter.getPreferredVersion(destDocumentHandle));
                } catch (Exception e) {
                    System.err
                            .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree met exception when creating document: "
                                    + e);

                    return null;
                }
                
                //Export Renditions for minVersion
                System.out
                        .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree Exporting all renditions of the minimum version "
                                        + minDSVersion.getHandle());

                // At this point the destination's preferred version is the one created together
                // with the document, so the earliest version's renditions are attached to it.
                exportAllRenditionsOfVersion(exporter, dssession, minDSVersion,
                        exporter.getPreferredVersion(destDocumentHandle));

                System.out
                        .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree Exporting rendition complete.");
                
                //Looping to Export each of the following versions object.
                for (DSVersion dsVersion : allVersions) {
                    // The earliest version already became the document itself. Sending it again
                    // would add a duplicate version.
                    if (dsVersion.equals(minDSVersion)) { //Skip exporting minVersion again
                        continue;
                    }

                    System.out
                            .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree Exporting the version --> "
                                            + dsVersion.getHandle());

                    // A later version carries only its own title. The document-level mapped
                    // properties are applied once, at document creation.
                    Map<String, ArrayList<String>> versionProperties = new HashMap<String, ArrayList<String>>();

                    versionProperties.put("title",
                            new ArrayList<String>(Arrays.asList(
                                    new String[] { dsVersion.getTitle() })));

                    DSRendition preferredVersionRendition = dsVersion.getPreferredRendition(
                            DSSelectSet.NO_PROPERTIES);

                    String localFileVersion = createLocalFile(
                            preferredVersionRendition.getContentElements()[0]);
                    
                    String destVersionHandle = null;

                    if (localFileVersion != null) {
                        alTempFiles.add(localFileVersion);
                        
                        File fVersion = new File(localFileVersion);

                        try {
                            destVersionHandle = exporter.exportVersion(fVersion,
                                    versionProperties, destDocumentHandle);
                            
                            System.out
                                    .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree Exporting version complete. Return handle --> "
                                                    + destVersionHandle);

                            // A version that the destination did not accept is left out of the
                            // handle map, and its renditions are not exported.
                            if (destVersionHandle == null) {
                                System.out
                                        .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree met exception when creating version: ("
                                                        + dsVersion
                                                                .getHandle()
                                                        + ")");

                                continue;
                            }

                            exporter.updateDestinationVersionOrRenditionTitle(
                                    destVersionHandle,
                                    dsVersion.getTitle());

                            // Only versions that were created at the destination are mapped, and
                            // this map is all that the preferred-version step can resolve.
                            versionHandleMappings.put(dsVersion.getHandle()
                                    .toString(), destVersionHandle);
                        } catch (Exception e) {
                            System.out
                                    .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree met exception when creating version: ("
                                                    + dsVersion.getHandle()
                                                            .toString()
                                                    + ")" + e);
                        }

                        System.out
                                .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree Exporting all renditions of the version "
                                                + dsVersion.getHandle());
                        
                        //Export all renditions for the version
                        exportAllRenditionsOfVersion(exporter, dssession,
                                dsVersion, destVersionHandle);

                        System.out
                                .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree Exporting rendition complete.");
                    }
                }
            }

            System.out.println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree Final version handle map --> "
                            + versionHandleMappings);
            
            //Get source preferred version handle
            String preferredVersionHandle = docObject.getPreferredVersion(
                    DSSelectSet.NO_PROPERTIES).getHandle().toString();
            
            //Get source last version(latest version)
            String lastVersionHandle = allVersions.get(
                    allVersions.size() - 1).getHandle().toString();
            
            // When the source prefers its highest-numbered version, no setPreferredVersion call is
            // made. Example: versions 1, 2, 3 with preferred 3 skip the call, while preferred 2
            // looks up version 2's destination handle and sets it.
            if (preferredVersionHandle.equals(lastVersionHandle)) {
                //if preferred version is last version, return document handle only.
                System.out
                        .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree -- preferred Version is the last version, skip setting preferred version to Destionation site");
                return destDocumentHandle;
            }
            
            //get Document preferred version by map
            String destVersionHandle = versionHandleMappings.get(
                    preferredVersionHandle);

            // A mapped handle starting with "v_" is passed through exporter.verifyFirstVersion,
            // and the handle it returns is the one that is set as preferred.
            if (destVersionHandle.startsWith("v_")) {
                //Verify if this VersionHandle(V_xxx) mapping object exist in destination site
                destVersionHandle = exporter.verifyFirstVersion(
                        destVersionHandle);
            }

            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree Now Setting the preferred version at the destination document "
                                    + destDocumentHandle + " to "
                                    + destVersionHandle);    

            //Set Document preferred version
            exporter.setPreferredVersion(destDocumentHandle, destVersionHandle);
            
            return destDocumentHandle;
        } catch (Exception e) {
            System.err.println("DSEXPORTDEBUG: DSExportManager.exportEntireVersionTree -- exception: " + e);
            
            // The caller then takes a partly exported tree as success, runs the audit trail export
            // and writes the return URL, as long as the document itself was created.
            return destDocumentHandle; //Always return document handle if met exception
        } finally {
            // The staged files from the document, from every version and from none of the
            // renditions are deleted here. Rendition files are cleaned inside
            // exportAllRenditionsOfVersion.
            for (String tmpFile : alTempFiles) {
                try {
                    File f = new File(tmpFile);
                    File tmpDir = f.getParentFile();

                    if (f.exists()) {
                        f.delete();
                    }

                    if (tmpDir.exists()) {
                        tmpDir.delete();
                    } // not block, try to delete next tmp file
                } catch (Exception e) {
                    //not block, try to delete next tmp file
                }
            }
        }
    }

    /**
     * Exports all renditions of a version except its preferred rendition.
     * 
     * @param exporter Exporter for the destination.
     * @param dssession DocuShare session of the source.
     * @param dsVersion Source version.
     * @param destVersionHandle Handle of the destination version.
     */
    private void exportAllRenditionsOfVersion(DSExporter exporter,
            DSSession dssession, DSVersion dsVersion,
            String destVersionHandle) {
        // The preferred rendition is skipped because it was already sent as the version's content.
        // Every other rendition is staged and sent with its title and rendition type to
        // destVersionHandle, and its staged files are deleted in finally.
        ArrayList<String> alTempFiles = new ArrayList<String>();
        
        try {
            //Get DSVersion preferred rendition
            DSRendition preferredVersionRendition = dsVersion.getPreferredRendition(
                    DSSelectSet.NO_PROPERTIES);

            //Get all renditions
            DSObjectIterator objIterRenditions = dsVersion.getRenditions(
                    DSSelectSet.NO_PROPERTIES);
            ArrayList<DSRendition> allRenditions = new ArrayList<DSRendition>();

            while (objIterRenditions.hasNext()) {
                DSObject obj = objIterRenditions.nextObject();
                // Each rendition is fetched again so that it can be used as a DSRendition, with
                // its content elements, title and type.
                allRenditions.add((DSRendition) dssession.getObject(
                        obj.getHandle()));
            }

            for (DSRendition dsRendition : allRenditions) {
                // The comparison uses DSRendition.equals against the preferred rendition fetched
                // above. Only renditions it reports as equal are skipped.
                if (dsRendition.equals(preferredVersionRendition)) { //Skip exporting the preferred rendition again.
                    continue;
                }

                System.out
                        .println("DSEXPORTDEBUG: DSExportManager.exportAllRenditionsOfVersion Exporting the rendition --> "
                                        + dsRendition.getHandle());

                Map<String, ArrayList<String>> renditionProperties = new HashMap<String, ArrayList<String>>();

                renditionProperties.put("title",
                        new ArrayList<String>(Arrays.asList(
                                new String[] { dsRendition.getTitle() })));

                renditionProperties.put("rendition_type",
                        new ArrayList<String>(Arrays.asList(
                                new String[] {
                                        dsRendition.getRenditionType() })));
                
                //get local file path
                String localFileRendition = createLocalFile(
                        dsRendition.getContentElements()[0]);

                // A rendition whose content could not be staged is left out without any log line.
                // The others are still attempted.
                if (localFileRendition != null) {
                    alTempFiles.add(localFileRendition);
                    
                    File fRendition = new File(localFileRendition);

                    try {
                        String renditionHandle = exporter.exportRendition(fRendition,
                                renditionProperties, destVersionHandle);

                        System.out
                                .println("DSEXPORTDEBUG: DSExportManager.exportAllRenditionsOfVersion Exporting rendition complete. Return handle --> "
                                                + renditionHandle);

                        // The title is sent in the properties and is also set afterwards through
                        // the exporter, but only when the destination returned a handle.
                        if (renditionHandle != null) {
                            exporter.updateDestinationVersionOrRenditionTitle(
                                    renditionHandle,
                                    dsRendition.getTitle());
                        }
                    } catch (Exception e) {
                        System.out
                                .println("DSEXPORTDEBUG: DSExportManager.exportAllRenditionsOfVersion met exception when creating rendition: ("
                                                + dsRendition.getHandle().toString()
                                                        + ")" + e);
                    }
                }
            }
        } catch (Exception e) {
            // An exception while listing renditions stops the remaining renditions of this
            // version, but the finally block still deletes any files already staged.
            System.err
                    .println("DSEXPORTDEBUG: DSExportManager.exportAllRenditionsOfVersion -- met with an exception: "
                                    + e);
        } finally {
            for (String tmpFile : alTempFiles) {
                try {
                    File f = new File(tmpFile);
                    File tmpDir = f.getParentFile();

                    if (f.exists()) {
                        f.delete();
                    }

                    if (tmpDir.exists()) {
                        tmpDir.delete();
                    } //not block, try to delete next tmp file
                } catch (Exception e) {
                    //not block, try to delete next tmp file
                }
            }
        }
    }
    
    /**
     * Writes the access-tracking XML to a temporary file and attaches it as a "text/xml" rendition
     * of the destination document's current preferred version. Failures are only logged.
     */
    private void exportAuditTrail(DSSession dssession, DSExporter exporter, org.jdom.Document auditTrail, String documentHandle) {
        
        try {
            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.exportAuditTrail Exporting audit trail start");

            String preferredVersionHandle = exporter.getPreferredVersion(documentHandle);

            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.exportAuditTrail Exporting audit trail as a rendition to version "
                                    + preferredVersionHandle
                                    + " of document " + documentHandle);

            // When staging fails, no rendition is attempted, and nothing is logged beyond what
            // createLocalFile printed.
            String localFile = createLocalFile(auditTrail);
            
            Map<String, ArrayList<String>> renditionProperties = new HashMap<String, ArrayList<String>>();
            
            renditionProperties.put("rendition_type",new ArrayList<String>(Arrays.asList(new String[]{"text/xml"})));
            
            String returnHandle = null;
            if (localFile!=null) {
                File f = new File(localFile);
                
                try {
                    returnHandle = exporter.exportRendition(f,renditionProperties, preferredVersionHandle);
                } catch (Exception e) {
                    // The exception is rethrown so that the finally block deletes the staged file
                    // before the outer catch logs the failure.
                    throw e;
                } finally {
                    File tmpDir = f.getParentFile(); 
                    if (f.exists()) { 
                        f.delete(); 
                    } 
                    if (tmpDir.exists()) { 
                        tmpDir.delete(); 
                    } //not block, try to delete next tmp 
                }

                if (returnHandle!=null) {
                    System.out
                            .println("DSEXPORTDEBUG: DSExportManager.exportAuditTrail -- Audit trail was exported to destination at rendition handle --> "
                                            + returnHandle);
                } else {
                    System.out
                            .println("DSEXPORTDEBUG: DSExportManager.exportAuditTrail -- Audit trail export failed");
                }
            }
        } catch (Exception e) {
            System.out
                    .println("DSEXPORTDEBUG: DSExportManager.exportAuditTrail met exception when creating rendition: "
                                    + e);
            
        }
    }

}
