/*
 * Serves a viewer upload request: it reads the handle and sessionId query parameters and asks
 * ShadowAccess for the local content path of that handle. It then PUTs that file to the viewing
 * session's source-file URL on the configured server. Only a 200 reply counts as success, and only
 * then does the handler store the handle in DocumentViewerSession and fire the viewed event
 * through ShadowDocumentViewerUtil. Any exception while fetching the path or uploading is rethrown
 * as WebSystemException, and handle always returns null.
 */
package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.QueryStringParser;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Form;

public class DocumentViewerUploadHandler extends DocumentViewerHandler {

    private final ShadowAccess shadowAccess;
    private final DocumentViewerConfig documentViewerConfig;
    private final QueryStringParser queryStringParser;
    private final DocumentViewerSession documentViewerSession;
    private final ShadowDocumentViewerUtil shadowDocumentViewerUtil;

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    /**
     * The session id is written straight after the "u", so sessionId "abc" gives
     * "/ViewingSession/uabc/SourceFile".
     */
    private final String VIEWING_SESSION_UPLOAD_FILE_URL = "/ViewingSession/u%s/SourceFile";
    /**
     * The handle fills the object segment, so handle "H" gives "/object/H/elf/content/path".
     */
    private final String ELF_CONTENT_PATH_FORMAT = "/object/%s/elf/content/path";
    private static final String VIEWED_EVENT_NAME =
            "com.cymelia.dsbu.events.elf.viewed";

    @Inject
    DocumentViewerUploadHandler(final ShadowAccess shadowAccess, final DocumentViewerConfig documentViewerConfig,
                                final DocumentViewerSession documentViewerSession, final QueryStringParser queryStringParser,
                                final ShadowDocumentViewerUtil shadowDocumentViewerUtil) {
        this.shadowAccess = shadowAccess;
        this.documentViewerConfig = documentViewerConfig;
        this.queryStringParser = queryStringParser;
        this.documentViewerSession = documentViewerSession;
        this.shadowDocumentViewerUtil = shadowDocumentViewerUtil;
    }

    @Override
    public Object handle(final Request request, final Response response, final Object pasResponseObj) {

        // query string name/value pairs that we are looking for
        String objectHandle;
        String sessionId;

        String queryString = request.getResourceRef().getQuery(true);
        // The separator is taken from queryStringParser for this same raw query, and the debug
        // line below asks for it a second time.
        Form queryForm = new Form(queryString, CharacterSet.UTF_8, queryStringParser.getSeparator(queryString));

        logger.debug("DocumentViewerUploadHandler.handle: queryForm --> " + queryForm + ", separator "
                + queryStringParser.getSeparator(queryString));
        logger.debug("DocumentViewerUploadHandler.handle: queryForm str --> "
                + queryForm.getQueryString());
        // getFirstValue returns null for an absent parameter, and only the first value is used
        // when a name repeats.
        objectHandle = queryForm.getFirstValue("handle");
        sessionId = queryForm.getFirstValue("sessionId");

        logger.debug("DocumentViewerUploadHandler.handle: objectHandle=" + objectHandle + ", sessionId="
                + sessionId);

        // Only the handle is checked here; a missing sessionId goes into the URL through
        // String.format as the text "null".
        if (objectHandle == null || objectHandle.isEmpty()) {
            throw new WebSystemException("Handle is empty");
        }

        /* Get the Local file */
        Path localFilePath = getContentPathFromHandle(objectHandle);
        final File localFile = new File(localFilePath.toString());
        logger.debug("DocumentViewerUploadHandler.handle: local file --> " + localFile);

        // A false result (any status other than 200) leaves the session and events untouched, and
        // the request still returns null.
        if (uploadFile(sessionId, localFile)) {
            documentViewerSession.setHandle(objectHandle);
            //trigger the viewed event only after a successful upload
            Document eventDoc = new Document();
            // The root element carries no content; triggerEvent clones it into the event's data
            // element.
            eventDoc.addContent(new Element("accusoftViewer"));
            // A null map of associated objects is allowed, because triggerEvent skips that block
            // when the map is null.
            shadowDocumentViewerUtil.triggerEvent(objectHandle, null, eventDoc, VIEWED_EVENT_NAME);
        }

        return null;
    }

    /**
     * Uploads the file to viewer session
     *
     * @param sessionId
     * @param localFile
     * @return true if the upload worked
     */
    private boolean uploadFile(String sessionId, File localFile) {
        // The relative session path is passed to documentViewerConfig.generatePASURL to build the
        // full URL for the PUT.
        final String PAS_URL_VIEWSESSION_UPLOAD_FILE = documentViewerConfig.generatePASURL(String.format(
                VIEWING_SESSION_UPLOAD_FILE_URL, sessionId));

        try {
            HttpPut filePut = null;

            filePut = new HttpPut(PAS_URL_VIEWSESSION_UPLOAD_FILE);
            // The server checks this header, and a wrong value shows up as the 403 branch below.
            filePut.addHeader("Accusoft-Secret", documentViewerConfig.getPASSecretKey());

            logger.debug("DocumentViewerUploadHandler.uploadFile: URL --> "
                    + PAS_URL_VIEWSESSION_UPLOAD_FILE);

            // FileEntity streams the local file as the request body, so a missing or unreadable
            // file fails during execute and is caught below.
            FileEntity fileEntity = new FileEntity(localFile);
            filePut.setEntity(fileEntity);

            HttpClient client = getHttpClient(false);
            HttpResponse response = client.execute(filePut);

            int status = response.getStatusLine().getStatusCode();
            logger.debug("DocumentViewerUploadHandler.uploadFile: Response status " + status);

            // Only an exact 200 counts as success, so a 201 or 204 reply is logged as a failed
            // upload and false is returned.
            if (status == HttpStatus.SC_OK) {
                return true;
            } else if (status == HttpStatus.SC_FORBIDDEN) {
                logger.debug("DocumentViewerUploadHandler.uploadFile: Forbidden !! "
                        + "Maybe the secret key was wrong. Please check.");
            } else {
                logger.debug("DocumentViewerUploadHandler.uploadFile: Failed to upload file. Status "
                        + status);
            }
        } catch (Exception ex) {
            // Any exception, including I/O errors from execute, is turned into a
            // WebSystemException whose message holds ex.toString().
            throw new WebSystemException("Error while uploading file --> " + ex);
        }

        return false;
    }

    /**
     * Returns the local path of the content for the passed-in DocuShare handle.
     *
     * @param documentHandle The handle of the object to get the content for.
     *
     * @return Path to local elf content.
     */
    public Path getContentPathFromHandle(final String documentHandle) {
        Document contentDoc;
        try {
            contentDoc = shadowAccess.get(String.format(ELF_CONTENT_PATH_FORMAT, documentHandle));
        } catch (Exception e) {
            // Failures from the shadow GET reach the caller as WebSystemException instead of a
            // checked exception.
            throw new WebSystemException(e);
        }

        // The path comes from the text of the content/path element in the returned document.
        return Paths.get(JDOMUtil.selectElement(contentDoc, "content/path").getText());
    }
}
