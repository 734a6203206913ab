/*
 * Serves the action icons available for one object handle as an XML actions list, optionally
 * narrowed to a socket and a parent given by the parent query parameter. represent asks every
 * FalconActionIcon to create its element, keeps the non-null ones, and sorts them with a
 * comparator built for the handle. It then walks the sorted list, opening a labelled group element
 * when the group name changes and putting ungrouped icons directly under the root. initialize must
 * run first, because it fills possibleGroups from every GroupManager.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
import com.cymelia.docushare.shadow.plugins.GroupManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Paths(paths = {@Path("/{handle}/falcon/actionicons"), @Path("/{handle}/falcon/actionicons/{socket}")})
@Documentation("ActionIcons.xml")
public class ActionIcons extends BaseObjectResource {
    private final ConfigMaster configMaster;
    // Maps each group name to the GroupManager that defines it and supplies its label. An icon
    // whose group has no entry here is output as ungrouped.
    private Map<String, GroupManager> possibleGroups;
    private final ActionIconComparatorFactory actionIconComparatorFactory;

    @Inject
    public ActionIcons(ActionIconComparatorFactory actionIconComparatorFactory, ConfigMaster configMaster) {
        this.configMaster = configMaster;
        this.actionIconComparatorFactory = actionIconComparatorFactory;
    }

    @Inject
    void initialize() {
        possibleGroups = new HashMap<String, GroupManager>();
        for (GroupManager groupManager : configMaster.getManagers(GroupManager.class)) {
            for (String groupName : groupManager.getGroupPriority().keySet()) {
                possibleGroups.put(groupName, groupManager);
            }
        }
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        // The shorter route has no socket variable, so socketName can be null and is passed to
        // create unchanged.
        String socketName = (String) getRequest().getAttributes().get("socket");
        String parentHandle = getQueryParameter("parent");
        Collection<FalconActionIcon> actions = configMaster.getManagers(FalconActionIcon.class);
        Map<FalconActionIcon, Element> allElements = new HashMap<FalconActionIcon, Element>();
        List<FalconActionIcon> allIcons = new ArrayList<FalconActionIcon>();
        for (FalconActionIcon action : actions) {
            Element e = action.create(getHandle(), parentHandle, socketName);
            // Icons whose create returns null are left out of both the element map and the sort.
            if (e != null) {
                allElements.put(action, e);
                allIcons.add(action);
            }
        }
        Collections.sort(allIcons, actionIconComparatorFactory.create(getHandle()));
        Element root = new Element(ActionConstants.ACTIONS);
        Element currGroup = null;
        // Because currGroup starts as null, the first grouped icon always opens a new group
        // element.
        String prevGroup = "";
        for (FalconActionIcon icon : allIcons) {
            String currGroupName = icon.getGroupName(getHandle());
            GroupManager currGroupManager = currGroupName == null ? null : possibleGroups.get(currGroupName);
            // A new group element opens only when the name differs from that of the previous
            // grouped icon. Icons of one group therefore share an element only while no other
            // named group comes between them.
            if (currGroupName != null && currGroupManager != null && (currGroup == null || !prevGroup.equals(currGroupName))) {
                // got a different group name. Create a new group
                currGroup = new Element("group").setAttribute("name", currGroupName);
                Element label = new Element("label").addContent(currGroupManager.getLabel(currGroupName));
                currGroup.addContent(label).addContent("\n");
                root.addContent(currGroup);
                prevGroup = currGroupName;
            }
            if (currGroupName != null && currGroupManager != null) {
                // this is part of the current group. Adding to current group
                currGroup.addContent(allElements.get(icon));
            }
            else {
                // Icons with no group, or whose group is missing from possibleGroups, go straight
                // under the root, in sorted position among the group elements.
                root.addContent(allElements.get(icon));
            }
        }
        Representation out = createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
        responsesVariesByLanguage();
        return out;
    }
}
