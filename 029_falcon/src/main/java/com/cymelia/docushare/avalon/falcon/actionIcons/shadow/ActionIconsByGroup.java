/*
 * Serves the enabled action icons of one object handle and socket, filtered by the group in the
 * path, as an XML actions list. Each FalconActionIcon gets the handle, the parent query parameter,
 * the socket, the group and the exclude flag through create. Only non-null elements whose enabled
 * attribute reads true are kept. The kept icons are sorted with a comparator for the handle and
 * grouped as in ActionIcons, except that ungrouped icons are collected into one unnamed group
 * appended after the named ones. initialize must run before represent so that possibleGroups is
 * filled.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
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
@Path("/{handle}/falcon/actionicons/{socket}/{group}")
@Documentation("ActionIcons.xml")
public class ActionIconsByGroup extends BaseObjectResource {
    private final ConfigMaster configMaster;
    private Map<String, GroupManager> possibleGroups;
    private final ActionIconComparatorFactory actionIconComparatorFactory;

    @Inject
    public ActionIconsByGroup(ActionIconComparatorFactory actionIconComparatorFactory, ConfigMaster configMaster) {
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
        String socketName = (String) getRequest().getAttributes().get("socket");
        String groupName = (String) getRequest().getAttributes().get("group");
        String parentHandle = getQueryParameter("parent");
        // Boolean.valueOf returns false for a missing parameter and for any text other than "true"
        // in any letter case, so exclude defaults to false.
        String excludeGroup = getQueryParameter("exclude");
        Collection<FalconActionIcon> actions = configMaster.getManagers(FalconActionIcon.class);
        Map<FalconActionIcon, Element> allElements = new HashMap<FalconActionIcon, Element>();
        List<FalconActionIcon> allIcons = new ArrayList<FalconActionIcon>();
        for (FalconActionIcon action : actions) {
            Element e = action.create(getHandle(), parentHandle, socketName, groupName, Boolean.valueOf(excludeGroup));
            if (e != null) {
               // The same parsing applies here: if the enabled attribute is absent or not "true",
               // the icon is dropped even though create returned an element.
               boolean enabled = Boolean.valueOf(e.getAttributeValue(ActionConstants.ENABLED));
                if (enabled) {
                    allElements.put(action, e);
                    allIcons.add(action);
                }
            }
        }
        Collections.sort(allIcons, actionIconComparatorFactory.create(getHandle()));
        Element root = new Element(ActionConstants.ACTIONS);
        Element currGroup = null;
        String prevGroup = "";
        // This element collects every ungrouped icon, so unlike in ActionIcons they never sit
        // between named groups.
        Element noGroup = new Element("group");
        boolean hasActionsWithoutGroup = false;
        for (FalconActionIcon icon : allIcons) {
            String currGroupName = icon.getGroupName(getHandle());
            GroupManager currGroupManager = currGroupName == null ? null : possibleGroups.get(currGroupName);
            // Ungrouped icons do not reset prevGroup. An A, ungrouped, A sequence therefore keeps
            // both A icons in the same group element.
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
                noGroup.addContent(allElements.get(icon));
                hasActionsWithoutGroup = true;
            }
        }
        // The unnamed group is appended last and only when it holds something, so a response with
        // only grouped icons has no empty group element.
        if (hasActionsWithoutGroup) {
            root.addContent(noGroup);
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }

}
