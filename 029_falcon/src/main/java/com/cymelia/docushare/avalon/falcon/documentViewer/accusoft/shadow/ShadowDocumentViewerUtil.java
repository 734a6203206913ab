package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.representation.StringRepresentation;

/**
 * Shared helpers for the viewer handlers: shadow lookups, annotation queries, permission checks
 * and event publishing.
 */
public class ShadowDocumentViewerUtil {
    private final ShadowAccess shadowAccess;
    private final ResourceAccess resourceAccess;
    private final UserHandleProvider userHandleProvider;

    /**
     * Field injection sets this only after the constructor has run, so it is still null inside the
     * constructor.
     */
    @Inject
    private RepresentationConvert representationConvert;

    private final Events events;

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    private final String SHADOW_ELF_CONTENT = "/elf/content";
    private final String OBJECT_CLASSTYPE_QUERY = "/elf/search?usePrefixes=false;query=/objects/%s/classType/query";

    private static final String OWNER_PROPERTY = "com.cymelia.xcm.elf.Owned/owner";
    private static final String PARENT_PROPERTY = "com.cymelia.xcm.falcon.Containable/parent";

    private final String ELF_SERCH_RESOURCE = "/elf/search/noPrefixes";
    private final String PROPERTIES_ANNOTATION_DATA =
            "/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.falcon.Annotation"
                    + "/annotationData/query";

    private final String OBJECT_EFFECTIVE_PERMISSIONS = "/object/%s/elf/ACL/permissions/effectiveACL";

    private static final String BASE = "http://localhost:8080/schema/";

    @Inject
    ShadowDocumentViewerUtil(final ShadowAccess shadowAccess, final ResourceAccess resourceAccess,
                             final UserHandleProvider userHandleProvider, final Events events) {
        this.shadowAccess = shadowAccess;
        this.resourceAccess = resourceAccess;
        this.userHandleProvider = userHandleProvider;
        this.events = events;
    }

    /**
     * Returns class type name from DocuShare handle.
     *
     * @param objectHandle DocuShare handle
     *
     * @return Class type name
     */
    public String getClassNameFromHandle(final String objectHandle) {
        Document queryResult = shadowAccess.get(String.format(OBJECT_CLASSTYPE_QUERY, objectHandle));

        // make sure we select the inner object class attribute
        String classname =
                JDOMUtil.selectAttribute(queryResult, "found/objects[1]/object/@class").getValue();

        return classname;
    }

    /**
     * Returns annotations on a version. If <code>ownerOnly</code> is <code>true</code> then this function will
     * return annotations owned by the current user only, otherwise returns annotations made on the version by all users.
     *
     * @param versionHandle DocuShare handle for the version
     * @param ownerOnly     flag to retrieve annotations owned by the current user
     *
     * @return Annotations
     */
    public Document getAnnotationsForVersion(final String versionHandle, boolean ownerOnly) {
        logger.debug("ShadowDocumentViewerUtil.getAnnotationForVersion: getAnnotationForVersion for version handle "
                + versionHandle);

        // Matches annotations whose parent is the version. With ownerOnly, a second pattern also
        // requires the current user as owner. Handles are inserted verbatim, so they must already
        // be valid query terms.
        StringBuffer query = new StringBuffer();

        query.append("#sparqlGenQueryName \"getAnnotationForVersion\"").append("\n");
        query.append("SELECT ?thisHandle WHERE {\n");
        query.append("?thisHandle a \"com.cymelia.xcm.falcon.Annotation\" .\n");

        if (ownerOnly) {
            query.append("?thisHandle <" + BASE + OWNER_PROPERTY + "> " + userHandleProvider.get() + " .\n");
        }

        query.append("?thisHandle <" + BASE + PARENT_PROPERTY + "> " + versionHandle + " .\n");
        query.append("}");

        String queryString = query.toString();
        logger.debug("ShadowDocumentViewerUtil.getAnnotationForVersion: sparql string " + "--> " + queryString);

        Stuple stuple =
                resourceAccess.postStuple(ELF_SERCH_RESOURCE, new StringRepresentation(queryString));

        logger.debug("ShadowDocumentViewerUtil.getAnnotationForVersion: response "
                + "stuple status --> " + stuple.status);

        // The stuple status is only logged. The representation is converted whatever the status
        // is.
        Document foundDoc = representationConvert.toDocument(stuple.representation);

        return foundDoc;
    }

