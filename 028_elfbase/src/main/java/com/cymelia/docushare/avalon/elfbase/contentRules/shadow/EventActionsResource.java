package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Lists every action a content rule event may run: the event actions offered to users (as
 * ActionsResource lists them) and the system actions with their walker settings (as
 * SystemActionsResource lists them). RunEventAction and RunWalker look up the resource, the
 * walkerAction and the exclusions of each action by name here.
 */
@BaseRoute("/shadow")
@Path("/elf/contentRules/actions/event")
@Documentation("documentation.xml")
public class EventActionsResource extends ShadowResource {

    private final ConfigMaster configMaster;
    private final Provider<ActionComparator> actionComparatorProvider;
    private static final String ACTIONS = "actions";

    @Inject
    public EventActionsResource(ConfigMaster configMaster, Provider<ActionComparator> actionComparatorProvider) {
        this.configMaster = configMaster;
        this.actionComparatorProvider = actionComparatorProvider;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        Element root = new Element(ACTIONS);
        List<ActionManager> actionMgrs = new ArrayList<ActionManager>();
        // Event managers go in before system managers. Collections.sort is stable, so entries the
        // comparator treats as equal keep this order.
        actionMgrs.addAll(configMaster.getManagers(EventActionManager.class));
        actionMgrs.addAll(configMaster.getManagers(SystemActionManager.class));
        List<Element> actions = new ArrayList<Element>();
        for (ActionManager e : actionMgrs) {
            // JDOM will not add an element that already has a parent, so each create() must return
            // an element that is not attached elsewhere.
            Element thisAction = e.create();
            // A manager returning null contributes nothing to the list.
            if (thisAction != null) {
                actions.add(thisAction);
            }
        }
        // The list is sorted before anything is attached to root, because the order of content
        // added to root is the order written.
        Collections.sort(actions, actionComparatorProvider.get());
        for (Element e : actions) {
            root.addContent(e);
        }
        // With no managers, or only null entries, the reply is an empty actions element rather
        // than an error.
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }
}
