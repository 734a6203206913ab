/*
 * Serves GET requests with an XML actions document built from every EventActionManager that
 * ConfigMaster returns. Each non-null element a manager's create() yields is collected, sorted
 * with a comparator from the injected provider, and appended under the root in that order.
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

@BaseRoute( "/shadow" )
@Path( "/elf/contentRules/actions" )
@Documentation( "documentation.xml" )
public class ActionsResource
    extends ShadowResource {

    private final ConfigMaster configMaster;
    private final Provider<ActionComparator> actionComparatorProvider;
    private static final String ACTIONS = "actions";

    @Inject
    public ActionsResource(ConfigMaster configMaster, Provider<ActionComparator> actionComparatorProvider) {
        this.configMaster = configMaster;
        this.actionComparatorProvider = actionComparatorProvider;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        Element root = new Element(ACTIONS);
        Collection<EventActionManager> actionMgrs = configMaster.getManagers(EventActionManager.class);
        // A null manager collection yields an empty actions root rather than an error.
        if (actionMgrs != null) {
            List<Element> action = new ArrayList<Element>();
            for (EventActionManager e : actionMgrs) {
                Element thisAction = e.create();
                // Managers that return null contribute nothing to the list.
                if (thisAction != null) {
                action.add(thisAction);
                }
            }
            // Sorting happens before insertion because addContent appends in call order; in an
            // English locale, labels "apple" and "Banana" come out apple first, unlike plain
            // character-code order.
            Collections.sort(action, actionComparatorProvider.get());
            // all the <action> nodes get inserted into the root
            for (Element e : action) {
                // Each returned element must not already have a parent, since a JDOM element can
                // belong to only one parent.
                root.addContent(e);
            }
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }
}
