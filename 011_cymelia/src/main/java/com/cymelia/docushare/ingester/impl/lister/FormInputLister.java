/*
 * Turns form submissions gathered by an inner lister into document prototypes for ingestion. An
 * inner lister named in the config supplies XML protos. iterator parses each one, keeps only XML
 * that has a form GUID field, and emits one form proto followed by one proto per attached file.
 * Each output proto carries a clientData that links it to its source proto and its local files.
 * acknowledgeSuccess and reportFailure use that link to forward outcomes to the inner lister and
 * to move failed files to an error directory. init must succeed before iterator or start do
 * anything, and stop halts both this lister and the inner one.
 */
package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.DSSocketStats;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Wraps another DSIngesterProtoLister and owns it: init creates it, iterator drains it, and
 * success, failure and stop are passed down to it.
 */
public class FormInputLister implements DSIngesterProtoLister {

    private String listerName;
    private String parserClass;
    private String watchDirectory;
    private String errorDirectory;
    private String path;
    private Element config;
    /**
     * Built by reflection in init from the nested lister element. It stays null if init fails
     * before reaching that step.
     */
    private DSIngesterProtoLister myLister = null;
    private DSHandle user = null;
    private DSHandle container = null;
    static boolean debug = false;
    /**
     * Set by init and start, cleared by stop. While false, iterator returns an empty iterator
     * instead of reading the inner lister.
     */
    private boolean keepGoing = false;
    private Logger logger = null;
    private String documentType = null;
    private String dateFormat = null;
    private String decimalCharacter = null;
    /**
     * The counters, times and last exceptions below add up from construction onward, are never
     * reset, and are reported together by getSocketStats.
     */
    private int attemptedDocumentsProduced = 0;
    private int sourceFilesProcessed = 0;
    private int successfulCreations = 0;
    private int failedCreations = 0;
    private int processingFailures = 0;
    private long waitTime = 0L;
    private long overheadTime = 0L;
    private Exception lastCreateDocumentException = null;
    private Exception lastOverheadException = null;

    /**
     * Starts true and is cleared only after init's session check passes, so iterator and start do
     * nothing on an instance whose init threw at that check.
     */
    private boolean licenseFail = true;

    /**
     * Counts every success, but forwards it only for form protos. Attachments are built with a
     * null sub, so the inner lister hears about each source XML once. The cast assumes the proto
     * came from this lister's iterator.
     */
    @Override
    public void acknowledgeSuccess(DSIngesterProto proto, DSHandle resultingDocument) {
        successfulCreations++;
        clientData cd = (clientData) proto.getClientData();
        if (cd.sub != null) {
            myLister.acknowledgeSuccess(cd.sub, resultingDocument);
        }
    }

