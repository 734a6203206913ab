package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.representation.Representation;

/**
 * DocumentViewer's template fetch handler.
 * Fetch popup templates from html files
 *
 *
 */
public class DocumentViewerTemplateHandler extends DocumentViewerHandler {
    /**
     * The templates are built once per handler instance and then served from this field, so edits
     * to the template files are not picked up after the first load.
     */
    private JSONObject templateJsonObject;
    private final Provider<ShadowAccess> shadowAccessProvider;
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    private final String COMMENT_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/commentTemplate.html";
    private final String CONTEXT_MENU_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/contextMenuTemplate.html";
    private final String COPY_OVERLAY_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/copyOverlayTemplate.html";
    private final String DOWNLOAD_OVERLAY_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/downloadOverlayTemplate.html";
    private final String ESIGN_OVERLAY_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/esignOverlayTemplate.html";
    private final String HYPERLINK_MENU_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/hyperlinkMenuTemplate.html";
    private final String IMAGE_STAMP_OVERLAY_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/imageStampOverlayTemplate.html";
    private final String OVERWRITE_OVERLAY_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/overwriteOverlayTemplate.html";
    private final String PAGE_REDACTION_OVERLAY_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/pageRedactionOverlayTemplate.html";
    private final String PRINT_OVERLAY_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/printOverlayTemplate.html";
    private final String PRINT_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/printTemplate.html";
    private final String REDACTION_REASON_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/redactionReasonTemplate.html";
    private final String UNSAVED_CHANGES_OVERLAY_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/unsavedChangesOverlayTemplate.html";
    private final String VIEWER_TEMPLATE_URL = "/asset/falcon.documentViewer.accusoft/templates/viewerTemplate.html";

    /**
     * Constructor for all member parameters.
     *
     * @param shadowAccessProvider ShadowAccess provider provided by Guice
     */
    @Inject
    DocumentViewerTemplateHandler (
                  Provider<ShadowAccess> shadowAccessProvider) {

        this.shadowAccessProvider = shadowAccessProvider;
    }
    /**
     * Fetch templates from html files and sends back the JSON object containing all templates
     *
     * @param request original Restlet request
     * @param response original Restlet response
     * @param pasResponseObj null
     * @return templates JSON object
     */
    @Override
    public Object handle(Request request, Response response, Object pasResponseObj) { 
        // Once the object has been built, later calls do no I/O.
        if(templateJsonObject != null) {
            logger.debug("DocumentViewerTemplateHandler.handle " + 
                         "Template Json Object already cached. Returning the same.");
            return templateJsonObject;    
        }
        
        logger.debug("DocumentViewerTemplateHandler.handle Creating template Json Object...");
        //Create a list of template urls , where template value is the html content and template name is the html filename
        ArrayList<String> templateList = new ArrayList<String>();
        templateList.add(COMMENT_TEMPLATE_URL);
        templateList.add(CONTEXT_MENU_TEMPLATE_URL);
        templateList.add(COPY_OVERLAY_TEMPLATE_URL);
        templateList.add(DOWNLOAD_OVERLAY_TEMPLATE_URL);
        templateList.add(ESIGN_OVERLAY_TEMPLATE_URL);
        templateList.add(HYPERLINK_MENU_TEMPLATE_URL);
        templateList.add(IMAGE_STAMP_OVERLAY_TEMPLATE_URL);
        templateList.add(OVERWRITE_OVERLAY_TEMPLATE_URL);
        templateList.add(PAGE_REDACTION_OVERLAY_TEMPLATE_URL);
        templateList.add(PRINT_OVERLAY_TEMPLATE_URL);
        templateList.add(PRINT_TEMPLATE_URL);
        templateList.add(REDACTION_REASON_TEMPLATE_URL);
        templateList.add(UNSAVED_CHANGES_OVERLAY_TEMPLATE_URL);
        templateList.add(VIEWER_TEMPLATE_URL);
        // The field is set only after every template has loaded, because any failure throws before
        // this assignment and leaves nothing cached.
        templateJsonObject = createTemplateJSON(templateList);
        return templateJsonObject;
    }
    /**
      * This method gets the templates for all html files 
      * and returns the JSON object containing name and the corresponding 
      * html content as string.
      * @param templateList List of template URLs
      * @return templateJSON JSON object with template name and html string as property values
      */
    public JSONObject createTemplateJSON(ArrayList<String> templateList) {
        //Read each html file and add it to the JSON object with filename as name and html as the value
        JSONObject templatesJsonObject = new JSONObject();
        // Each template is keyed by its file name with ".html" and "Template" removed. For
        // example, commentTemplate.html becomes "comment" and printOverlayTemplate.html becomes
        // "printOverlay".
        for(String templatePath: templateList) {
            //Get the file name out of the URL
            String fileName = templatePath.substring(templatePath.lastIndexOf("/")+1,templatePath.lastIndexOf(".html")).replace("Template", "");
            Representation templateRepresentation = shadowAccessProvider.get().getRepresentation(templatePath);
            try {
                //Read the html file as string
                String templateStr = templateRepresentation.getText();
                //Add the filename and html to JSON object
                logger.debug("DocumentViewerTemplateHandler.createTemplateJSON adding template with name " + fileName);
                templatesJsonObject.put(fileName,templateStr);
            } catch (Exception e) {
                throw new WebSystemException("Exception while getting document viewer template json " + e);
            }
        }
        return templatesJsonObject;
    }
}
