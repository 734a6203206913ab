/*
 * Command-line driver for the PaperUI conversion. It connects to a DocuShare server and opens an
 * admin session, then dispatches on the first argument. "form", "formxml" and "printxml" build a
 * cover sheet through PaperuiServer as a given user. "process" converts scanned files into
 * DSFormData results, decodes the GUIDs of each recognised form and files the content through
 * createDocument.
 */
package com.cymelia.docushare.conversion;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.util.DSFormData;
import com.cymelia.docushare.conversion.util.DSFormInfo;
import com.cymelia.docushare.conversion.util.DSGuidGenerator;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.util.Locale;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.jdom.Document;

public class PaperuiCommand {
    private static Logger cLogger = Logger.getLogger(PaperuiCommand.class);

    /**
     * Exit status is -1 for usage errors, -2 when an exception escapes, and 0 otherwise.
     */
    public static void main(String[] args) {
        BasicConfigurator.configure();
        try {
            // Arguments are checked before any connection is made, and System.exit stops the run
            // here.
            if (args.length < 1 || (args[0]).equalsIgnoreCase("help")) {
                printHelp();
                System.exit(-1);
            }
            // Connection order matters: the server is created from the looked-up RMI name, and the
            // session needs the credential that the service returns.
            String rmiName = DSConnect.lookup("DSServer", ServiceLocator.OPS);
            DSFactorySpiImpl factory = new DSFactorySpiImpl();
            DSServer server = factory.createServer(rmiName);
            DSService svc = (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
            DSCredential cred = svc.getCredential("123");
            DSSession session = server.createSession(cred);
            // Each mode needs an exact argument count; a wrong count falls through to the help
            // branch at the end.
            if ((args[0]).equalsIgnoreCase("form") && args.length == 6) {
                //test form
                //args[1] = ds url
                //args[2] = ds doc handle
                //args[3] = ds user handle
                //args[4] = ds user account name
                //args[5] = asFirstpage
                DSFormInfo info = new DSFormInfo(args[1], args[2], args[3], args[4], Locale.ENGLISH, false);
                info.setTitle("DocuShare");
                // Takes the handle prefix before the first "-": "Document-100" gives "Document".
                // With no "-", indexOf returns -1, substring throws, and the outer catch exits
                // with -2.
                String dest = args[2].substring(0, args[2].indexOf("-"));
                info.setSubTitle("Scan to " + dest);
                // Boolean.valueOf yields true only for "true", in any case; any other text means
                // false.
                boolean asFirst = Boolean.valueOf(args[5]).booleanValue();
                info.setAsFirstPage(asFirst);
                // The admin session supplies a credential for the form's user, so the cover sheet
                // is generated under that user's identity.
                DSCredential usercred = session.getAdminSession().getCredential(new DSHandle(info.getUserID()));
                DSSession usersession = server.createSession(usercred);
                PaperuiServer ser = new PaperuiServer();
                DSContentElement form = ser.createCoverSheet(usersession, info);
                cLogger.info("Generated: " + form.getLocalFileName());
            } else if ((args[0]).equalsIgnoreCase("formxml") && args.length == 3) {
                //test form
                //args[1] = xml file name
                //args[2] = ds user handle
                Document formDoc = JDOMUtil.jdomParse(new File(args[1]));
                // Same user-session step as the form branch, but the user handle comes straight
                // from args[2].
                DSCredential usercred = session.getAdminSession().getCredential(new DSHandle(args[2]));
                DSSession usersession = server.createSession(usercred);
                PaperuiServer ser = new PaperuiServer();
                DSContentElement form = ser.createCoverSheet(usersession, formDoc);
                cLogger.info("Generated: " + form.getLocalFileName());
            } else if ((args[0]).equalsIgnoreCase("printxml") && args.length == 3) {
                //print form
                //args[1] = xml file name
                //args[2] = ds user handle
                Document formDoc = JDOMUtil.jdomParse(new File(args[1]));
                DSCredential usercred = session.getAdminSession().getCredential(new DSHandle(args[2]));
                DSSession usersession = server.createSession(usercred);
                PaperuiServer ser = new PaperuiServer();
                // Differs from formxml only in calling printCoverSheet instead of
                // createCoverSheet.
                DSContentElement form = ser.printCoverSheet(usersession, formDoc);
                cLogger.info("Generated: " + form.getLocalFileName());
            } else if ((args[0]).equalsIgnoreCase("process") && args.length >= 4) {
                //process images
                //args[1] = rendition type
                //args[2] = rendition subtype
                DSGuidGenerator generator = new DSGuidGenerator();
                // Input files start at args[3]. "process application/pdf normal form1.tif
                // data1.tif" has 5 arguments and so gives 2 elements; args.length >= 4 guarantees
                // at least one.
                DSContentElement[] eles = new DSContentElement[args.length - 3];
                for (int i = 3; i < args.length; i++) {
                    eles[i - 3] = new FileContentElement(args[i], false);
                }
                // The source is always generic octet-stream. A detail of "no", in any case,
                // becomes null, so "No" means no detail while "normal" is passed through. The
                // converter name is fixed to "PaperUI".
                ConversionRequest request = new ConversionRequest(new RenditionType("application/octet-stream"), new RenditionType(args[1],
                    args[2].toLowerCase().equals("no") ? null : args[2]), null, "PaperUI");
                PaperuiServer ps = new PaperuiServer();
                DSFormData[] results = ps.convert(eles, request);
                for (int i = 0; i < results.length; i++) {
                    // Errors are only logged; the result is still checked for a form below.
                    if (results[i].getHasError()) {
                        cLogger.info(results[i].getErrorMessages());
                    }
                    if (results[i].noForm()) {
                        cLogger.info("Without form!");
                    } else if (results[i].getIsBadForm()) {
                        cLogger.info(results[i].getErrorMessages());
                    } else {
                        String url = results[i].getURL();
                        // A null handle from GUID1 is treated as a failed IP-address match, and
                        // only the forward URL is logged.
                        String handle = generator.decodeHandle(results[i].getGUID1());
                        if (handle == null) {
                            cLogger.info("IP address matching failed. Forward to " + url);
                        } else {
                            String user = generator.decodeUser(results[i].getGUID2());
                            DSContentElement[] docs = results[i].getContent();
                            // The validation string, version flag and draft flag all come from
                            // GUID1. Here the two flags are only logged; createDocument chooses
                            // versioning from the destination's class instead.
                            String validation = generator.decodeStringHashcode(results[i].getGUID1());
                            boolean addVersion = generator.decodeCreateVersion(results[i].getGUID1());
                            boolean isDraft = generator.decodeIsDraft(results[i].getGUID1());
                            cLogger.info(" url = " + url);
                            cLogger.info(" handle = " + handle);
                            cLogger.info(" user = " + user);
                            if (docs != null) {
                                // Only the first content element's file name is logged.
                                cLogger.info(" document =" + docs[0].getLocalFileName());
                            } else {
                                cLogger.info(" Without document ! ");
                            }
                            cLogger.info(" validation string " + validation);
                            cLogger.info(" add version = " + String.valueOf(addVersion));
                            cLogger.info(" is draft = " + String.valueOf(isDraft));
                            //create the document
                            if (docs != null) {
                                // The new content is typed with the target mime type given in
                                // args[1].
                                createDocument(session, server, docs, request.getTargetRenditionMimeType(), handle, user, validation);
                            }
                        }
                    }
                }
            } else {
                printHelp();
                System.exit(-1);
            }
        } catch (Exception e) {
            // Only the message is logged, not the stack trace.
            cLogger.error(e.getMessage());
            System.exit(-2);
        }
        System.exit(0);
    }

    /**
     * Files the converted content as user usr. The object is titled with the first element's
     * preferred file name. Nothing is written unless the decoded validation string equals the
     * destination's current scan-coversheet token. A User destination is redirected to that user's
     * associated collection. A Document-type destination gets a new version. Any other destination
     * receives a new document.
     */
    private static void createDocument(DSSession session, DSServer server, DSContentElement[] docs, String mimeType, String handle, String usr, String validation) {
        try {
            DSCredential usercred = session.getAdminSession().getCredential(new DSHandle(usr));
            DSSession usersession = server.createSession(usercred);
            DSClass docclass = usersession.getDSClass("Document");
            DSClass verclass = usersession.getDSClass("Version");
            DSClass renclass = usersession.getDSClass("Rendition");
            DSProperties docProto = docclass.createPrototype();
            DSProperties verProto = verclass.createPrototype();
            DSProperties renProto = renclass.createPrototype();
            docProto.setPropValue("title", docs[0].getPreferredFileName());
            verProto.setPropValue("title", docs[0].getPreferredFileName());
            renProto.setPropValue("title", docs[0].getPreferredFileName());
            DSHandle dest = new DSHandle(handle);
            String vid = GlyphScanUtil.getScanCoversheetValidationToken(usersession, dest);
            cLogger.info(" user validation string " + vid);
            // A mismatch stops here before anything is created. A null validation throws, and the
            // catch below logs it.
            if (!validation.equals(vid)) {
                cLogger.error("Validation failed!");
                return;
            }
            String cname = dest.getClassName();
            boolean addVersion = false;
            // A User handle is replaced by the handle of the user's associated collection, so the
            // document lands there.
            if (cname.equals("User")) {
                DSCollection pcl = usersession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
                dest = pcl.getHandle();
            } else if (usersession.isTypeOf(cname, "Document")) {
                addVersion = true;
            }
            // Built after the possible redirect, so parent is the collection for a User
            // destination.
            DSObject parent = usersession.makeEmptyObject(dest);
            String linkType = null;
            // The first container link type is used; with none, linkType stays null.
            String[] containerTypes = usersession.getContainerSourceLinkTypes(new DSHandle[]{dest});
            if (containerTypes.length > 0) {
                linkType = containerTypes[0];
            }
            if (addVersion) {
                // The cast relies on the isTypeOf check that set addVersion; docProto is not used
                // on this path.
                DSDocument pdoc = (DSDocument) usersession.getObject(dest, DSSelectSet.NO_PROPERTIES);
                pdoc.addVersion(verProto, renProto, docs);
            } else {
                DSHandle docHandle = usersession.createDocument(docProto, verProto, renProto, docs, mimeType, linkType, parent, null, null);
                cLogger.info("New document " + docHandle.toString() + " created at " + dest.toString());
            }
        } catch (Exception e) {
            // Failures are logged at info and not rethrown, so main moves on to the next result
            // and can still exit with 0.
            cLogger.info("createDocument Error " + e.getMessage());
        }
    }

    private static void printHelp() {
        // Usage lines for the four modes, in the order main checks them.
        cLogger.info("Usage: form DocuShare_URL Document-handle User-handle User-name asFirstPage");
        cLogger.info("Exmaple: form http://docushare.example/docushare Document-100 User-10 admin false");
        cLogger.info("Usage: formxml xmlfile User-handle");
        cLogger.info("Exmaple: formxml c:\\temp\\form.xml User-10");
        cLogger.info("Usage: printxml xmlfile User-handle");
        cLogger.info("Exmaple: printxml c:\\temp\\form.xml User-10");
        cLogger.info("Usage: process rendition-type rention-detail input1 [input2] [input3] [..]");
        cLogger.info("Example: process application/pdf normal form1.tif data1.tif");
    }
}
