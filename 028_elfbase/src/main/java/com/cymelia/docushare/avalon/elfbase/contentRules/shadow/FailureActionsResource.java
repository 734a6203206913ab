/*
 * Serves GET as XML built from configuration. Each FailureActionManager known to ConfigMaster
 * creates its own entry element, and entries that come back null are dropped. The rest are ordered
 * with ActionComparator and attached under one actions root. Unlike EventActionsResource, this
 * list leaves out the system action managers.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Lists the actions a content rule may run when processing its event fails; RunErrorAction looks
 * up the resource of each failure action by name here.
 */
@BaseRoute("/shadow")
@Path("/elf/contentRules/actions/completion/failure")
@Documentation("documentation.xml")
public class FailureActionsResource extends ShadowResource {

    private final ConfigMaster configMaster;
    private final Provider<ActionComparator> actionComparatorProvider;
    /**
     * Name of the root element that wraps every entry.
     */
    private static final String ACTIONS = "actions";

    @Inject
    public FailureActionsResource(ConfigMaster configMaster, Provider<ActionComparator> actionComparatorProvider) {
        this.configMaster = configMaster;
        this.actionComparatorProvider = actionComparatorProvider;
    }

    /**
     * Builds one actions element holding every failure action manager's entry, sorted by label.
     */
    @Get("xml")
    public Representation represent() throws ResourceException {
        Element root = new Element(ACTIONS);
        Collection<FailureActionManager> actionMgrs = configMaster.getManagers(FailureActionManager.class);
        List<Element> actions = new ArrayList<Element>();
        for (FailureActionManager e : actionMgrs) {
            // A manager may return null, and then it is left out, so the list can be shorter than
            // the set of configured managers.
            Element thisAction = e.create();
            if (thisAction != null) {
                actions.add(thisAction);
            }
        }
        // Entries are sorted in a plain list before any is attached to root; with no managers the
        // reply is an empty actions element.
        Collections.sort(actions, actionComparatorProvider.get());
        for (Element e : actions) {
            root.addContent(e);
        }
        // Adding root to a new Document makes it the document root of the XML reply.
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }
}