    /**
     * Returns annotation data for the given annotation handle.
     *
     * @param annotationHandle annotation DocuShare handle
     *
     * @return annotation data
     */
    public String getAnnotationData(final String annotationHandle) {
        Document docProps =
                shadowAccess.get(String.format(PROPERTIES_ANNOTATION_DATA, annotationHandle));

        // The third argument is the fallback, so the result is null when the annotation has no
        // annotationData.
        return JDOMUtil.ref(docProps,
                "/found/objects[1]/object/com.cymelia.xcm.falcon.Annotation/annotationData", null);
    }

    /**
     * Creates new content through the shadow REST interface.
     *
     * @return the data reference of the created content
     */
    public String getContent() throws Exception {
        Document doc = shadowAccess.post(SHADOW_ELF_CONTENT, "<content><create/></content>");

        // Returns the data ref from the create reply, not a filesystem path.
        String path = JDOMUtil.selectAttribute(doc, "/content/data/@ref").getValue();

        return path;
    }

    /**
     * Returns a java File object from the string.
     *
     * @param tmpURI the file URI
     *
     * @return File object
     */
    public File getTempFile(final String tmpURI) throws MalformedURLException {
        URL url = new URL(tmpURI);
        File f = null;

        try {
            // A URL that is not a valid URI, such as one with an unescaped space, falls back to
            // its raw path. A non-file URI makes new File(URI) throw IllegalArgumentException,
            // which is not caught here.
            f = new File(url.toURI());
        } catch (URISyntaxException e) {
            f = new File(url.getPath());
        }
        return f;
    }

    /**
     * Checks if the current user has the ACL permission passed.
     *
     * @param objectHandle   DocuShare handle for the object
     * @param permissionName Permission name that needs to be checked
     *
     * @return <code>true</code> if the current user has permissions, else <code>false</code>
     */
    public boolean hasPermission(final String objectHandle, final String permissionName) {
        // Get Effective ACL for the object for the current user.
        Document effectiveACLDoc =
                shadowAccess.get(String.format(OBJECT_EFFECTIVE_PERMISSIONS, objectHandle));

        // Get the permission from the effectiveACL for the permission name passed.
        return Boolean.valueOf(JDOMUtil.ref(effectiveACLDoc, "/effectiveACL/" + permissionName, "false"));
    }

    /**
     * Triggers the named event.
     * 
     * @param triggeredObjectHandle The event's root object
     * @param associatedObjects     Optional. Associated object handles, by name.
     * @param eventData             Event data, its root element is copied into the event
     * @param eventName             Namespace to the event name
     */
    public void triggerEvent(String triggeredObjectHandle, HashMap<String, String> associatedObjects,
                             Document eventData, String eventName) {

        // Build Event XML
        org.jdom.Element eventDocRoot = new org.jdom.Element(EventConstants.EVENT);
        eventDocRoot.setAttribute(EventConstants.VERSION, "1.0");

        org.jdom.Element triggeredObject =
                new org.jdom.Element(EventConstants.TRIGGERED_OBJECT).setAttribute("handle",
                        triggeredObjectHandle);
        eventDocRoot.addContent(triggeredObject);

        // associatedObjects may be null or empty. In both cases no associated-object elements are
        // written.
        if (associatedObjects!=null && !associatedObjects.isEmpty()) {
            for (Map.Entry<String, String> entry : associatedObjects.entrySet()) {
                org.jdom.Element associatedObjectElement =
                        new org.jdom.Element(EventConstants.ASSOCIATED_OBJECT)
                                .setAttribute("name", entry.getKey()).setAttribute("handle", entry.getValue());
                eventDocRoot.addContent(associatedObjectElement);
            }
        }

        org.jdom.Element dataElement = new org.jdom.Element(EventConstants.DATA);
        // A JDOM element can have only one parent, so the root is cloned. Adding the original
        // while it is still attached to eventData would throw.
        dataElement.addContent((org.jdom.Element) eventData.getRootElement().clone());
        eventDocRoot.addContent(dataElement);

        String eventDocStr = JDOMUtil.jdomToString(eventDocRoot);
        logger.debug("ShadowDocumentViewerUtil.triggerEvent Event Name: " + eventName);
        logger.debug("ShadowDocumentViewerUtil.triggerEvent Triggering Audit Event, event doc: " + eventDocStr);

        // The built element becomes the root of a new Document, which is published under
        // eventName.
        events.triggerEvent(eventName, new Document(eventDocRoot));
    }
}
