/*
 * Applies a batch of edits to stored preference documents and also lists all preference
 * definitions. POST reads a preferenceChanges element, and each child names a document by href, an
 * XPath select and an add, replace or delete action. For each child, in order, it fetches the
 * document at href through ShadowAccess, edits a copy, and PUTs it to href plus /public. The whole
 * loop runs in one WithTransaction on the ElfSession. The first missing target or unknown action
 * throws, ends the loop and turns the request into a ResourceException.
 */
package com.cymelia.docushare.avalon.elfbase.preferences.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.preferences.AllPreferences;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/preferences")
@Documentation("ShadowPreferencesMerge.xml")
public class ShadowPreferencesMerge extends ShadowResource {

    private final Provider<ShadowAccess> shadowAccessProvider;
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    /**
     * Suffix added to each href for the write, so merged results are always stored at the public
     * access level.
     */
    private static final String PUBLIC  = "public";
    private final ElfSession elfSession;
    private final AllPreferences allPreferences;

    @Inject
    public ShadowPreferencesMerge(
            ElfSession elfSession,
            Provider<ShadowAccess> shadowAccessProvider,
            AllPreferences allPreferences
            ) {
        this.shadowAccessProvider = shadowAccessProvider;
        this.elfSession = elfSession;
        this.allPreferences = allPreferences;
    }

    @Get("xml")
    public Representation represent() {
        Element all = allPreferences.listAllPreferences();
        // Returns the whole definition listing unfiltered.
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(all));
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        try {
            logger.info("--[ShadowPreferencesMerge.java] Processing preference merge changes...");

            // Parsed and validated before the transaction starts, so a bad body fails before any
            // change is applied.
            final Document doc = getValidatedEntityAsDocument(entity);
            new WithTransaction() {
                @Override
                public Object body() throws Exception {
                    // Each child element of preferenceChanges is one change, for example an
                    // element with href, change="add" and select attributes whose own children are
                    // the new content.
                    Element changesRoot = JDOMUtil.selectElement(doc, "preferenceChanges");
                    List<Element> changes = JDOMUtil.getElementChildren(changesRoot);
                    for (Element preferenceChange : changes) {
                        //read the attributes of the change
                        String href = preferenceChange.getAttributeValue("href");
                        String changeAction = preferenceChange.getAttributeValue("change");
                        String select = preferenceChange.getAttributeValue("select");

                        //some logs
                        logger.info("---[PreferenceMerge] The preferenceChange element: " + JDOMUtil.jdomToString(preferenceChange, true));
                        logger.info("---[PreferenceMerge] The href (used for GET): " + href);
                        logger.info("---[PreferenceMerge] The Action: " + changeAction);
                        logger.info("---[PreferenceMerge] The XPath select for this action: " + select);

                        //get the preferences as JDOM and apply relative XPath to identify specific element
                        Document originPreferencesDoc = (Document) shadowAccessProvider.get().get(href).clone();
                        // The select is evaluated against the whole fetched document; a null
                        // result goes to the else branch and aborts the batch.
                        Element elementToChange = JDOMUtil.selectElement(originPreferencesDoc, select);
                        // The change element's own children are the content to add, or to put in
                        // place of the target.
                        List<Element> preferenceChangeChildren = JDOMUtil.getElementChildren(preferenceChange);

                        if (elementToChange!=null) {
                            String originalPreferencesDocString = JDOMUtil.jdomToString(originPreferencesDoc, true);
                            logger.info("---[PreferenceMerge] Original Preferences document: " + originalPreferencesDocString);

                            // Taken before any detach, because a detached element no longer has a
                            // parent.
                            Element elementToChangeParentElement = elementToChange.getParentElement();

                            // three change actions: add, replace, delete
                            switch (changeAction) {
                                case "add":
                                    for (Element preferenceChangeElementChild : preferenceChangeChildren) {
                                        // Each child is cloned so the request document stays
                                        // intact, and the copy is appended after the target's
                                        // existing children.
                                        elementToChange.addContent(((Element) preferenceChangeElementChild.clone()).detach());
                                    }
                                    String addedPrefDocString = JDOMUtil.jdomToString(originPreferencesDoc, true);
                                    logger.info("---[PreferenceMerge] Added to original preference doc: " + addedPrefDocString);
                                    break;
                                case "replace":
                                    // New elements go to the end of the old parent, not to the
                                    // target's former position: replacing a in <p><a/><b/></p>
                                    // with <c/> gives <p><b/><c/></p>.
                                    elementToChange.detach();
                                    for (Element preferenceChangeElementChild : preferenceChangeChildren) {
                                        elementToChangeParentElement.addContent(((Element) preferenceChangeElementChild.clone()).detach());
                                    }
                                    String replacedPrefDocString = JDOMUtil.jdomToString(originPreferencesDoc, true);
                                    logger.info("---[PreferenceMerge] Replaced element in original preference doc: " + replacedPrefDocString);
                                    break;
                                case "delete":
                                    // Only the target is removed; for delete, the change element's
                                    // children are ignored.
                                    elementToChange.detach();
                                    String deletedPrefDocString = JDOMUtil.jdomToString(originPreferencesDoc, true);
                                    logger.info("---[PreferenceMerge] Deleted element in original preference doc: " + deletedPrefDocString);
                                    break;
                                default:
                                    logger.error("---[PreferenceMerge] Invalid change action: " + changeAction);
                                    // Thrown inside the transaction body, so the loop stops and
                                    // later changes in the batch are not applied.
                                    throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
                                            new WebSystemException("Invalid change action: " + changeAction));
                            }

                            //at the end, store the preference back using PUT.
                            String prefPutResource = new StringBuilder()
                                    .append(href)
                                    .append("/")
                                    .append(PUBLIC)
                                    .toString();
                            logger.info("---[PreferenceMerge] Store the merged preference using PUT resource: " + prefPutResource);
                            // The whole edited document is written back, replacing the value
                            // stored at that level.
                            shadowAccessProvider.get().putRepresentation(prefPutResource, originPreferencesDoc);
                        } else {
                            logger.error("---[PreferenceMerge] No element found by this XPath select: " + select);
                            throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, new WebSystemException("no element found by this select: " + select));
                        }
                    }
                    return null;
                }
            }.execute(elfSession);
            // 204 with an empty body once every change has been stored.
            setStatus(Status.SUCCESS_NO_CONTENT);
            return new EmptyRepresentation();
        } catch (Exception e) {
            // Every failure, including the 400 ResourceExceptions thrown in the loop, is logged
            // and rethrown wrapped in a new ResourceException.
            logger.error("---[ShadowPreferencesMerge.java] Error happened in Preference merge operation: " + e.toString());
            throw new ResourceException(e);
        }
    }

}
