/*
 * Serves GET requests for one object's performer queues in a given socket as XML. It collects
 * every QueueTaskPerformer from ConfigMaster, asks each for an element, and wraps the non-null
 * results in a single queues root element.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.object.BaseObjectResource;

import java.util.Collection;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Path("/{handle}/falcon/queues/{socket}/performer")
@Documentation("documentation.xml")
public class QueueResource extends BaseObjectResource {
    
    private final ConfigMaster configMaster;

    @Inject 
    QueueResource(ConfigMaster configMaster){
        this.configMaster = configMaster;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        Collection<QueueTaskPerformer> mgrs = configMaster.getManagers(QueueTaskPerformer.class);
        
        // The socket is read from the request attributes, where Restlet places the values of the
        // route's template variables such as {socket}.
        String socket = (String) getRequest().getAttributes().get(QueueConstants.SOCKET);

        Element root=new Element(QueueConstants.QUEUES);
        for(QueueTaskPerformer m : mgrs){
            // Uses the two-argument overload, so this resource does not choose a validation flag,
            // unlike QueuesResource.
            Element e=m.toElement(this.getHandle(), socket);
            // A null element means the manager's socket or validation check failed, so it is left
            // out of the response.
            if(null!=e){
                root.addContent(e);
            }
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }
       
}
