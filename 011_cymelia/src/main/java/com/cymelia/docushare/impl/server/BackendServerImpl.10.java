package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSFederationMemberEvent;
import com.cymelia.docushare.event.DSFederationUserEvent;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.exporter.DSContentExporter;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxyImpl;
import com.cymelia.docushare.ingester.impl.IngesterServiceImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.property.DSMixinPropset;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;

public class BackendServerImpl extends AbstractBackendImpl implements BackendServer, IConfigurable, DSService, DSListener {

    /******************************
     * CONTEXTUAL DATA STRUCTURES *
     ******************************/

    IngesterServiceImpl ingesterService;

    public static Map<String, DbClass> classes = null;

    public static Map<String, DSMixinPropset> mixins = null;

    public final DSServerID serverID;

    private DSServerID moderatorID = null;

    /**
     * Maps the IDs of remote federated servers to their server instances.
     * Empty if this site is not in a federation.
     */
    public Map<DSServerID, BackendServer> bservers = new HashMap();

    public static Boolean bserversSynchronizer = new Boolean(true);

    /**
     * For each remote site, true if we think the remote site is up.
     */
    public Map<DSServerID, Boolean> remoteSiteStatus = new HashMap();

    private Map<String, DSApplicationEventDataDescription> appEventsRegistry = null;

    private DSContentExporter contentExporter = null;

    public Logger logger = null;

    private static Set<String> canBeRecord = null;

