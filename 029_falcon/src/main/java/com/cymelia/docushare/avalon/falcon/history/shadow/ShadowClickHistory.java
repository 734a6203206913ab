/*
 * Serves the current user's click history as XML. It fetches the user's clicked items and filters
 * them by query parameters. Each surviving item becomes an item element with an optional label and
 * its resource. When an item has no stored description, its label is looked up through a shadow
 * search on the item's object and property. Items whose object that search cannot find are
 * dropped.
 */
package com.cymelia.docushare.avalon.falcon.history.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.transforms.functions.RemoveClassFromHandle;
import com.cymelia.docushare.spyglass.page.ClickHistoryFeature;
import com.cymelia.docushare.spyglass.page.ClickHistoryItem;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Gets the links recently clicked, and transforms them to an XML document.  This
 * provides <xmp>/shadow/clickHistory</xmp>.  
 */
@BaseRoute("/shadow")
@Path("/clickHistory")
@Documentation("documentation.xml")
public class ShadowClickHistory extends ShadowResource {
    private final ClickHistoryFeature clickHistoryFeature;
    private final UserHandleProvider userHandleProvider;
    private final ShadowAccess shadowAccess;
    private final RemoveClassFromHandle removeClassFromHandle;
    
    @Inject
    public ShadowClickHistory(UserHandleProvider userHandleProvider,
            ClickHistoryFeature clickHistoryFeature,
            ShadowAccess shadowAccess,
            RemoveClassFromHandle removeClassFromHandle) {
        this.clickHistoryFeature = clickHistoryFeature;
        this.userHandleProvider = userHandleProvider;
        this.shadowAccess = shadowAccess;
        this.removeClassFromHandle = removeClassFromHandle;
    }

    /**
     * Gets the client's click history as a JDOM document.
     */
    @Get("xml")
    public Representation represent() throws ResourceException {
        List<ClickHistoryItem> clickList = calculateClickList();
        Element clickHistoryElement = calculateClickHistory(clickList);        
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(clickHistoryElement));
    }

    /**
     * Gets the links from the click history list of links and converts them to an Element.
     */
    private Element calculateClickHistory(List<ClickHistoryItem> clickList) {
        // When application is given, only items whose application name equals it exactly are kept;
        // when it is absent, all applications pass.
        String application = getQueryParameter("application", null, true);
        boolean wantLabels = getBooleanParameter("labels", true);
        // A filter of noObjects keeps only items without a handle, and onlyObjects keeps only
        // items with one; both tests ignore case. Any other value, including the default "none",
        // keeps everything.
        String filter = getQueryParameter("filter", "none");

        boolean noObjects = "noObjects".equalsIgnoreCase(filter);
        boolean onlyObjects = "onlyObjects".equalsIgnoreCase(filter);
        Element clickHistory = new Element(ShadowConstants.CLICKHISTORY);
        for (ClickHistoryItem item : clickList) {
            if (application == null || application.equals(item.getApplicationName())) {
                Element itemElement = new Element(ShadowConstants.ITEM);
                // For example, with filter=noObjects an item whose handle is non-null fails the
                // first test and adds nothing to the output.
                if (!(noObjects && item.getHandle() != null) && !(onlyObjects && item.getHandle() == null)) { 
                    if (wantLabels) {
                        String label = item.getDescription();
                        if (label == null) {
                            // no stored description -- compute it from shadow
                            String handle = item.getHandle();
                            // The search query embeds the handle after
                            // removeClassFromHandle.shortHandle and names the item's property as
                            // the query field.
                            Document objDescription = shadowAccess.get(String.format("/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/%s/query",
                                        removeClassFromHandle.shortHandle(item.getHandle()), item.getProperty()));
                            // A null here means the first result set has no object with a handle,
                            // and continue drops the item before any element is added.
                            if (JDOMUtil.ref(objDescription, "/found/objects[1]/object/@handle", null) == null) {
                                // If the label for a link cannot be found, then skip it
                                continue;
                            }
                            // The label is the text of the element named by the property in the
                            // first found object, with the property name passed as the fallback
                            // value.
                            label = JDOMUtil.ref(objDescription, String.format("/found/objects[1]/object/%s", item.getProperty()), item.getProperty());
                        }
                        itemElement.addContent(new Element(ShadowConstants.LABEL).addContent(label));
                    }
                    // The resource is added whether or not labels are wanted, so labels=false
                    // gives items holding only a resource element.
                    itemElement.addContent(new Element(ShadowConstants.RESOURCE).addContent(item.getResource()));
                    clickHistory.addContent(itemElement);
                }
            }
        }
        
        return clickHistory;
    }

    /**
     * Calculates the user's click history list of clicked links.
     */
    private List<ClickHistoryItem> calculateClickList() {
        // The history is looked up for the user handle that the provider returns at request time.
        return clickHistoryFeature.get(userHandleProvider.get());
    }
}
