/*
 * Serves GET requests that list queues from every QueueManager as one XML document, covering both
 * performers and task managers. The validate query parameter is forwarded to each manager's
 * toElement, and any null results are dropped.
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

@BaseRoute("/shadow")
@Path("/falcon/queues")
@Documentation("documentation.xml")
public class QueuesResource extends BaseObjectResource {
    
    private final ConfigMaster configMaster;

    @Inject 
    QueuesResource(ConfigMaster configMaster){ 
        this.configMaster = configMaster;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        Collection<QueueManager> mgrs = configMaster.getManagers(QueueManager.class);
        // Defaults to true, so validation runs unless the caller passes validate=false. With
        // false, managers skip their validate() check and may return queues that have not been
        // validated.
        boolean needsValidation = getBooleanParameter("validate", true);
        
        Element root=new Element(QueueConstants.QUEUES);
        for(QueueManager m : mgrs){
            // The socket is passed as null, unlike in QueueResource, so each manager's
            // availability check runs without a specific socket.
            Element e=m.toElement(this.getHandle(), null, needsValidation);
            if(null!=e){
                root.addContent(e);
            }
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }   
}