    @Override
    public boolean federationDoProcess(DSEventObj event) throws Exception {
        logger.trace("BackendServerImpl.federationDoProcess: processing this event type: " + DSEventObj.parseType(event.getType()));
        switch (event.getType()) {
            // Member-added: if the ID is already among the known federation members the event is
            // ignored, so a repeated notification never inserts the site twice.
            case 2097152: { // federation member added
                DSFederationMemberEvent memberEvent = (DSFederationMemberEvent) event;
                DSServerID[] members = getFederationMembers();
                for (int i = 0; i < members.length; i++) {
                    if (members[i].equals(memberEvent.getMemberID())) {
                        logger.trace("BackendServerImpl.federationDoProcess: I already knew that this site was in the federation: " + memberEvent.getMemberID());
                        return true;
                    }
                }
                DbConnection connection = null;
                // The site row and the membership reset share one transaction; any failure rolls
                // both back and is rethrown as a DSException, so the caller never sees a
                // half-added member.
                try {
                    connection = getConnection("DSEventObj.FEDERATION_MEMBER_ADDED");
                    connection.beginTransaction();
                    connection.addSite(memberEvent.getMemberID(), memberEvent.getFederationID());
                    resetFederationMembership(null, memberEvent.getMemberID());
                    logger.trace("BackendServerImpl.federationDoProcess: added this new site to my local tables: " + memberEvent.getMemberID().toString());
                    connection.commit();
                } catch (Exception e) {
                    if (connection != null) connection.rollback();
                    e.printStackTrace();
                    throw new DSException(1127, "Unsuccessful removal of member at notification", e);
                } finally {
                    if (connection != null) releaseConnection(connection);
                }
                logger.trace("federationDoProcess: Added this site: " + memberEvent.getMemberID().toString() + " to this federation: " + memberEvent.getFederationID().toString());
                break;
            }
            case 4194304: { // federation member dropped
                DSFederationMemberEvent memberEvent = (DSFederationMemberEvent) event;
                DbConnection connection = null;
                try {
                    connection = getConnection("DSEventObj.FEDERATION_MEMBER_DROPPED");
                    connection.beginTransaction();
                    // When the dropped member is this server, all user mappings and every site
                    // under the moderator are removed, which takes this server out of the
                    // federation entirely; otherwise only the named site is removed.
                    if (memberEvent.getMemberID().equals(serverID)) {
                        connection.removeUserMapping(null, null, null);
                        connection.removeSite(null, getModeratorID());
                        logger.trace("BackendServerImpl.federationDoProcess: dropped out of the federation, because I got dumped by the moderator");
                    } else {
                        connection.removeSite(memberEvent.getMemberID(), memberEvent.getFederationID());
                        logger.trace("BackendServerImpl.federationDoProcess: dropped this site from my local tables: " + memberEvent.getMemberID().toString());
                    }
                    // moderatorID is cleared on every drop, including when another site is
                    // dropped, so the next getModeratorID() call must supply it again.
                    resetFederationMembership(memberEvent.getMemberID(), null);
                    moderatorID = null;
                    connection.commit();
                } catch (Exception e) {
                    if (connection != null) connection.rollback();
                    e.printStackTrace();
                    throw new DSException(1127, "Unsuccessful removal of member at notification", e);
                } finally {
                    if (connection != null) releaseConnection(connection);
                }
                logger.trace("federationDoProcess: Removed this site: " + memberEvent.getMemberID().toString() + " from this federation: " + memberEvent.getFederationID().toString());
                break;
            }
            case 8388608: { // user mapping added
                DSFederationUserEvent userEvent = (DSFederationUserEvent) event;
                // A mapping whose 'from' handle belongs to this server originated here, so it is
                // not processed a second time.
                if (userEvent.getUserMappedFrom().getServerID().equals(getID())) {
                    logger.trace("federationDoProcess: doing nothing, because the 'from' handle is one of mine: " + userEvent.getUserMappedFrom().toLongString());
                    break;
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("******************USER_MAPPING_ADDED event received");
                }
                List<DSHandle> mapToList = userEvent.getMapToList();
                // A null or empty target list ends processing with nothing stored.
                if (null == mapToList || mapToList.size() == 0) break;
                for (DSHandle mapTo : mapToList) {
                    if (logger.isDebugEnabled())
                        logger.debug("******************mapping from " + userEvent.getUserMappedFrom().toLongString() +
                                " to " + mapTo.toLongString());
                    // should I ignore?
                    if (mapTo.getServerID().equals(getID())) {
                        logger.trace("federationDoProcess: doing nothing, because the 'to' handle is one of mine: " + mapTo.toLongString());
                    }
                    // if X and Y are mapped and both are remote, map X to Y and Y to X
                    else if (!userEvent.getUserMappedFrom().equals(mapTo)) {
                        // Both directions are processed so that each remote user ends up mapped to
                        // the other; a handle mapped to itself is skipped by the test above.
                        processUserMappingAdded(userEvent.getUserMappedFrom(), mapTo);
                        processUserMappingAdded(mapTo, userEvent.getUserMappedFrom());
                    }
                }
                break;
            }
            case 16777216: { // user mapping removed; only logged
                DSFederationUserEvent userEvent = (DSFederationUserEvent) event;
                logger.trace("federationDoProcess: doing nothing, though I've been notified that user " +
                        userEvent.getUserMappedFrom().toLongString() + " has been unmapped from " + userEvent.getUserMappedTo().toLongString());
                break;
            }
            // Event types not handled here are still reported as processed.
            default:
                return true;
        }
        return true;
    }

