package com.cymelia.docushare.avalon.elfbase.cimRecovery.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.CIMRecovery;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/cimRecovery/batchTasks/{batchName}")
@Documentation("documentation.xml")
/*
 * CIMRecovery is a way for the caller to keep track of which tasks have completed
 * successfully for a particular batch of tasks.  GET the list of completed tasks for 
 * the batch from cimRecovery to know which ones can be skipped.  POST each task as it
 * completes.  DELETE all members of a batch when finished.
 * 
 * Example: 
 * GET: http://localhost/shadow/elf/cimRecovery/batchTasks/12345
 * POST: http://localhost/shadow/elf/cimRecovery/batchTasks/12345
 *                         <completedTasks><task>7777-888-999-000</task></completedTasks>
 * DELETE: http://localhost/shadow/elf/cimRecovery/batchTasks/12345
    
 */
	
public class CIMRecoveryResource extends ShadowResource {
    
    private final CIMRecovery cimRecovery;
    
    @Inject
    public CIMRecoveryResource(CIMRecovery cimRecovery){
        this.cimRecovery = cimRecovery;
    }
    
    /*
     * Get a list of completed tasks for the named batch
     */
    
	@Get("xml")
	public Representation represent() throws ResourceException {
	            // batchName comes from the {batchName} part of the route path.
	            String batchName = (String) getRequest().getAttributes().get("batchName");
	            
	            Set<String> completedTasks = cimRecovery.getCompleted(batchName);
	            Element root = new Element("completedTasks");
	            // An empty set still yields an empty completedTasks element, not an error.
	            for (String thisHandle : completedTasks) {
	            	root.addContent(new Element("task").addContent(thisHandle));
	            }
	        
	            return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));
	    }

	
	/*
	 * POST a task as completed
	 */
	
	@Post("xml")
	public Representation acceptRepresentation(Representation entity) throws ResourceException {
	    
		String batchName = (String) getRequest().getAttributes().get("batchName");
	    Document completedDoc = getValidatedEntityAsDocument(entity);
	    // Only the first task element is recorded, so a POST carries one task; extra tasks are
	    // ignored. If there is no task element, this throws a NullPointerException.
	    String taskName = JDOMUtil.selectElement(completedDoc, "/completedTasks/task").getText();
	    
	    cimRecovery.addCompleted(batchName, taskName);
	    
	    // A successful POST replies with 204 and an empty body.
	    setStatus(Status.SUCCESS_NO_CONTENT);
	    
	    return new EmptyRepresentation();
	    
	}
	
	/**
	 * Removes every completed task recorded for the batch.
	 */
	@Delete
	public void removeRepresentations() throws ResourceException {
    	String batchName = (String) getRequest().getAttributes().get("batchName");
    	cimRecovery.removeTasks(batchName);

	}
	
}