    /**
     * Reads the config in a fixed order. Any DSException thrown part way leaves keepGoing false,
     * so the lister stays inert.
     */
    @Override
    public void init(Element configElement, DSIngesterBatchRecovery recoverer, DSLogger logger, DSSession dssession) throws DSException {
        if (!dssession.isEnabled(75L)) {
           throw new DSException(57);
        }
        System.out.println("********** Custom Eform CIM ********** ");
        licenseFail = false;
        this.logger = logger;
        // The nested lister element holds the inner lister's class name and is handed to that
        // lister's own init.
        Element listerElement = configElement.getChild("lister");

        config = configElement;

        // Optional. When absent, reportFailure leaves the files of a failed proto where they are.
        errorDirectory = JDOMUtil.ref(config, "@errorDirectory", null);
        if (errorDirectory != null) {
            if (!(new File(errorDirectory).exists()))
                throw new DSException(DSException.INIT_FAILED, errorDirectory + " does not exist (errorDirectory)");
        }

        // Required, and it must exist. isInWatchDirectory also uses it to drop attachment paths
        // that resolve outside it.
        watchDirectory = JDOMUtil.ref(config, "lister/@watchDirectory", null);
        if (watchDirectory != null) {
            if (!(new File(watchDirectory).exists()))
                throw new DSException(DSException.INIT_FAILED, watchDirectory + " does not exist(watchDirectory");
        } else {
            throw new DSException(DSException.INTERNAL_ERROR, "watchDirectory attribute is missing");
        }

        // Optional template with ${fieldId} placeholders, filled per form by processPath to give
        // the container description.
        path = JDOMUtil.ref(config, "@path", null);


        // Read from the parent element. Only form protos get this owner; attachment protos are
        // never given one.
        String tmp = JDOMUtil.ref(config, "../@userHandle", null);
        if (tmp != null)
            user = new DSHandle(tmp);
        else
            user = new DSHandle("User-2");

        tmp = JDOMUtil.ref(config, "../@defaultCollection", null);
        if (tmp != null)
             container = new DSHandle(tmp);
        else
            throw new DSException(DSException.INTERNAL_ERROR, "no defualtCollection specified");

        // JDOM's getAttribute returns null for a missing attribute, so the NullPointerException
        // here means "attribute absent" and selects the default. The same pattern is used for
        // dateFormat and decimalCharacter.
        try {
            documentType = configElement.getAttribute("documentType").getValue().trim();
        } catch (NullPointerException tnpe) {
            documentType = "Document";
            logger.error("Old ingester config, missing Document Class specification.  Please delete and re-install");
        }
        try {
            dateFormat = configElement.getAttribute("dateFormat").getValue().trim();
        } catch (NullPointerException dnpe) {
            dateFormat = "MM/dd/yyyy";
            logger.error("Old ingester config, missing date specification specification.  Please delete and re-install");
        }
        try {
            decimalCharacter = configElement.getAttribute("decimalCharacter").getValue().trim();
        } catch (NullPointerException npe) {
            decimalCharacter = ".";
            logger.error("Old ingester config, missing decimal character specification.  Please delete and re-install");
        }

        // The inner lister gets the same recoverer, logger and session as this one. Reflection
        // failures are wrapped as DSException.
        try {
            myLister = (DSIngesterProtoLister) Class.forName(listerElement.getAttribute("className").getValue()).newInstance();
            myLister.init(listerElement, recoverer, logger, dssession);
        } catch (ClassNotFoundException cnfe) {
            throw new DSException(DSException.CAUGHT_EXCEPTION, cnfe);
        } catch (InstantiationException ie) {
            throw new DSException(DSException.CAUGHT_EXCEPTION, ie);
        } catch (IllegalAccessException iea) {
            throw new DSException(DSException.CAUGHT_EXCEPTION, iea);
        }
        if (!logger.isTraceEnabled()) {
        }
        logger.trace("FormInputLister.init: starting up with these config values:");
        logger.trace("  Error directory: " + (errorDirectory == null ? "(null)" : errorDirectory));
        logger.trace("  Watch directory: " + (watchDirectory == null ? "(null)" : watchDirectory));
        logger.trace("  Path: " + (path == null ? "(null)" : path));
        // Set only after every step above has succeeded.
        keepGoing = true;
    }

    /**
     * Links an output proto to its source proto (sub) and to the local file paths that
     * reportFailure must move if creation fails. sub is null for attachments.
     */
    class clientData {
        clientData(DSIngesterProto s, Set<String> f) {
            sub = s;
            files = f;
        }

        DSIngesterProto sub = null;
        Set<String> files = null;

    }