    /**
     * Looks up the handles already mapped to toHandle and, if there are any, maps the first of
     * them to fromHandle. Nothing is stored when toHandle has no mappings or the first mapping is
     * already fromHandle.
     */
    private void processUserMappingAdded(DSHandle fromHandle, DSHandle toHandle) throws Exception {
        DbConnection connection = null;
        DSHandle[] localMappings = null;
        try {
            connection = getConnection("DSEventObj.FEDERATION_MEMBER_DROPPED");
            // look up the handles already mapped to toHandle
            localMappings = connection.getMappedHandles(null, toHandle);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DSException(1127, "Unsuccessful removal of member at notification", e);
        } finally {
            if (connection != null) releaseConnection(connection);
        }
        // Only localMappings[0] is used; any further entries are ignored.
        if (localMappings == null || localMappings.length == 0) {
            logger.trace("processUserMappingAdded: didn't find a remote mapping for " + toHandle.toLongString() +
                    " so I didn't make a local mapping from any of our people to " + fromHandle.toLongString());
        } else {
            if (localMappings[0].equals(fromHandle)) {
                logger.trace("processUserMappingAdded: I already have a mapping betwee fromHandle " + fromHandle.toLongString() +
                        " and toHandle " + toHandle.toLongString() +
                        " so I didn't make a local mapping from any of our people to " + fromHandle.toLongString());
            } else {
                // store which local handle maps to which remote handle and emit an event so more machines can store it
                try {
                    // use localMappings[0] as the local handle and fromHandle as the remote handle
                    storeUserMapping(localMappings[0], fromHandle, true);
                    logger.trace("processUserMappingAdded: just stored a mapping from " + localMappings[0].toLongString() +
                            " to " + fromHandle.toLongString());
                } catch (DSException de) {
                    logger.trace("processUserMappingAdded 2: I already have a mapping betwee fromHandle " + fromHandle.toLongString() +
                            " and toHandle " + toHandle.toLongString() +
                            " so I didn't make a local mapping from any of our people to " + fromHandle.toLongString());
                }
            }
        }
    }

    /**
     * Called from another server when the remote moderator just established a connection with this server
     *
     * @param moderatorID is the DSServerID assigned to the remote site that is my moderator
     * @throws DSException  if it can't find the remote moderator's server
     * @throws RemoteException  is a java RMI error
     */
    @Override
    public void moderatorIsUp(DSServerID moderatorID) throws DSException, RemoteException {
        logger.trace("BackendServerImpl.moderatorIsUp: registering a federated listener because the moderator just told me that she is up");
        // bservers is guarded by the shared static lock; the moderator is entered with a null
        // server so that a later lookup can fill it in.
        synchronized (bserversSynchronizer) {
            bservers.put(moderatorID, null);
        }
        remoteSiteStatus.put(moderatorID, new Boolean(true));
        // The listener is attached to the moderator's queue named after this server's ID, so
        // federation events addressed to this site reach federationDoProcess.
        getRemoteServer(moderatorID).addEventListener(new DSClientEventListenerProxyImpl(this, 0), getFederationQueueNameFromServerID(getID()));
    }

    /**
     * Creates this server's own federation queue and listens on it, for use when this server has
     * just been made moderator.
     */
    public void registerNewModerator() throws DSException {
        // always gonna register the new listener on myself
        try {
            logger.trace("BackendServerImpl.registerNewModerator: registering me, the moderator for the first time, because I was just made a moderator");
            createNamedEventQueue(getFederationQueueNameFromServerID(getID()), 31457280);
            addEventListener(new DSClientEventListenerProxyImpl(this, 0), getFederationQueueNameFromServerID(getID()));
        } catch (RemoteException re) {
            // not expected, since these calls address this server locally
        }
    }

    private BackendFederationListener federationListener = null;

    /**
     * Tells the moderator about a mapping change; the requesting server passes in the handles
     * that are mapped.
     *
     * @param fromHandle   The DSHandle that maps to toHandle
     * @param toHandle     The DSHandle that is mapped to by fromHandle
     * @param mappingWasAdded     If true, this is an event based upon the addition of the mapping; if
     *                     false, the event is based upon the remobal of a local mapping
     * @throws DSException     either because this method was sent to a non-moderator, or if it wasn't possible to emit the event
     */
    @Override
    public void tellModeratorMemberMappingChange(DSHandle fromHandle, DSHandle toHandle, boolean mappingWasAdded) throws DSException {
        logger.trace("BackendServerImpl.tellModeratorMemberMappingChange: telling moderator about " + fromHandle + " to " + toHandle
                + " mapping was added: " + mappingWasAdded);
        // Only the moderator may broadcast mapping changes; any other server rejects the call with
        // error 1131.
        if (!isModerator()) {
            throw new DSException(1131, serverID.toString());
        }
        if (mappingWasAdded) {
            emitFedMappingAddedEvent(fromHandle, toHandle);
        } else {
            emitFedMappingRemovedEvent(fromHandle, toHandle);
        }
    }

