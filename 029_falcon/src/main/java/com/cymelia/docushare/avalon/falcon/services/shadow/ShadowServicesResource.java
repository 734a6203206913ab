package com.cymelia.docushare.avalon.falcon.services.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.plugins.ServiceConstants;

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
@Path(value = "/{handle}/falcon/services")
@Documentation("ShadowServicesResourceDocumentation.xml")
public class ShadowServicesResource extends BaseObjectResource {
    private final ConfigMaster configMaster;
    private Map<String, ServicesGroupManager> possibleGroups;
    private final Provider<ServicesComparator> servicesComparatorProvider;

    /**
     * Creates a new instance of this resource.
     */
    @Inject
    public ShadowServicesResource(Provider<ServicesComparator> servicesComparatorProvider,  
            ConfigMaster configMaster) {
        this.configMaster = configMaster;
        this.servicesComparatorProvider = servicesComparatorProvider;
    }
    
    @Inject
    void initialize() {
        // Maps each group name to the manager that can supply its label; a later manager overrides
        // an earlier one for the same name.
        possibleGroups = new HashMap<String, ServicesGroupManager>();
        for (ServicesGroupManager groupManager : configMaster.getManagers(ServicesGroupManager.class)) {
            for (String groupName : groupManager.getGroupPriority().keySet()) {
                possibleGroups.put(groupName, groupManager);
            }
        }
    }

    @Get("xml")
    public Representation represent() throws ResourceException {

        // Get the application parameter, if any, from the query parameters.
        String application = getQueryParameter(ServiceConstants.APPLICATION);

        // Create the services root element.
        Element root = new Element(ServiceConstants.SERVICES);
 
        // get all of the <service> elements
        Collection<ServiceManager> services = configMaster.getManagers(ServiceManager.class);

        if (services != null) {
            // The map will associate a service (not element) with the service fragment it represents
            Map<ServiceManager, Element> allElements = new HashMap<ServiceManager, Element>();
            // The list will contain only the services that will actually be in the output
            List<ServiceManager> allServices = new ArrayList<ServiceManager>(); 
 
            // first check which application is being checked
            // validate each service so that those not valid for this handle are filtered out
            for (ServiceManager service : services) {
                Element e = null;
                // Without an application parameter every service is considered; otherwise only
                // services with exactly that application.
                if ((application == null) || application.equals(service.getApplication())) {
                    e = service.create(getHandle());
                }
                if (e != null) {
                    allElements.put(service, e);
                    allServices.add(service);
                }
            }
            // all of the Services to show are now clean, now sort them according to priorities
            Collections.sort(allServices, servicesComparatorProvider.get());
            // now pick out the ones we want to output, which remain in the right order,
            // add suitable <group> elements, and add them to the output
            Element currGroup = null;
            // The grouping below relies on the sort putting services of the same group next to
            // each other.
            String prevGroup = "";
            for (ServiceManager service : allServices) {
                String currGroupName = service.getGroupPriorityName();
                // A new group element starts whenever the group name changes, so an unsorted list
                // would split groups.
                if ((currGroupName != null) && ((currGroup == null) || !prevGroup.equals(currGroupName))) {
                    // current Service starts a new group
                    currGroup = new Element("group").setAttribute("name", currGroupName);
                    // A group name missing from possibleGroups is labelled with its own name.
                    ServicesGroupManager groupManager = possibleGroups.get(currGroupName);
                    Element label = new Element("label").addContent(groupManager != null ? groupManager.getLabel(currGroupName) : currGroupName);
                    currGroup.addContent(label).addContent("\n");
                    root.addContent(currGroup);
                    prevGroup = currGroupName;
                }
                // null group means do not enclose in <group> element
                if (currGroupName == null) {
                    // Ungrouped services sort last, so they follow all group elements at the root.
                    root.addContent(allElements.get(service));
                } else {
                    currGroup.addContent(allElements.get(service));
                }

            }
        }
        // Return a JDOM representation of the services root element.
        return createJDOMRepresentation(
                MediaType.APPLICATION_XML,
                new Document().addContent(root));
    }
}