    /**
     * Drains the inner iterator in one call and returns all form and attachment protos in a single
     * iterator. Time spent waiting on the inner lister goes to waitTime, and time spent building
     * protos goes to overheadTime.
     */
    @Override
    public DSIngesterProtoIterator iterator() throws DSException {
        DSIngesterProtoIterator iter = null;
        long callStartTime = System.currentTimeMillis();
        long processingStartTime = 0L;
        // An empty iterator, not null, so callers can poll again later.
        if (licenseFail) {
            return new DSIngesterProtoIterator();
        }
        if (!keepGoing) {

            return new DSIngesterProtoIterator();
        }
        String[] imageFileNames = null;
        DSIngesterProto xmlProto = null;
        if (logger.isTraceEnabled())
            logger.trace("++++ Here I am in FormInputLister.iterator!!!!");
        try {
            DSIngesterProtoIterator it = new DSIngesterProtoIterator();
            iter = myLister.iterator();
            processingStartTime = System.currentTimeMillis();
            waitTime += processingStartTime - callStartTime;
            // Counts every proto from the inner lister, including XML that is skipped below as not
            // being a form.
            sourceFilesProcessed += iter.size();
            while (iter.hasNext()) {
                if (logger.isTraceEnabled() || debug)
                    logger.trace("++++ FormInputLister.iterator, have iter with this many protos: " + iter.size());
                if (!iter.hasNext()) {
                    overheadTime += System.currentTimeMillis() - processingStartTime;
                    return new DSIngesterProtoIterator();
                }
                // Holds the form's XML file and, if found, its PDF rendition. Each attachment gets
                // its own set further down.
                Set<String> files = new HashSet<String>(2);
                DSContentElement[] rend0 = new DSContentElement[1];
                DSContentElement[] rend1 = new DSContentElement[1];
                xmlProto = iter.nextProto();
                String processedPath = null;
                xmlProto.getPropValue("title");
                DSIngesterProto[] protos = null;
                Document xmlDoc = null;
                String ptitle = null;
                Element rootElement;
                // The finally block closes the XML content element on every path, including the
                // continue taken for non-form XML.
                try {
                    rend0[0] = xmlProto.getContentElements()[0];
                    xmlProto.getContentElements()[0].open();
                    xmlDoc = JDOMUtil.jdomParse(xmlProto.getContentElements()[0]);
                    rootElement = xmlDoc.getRootElement();
                    // A non-empty LF__FormGUID value is what marks the XML as a form. Without it
                    // the proto is skipped and produces no output.
                    Element fid = JDOMUtil.selectElement(rootElement, "/Records/Record/Field[@id='LF__FormGUID']/Value");
                    if ((fid == null) || (fid.getTextTrim().equals(""))) {
                        logger.info("ignoring non form xml in watch dir " + xmlProto.getContentElements()[0].getLocalFileName());
                        continue;
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("handling form " + fid.getTextTrim());
                        }
                        files.add(xmlProto.getContentElements()[0].getLocalFileName());

                    }
                }
                finally {
                    xmlProto.getContentElements()[0].close();
                }
                // LF__Document may be multi-valued (Values/Value) or single-valued (Value). The
                // second query runs only when the first finds nothing.
                List<Element> listOfFiles = JDOMUtil.selectElements(rootElement, "/Records/Record/Field[@id='LF__Document']/Values/Value");
                if (listOfFiles.isEmpty())
                    listOfFiles = JDOMUtil.selectElements(rootElement, "/Records/Record/Field[@id='LF__Document']/Value");

                // Uses an explicit Iterator so entries can be removed while looping. With watch
                // directory /in, the entry "/in/../etc/x" resolves to /etc/x and is dropped.
                for (Iterator<Element> li = listOfFiles.iterator(); li.hasNext(); ) {
                    String fn = li.next().getTextTrim();
                    if (!isInWatchDirectory(fn)) {
                        logger.warn("ignoring file outside watch directory " + fn);
                        li.remove();
                    }
                }

                Element pdfDoc = null;
                int pos;
                // Picks the first entry ending in "_1.pdf" as the PDF rendition and takes it out
                // of the list so it does not also become an attachment. For "form_1.pdf" (length
                // 10), lastIndexOf gives 4 = 10 - 6, so it matches. "a_1.pdf.bak" finds the text
                // but not at the end, so it stays an attachment. The break right after remove ends
                // the for-each before the modified list is iterated again.
                for (Element pdfP : listOfFiles) {
                    String s = pdfP.getTextTrim();

                    if ((pos = s.lastIndexOf("_1.pdf")) == -1)
                        continue;

                    if (pos == s.length() - 6) {
                        pdfDoc = pdfP;
                        listOfFiles.remove(pdfP);
                        break;
                    }
                    logger.warn("not at end of filename" + pos + ", " + (s.length() - 6));
                }

                // Default title: the XML file name with its directory removed. It is used when the
                // form has no usable title.
                String deftitle = xmlProto.getContentElements()[0].getLocalFileName();


                int cut = deftitle.lastIndexOf(File.separator);
                if (cut != -1)
                    deftitle = deftitle.substring(cut + 1);


                // The class starts as documentType and can be overridden by a DS__DSClassname
                // field.
                DSIngesterProto form = new DSIngesterProto();
                form.setOwner(user);
                form.setTargetClass(documentType);

                logger.debug("store form as " + documentType + " defname = " + deftitle);

                // Each field whose id starts with "DS__" becomes a property named after the first
                // four characters. For example, "DS__title" becomes "title".
                List<Element> elms = JDOMUtil.selectElements(rootElement, "/Records/Record/Field[starts-with(@id,'DS__')]");

                for (Element el : elms) {
                    String name = el.getAttribute("id").getValue();
                    name = name.substring(4);
                    String value = el.getChildText("Value");
                    // getChildText returns null when there is no Value child. In that case
                    // Values/Value children are added as a multi-valued property, or the field is
                    // ignored if there are none. Single values fall through to the code after this
                    // block.
                    if (value != null) {
                        logger.debug("propname " + name + " = " + value);
                    } else {

                        List<Element> values = JDOMUtil.selectElements(el, "Values/Value");
                        if ((values != null) && (values.size() > 0)) {
                            for (Element elm : values) {
                                String mvalue = elm.getTextTrim();
                                form.addPropertyValue(name, mvalue, true);
                                logger.debug("Setting Multi-valued prop " + name + " to " + mvalue);
                            }
                        } else {
                            logger.debug("ignoring " + name);
                        }
                        continue;
                    }

                    if (name.equalsIgnoreCase("DSClassname")) {
                        logger.trace("setting class of form to " + value);
                        form.setTargetClass(value);
                    } else {
                        // An empty title is skipped so the default title is applied later. A
                        // non-empty one is kept in ptitle to build attachment titles.
                        if (name.equals("title")) {
                            if (value.equals("")) {
                                continue;
                            }
                            ptitle = value;
                        }
                        form.addPropertyValue(name, value);
                        if (logger.isTraceEnabled()) {
                            logger.trace("Adding prop( " + name + " ) = " + value);
                        }
                    }
                }
                // The form's content is the source XML element itself, stored as text/xml.
                form.setContentElements(rend0);
                form.setMimeType("text/xml");

                // Carries the inner proto so acknowledgeSuccess and reportFailure can forward to
                // the inner lister.
                form.setClientData(new clientData(xmlProto, files));
                if (pdfDoc != null) {
                    File t = new File(pdfDoc.getTextTrim());
                    String defAttachName = t.getName();
                    if (logger.isDebugEnabled()) {
                        logger.debug("adding pdf rendition of form");
                    }
                    // Polls once a second, up to 20 times. wait needs this object's monitor, hence
                    // the synchronized block. An InterruptedException leaves this loop and is
                    // handled by the outer catch. The rendition is attached after the loop whether
                    // or not the file appeared.
                    File f = new File(pdfDoc.getTextTrim());
                    int i = 0;
                    // wait up to 20 seconds for the referenced pdf to appear
                    while ((i < 20) && (!f.exists())) {
                        System.out.println("pdf not present, when referenced.  Delay..." + f.getCanonicalPath());
                        synchronized (this) {
                            wait(1000L);
                            i++;
                        }
                    }
                    rend1[0] = new FileContentElement(pdfDoc.getTextTrim(), true);
                    // Recorded so a failed creation also moves the PDF to the error directory.
                    files.add(rend1[0].getLocalFileName());
                    form.setRenditionContent(rend1);
                    form.setRenditionContentMimeType("application/pdf");
                    form.setRenditionContentPreferred(true);
                }

                // Falls back to deftitle when no non-empty DS__title was found.
                String ftitle = form.getPropValue("title");
                if (ftitle == null) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Setting default title, as none was found");
                    }
                    ftitle = deftitle;
                    form.addPropertyValue("title", deftitle);
                } else {
                    logger.trace("Title = " + ftitle);
                }
                // processedPath stays null when no path template is configured, and the
                // attachments below then get a null container description.
                if ((path != null) && (path.length() > 0)) {
                    processedPath = processPath(container, rootElement, path);
                    form.setContainerDescription(processedPath);
                }
                // The date format is set per property name, so it covers only the properties
                // already added at this point.
                String[] propNames = form.getPropertyNames();
                for (String propName : propNames) {
                    form.setDateFormat(propName, dateFormat);
                    form.setNumericDecimalCharacter(decimalCharacter);
                }
                // The form is added before its attachments, so each form is followed by its own
                // attachments in the output.
                it.addProto(form);
                logger.debug("Handling attachments if any");