    @Override
    public void tellModeratorMemberListChange(DSServerID memberID, boolean memberAdded) throws DSException {
        logger.trace("BackendServerImpl.tellModeratorMemberListChange: telling moderator about " + memberID +
                " member was " + (memberAdded ? "added." : "dropped."));
        // Member list changes are also moderator-only; the events carry this server's ID as the
        // federation ID.
        if (!isModerator()) {
            throw new DSException(1131, serverID.toString());
        }
        if (memberAdded) {
            emitFedMemberAddedEvent(getID(), memberID);
        } else {
            emitFedMemberRemovedEvent(getID(), memberID);
        }
    }

    /*****************************
     * EXPORTER SERVICE
     *****************************/
    @Override
    public String[] getExportTargetNames()
            throws DSException {
        return getContentExporter().getTargetNames();
    }

    /**
     * Creates the exporter lazily on first use; if creation fails the field stays null, so the
     * next call tries again.
     */
    public DSContentExporter getContentExporter()
            throws DSException {
        if (contentExporter == null) {
            try {
                contentExporter = DSContentExporter.getExporter(logger);
            } catch (Exception ex) {
                throw new DSException(21, "Can't get a content exporter", ex);
            }
        }
        return contentExporter;
    }

    /*****************************
     * APPLICATION EVENTS SERVICE
     *****************************/
    @Override
    public void registerApplicationEvent(DSApplicationEventDataDescription desc)
            throws DSException {
        // The registry is created on first registration. Registering an event type again for the
        // same application replaces its description; registering it for a different application is
        // rejected with error 1144.
        if (appEventsRegistry == null) appEventsRegistry = new HashMap<String, DSApplicationEventDataDescription>();
        String eventType = desc.getEventType();
        if (appEventsRegistry.containsKey(eventType)) {
            DSApplicationEventDataDescription thereNow = appEventsRegistry.get(eventType);
            if (!thereNow.getApplicationName().equals(desc.getApplicationName()))
                throw new DSException(1144,
                        "Event type " + eventType + " is already registered for application " + thereNow.getApplicationName());
        }
        appEventsRegistry.put(desc.getEventType(), desc);
        if (logger.isDebugEnabled())
            logger.debug("BackendServerImpl.registerApplicationEvent registered " + desc.getEventType() + " for " + desc.getApplicationName());
    }

    @Override
    public void unregisterApplicationEvent(String applicationName, String eventType)
            throws DSException {
        boolean foundIt = false;
        if (appEventsRegistry != null) {
            // The loop breaks right after remove(), which keeps the key-set iteration from failing
            // once the map has been changed.
            for (String thisType : appEventsRegistry.keySet()) {
                if (eventType.equals(thisType)) {
                    DSApplicationEventDataDescription desc = appEventsRegistry.get(eventType);
                    if (applicationName.equals(desc.getApplicationName())) {
                        foundIt = true;
                        appEventsRegistry.remove(eventType);
                        if (logger.isDebugEnabled())
                            logger.debug("BackendServerImpl.unregisterApplicationEvent unregistered " + desc.getEventType() + " for " + desc.getApplicationName());
                        break;
                    }
                }
            }
        }
        // Throws 1145 when the type is absent or belongs to a different application, including
        // when nothing was ever registered.
        if (!foundIt) throw new DSException(1145, "Didn't find " + eventType + " for " + applicationName);
    }

    @Override
    public String[] getEventApplicationNames() {
        if (appEventsRegistry == null) return new String[0];
        Set<String> names = new HashSet<String>();
        for (String eventType : appEventsRegistry.keySet()) {
            DSApplicationEventDataDescription desc = appEventsRegistry.get(eventType);
            names.add(desc.getApplicationName());
        }
        return names.toArray(new String[names.size()]);
    }

