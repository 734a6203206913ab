/*
 * Handles POST /shadow/elf/walker/expunge for a single object. It reads the handle from the action
 * document and lets every before-expunge observer veto the request. In one transaction it fires an
 * objectExpunged event and then asks the walker to delete the object. It replies 204 with no body.
 */
package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.BeforeExpungeObserver;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.ObserverResults.NotificationReturn;
import com.cymelia.docushare.shadow.features.Walker;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/walker/expunge")
public class ExpungeObject extends ShadowResource {
    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

    private final Walker walker;
    private final Events events;
    private final ElfSession elfSession;

    private final Set<BeforeExpungeObserver> beforeObservers;

    @Inject
    public ExpungeObject(ElfSession elfSession, Walker walker, Events events, Set<BeforeExpungeObserver> beforeObservers) {
        this.walker = walker;
        this.events = events;
        this.elfSession = elfSession;
        this.beforeObservers = beforeObservers;
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        try {
            // A missing handle attribute yields an empty string, which is still passed to the
            // observers and the walker.
            String handle = JDOMUtil.ref(getValidatedEntityAsDocument(entity), "/action/actionObject/@handle", "");

            // Observers get only the handle, not the request document. The first result other than
            // COMPLETED stops the expunge before the transaction starts, and the outer catch wraps
            // that error as a ResourceException.
            for (BeforeExpungeObserver o : beforeObservers) {
                ObserverResults results = o.notify(handle);
                if (results.getReturnCode() != NotificationReturn.COMPLETED) {
                    logger.info("BeforeExpungeObserver: "+ results.getErrorMessage());
                    throw new WebUserException(results.getErrorMessage());
                }
            }

            new WithTransaction() {
                public Object body() throws Exception {

                    // The event document holds only the version and the triggering handle. It is
                    // fired before walker.delete inside the same transaction, so listeners see it
                    // while the object has not yet been deleted.
                    Element root = new Element(EventConstants.EVENT);
                    root.setAttribute(EventConstants.VERSION, "1.0");
                    Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT).setAttribute("handle", handle);
                    root.addContent(triggeredObject);
                    events.triggerEvent("com.cymelia.dsbu.events.elf.objectExpunged", new Document(root));

                    // The walker takes a list, and this list holds exactly the one requested
                    // handle.
                    walker.delete(Collections.singletonList(handle));
                    return null;
                }
            }.execute(elfSession);

            setStatus(Status.SUCCESS_NO_CONTENT);
            return new EmptyRepresentation();
        } catch (Exception e) {
            throw new ResourceException(e);
        }
    }
}