                // Consumes the remaining LF__Document entries from the front. Each becomes a
                // separate attachment proto whose content is that file.
                while (!listOfFiles.isEmpty()) {

                    rend0 = new DSContentElement[1];
                    File t = new File(listOfFiles.get(0).getTextTrim());
                    String defAttachName = t.getName();
                    logger.debug("adding attachment " + t.getName());
                    DSIngesterProto attach = new DSIngesterProto();
                    attach.setTargetClass(documentType);

                    rend0[0] = new FileContentElement(listOfFiles.get(0).getTextTrim(), true);
                    attach.setContentElements(rend0);
                    listOfFiles.remove(0);

                    // Maps the same DS__ fields as the form, except that the title is built from
                    // the form title plus part of the file name.
                    for (Element el : elms) {
                        String name = el.getAttribute("id").getValue();
                        name = name.substring(4);
                        String value = el.getChildText("Value");

                        if (value != null) {
                            logger.debug("propname " + name + " = " + value);
                        } else {
                            List<Element> values = JDOMUtil.selectElements(el, "Values/Value");

                            if ((values != null) && (values.size() > 0)) {

                                for (Element elm : values) {
                                    String mvalue = elm.getTextTrim();
                                    attach.addPropertyValue(name, mvalue, true);
                                    logger.debug("Setting Multi-valued prop " + name + " to " + mvalue);
                                }
                            } else {
                                logger.debug("ignoring " + name);
                            }
                            continue;
                        }
                        // The continue keeps the class name from also being stored as a property.
                        if (name.equalsIgnoreCase("DSClassname")) {
                            logger.trace("setting class of form to " + value);
                            attach.setTargetClass(value);
                            continue;
                        }

                        // The attachment title is the form title plus the file name from its last
                        // "_". With title "Invoice" and file "scan_2.pdf", the title is
                        // "Invoice_2.pdf". A form without a non-empty title uses the form's
                        // default title instead.
                        if (name.equals("title")) {
                            if (ptitle == null)
                            {
                                // Once set here, ptitle keeps this value for every later
                                // attachment of the same form.
                                ptitle = ftitle;
                            }

                            // A file name without "_" gets "_" put in front of it. With title
                            // "Invoice" and file "scan.pdf", the title is "Invoice_scan.pdf".
                            int us = defAttachName.lastIndexOf("_");
                            String suffix = (us == -1) ? "_" + defAttachName : defAttachName.substring(us);
                            attach.addPropertyValue(name, ptitle + suffix);

                            if (logger.isTraceEnabled())
                                logger.trace("Adding prop( " + name + " ) = " + ptitle + suffix);
                        } else {
                            attach.addPropertyValue(name, value);

                            if (logger.isTraceEnabled()) {
                                logger.trace("Adding prop( " + name + " ) = " + value);

                            }
                        }
                    }
                    for (String propName : attach.getPropertyNames()) {
                        attach.setDateFormat(propName, dateFormat);
                    }
                    attach.setNumericDecimalCharacter(decimalCharacter);

                    // A fresh set, so a failed attachment moves only its own file, never the
                    // form's XML or PDF.
                    files = new HashSet<String>();

                    attach.setContainerDescription(processedPath);

                    files.add(rend0[0].getLocalFileName());
                    if (attach.getPropValue("title") == null) {
                        if (logger.isTraceEnabled()) {
                            logger.trace("Setting default title(attach), as none was found " + defAttachName);
                        }
                        attach.addPropertyValue("title", defAttachName);
                    }
                    // A null sub means outcomes for attachments are counted but never forwarded to
                    // the inner lister.
                    attach.setClientData(new clientData((DSIngesterProto) null, files));
                    it.addProto(attach);
                }
            }
            // attemptedDocumentsProduced counts forms and attachments together.
            overheadTime += System.currentTimeMillis() - processingStartTime;
            attemptedDocumentsProduced += it.size();
            return it;
        } catch (JDOMException jde) {
            processingFailures++;
            lastOverheadException = jde;
            logger.error("JDOM issue", jde);
            throw new DSException(DSException.CAUGHT_EXCEPTION, jde);
        } catch (IOException ioe) {
            processingFailures++;
            lastOverheadException = ioe;
            logger.error("IOE", ioe);
            throw new DSException(DSException.CAUGHT_EXCEPTION, ioe);
        } catch (InterruptedException ie) {
            processingFailures++;
            lastOverheadException = ie;
            logger.error("IE", ie);
            overheadTime += System.currentTimeMillis() - processingStartTime;
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The prefix always ends
     * with the separator, so with base /in the path /input/x is rejected. getCanonicalPath may
     * throw IOException, which iterator handles as a processing failure.
     */
    private boolean isInWatchDirectory(String fileName) throws IOException {
        String base = new File(watchDirectory).getCanonicalPath();
        String target = new File(fileName).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Replaces each ${name} with the trimmed Value of the field whose id is name. A missing field
     * becomes an empty string and is logged. Each pass searches from the start of the updated
     * string. For example, "/Forms/${Dept}/${Region}" with Dept=HR and Region=North becomes
     * "/Forms/HR/North".
     */
    String processPath(DSHandle h, Element root, String path) throws JDOMException, DSException {
        String xpath;
        String value;
        for (int idx = path.indexOf("${"); idx != -1; idx = path.indexOf("${")) {
            int end = path.indexOf("}");
            if (end == -1) {
                logger.error("missing } in path " + path);
                end = path.length();
            }
            String name = path.substring(idx + 2, end);
            if (logger.isDebugEnabled()) logger.debug("name = " + name + " string = " + path);

            xpath = "/Records/Record/Field[@id='" + name + "']/Value";
            value = null;
            try {
                Element node = JDOMUtil.selectElement(root, xpath);

                if (node != null) {
                    value = node.getTextTrim();
                    if (logger.isDebugEnabled()) {
                        logger.debug("Replacing ${" + name + "} with " + value);
                    }
                } else {
                    value = "";
                    logger.error("Substituion for " + name + " not found using an empty string instead.");
                    if (logger.isDebugEnabled()) {
                        logger.debug("xpath = " + xpath);
                    }
                }
            } catch (NullPointerException npe) {
                value = "";
                npe.printStackTrace();
                throw new DSException(DSException.CAUGHT_EXCEPTION, npe);
            }
            // Both branches splice the value in place of the ${...} token. When idx is 0 there is
            // simply no leading text to keep.
            if (idx == 0) {
                path = value + path.substring(end + 1);
            } else
                path = path.substring(0, idx) + value + path.substring(end + 1);
        }
        return path;
    }

    /**
     * No-op hook; nothing happens before or after a document is created.
     */
    @Override
    public void postProcess(DSSession s, DSHandle h, DSIngesterProto p) throws DSException {
    }

    @Override
    public void preProcess(DSSession s, DSIngesterProto p) throws DSException {
    }

    /**
     * Counts the failure, moves the proto's files to the error directory if one is configured,
     * closes its content, and forwards the failure for form protos only. It always returns null.
     */
    @Override
    public DSIngesterProto reportFailure(DSIngesterProto proto, Exception e) {
        logger.trace("Reporting failure on proto " + proto);
        failedCreations++;
        lastCreateDocumentException = e;
        FormInputLister.clientData cd = (FormInputLister.clientData) proto.getClientData();
        try {
            if (errorDirectory != null) {
                File edir = new File(errorDirectory);
                logger.trace("Error dir " + errorDirectory);
                for (String fname : cd.files) {
                    File f = new File(fname);
                    logger.trace("moving " + fname);
                    // Tries a rename first. If the rename fails and the target already exists, the
                    // file is skipped and left in place. Otherwise it is copied and the source is
                    // deleted, or marked for deletion at JVM exit if it cannot be deleted now.
                    if (f.renameTo(new File(edir, f.getName()))) {
                        logger.trace("done");
                    } else {
                        logger.error(" Rename of " + fname + " to " + edir + " failed");
                        if (new File(edir, f.getName()).exists()) {
                            continue;
                        }
                        this.copy(f, edir);
                    }
                    if (!f.delete()) {
                        f.deleteOnExit();
                    }
                }
            }
            // Closes the rendition and the main content so their files are released. An
            // IOException here is logged and does not stop the forwarding below.
            if (proto.getRenditionContent() != null && proto.getRenditionContent()[0] != null) {
                proto.getRenditionContent()[0].close();
            }
            if (proto.getContentElements() != null && proto.getContentElements()[0] != null) {
                proto.getContentElements()[0].close();
            }
        } catch (IOException ioe) {
            logger.error("Closing pdf rendition", ioe);
        } 
        if (cd.sub != null) {
            this.myLister.reportFailure(cd.sub, e);
        }
        return null;
    }

    /**
     * Copies only when the target does not already exist. An IOException is wrapped in a
     * RuntimeException, which reportFailure does not catch. The buffered streams are closed before
     * the raw ones.
     */
    private void copy(File f, File dir) {
        FileOutputStream os = null;
        FileInputStream is = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            File n = new File(dir, f.getName());
            if (!n.exists()) {
                os = new FileOutputStream(n);
                is = new FileInputStream(f);

                bos = new BufferedOutputStream(os);
                bis = new BufferedInputStream(is);

                while (bis.available() > 0) {
                    byte[] buf = new byte[4096];
                    int chunk = bis.read(buf, 0, 4096);
                    bos.write(buf, 0, chunk);
                }

            }
        } catch (IOException ioe) {
            logger.error("ioe " + ioe);
            ioe.printStackTrace();
            throw new RuntimeException(ioe);
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A snapshot of the cumulative counters, times and last exceptions gathered by iterator,
     * acknowledgeSuccess and reportFailure.
     */
    @Override
    public DSSocketStats getSocketStats() throws DSException {
        return new DSSocketStats(this.sourceFilesProcessed,
                this.attemptedDocumentsProduced,
                this.successfulCreations,
                this.failedCreations,
                this.processingFailures,
                this.waitTime,
                this.overheadTime,
                this.lastCreateDocumentException,
                this.lastOverheadException);
    }

    /**
     * Re-enables iteration after stop, but only on an instance whose init passed the session
     * check. Unlike stop, this is not forwarded to the inner lister.
     */
    @Override
    public void start() throws DSException {
        if (licenseFail) {
            return;
        }
        if (this.keepGoing)
            return;
        this.keepGoing = true;
    }

    /**
     * Clearing keepGoing makes later iterator calls return empty iterators. The inner lister is
     * stopped as well.
     */
    @Override
    public void stop() throws DSException {
        this.keepGoing = false;
        this.myLister.stop();
    }

}