    @Override
    public String[] getEventTypes(String applicationName) {
        if (appEventsRegistry == null) return new String[0];
        Set<String> types;
        // With a null application name the live key set is returned as an array of every
        // registered type.
        if (applicationName == null) types = appEventsRegistry.keySet();
        else {
            types = new HashSet<String>();
            for (String eventType : appEventsRegistry.keySet()) {
                DSApplicationEventDataDescription desc = appEventsRegistry.get(eventType);
                if (applicationName.equals(desc.getApplicationName())) types.add(desc.getEventType());
            }
        }
        return types.toArray(new String[types.size()]);
    }

    @Override
    public String getEventApplicationLabel(String applicationName, java.util.Locale locale)
            throws DSException {
        // Returns the label of the first registered description for the application, in map
        // iteration order; a missing application or label is reported as an exception.
        if (appEventsRegistry == null) throw new DSException(1146, "No such application: " + applicationName);
        String label = null;
        for (String eventType : appEventsRegistry.keySet()) {
            DSApplicationEventDataDescription desc = appEventsRegistry.get(eventType);
            if (applicationName.equals(desc.getApplicationName())) {
                label = desc.getApplicationLabel(locale);
                break;
            }
        }
        if (label == null)
            throw new DSException(60, "No label for " + applicationName + " in locale " + locale);
        return label;
    }

    @Override
    public String getEventApplicationLabel(String applicationName, List<Locale> orderedLocales)
            throws DSException {
        if (appEventsRegistry == null) throw new DSException(1146, "No such application: " + applicationName);
        String label = null;
        for (String eventType : appEventsRegistry.keySet()) {
            DSApplicationEventDataDescription desc = appEventsRegistry.get(eventType);
            if (applicationName.equals(desc.getApplicationName())) {
                // Locales are tried in the given order and the first non-null label wins; if no
                // locale yields a label, the application name is used instead.
                for (Locale locale : orderedLocales) {
                    label = desc.getApplicationLabel(locale);
                    if (label != null) break;
                }
                // as a 'last chance', return the application name as the label
                if (label == null) {
                    if (logger.isDebugEnabled())
                        logger.debug("No label found for application " + applicationName + ", using application name");
                    label = applicationName;
                }
            }
        }
        // Unlike the single-locale overload, an unregistered application does not throw here and
        // simply gets its own name as the label.
        if (label == null) {
            if (logger.isDebugEnabled())
                logger.debug("Not registered: " + applicationName + ", returning application name");
            label = applicationName;
        }
        return label;
    }

    @Override
    public DSApplicationEventDataDescription getApplicationEventDataDescription(String eventType)
            throws DSException {
        DSApplicationEventDataDescription desc = null;
        if (appEventsRegistry != null) {
            desc = appEventsRegistry.get(eventType);
        }
        return desc;
    }

    /**
     * Reports whether the "GlyphScan_Socket" ingester socket is enabled; an RMI failure counts as
     * not running.
     */
    private boolean glyphScanIsRunning() throws DSException {
        boolean status;
        try {
            String[] enabledSockets = ingesterService.getEnabledSockets();
            status = false;
            for (int i = 0; i < enabledSockets.length; i++) {
                if (enabledSockets[i].equals("GlyphScan_Socket")) {
                    status = true;
                    break;
                }
            }
        } catch (java.rmi.RemoteException re) {
            status = false;
        }
        return status;
    }

    /**
     * Clears the static class, mixin and record caches before reloading, so every instance sees
     * the reloaded definitions.
     */
    public void resetClasses(DbConnection connection) throws DSException {
        classes = null;
        mixins = null;
        canBeRecord = null;
        getDSClasses(connection);
    }

    @Override
    public DbClass[] getDSClasses() throws DSException {
        DbConnection connection = null;

        // not catching exceptions here
        if (classes != null)
            return classes.values().toArray(new DbClass[classes.size()]);

        try {
            connection = getConnection("getDSClasses");
            return getDSClasses(connection);
        } finally {
            if (connection != null)
                releaseConnection(connection);
        }
    }

    private static Boolean getClassesSynchronizer = new Boolean(true);

}
