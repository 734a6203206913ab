/*
 * Serves an XML listing of every add menu group, with its name, label and priority. Managers are
 * read from ConfigMaster on each request, not from the session's AddMenuController tables. As a
 * result, a group declared by two managers is listed twice here, while the controller keeps only
 * the later one. Output order follows manager iteration and each manager's map order, not
 * priority.
 */
package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.object.BaseObjectResource;

import java.util.Collection;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Use an HTTP GET request to serve a list of available add item groups.
 *
 */
@BaseRoute("/shadow")
@Path("/falcon/groups/addMenu")
@Documentation("documentation.xml")
public class GroupsResource extends BaseObjectResource {

    private final ConfigMaster configMaster;

    @Inject
    GroupsResource(ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }

    /**
     * Build the representation of all the add menu groups.
     *
     * @return A representation that contains a listing of groups and related metadata.
     */
    @Get
    public Representation represent() throws ResourceException {

    	// Every group manager is included, including ones that declare no groups; those add
    	// nothing to the output.
    	Collection<AddMenuGroupManager> allGroupManagers = configMaster.getManagers(AddMenuGroupManager.class);

        Element rootEle = new Element("addMenuGroups");
        for(AddMenuGroupManager curr : allGroupManagers) {
        	Map<String, Integer> gs = curr.getGroupPriority();
        	// Groups come out in the key order of the map the manager returns; nothing here sorts
        	// them.
        	for(String groupName : gs.keySet()) {
        		Element groupEle = new Element("group");
        		// The group element is attached to the root before its children are filled; JDOM
        		// allows building children after attaching.
        		rootEle.addContent(groupEle);
        		Element nameEle = new Element("name");
        		nameEle.addContent(groupName);
        		groupEle.addContent(nameEle);

        		Element labelEle = new Element("label");
        		// The label is asked of the manager that declared this group.
        		labelEle.addContent(curr.getLabel(groupName));
        		groupEle.addContent(labelEle);

        		Element priorityEle = new Element("priority");
        		// The priority is written as its decimal text, so an Integer 5 becomes "5".
        		priorityEle.addContent(gs.get(groupName).toString());
        		groupEle.addContent(priorityEle);
        		
        	}
        }
        
        // The response is a new document whose root is addMenuGroups, with one group child for
        // each name/manager pair.
        return createJDOMRepresentation(MediaType.APPLICATION_XML,
        		new Document().addContent(rootEle));
    }

}
