/*
 * Handles XML POST requests that create objects. The validated request document goes to each
 * before-create observer whose XPath filter matches and is compared with a copy taken beforehand.
 * It is then passed to ObjectOperations.createObjects inside a WithTransaction body run on the ELF
 * session. The returned handles are written onto the request's object elements, after-create
 * observers see that annotated document, and the reply lists the new handles.
 */
package com.cymelia.docushare.avalon.elfbase.content.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.AfterCreateObserver;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.CheckObservers;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute( "/shadow" )
@Path( "/elf/objects" )
@Documentation( "documentation.xml" )
public class ObjectsResource extends ShadowResource {
	
	private final ObjectOperations objectOperations;
	private final Set<BeforeCreateObserver> beforeObservers;
	private final Set<AfterCreateObserver> afterObservers;
	private final CheckObservers checkObservers;
    private final ElfSession elfSession; 
    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");
 
	@Inject
	public ObjectsResource(ObjectOperations objectOperations,
	                       Set<BeforeCreateObserver> beforeObservers,
	                       Set<AfterCreateObserver> afterObservers,
	                       CheckObservers checkObservers,
	                       ElfSession elfSession) {
	    this.objectOperations = objectOperations;
	    this.beforeObservers = beforeObservers;
	    this.afterObservers = afterObservers;
	    this.checkObservers = checkObservers;
	    this.elfSession = elfSession;
	}
	
	@Post("xml")
	public void acceptRepresentation(Representation entity) throws ResourceException {
		try {
			Document createDoc = getValidatedEntityAsDocument(entity);
			// The clone exists only when there are before observers; when it is null,
			// observerNotified stays false, so the check below short-circuits before copiedDoc is
			// dereferenced.
			Document copiedDoc = (beforeObservers.isEmpty() ? null : (Document)createDoc.clone() );
			boolean observerNotified = false;
			
			for (BeforeCreateObserver o : beforeObservers) {
			    if (isTrue(createDoc, o.getXPathFilter())) {
			        observerNotified = true;
			        ObserverResults results = o.notify(createDoc);
			        // The first result other than COMPLETED throws, so observers later in the set
			        // are not notified, and the set's iteration order decides which ones ran.
			        if (results.getReturnCode() != ObserverResults.NotificationReturn.COMPLETED) {
			            logger.info("BeforeCreateObserver: " + results.getErrorMessage());
			            throw new WebUserException(results.getErrorMessage());
			        }
			    }
			}
			// verify the beforeObservers did not make any changes
            if ( observerNotified && checkObservers.checkObservers()
                    && !checkOnlyAdditions( copiedDoc.getRootElement(), createDoc.getRootElement() )) {
                // Reached only when an observer ran, checkObservers() returned true and
                // checkOnlyAdditions rejected the difference between the clone and the notified
                // document.
                logger.info("BeforeCreateObservers modified content");
                throw new WebSystemException(
                    "BeforeCreateObservers made an illegal modification to the set properties document");
            }
            
            // A final alias lets the anonymous WithTransaction body below refer to the request
            // document.
            final Document docForTransaction = createDoc;
            Element objects = (Element) new WithTransaction() {
                @Override
                public Object body() throws Exception {
                    // Handles are matched to /request/objects/object elements by position, so
                    // createObjects must return one handle per element in document order; with
                    // elements A and B and handles h1 and h2, A gets h1 and B gets h2, and a
                    // shorter list makes get throw.
                    List<String> createdHandles = objectOperations.createObjects( docForTransaction );
        			List<Element> requestObjs = JDOMUtil.selectElements( docForTransaction, "/request/objects/object" );
                    int objIndex = 0;
        			for ( Element e : requestObjs ) {
        			    e.setAttribute( ShadowConstants.HANDLE, createdHandles.get( objIndex++ ) );
        			}
        			
        			// After observers run once the handle attributes are set, so their filters and
        			// notify calls see the new handles; a failure here throws out of the
        			// transaction body.
        			for (AfterCreateObserver o : afterObservers) {
        			    if (isTrue(docForTransaction, o.getXPathFilter())) {
        			    	ObserverResults results = o.notify(docForTransaction);
                            if (results.getReturnCode() != ObserverResults.NotificationReturn.COMPLETED) {
                                logger.info("AfterCreateObserver: " + results.getErrorMessage());
                                throw new WebUserException(results.getErrorMessage());
                            }
        			    }
        			}
        			
        			// The reply holds one object element per created handle, in createObjects
        			// order, whatever the after observers did to the request.
        			Element root = new Element( ShadowConstants.OBJECTS );
        			for (String currHandle : createdHandles) {
        			    Element object = new Element( ShadowConstants.OBJECT )
        			        .setAttribute( ShadowConstants.HANDLE, currHandle );
        			    root.addContent( object );
        			}
        			
        			return root;
                }
            }.execute( elfSession );
			
			getResponse().setEntity(createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(objects)));
		} catch (Exception e) {
			// Every exception, including the WebUserException and WebSystemException thrown above,
			// reaches the caller wrapped in a ResourceException.
			throw new ResourceException(e);
		}
	}
}
