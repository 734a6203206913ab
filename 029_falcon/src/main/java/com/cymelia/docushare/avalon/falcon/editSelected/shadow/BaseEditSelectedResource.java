/*
 * Renders, as XML, the edit-selected plugins bound to one socket; subclasses supply the socket and
 * an optional action name from the request. Injection fills the group lookup in initialize before
 * represent runs. represent then keeps plugins whose sockets include this one, sorts them with the
 * injected comparator and nests runs of the same group under a labelled group element. When the
 * query carries comma-separated handles, each plugin element also lists the handles that plugin
 * accepts.
 */
package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * <p>
 * This resource is used to list {@link FalconEditSelected } plugins. When a particular plugin name
 * is given, parameter validation occurs against that plugin instead, see
 * {@link EditSelectedValid }.
 * </p>
 */
public abstract class BaseEditSelectedResource extends ShadowResource {

    @Inject
    private EditSelectedComparator editSelectedComparator;
    @Inject
    private ConfigMaster configMaster;

    /**
     * Maps each group name declared by any EditSelectedGroupManager to the manager that declared
     * it, so labels can be looked up by name while rendering; a name declared twice keeps the
     * manager iterated last.
     */
    @Inject
    void initialize() {
        possibleGroups = new HashMap<String, EditSelectedGroupManager>();
        for (EditSelectedGroupManager groupManager : configMaster
                .getManagers(EditSelectedGroupManager.class)) {
            for (String groupName : groupManager.getGroupPriority().keySet()) {
                possibleGroups.put(groupName, groupManager);
            }
        }
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        String socketName = getSocketName();
        String pluginName = getActionName();
        Element root = new Element(EditSelectedConstants.EDIT_SELECTED).setAttribute(
                EditSelectedConstants.SOCKET, socketName);
        String handleString = getQueryAsForm().getFirstValue(ShadowConstants.HANDLES);

        Set<String> handles = parseHandles(handleString);
        // With an action name, only that one plugin is rendered, with no validate() check and no
        // grouping. If no plugin on this socket matches, a not-found error is returned.
        if (pluginName != null) {
            FalconEditSelected editSelectedManager = getManager(socketName, pluginName);
            if (editSelectedManager == null) {
                throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND);
            }
            root.addContent(getPluginElement(editSelectedManager, handles, null, socketName));
        } else {
            List<FalconEditSelected> mgrs = getManagers(socketName);
            // The comparator puts grouped plugins ahead of ungrouped ones and orders groups by
            // priority; the group-change check below relies on this order to keep a group's
            // plugins under one element.
            Collections.sort(mgrs, editSelectedComparator);

            Element currGroup = null;
            // currGroup starts null, so the first grouped plugin always opens a group element even
            // though prevGroup is only an empty placeholder.
            String prevGroup = "";

            for (FalconEditSelected editSelectedManager : mgrs) {
                // The no-argument validate filters only this listing branch; the single-plugin
                // branch renders its plugin without it.
                if (!editSelectedManager.validate()) {
                    continue;
                }
                // The optional parent handle is passed to each plugin's handle validation; the
                // single-plugin branch passes null instead.
                String parentHandle = getQueryParameter("parent");

                String currGroupName = editSelectedManager.getGroupPriorityName();

                // Ungrouped plugins go straight under the root, and because they sort last they
                // follow all group elements.
                if (currGroupName == null) {
                    root.addContent(getPluginElement(editSelectedManager, handles, parentHandle,
                            socketName));
                    continue;
                }

                // If change in group, new group get label.
                if (currGroup == null || !(prevGroup.equals(currGroupName))) {
                    currGroup = new Element("group").setAttribute(EditSelectedConstants.NAME,
                            currGroupName);
                    Element label = new Element(EditSelectedConstants.LABEL);
                    label.addContent(possibleGroups.get(currGroupName).getLabel(currGroupName));
                    currGroup.addContent(label).addContent("\n");
                    root.addContent(currGroup);
                    prevGroup = currGroupName;
                }
                currGroup.addContent(getPluginElement(editSelectedManager, handles, parentHandle,
                        socketName));
            }

        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));
    }

    protected abstract String getSocketName();

    protected abstract String getActionName();

    /**
     * Returns the first plugin registered under pluginName whose socket set contains socketName,
     * or null when none does; represent turns null into a 404.
     */
    private FalconEditSelected getManager(String socketName, String pluginName) {
        for (FalconEditSelected mgr : configMaster.getManagers(FalconEditSelected.class,
                pluginName)) {
            if (mgr.getSocketName().contains(socketName)) {
                return mgr;
            }
        }
        return null;
    }

    /**
     * Collects each registered plugin whose socket set contains socketName into a new ArrayList,
     * which the in-place sort in represent needs to be mutable.
     */
    private List<FalconEditSelected> getManagers(String socketName) {
        List<FalconEditSelected> mgrsForSocket = new ArrayList<FalconEditSelected>();
        for (FalconEditSelected mgr : configMaster.getManagers(FalconEditSelected.class)) {
            if (mgr.getSocketName().contains(socketName)) {
                mgrsForSocket.add(mgr);
            }
        }
        return mgrsForSocket;
    }

    /**
     * Only when handles were requested is a handles child added; a plugin that accepts none of
     * them still gets an empty handles element.
     */
    private Element getPluginElement(FalconEditSelected currMgr, Set<String> handles,
            String parentHandle, String socketName) {
        Element e = currMgr.toElement(socketName);
        if (!handles.isEmpty()) {
            Element h = new Element(ShadowConstants.HANDLES);
            Set<String> canDoHandles = currMgr.validate(handles, parentHandle);
            addCanDoHandles(h, canDoHandles);
            e.addContent(h);
        }
        return e;
    }

    private void addCanDoHandles(Element handles, Set<String> canDoHandles) {
        for (String currHandle : canDoHandles) {
            Element h = new Element(ShadowConstants.HANDLE);
            h.addContent(currHandle.toString());
            handles.addContent(h);
        }
    }

    /**
     * Splits on commas and drops empty pieces without trimming, so "a,,b" gives {a, b} but "a, b"
     * keeps " b" with its space; duplicates collapse in the set.
     */
    private Set<String> parseHandles(String handles) {
        if (handles == null || handles.length() == 0) {
            return Collections.emptySet();
        }
        Set<String> handleSet = new HashSet<String>();
        for (String h : handles.split(",")) {
            if (h != null && !h.isEmpty()) {
                handleSet.add(h);
            }
        }
        return handleSet;
    }

    private Map<String, EditSelectedGroupManager> possibleGroups;
}
