/*
 * Shared POST pipeline for commands that change object properties. A request is refused while the
 * service is read-only. Otherwise the validated XML passes through every before-observer whose
 * XPath filter matches. Inside one WithTransaction run on the session, the subclass's doOperation
 * applies the change, a propertyChanged event fires for each object, and matching after-observers
 * are notified. Subclasses supply only the route and doOperation, so all property commands share
 * the observer checks and event publishing.
 */
package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.CheckObservers;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.ObserverResults.NotificationReturn;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService.ServiceMode;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

public abstract class BasePropertiesResource extends ShadowResource {
    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

    @Inject private Set<BeforeSetPropertiesObserver> beforeObservers;
    @Inject private Set<AfterSetPropertiesObserver> afterObservers;
    @Inject private CheckObservers checkObservers;
    @Inject private Events events;
    @Inject private ElfSession elfSession;
    @Inject private MutableProvider<ServiceMode> modeProvider;

    BasePropertiesResource() {
        // package-private so that only resources in this package extend the class
    }

    protected Representation doPost(Representation entity) throws ResourceException {
        // The mode is checked before the body is parsed, so a read-only service answers 503
        // without reading or validating the request.
        if (modeProvider.get() == ServiceMode.readOnly) {
            setStatus(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
            return new EmptyRepresentation();

        }
        try {
            Document propertiesDoc = getValidatedEntityAsDocument(entity);
            Document copiedDoc = null;
            // The copy is taken before any observer sees the document, because observers receive
            // the live document and may change it. It is skipped when no observers are registered.
            if (!beforeObservers.isEmpty()) {
                copiedDoc = (Document) propertiesDoc.clone();
            }
            boolean observerNotified = false;
            for (BeforeSetPropertiesObserver o : beforeObservers) {
                // Each observer's filter is evaluated against the request, so an observer runs
                // only for requests it targets. The first result other than COMPLETED aborts the
                // request with its message.
                if (isTrue(propertiesDoc, o.getXPathFilter())) {
                    observerNotified = true;
                    ObserverResults results = o.notify(propertiesDoc);
                    if (results.getReturnCode() != NotificationReturn.COMPLETED) {
                        logger.info("BeforeSetPropertiesObserver: "+ results.getErrorMessage());
                        throw new WebUserException(results.getErrorMessage());
                    }
                }
            }
            // observerNotified can be true only when beforeObservers is non-empty, so copiedDoc is
            // never null here. When the setting is on, the pre-observer copy is compared with the
            // current document, and any change beyond additions is rejected as a system error.
            if (observerNotified && checkObservers.checkObservers()) {
                if ( !checkOnlyAdditions(copiedDoc.getRootElement(), propertiesDoc.getRootElement())) {
                    logger.info("SetPropertiesObservers modified content");
                    throw new WebSystemException("SetPropertiesObservers made an illegal modification to the set properties document");
                }
            }

            try {
                Document docForTransaction = propertiesDoc;
                // The work inside body runs in order: the update, then the events, then the
                // after-observers. An after-observer error is thrown from inside the transaction
                // body, after the update and events have already run.
                new WithTransaction() {
                    @Override
                    public Object body() throws Exception {
                        doOperation(docForTransaction);
                        Element prefixes = JDOMUtil.selectElement(docForTransaction, "/request/prefixes");
                        List<Element> objects = JDOMUtil.selectElements(docForTransaction, "/request/objects/object");
                        // One event is fired per object element, so a request naming two objects
                        // fires two propertyChanged events. Each event carries the request
                        // prefixes.
                        for (Element o: objects) {
                            events.triggerEvent("com.cymelia.dsbu.events.elf.propertyChanged", makeEventDoc(o, prefixes));
                        }
                        for (AfterSetPropertiesObserver o : afterObservers) {
                            if (isTrue(docForTransaction, o.getXPathFilter())) {
                                ObserverResults results = o.notify(docForTransaction);
                                if (results.getReturnCode() != NotificationReturn.COMPLETED) {
                                    logger.info("AfterSetPropertiesObserver: "+ results.getErrorMessage());
                                    throw new WebUserException(results.getErrorMessage());
                                }
                            }
                        }
                        return null;
                    }
                }.execute(elfSession);
            } catch (Exception e) {
                // Every failure inside the transaction, including an after-observer's
                // WebUserException, reaches the caller wrapped as a ResourceException.
                throw new ResourceException(e);
            }

            setStatus(Status.SUCCESS_NO_CONTENT);
            return new EmptyRepresentation();
        } catch (JDOMException e) {
            throw new ResourceException(e);
        }
    }

    protected abstract void doOperation(Document d);

    /**
     * Builds the event as an event element with version 1.0 holding the triggering object's handle
     * and a data/request/objects copy of the prefixes and the object. Clones are added because a
     * JDOM element may have only one parent, so attaching the originals would fail.
     */
    protected Document makeEventDoc(Element objElement, Element prefixes) {
        Element root = new Element(EventConstants.EVENT);
        root.setAttribute(EventConstants.VERSION, "1.0");
        String handle = JDOMUtil.ref(objElement, "@handle", null);
        Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT).setAttribute("handle", handle);
        root.addContent(triggeredObject);
        Element requestObjects = new Element(EventConstants.OBJECTS);
        if (prefixes != null) {
            requestObjects.addContent(Element.class.cast(prefixes.clone()));
        }
        Element data = new Element(EventConstants.DATA).addContent(new Element(EventConstants.REQUEST).addContent(requestObjects));
        requestObjects.addContent(Element.class.cast(objElement.clone()));
        root.addContent(data);
        return new Document(root);
    }
}
