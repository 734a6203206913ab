/*
 * Runs as a remote monitor service that listens on a named event queue for object-created and
 * link-changed events. When an item is created or linked under a container, it copies that
 * container's classification onto items that have none, and it starts workflow jobs from a routing
 * template stored on the container. A single instance is built by getAutoClassifyServer, which
 * exports it under SERVICE_NAME. The monitor then calls startService, which checks the password,
 * stores the admin credential and runs init; init opens the shared session and creates, reuses or
 * destroys the event queue, depending on whether classification or auto routing is wanted.
 * doProcess is the listener callback: it filters handles through canBeClassified, saves data
 * through classifyThese and starts workflows through routeThisNow, all using the session and
 * server fields that init sets.
 */
package com.cymelia.docushare.rmautoclassify;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWeblogEntry;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.routing.RemoteDSRouting;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashSet;

/**
 * Combines the monitor service contract (start, stop, status and state changes, each guarded by
 * checkPassword except pause and restart) with the event listener contract in doProcess. Because
 * it extends UnicastRemoteObject, an instance can be exported as a remote object as soon as it is
 * constructed.
 */
public class AutoClassifyService extends UnicastRemoteObject implements DSService,
        DSListener {

    // Our BackendServerImpl instance.
    private BackendServerImpl bserver = null;

    // The DSServer instance.
    DSServer dsserver = null;

    // The DSCredential instance for the username and password.
    DSCredential adminCredential = null;

    // The DSSession instance for the username.
    DSSession dssession = null;

    // Our DSLogger instance.
    DSLogger logger = null;

    // Mode of the Service.
    private String mode = "Unknown";

    // The current Service status
    private String state = "Unknown";

    /**
     * Holds the single shared instance. It is set on the first successful getAutoClassifyServer
     * call and returned unchanged afterward, so any bserver passed on later calls is ignored.
     */
    private static AutoClassifyService autoClassifier = null;

    /**
     * returns the AutoClassifyService instance. The first time it is called the
     * AutoClassifyService instance is created.
     * 
     */
    public static AutoClassifyService getAutoClassifyServer(
            BackendServerImpl bserver) throws DSException, RemoteException {
        if (autoClassifier == null) {
            autoClassifier = new AutoClassifyService(bserver);
        }
        return autoClassifier;
    }

    /**
     * AutoClassifyService constructor
     */
    private AutoClassifyService(BackendServerImpl bserver) throws DSException,
            RemoteException {

        // Kept for init, which uses it to obtain the DSServer and to ask whether classification or
        // auto routing is currently wanted.
        this.bserver = bserver;

        // Get our logger instance.
        logger = DSLogger
                .getInstance("com.cymelia.docushare.rmautoclassify.AutoClassifyService");
        try {
            // The level is read from the server property bean found under the USERNAME_PASSWORD
            // key. Any failure here, such as a missing bean or a null level reaching toUpperCase
            // in setLogLevel, is swallowed, and the logger keeps its default level.
            setLogLevel(logger, ((DSServerPropertyBean) bserver
                    .getConfig(USERNAME_PASSWORD)).getLogLevel());
        } catch (Exception ex) {
        }

        // export the service object
        try {
            // Sets the security manager for RMI
            System.setSecurityManager(new RMISecurityManager());

            if (System.getSecurityManager() == null) {
                System.setSecurityManager(new RMISecurityManager());
            }

            // set up server and bind to registry
            logger
                    .debug("Binding this AUTOCLASSIFY_SERVICE server under this name: "
                            + SERVICE_NAME + 1);
            // Publishes this object under SERVICE_NAME as a service the monitor can locate. state
            // becomes Initialized only after the export succeeds.
            DSConnect.export(SERVICE_NAME, ServiceLocator.DSSERVICE, this);
            state = "Initialized";

        } catch (Exception e) {
            logger
                    .error("AutoClassifyService failed to bind to RMI registry");
            e.printStackTrace();
            // Any failure while installing the security manager or exporting is rethrown as
            // INIT_FAILED. Because the constructor then throws, autoClassifier stays null and a
            // later getAutoClassifyServer call tries again from scratch.
            throw new DSException(
                    DSException.INIT_FAILED,
                    "AutoClassifyService failed to initialize", e);
        }
        logger.debug("AutoClassifyService bound in registry");

    }
    
    /**
     * Reinitializes the service after the auto classification setting changes.
     */
    public void resetHaveClassifications() {

        // This changes the results of bserver.careAboutClassifications, so
        // run init() again to match the current state of things.
        try {
            // Rerunning init opens a new session and then creates, reuses or destroys the event
            // queue to match the new classification setting. A failure is only logged, so the
            // caller cannot tell whether the queue now matches.
            init();
        }
        catch (DSException e) {
            logger.error("AutoClassifyService.init: Got this exception trying to restart enabled because I now have classifications or routing collections: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }
 
    /**
     * Reinitializes the service after the auto routing setting changes.
     */
    public void resetHaveAutoRouting() {

        // This changes the results of bserver.careAboutAutoRouting, so
        // run init() again to match the current state of things.
        try {
            // Same rebuild as resetHaveClassifications, triggered instead by a change in the auto
            // routing setting; both call init, which checks the two settings together.
            init();
        }
        catch (DSException e) {
            logger.error("AutoClassifyService.init: Got this exception trying to restart enabled because I now have classifications or routing collections: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Requires adminCredential to have been stored, which the three-argument startService does,
     * before it runs. Each call opens a fresh session and replaces dssession, so later event
     * handling and classification use the newest session.
     */
    private void init() throws DSException {

        // Get the handle to the DSServer and create a session for AutoClassify.
        dsserver = DSServerImpl.getDSServer(bserver);
        dssession = dsserver.createSession(adminCredential,
                "AutoClassifyService");

        // If we shouldn't be working at all right now, see if we're left to do
        // something about an event queue and, if so, remove it.
        if (!bserver.careAboutAutoRouting() && !bserver.careAboutClassifications()) {
            try {
                logger.info("AutoClassifyService.init: Removing event queue because I'm not enabled for service");
                // Destroying the queue is attempted whenever neither feature is wanted. A
                // DSException here is taken to mean there was no queue and is logged at info level
                // only, so init still completes.
                dssession.destroyNamedEventQueue(EVENT_QUEUE_NAME);
            } catch (DSException dsex) {
                logger.info("AutoClassifyService.init: Noting that I don't have an event queue because I'm not enabled for service");
            }
        } else {
            // Now create a named event queue or register for events on an existing
            // one (object created and link changed events).
            boolean created = dssession.createNamedEventQueue(EVENT_QUEUE_NAME,
                new int[] { 4,
                            2048 });

            // Now register for the events.
            dssession.addEventListener(this, EVENT_QUEUE_NAME);
            
            // The listener is registered in both cases; created only chooses which message is
            // logged.
            if ( created ) {
                logger.info("AutoClassifyService.init: created an event queue and listener");
            } else {
                logger.info("AutoClassifyService.init: found an existing queue, updated events if different");
            }
        }
           

        // Mode and state are reset on every init, including the resets triggered by setting
        // changes. startService afterward overwrites mode with the requested system state.
        mode = "ReadWrite";
        state = "Running";
        state = "Initialized";
        if (logger.isDebugEnabled()) {
            logger.debug("AutoClassifyService.init: state = " + state
                    + ", mode = " + mode);
        }
    }

    /**
     * Handles object created and link changed events for auto classification
     * and auto routing.
     */
    public boolean doProcess(DSEventObj event) {

        // Any DSException from either branch ends processing of this event and is only logged, and
        // the method still returns true so the listener stays registered. Work already done for
        // earlier handles, such as saved classifications or started workflows, is not undone.
        try {
            // Only OBJECT_CREATED and LINK_CHANGED are handled; any other event type falls out of
            // the switch and returns true.
            switch (event.getType()) {
   
            case DSEventObj.OBJECT_CREATED: {
                // Object created event

                DSObjectEvent objectEvent = (DSObjectEvent) event;
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("AutoClassifyService.doProcess: Got an object created event.");
                }

                HashSet<DSHandle> handlesToClassify = new HashSet<DSHandle>();

                DSHandle[] newHandles = objectEvent.getObjectHandles();
                // Filtering drops renditions, versions and classes that cannot become records, and
                // it collapses duplicate handles.
                DSHandle[] classificationCandidates = canBeClassified(newHandles);

                // Emptying the candidates instead of returning lets the auto routing pass below
                // still run when classification is off or unlicensed.
                if ( ! bserver.careAboutClassifications() ) {
                    classificationCandidates = new DSHandle[ 0 ];
                } else if ( classificationCandidates.length != 0 ) {
                    // Auto classification requires the records management license
                    if (dssession.getServer().isLicensed(
                            34L) == false) {
                        classificationCandidates = new DSHandle[0];
                    }
                }
                
                if (classificationCandidates.length != 0) {

                    if (logger.isDebugEnabled()) {
                        logger
                                .debug("AutoClassifyService.doProcess: ended up with handles that are classifyable");
                    }
                    // Use the first classification found on a parent of a candidate
                    DSClassificationData applyThisClassification = null;
                    // Candidates are walked in order, and each candidate's parents in iterator
                    // order, stopping at the first parent with any classification data. That
                    // parent's first entry is then applied to every candidate, not only its own
                    // child. For example, with candidates A and B, where A's parents have no data
                    // and B's first parent has [X, Y], X is saved on both A and B.
                    for (int i = 0; i < classificationCandidates.length; i++) {
                        DSObject candidate = dssession
                                .makeEmptyObject(classificationCandidates[i]);
                        DSObjectIterator iter = candidate
                                .getParents(DSSelectSet.NO_PROPERTIES);
                        while (iter.hasNext()) {
                            DSObject nextParent = iter.nextObject();
                            DSClassificationHelper helper = dssession
                                    .getRMSession().makeClassificationHelper(
                                            nextParent.getHandle());
                            DSClassificationData[] classification = helper
                                    .getAllData();
                            if (classification != null
                                    && classification.length > 0) {
                                applyThisClassification = classification[0];
                                break;
                            }
                        }
                        if (applyThisClassification != null) {
                            break;
                        }
                    }

                    // When no parent of any candidate carries classification data, nothing is
                    // saved, and processing moves straight on to routing.
                    if (applyThisClassification != null) {
                        classifyThese(classificationCandidates,
                                applyThisClassification);
                    }
                }

                // Now, see if any of the new objects are in a container with workflow 
                // instructions.
                if (!bserver.careAboutAutoRouting()) {
                    // Classification above has already run, so this return skips only the routing
                    // pass.
                    return true;
                }
                
                // Routing walks the unfiltered newHandles, so versions and renditions excluded
                // from classification can still be routed.
                for (int i = 0; i < newHandles.length; i++) {
                    
                    // Skip candidates that have no container destination link types.
                    
                    if (logger.isDebugEnabled()) {
                        logger
                        .debug("AutoClassifyService.doProcess: looking for auto-routing candidates on " + newHandles[i]);
                    }
                    DSObject candidate = dssession
                    .makeEmptyObject(newHandles[i]);
                    // A null or empty result means there are no container link types to follow
                    // back from this object, so it is skipped.
                    String[] destinationLinkTypes = dssession.getContainerDestinationLinkTypes( new DSHandle[] { newHandles[i] } );

                    if ( destinationLinkTypes == null || destinationLinkTypes.length == 0 ) {
                        continue;
                    }
                    // Follows those link types back to the objects that link to the candidate,
                    // loading only routing_template_id.
                    DSObjectIterator iter = candidate
                    .getSources( destinationLinkTypes, false,
                            new DSSelectSet( new String[] { "routing_template_id" } ) );
                    while (iter.hasNext()) {
                        DSObject nextParent = iter.nextObject();
                        Integer idInteger = (Integer)nextParent.get( "routing_template_id" );
                        // A missing or zero id means the container carries no routing. Each
                        // container with a nonzero id starts its own workflow, so an object
                        // reached through two such containers is routed twice.
                        if (idInteger != null && idInteger.intValue() != 0 ) {
                            if (logger.isDebugEnabled()) {
                                logger
                                        .debug("AutoClassifyService.doProcess: about to route workflow job "
                                                + idInteger
                                                + " because this container has a workflow ID on it: "
                                                + nextParent.getHandle());
                            }
                            DSWorkflowID theID = new DSWorkflowID(idInteger);
                            DSHandle theUser = event.getPrincipal();
                            // The workflow session is opened with the event principal's
                            // credential, obtained through the admin session, so the job runs as
                            // the user who caused the event. A new session is created for every
                            // matching container, while the workflow manager still comes from the
                            // service's own session.
                            DSCredential credential = dssession.getAdminSession().getCredential(theUser);
                            DSSession theSession = dsserver.createSession(
                                    credential, "AutoClassifyService");
                            DSWorkflowManager wfm = dssession.getDSWorkflowManager();
                            routeThisNow(wfm, theSession, theUser, newHandles[i], theID); 
                        }
                    }
                }
 
                break;
            }
                
            case DSEventObj.LINK_CHANGED: {
                // Link changed event

                DSLinkEvent linkEvent = (DSLinkEvent) event;
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("AutoClassifyService.doProcess: got a link changed event");
                }

                // Link change types 1 and 4 are not processed.
                if ( linkEvent.getChangeType() == 1 || linkEvent.getChangeType() == 4 ) {
                    return true;
                }   

                String[] linkTypes = linkEvent.getLinkTypes();
                // Only containment or workspace links drive both classification and routing. Any
                // other link type skips classification and then returns at the routing check
                // below.
                boolean foundContainment = false;
                for (int i = 0; i < linkTypes.length; i++) {
                    if (linkTypes[i].equals("containment")
                            || linkTypes[i].equals("workspace")) {
                        foundContainment = true;
                        break;
                    }
                }

                if ( bserver.careAboutClassifications() && foundContainment
                        && dssession.getServer().isLicensed(34L) ) {
                    // The event is for containment or workspace and auto
                    // classification is enabled and licensed, so see whether
                    // the linked items should get their parent's classification.
    
                    DSHandle[] actualParentHandles = null;
                    DSHandle[] classificationCandidates = null;
                    HashSet<DSHandle> needClassification = new HashSet<DSHandle>();
                    // For change types 0 and 2, the destinations are taken as parents and the
                    // sources as candidates; for every other processed type the roles swap.
                    if (linkEvent.getChangeType() == 0
                            || linkEvent.getChangeType() == 2) {
                        actualParentHandles = linkEvent.getDestinationHandles();
                        classificationCandidates = linkEvent.getSourceHandles();
                    } else {
                        actualParentHandles = linkEvent.getSourceHandles();
                        classificationCandidates = linkEvent.getDestinationHandles();
                    }
                    classificationCandidates = canBeClassified(classificationCandidates);
                    if (classificationCandidates.length != 0
                            && actualParentHandles.length > 0) {
    
                        if (logger.isDebugEnabled()) {
                            logger
                                    .debug("AutoClassifyService.doProcess: got handles that are of a class that could be classified");
                        }
                        // Only candidates with no classification data at all are collected, so
                        // items that are already classified keep their data; the HashSet drops
                        // duplicates.
                        for (int i = 0; i < classificationCandidates.length; i++) {
                            DSClassificationHelper helper = dssession.getRMSession()
                                    .makeClassificationHelper(
                                            classificationCandidates[i]);
                            DSClassificationData[] classification = helper
                                    .getAllData();
                            if (classification == null || classification.length == 0) {
                                needClassification.add(classificationCandidates[i]);
                            }
                        }
                        if (needClassification.size() != 0) {
    
                            // Now find the classification to apply
                            if (logger.isDebugEnabled()) {
                                logger
                                        .debug("AutoClassifyService.doProcess: got objects that aren't already classified");
                            }
                            DSClassificationData applyThisClassification = null;
                            // The first parent, in event order, whose classification list is
                            // non-empty supplies its first entry to every collected item. If no
                            // parent has any data, nothing is applied.
                            for (int i = 0; i < actualParentHandles.length; i++) {
                                DSClassificationHelper helper = dssession.getRMSession()
                                        .makeClassificationHelper(actualParentHandles[i]);
                                DSClassificationData[] classification = helper
                                        .getAllData();
                                if (classification != null && classification.length > 0) {
                                    applyThisClassification = classification[0];
                                    break;
                                }
                            }
    
                            if (applyThisClassification != null) {
                                classifyThese(needClassification
                                        .toArray(new DSHandle[needClassification.size()]),
                                        applyThisClassification);
                            }
                        }
                    }
    
                }
                
                // Reached whether or not classification ran, and also when it was skipped for
                // being unlicensed.
                if ( ! bserver.careAboutAutoRouting() ) {
                    // Auto routing is not enabled, so there is nothing more to do.
                    return true;
                }
                
                if ( ! foundContainment ) {
                    // The link isn't for containment or workspace, so there is
                    // nothing to route.
                    return true;
                }
                else {
                    // The event is for containment or workspace, so we have cause to
                    // check the linked items for routing.
                    if (logger.isDebugEnabled()) {
                        logger
                                .debug("AutoClassifyService.doProcess: that link changed event is now being processed for auto-routing...");
                    }
                    DSHandle[] actualParentHandles = null;
                    DSHandle[] routingCandidates = null;
                    HashSet<DSHandle> needRouting = new HashSet<DSHandle>();
                    // For the same change types, routing picks the opposite sides from
                    // classification above: with types 0 and 2 the sources are parents and the
                    // destinations are candidates.
                    if (linkEvent.getChangeType() == 0
                            || linkEvent.getChangeType() == 2) {
                        actualParentHandles = linkEvent.getSourceHandles();
                        routingCandidates = linkEvent.getDestinationHandles();
                    } else {
                        actualParentHandles = linkEvent.getDestinationHandles();
                        routingCandidates = linkEvent.getSourceHandles();
                    }
                    
                    if(routingCandidates.length == 0){  // If there is nothing to route.
                        return true;
                    }else {
                        // Now, see if any of the parents have workflow
                        // instructions.
                        if (logger.isDebugEnabled()) {
                            logger
                            .debug("AutoClassifyService.doProcess: that got some routing candidates...");
                        }
                        // All parents are loaded with only routing_template_id, and here only a
                        // null id is skipped. Each parent with an id starts one workflow per
                        // routing candidate, so 2 candidates under 3 such parents start 6
                        // workflows, and each parent also opens its own user session.
                        DSObjectIterator newParentIter = dssession
                        .getObjects(actualParentHandles, new DSSelectSet( new String[] { "routing_template_id" } ) );
                        while (newParentIter.hasNext()) {
                            DSObject nextNewParent = newParentIter.nextObject();
                            Integer idInteger = (Integer)nextNewParent.get( "routing_template_id" );
                            if (idInteger != null ) {
                                if (logger.isDebugEnabled()) {
                                    logger
                                            .debug("AutoClassifyService.doProcess: about to route workflow job "
                                                    + idInteger
                                                    + " because this container has a workflow ID on it: "
                                                    + nextNewParent.getHandle());
                                }
                                DSWorkflowID theID = new DSWorkflowID(idInteger);
                                DSHandle theUser = event.getPrincipal();
                                DSCredential credential = dssession.getAdminSession().getCredential(theUser);
                                DSSession theSession = dsserver.createSession(
                                        credential, "AutoClassifyService");
                                DSWorkflowManager wfm = dssession.getDSWorkflowManager();
                                for ( int i = 0; i < routingCandidates.length; i++ ) {
                                    routeThisNow(wfm, theSession, theUser, routingCandidates[i], theID);                                
                                }
                            }
                        }
                    }
                }
                break;
            }
            } // end of switch
        } catch (DSException e) {
            logger
                    .error("AutoClassifyService: got this exception fielding events and/or trying to classify: "
                            + e.getClass().getName()
                            + " with this message: "
                            + e.getMessage());
        }

        // Return true to keep going.
        return true;
    }

    /**
     * @param wfm
     * @param theSession
     * @param theUser
     * @param routeThis
     * @param theID
     */
    private void routeThisNow(DSWorkflowManager wfm, DSSession theSession,
            DSHandle theUser, DSHandle routeThis, DSWorkflowID theID) throws DSException {

        // Resolves the routed object to a document and version pair. A document gives its
        // preferred version, a version gives its document, and a weblog entry is used as the
        // version with its weblog as the document. Any other object leaves both null, and the
        // method returns at the dsDoc check after the template lookup.
        DSObject dsObj = theSession.getObject(routeThis, DSSelectSet.NO_PROPERTIES);  
               
        DSObject dsDoc = null;
        DSObject dsVer = null;
        
        if (dsObj instanceof DSDocument) {
			dsDoc = dsObj;
			dsVer = (DSObject) ((DSDocument) dsDoc)
					.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
        } else if (dsObj instanceof DSVersion) {
			dsVer = dsObj;
			dsDoc = (DSObject) ((DSVersion) dsVer)
					.getDocument(DSSelectSet.NO_PROPERTIES);
        } else if (dsObj instanceof DSWeblogEntry) {
			dsVer = dsObj;
			dsDoc = (DSObject) ((DSWeblogEntry) dsVer)
					.getWeblog(DSSelectSet.NO_PROPERTIES);
        }

        DSWorkflow wf = null;
        int wfID = 0;
        // When the template id does not resolve, the method returns at once and the caller goes on
        // to the next container.
        DSWorkflow template = wfm.getWorkflow(theID);

        if (template == null) {
            if (logger.isDebugEnabled()) {
                logger
                        .debug("AutoClassifyService.doProcess: got a null template.  Going on to the next one");
            }
            return;
        } else if (dsObj instanceof DSVersion || dsObj instanceof DSDocument) {
            // When the document is a simple document, versionify is called through the session
            // implementation, and the preferred version is fetched again afterward so dsVer
            // matches the converted document.
            if (theSession.isSimpleDoc(((DSDocument) dsDoc).getHandle())) {
                ((DSSessionImpl) theSession)
                        .versionify(((DSDocument) dsDoc)
                                .getHandle());
                dsVer = (DSObject) ((DSDocument) dsDoc)
                        .getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            }
        }

        if (dsDoc == null) {
            // We couldn't find a document handle
            return;
        }

        // Builds the Documents attribute from the handles' string forms as {document=version}; for
        // example, document A with version B gives {A=B}, and for a weblog entry the weblog fills
        // the document side.
        String Documents = "{" + dsDoc.getHandle() + "="
                + dsVer.getHandle() + "}";

        // Create the WF from the template.
        if (template.isTemplate()) {
            wf = wfm.instantiateWorkflow(template, "DSWorkflow");
        } else {
            wf = wfm.copyWorkflow(template, "DSWorkflow");
        }
        if (wf == null) {
            if (logger.isDebugEnabled()) {
                logger
                        .debug("AutoClassifyService.doProcess: Cannot create workflow from template "
                                + theID.getValue());
            }
            return;
        }
        // The id is captured here because the routing job is started by this number at the end.
        wfID = wf.getDSWorkflowID().getValue();
        wf.setAttribute("Owner", theUser.toString());
        // For the root task, set the resource to the user.
        wf.getRootTask().setResource(theUser);

        wf.setAttribute("Documents", Documents);

        // Also populate TemplateName.
        wf.setAttribute("TemplateName", template.getName());

        // If any notification tasks have a resource, update them to the
        // current owner.
        DSTask[] temp1 = wf.getTasks();
        String temp2;

        // Adjusts tasks whose class name ends with DefaultDSAsynchronousTaskImpl, whose name
        // contains "Re: " and which already have a resource. The resource becomes the routing
        // user, and the name's last word is replaced by a task id. Names that start with "Re: "
        // take the first predecessor's id, and the others take the parent's. For example, "Re:
        // task 12" with predecessor id 40 becomes "Re: task 40".
        for (int i = 0; i < temp1.length; i++) {
            if (temp1[i].getClass().getName().endsWith(
                    "DefaultDSAsynchronousTaskImpl")
                    && temp1[i].getName().contains("Re: ")
                    && temp1[i].getResource() != null) {

                // If there is a resource on this notification, kick to the
                // current owner.
                temp1[i].setResource(theUser);
                temp2 = temp1[i].getName();

                // Update the name, based on either the predecessor's or the
                // parent's task ID.

                if (temp2.startsWith("Re: ")) {
                    temp1[i].setName(temp2.substring(0, temp2
                            .lastIndexOf(" ") + 1)
                            + ((DSTask) temp1[i].getPredecessors().get(0))
                                    .getDSTaskID().getValue());
                } else {
                    temp1[i].setName(temp2.substring(0, temp2
                            .lastIndexOf(" ") + 1)
                            + temp1[i].getParent().getDSTaskID().getValue());
                }

                if (logger.isDebugEnabled()) {
                    logger
                            .debug("AutoClassifyService.doProcess: update notification task to new owner");
                }
            }
        }

        // Now start WF
        try {
            // The routing server is reached over RMI at a URL built from the admin session's
            // server id. When the id has no colon, 1099, the default RMI registry port, is
            // appended, so an id host1 becomes //host1:1099 followed by the fixed service name.
            String serverIDString = dssession.getAdminSession().getServer().getID().toString();
            if ( serverIDString.indexOf( ":" ) == -1 ) {
                serverIDString = serverIDString + ":1099";
            }
            String rmiURL = "//" + serverIDString + "/AmberUtilAPI";
            RemoteDSRouting rmRouting = (RemoteDSRouting) DSConnect
                    .connect(rmiURL);
            rmRouting.startJobServer(wfID);
            if (logger.isDebugEnabled()) {
                logger
                        .debug("AutoClassifyService.doProcess: start routing job "
                                + wfID);
            }
        } catch (Exception e) {
            // A failure to start the job is only logged. The workflow instance created above
            // remains, and the caller continues with the next candidate or container.
            logger.error("AutoClassifyService.doProcess: start routing job: "
                    + e);
        }
      
    }

    /**
     * Returns a new array of the candidates whose class is neither a Rendition nor a Version type
     * and can be a record. Null or empty input gives an empty array. Duplicates collapse in the
     * HashSet, so the output order need not follow the input.
     */
    private DSHandle[] canBeClassified(DSHandle[] candidates)
            throws DSException {
        HashSet<DSHandle> finalCandidates = new HashSet<DSHandle>();
        if (candidates != null && candidates.length > 0) {
            for (int i = 0; i < candidates.length; i++) {
                if (!dssession
                        .isTypeOf(candidates[i].getClassName(), "Rendition")
                        && !dssession.isTypeOf(candidates[i].getClassName(),
                                "Version")
                        && dssession.getDSClass(candidates[i].getClassName())
                                .canBeRecord()) {
                    finalCandidates.add(candidates[i]);
                }
            }
        }
        return finalCandidates
                .toArray(new DSHandle[finalCandidates.size()]);
    }

    /**
     * Saves the same classification data, under its own name and with false as the last argument,
     * on each handle in turn. A DSException leaves the loop early, so the handles before it stay
     * classified.
     */
    private void classifyThese(DSHandle[] classifyTheseHandles,
            DSClassificationData applyThisClassification) throws DSException {
        for (int i = 0; i < classifyTheseHandles.length; i++) {
            DSClassificationHelper helper = dssession.getRMSession()
                    .makeClassificationHelper(classifyTheseHandles[i]);
            if (logger.isDebugEnabled()) {
                logger
                .debug("AutoClassifyService.classifyThese: about to classify this: "
                        + classifyTheseHandles[i]);
            }
            helper.saveClassificationData(applyThisClassification,
                    applyThisClassification.getName(), false);
        }
    }

    /**
     * startService
     * 
     * @param password
     * @param ssStartState
     * @param dsCredential
     * @return boolean
     */
    public boolean startService(String password,
            ServiceStatus ssStartState, DSCredential dsCredential)
            throws RemoteException {

        //set the ds credential of the admin
        adminCredential = dsCredential;

        // Call startService.
        return startService(password, ssStartState);
    }

    /**
     * startService
     * 
     * @param password
     * @param ssStartState
     * @return boolean
     */
    public boolean startService(String password,
            ServiceStatus ssStartState) throws RemoteException {

        // Order matters here: the password is checked before init, and init runs before the mode
        // is taken, so a failed check or init leaves mode unchanged. Every exception, including an
        // invalid password, is rethrown as a RemoteException that carries only the message.
        try {
            // Make sure the password is valid.
            checkPassword(password);

            if (logger.isDebugEnabled()) {
                logger.debug("startService called with state = "
                        + ssStartState.getServiceState() + ", mode = "
                        + ssStartState.getServiceSystemState());
            }

            // We have to call init () here to get the session and event queue
            // set up.
            
            if (logger.isDebugEnabled())
                logger.debug("startService: calling init()...");
            
            init ();

            // Get the mode from the config data.
            String mode = ssStartState.getServiceSystemState();
            if (logger.isDebugEnabled()) {
                logger.debug("startService: setting server mode to " + mode);
            }
            this.mode = mode;

        } catch (Exception ve) {
            ve.printStackTrace();
            logger.error("startService: Caught Exception: " + ve.getMessage());
            throw new RemoteException(ve.getMessage());
        }
        return true;
    }

    /**
     * serviceRestarted
     * 
     * @param sPassword
     *            password
     * @param sServiceName
     *            service name
     * @return boolean
     */
    public boolean serviceRestarted(final String sPassword,
            final String sServiceName) {
        // Accepts any restart notice without checking the password or changing state or mode.
        return true;
    }

    /**
     * updateConfig
     * 
     * @param sPassword
     * @param ssServiceState
     * @param sPreviousConfigDir
     * @return boolean
     * @throws RemoteException,
     *             MonitorException, DSException
     */
    public boolean updateConfig(String sPassword,
            ServiceStatus ssServiceState, String sPreviousConfigDir)
            throws RemoteException, MonitorException, DSException {

        // Validate this credential
        if (!AuthenticationUtilities.validateCredential(sPassword)) {
            // Only the password is validated; no configuration is reread, and the service state
            // and previous directory are ignored.
            logger.warn("updateConfig: Invalid access attempted");
            throw new MonitorException("Invalid access");
        }

        return true;
    }

    /**
     * stopService
     * 
     * @param password
     * @return boolean
     * @throws RemoteException
     */
    public boolean stopService(String password) throws RemoteException {

        // An invalid password returns false here instead of throwing, unlike startService.
        try {
            // Make sure the password is valid.
            checkPassword(password);
        } catch (Exception ve) {
            return false;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("stopService called...");
        }

        logger.info("Stopping AutoClassifyService...");
        // We don't have anything to stop, just set a state
        // to let clients know we are stopping.
        state = "Stopping";
        // The event queue and listener stay registered, so doProcess keeps receiving events after
        // this call; only the reported state changes.
        return true;
    }

    /**
     * killService
     * 
     * @param password
     * @throws RemoteException
     */
    public void killService(String password) throws RemoteException {
        // After validation it only logs: event processing continues and the object stays exported.
        try {
            // Make sure the password is valid.
            checkPassword(password);
        } catch (Exception ve) {
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("killService called...");
        }

        logger.info("Killing AutoClassifyService...");
    }
    
    public boolean pauseService(String password) throws RemoteException {
        // Pausing is not supported, and the password is not checked; this matches canPause.
        return false;
    }

    /**
     * Returns null for an invalid password rather than throwing.
     */
    public ServiceStatus statusService(String password)
            throws RemoteException {
        try {
            // Make sure the password is valid.
            checkPassword(password);
        } catch (Exception ve) {
            return null;
        }
        // Reports the current state and mode. Host name and address are added only when the local
        // host resolves; otherwise the status is returned without them.
        ServiceStatus ssReturn = new ServiceStatus(SERVICE_NAME, state, mode);

        try {
            // Can we get the host name/address?
            InetAddress ia = InetAddress.getLocalHost();
            ssReturn.setServiceHostName(ia.getHostName());
            ssReturn.setServiceHostAddress(ia.getHostAddress());
        } catch (UnknownHostException uhe) {
        }

        return ssReturn;
    }

    public boolean canPause(String password) throws RemoteException {
        return false;
    }

    /**
     * Only the mode is taken from the new status; its service state is logged but not applied to
     * state.
     */
    public boolean changeState(String password,
            ServiceStatus ssNewState) throws RemoteException {
        try {
            // Make sure the password is valid.
            checkPassword(password);
        } catch (Exception ve) {
            return false;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("changeState called with state = "
                    + ssNewState.getServiceState() + " mode = "
                    + ssNewState.getServiceSystemState());
        }

        // If the mode is unchanged, there is nothing to do.
        if (ssNewState.getServiceSystemState().equals(mode)) {
            if (logger.isDebugEnabled()) {
                logger.debug("changeState: Nothing changed.");
            }
            return true;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("changeState: Setting mode to "
                    + ssNewState.getServiceSystemState());
        }
        // Take over the new mode.
        mode = ssNewState.getServiceSystemState();

        // Now we're done.
        if (logger.isDebugEnabled()) {
            logger.debug("changeState: state = " + state + ", mode = " + mode);
        }
        return true;
    }

    /**
     * Always returns null.
     * 
     * @param password
     * @param userHandle
     * @return null
     */
    public DSCredential getCredential(String password, DSHandle userHandle)
            throws RemoteException {
        // Ignores both the password and the user handle, so callers must cope with a null
        // credential.
        return null;
    }
    
    /**
     * Always returns null.
     */
    public DSCredential getCredential(String password) throws RemoteException {
        return null;
    }

    /**
     * Sets the log level.
     * 
     * @param logger
     * @param theLogLevel
     */
    private void setLogLevel(DSLogger logger, String theLogLevel) {
        // Matching is case-insensitive through toUpperCase. An unrecognized name leaves the level
        // unchanged: "warn" sets WARN, but "WARNING" changes nothing.
        String logLevel = theLogLevel.toUpperCase();
        if (logLevel.equals("DEBUG")) {
            logger.setLevel(DSPriority.DEBUG);
        } else if (logLevel.equals("TRACE")) {
            logger.setLevel(DSPriority.TRACE);
        } else if (logLevel.equals("INFO")) {
            logger.setLevel(DSPriority.INFO);
        } else if (logLevel.equals("WARN")) {
            logger.setLevel(DSPriority.WARN);
        } else if (logLevel.equals("ERROR")) {
            logger.setLevel(DSPriority.ERROR);
        } else if (logLevel.equals("FATAL")) {
            logger.setLevel(DSPriority.FATAL);
        } else if (logLevel.equals("LETHAL")) {
            logger.setLevel(DSPriority.LETHAL);
        }
    }

    /**
     * Used in this class only as the key passed to bserver.getConfig when reading the log level.
     */
    private final static String USERNAME_PASSWORD = "123";

    private final static String SERVICE_NAME = "AutoClassifyService";

    /**
     * init both creates and destroys the queue under this name, so renaming it would leave any
     * queue under the old name neither reused nor removed.
     */
    private final static String EVENT_QUEUE_NAME = "AutoClassifyService";

    /**
     * Throws a DSException if the given password is not valid.
     */
    private void checkPassword(String pw) throws DSException {
        // A null password is rejected before validation, and any exception thrown during
        // validation counts as invalid. The resulting DSException is what stopService,
        // killService, statusService and changeState turn into false or null returns.
        boolean valid;
        try {
            valid = pw != null && AuthenticationUtilities.validateCredential(pw);
        } catch (Exception e) {
            valid = false;
        }
        if (valid) {
            return;
        }
        logger.error("checkPassword: Invalid password.");
        throw new DSException(
                DSException.INVALID_PASSWORD,
                "Invalid password.");
    }

}
