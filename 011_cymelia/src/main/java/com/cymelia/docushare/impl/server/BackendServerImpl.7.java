package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbQueueInfo;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import org.apache.log4j.Logger;

public class BackendServerImpl extends AbstractBackendImpl implements BackendServer, IConfigurable, DSService, DSListener
{
	/**
	 * This is static, so it is shared by every instance of this class in the JVM.
	 */
	private static long schemaVersion;
	/**
	 * Starting as true means every check of admin or write mode fails until setExpired(false) is
	 * called.
	 */
	private boolean expired = true;  // the license is checked until this is cleared by setExpired
	private AccessTrackerThread accessTracker = null;
	private EventCleanupThread eventCleanup = null;
	private ReceiverHeartbeat receiverHeartbeatThread = null;
	public  DSServerPropertyBean b = new DSServerPropertyBean();

	public Logger logger = null;

	private String state = "Unknown";
	private String mode = "ReadWrite";   // ReadWrite, ReadOnly, Admin are allowed values



	/**
	 *  Query the last time that schemas were changed.
	 *
	 *  @exception DSException if there is a problem querying the database.
	 *  @return date of last schema change.
	 */
	@Override
	public Date getLastSchemaChangeTime() throws DSException {
		DbConnection connection = null;
		try {
			connection = getConnection("getLastSchemaChangeTime");
			// The connection is released only if it was actually obtained, so a failure in
			// getConnection does not lead to a release of null.
			return connection.getLastSchemaChangeTime();
		} finally {
			if (connection != null)
				releaseConnection(connection);
		}

	}



	/**
	 *  Query the last time that labels were changed.
	 *
	 *  @exception DSException if there is a problem querying the database.
	 *  @return date of last label change.
	 */
	@Override
	public Date getLastLabelChangeTime() throws DSException {
		DbConnection connection = null;
		try {
			connection = getConnection("getLastLabelChangeTime");
			return connection.getLastLabelChangeTime();
		} finally {
			if (connection != null)
				releaseConnection(connection);
		}
	}

	/**
	 *  Record a new schema version of the database.
	 */
	public void updateSchemaVersion(long sv)
	{
		schemaVersion = sv;
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	//  Event listener state and methods
	///////////////////////////////////////////////////////////////////////////////////////////


	/**
	 *  This is the set of emit-queues for events.  Each receiver/listener gets its own
	 *  queue, keyed by a name for that receiver.  For Listeners, the name is automatically generated
	 *  by BackendServerImpl.  For Receivers, a prefix for the name can be supplied by the caller.
	 *  Synchronize on emitters when adding or removing emitters from these data structures to
	 *  prevent a strange state.
	 */
	Map <String, DSBlockingQueueEmitter> emitters = new ConcurrentHashMap <String, DSBlockingQueueEmitter>();
	/**
	 * These two maps are plain HashMaps and rely on the emitters lock for every change.
	 */
	Map <String, DSBlockingQueueDispatcher> dispatchers = new HashMap <String, DSBlockingQueueDispatcher>();
	Map <DSClientEventListenerProxy, String> proxyToName = new HashMap <DSClientEventListenerProxy, String>();  // for Listeners
	Map <String, Integer> queuesEventMasks = new ConcurrentHashMap<String, Integer>(); // event masks by queue name
	Set <String> persistableQueues = new CopyOnWriteArraySet<String>();    // persistable queue names


	/**
	 *  Wrapper to add a new emitter.
	 *  Synchronize it as noted elsewhere.
	 *  This is better than passing this sync requirement to the calling code.
	 *  @param queueName = name to use for the new emitter
	 *  @param newEmitter = new emitter that is being added
	 */
	private void addEmitter (String queueName, DSBlockingQueueEmitter newEmitter)
	{
		synchronized (emitters)
		{
			// The mask and persistable set are updated under the same lock, so readers that take
			// the lock see all three tables agree for a given queue.
			emitters.put (queueName,  newEmitter);   // all receivers/listeners get one of these
			queuesEventMasks.put (queueName, new Integer (newEmitter.getTypes()));
			if (newEmitter.isNamedQueue())
				persistableQueues.add (queueName);
		}
	}


	/**
	 *  Wrapper to remove an emitter.
	 *  Synchronize it as noted elsewhere.
	 *  This is better than passing this synch requirement to the calling code.
	 *  @param queueName = name of emitter to remove
	 */
	private void removeEmitter (String queueName)
	{
		synchronized (emitters)
		{
			emitters.remove (queueName);
			queuesEventMasks.remove (queueName);
			persistableQueues.remove (queueName);
		}
	}


	/**
	 * Test to see if we have the supplied EventReceiver/Listener.
	 * Synchronized because of removeEmitter.
	 */
	private boolean haveEmitter (String queueName)
	{
		synchronized (emitters)  // removeEmitter can change this one
		{
			// The map is concurrent, but the lock makes this check wait for any add or remove
			// already in progress to finish.
			return emitters.keySet().contains (queueName);
		}
	}


	/**
	 * Counter appended to generated queue names ("prefix.N") to make them unique.
	 */
	int nameUniqueness = 1;


	/**
	 *  Adds an event Listener.
	 *  Creates an Emitter with specified event mask and a Dispatcher that pushes
	 *   its events to the Listener.  Each Listener gets a separate emitter queue,
	 *   which also lets events pile up if one Listener becomes stuck.
	 *
	 *  @param theRemoteListener = proxy to a remote listener, can comm back to client
	 *  @param emitMask = mask of event types that client wants to receive
	 *  @param emitPrefix = prefix of the unique ID that will be assigned to this listener.
	 *          If null, current time is used.
	 */
	@Override
	public void addEventListener (final DSClientEventListenerProxy theRemoteListener, final int emitMask, String emitPrefix )
		throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		DSBlockingQueueDispatcher dispatcher = null;
		synchronized (emitters)   // prevent Listeners from ever accidentally disappearing...
		{
			// The counter is bumped inside the lock so that two callers using the same prefix
			// still get different names. Example: prefix "app" gives "app.1", then "app.2".
			String newQueueName = (emitPrefix != null ? emitPrefix : Long.toString (System.currentTimeMillis()))
									+ "." + Integer.toString (nameUniqueness++);    // combine input with a unique number
			// The proxy is recorded so that removeEventListener can find the queue again from the
			// proxy alone.
			proxyToName.put (theRemoteListener, newQueueName);       // we'll need this later, if the Listener drops
			DSBlockingQueueEmitter emitter = new DSBlockingQueueEmitter (this, newQueueName, emitMask, getQueueSize());   // new emitter
			addEmitter (newQueueName, emitter);
			dispatcher = new DSBlockingQueueDispatcher (emitter, theRemoteListener, this);      // manage it
			dispatchers.put (newQueueName, dispatcher);
			// The dispatcher is started while the lock is held, so it cannot run before its map
			// entries exist.
			dispatcher.startIt();    // so easy to miss this
		}
	}



	/**
	 *  Adds an event-Listener with an emitter that already exists.
	 *
	 *  @param theRemoteListener = proxy to a remote listener, can comm back to client
	 *  @param queueId = id of the emitter queue
	 *  @exception DSException if the queue doesn't exist or already has a live Listener
	 */
	@Override
	public void addEventListener (final DSClientEventListenerProxy theRemoteListener, String queueId )
		throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		DSBlockingQueueEmitter emitter = null;
		DSBlockingQueueDispatcher dispatcher = null;
		synchronized (emitters)
		{
			emitter = emitters.get (queueId);
			dispatcher = dispatchers.get (queueId);
		}

		if (emitter == null)
			throw new DSException (1154, "No such queue: " + queueId);

		// The ping runs outside the lock because it is a remote call that may be slow or may hang.
		// That is why the state has to be checked again under the lock further down.
		if (dispatcher != null)      // there is already a Listener.  See if this old proxy is still alive...
		{
			try {
				// If ping returns normally the old listener is alive. The DSException thrown next
				// is not a RemoteException, so it passes through the catch below and reaches the
				// caller.
				dispatcher.getProxy().ping();    // To see if listener still alive.  ping() throws exception if listener is dead
				logger.info ("Listener already exists for " + queueId);
				throw new DSException (1111, "Listener already exists for " + queueId);
			} catch (RemoteException e) {    // old listener is unreachable
				logger.info ("Unreachable Listener exists for " + queueId + ", shutting old one down before going ahead with the add.");
				try {
					// This removal goes through the normal path. If this is a named queue, the
					// emitter survives, which this method relies on to reattach.
					removeEventListener(dispatcher.getProxy());
				} catch (DSException e2) {
					logger.trace ("addEventListener: remove of existing listener failed, queue " + queueId +
							".  This exception: " + e2.getClass().getName() + " with message: " + e2.getMessage());
				}
			}
		}

		// Potential for a race condition above means that I need to check again,
		// to be sure that there isn't now a new listener where there wasn't before.
		synchronized (emitters)
		{
			// Another thread may have registered this same proxy, or a new dispatcher for this
			// queue, while the ping was running unlocked. Either case is rejected instead of
			// replacing the live entry.
			if (proxyToName.get (theRemoteListener) != null)
				throw new DSException (1111, "Listener already exists for " + queueId + " (race occurred)");
			if (dispatchers.get(queueId) != null)
				throw new DSException (1111, "Listener already exists for " + queueId + " (race 2 occurred)");

			proxyToName.put (theRemoteListener, queueId);         // we'll need this later, if the Listener drops
			dispatcher = new DSBlockingQueueDispatcher (emitter, theRemoteListener, this);      // manage it
			dispatchers.put (queueId, dispatcher);
			dispatcher.startIt();    // so easy to miss this
		}


	}



	/**
	 * Removes an event Listener from BackendServerImpl context.
	 *
	 * @param proxy = proxy to address call to an event Listener
	 */
	@Override
	public void removeEventListener (final DSClientEventListenerProxy proxy)
		throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		synchronized (emitters)
		{
			String queueName = proxyToName.get (proxy);
			if (queueName == null)    // We don't know (or no longer know) this listener
				return;
			DSBlockingQueueDispatcher dispatcher = dispatchers.get (queueName);
			if (dispatcher == null)  // don't have it
				return;
			if (!dispatcher.getProxy().equals (proxy) )
			{
				logger.info ("BackendServerImpl.removeEventListener:  Impossible case:  removing listener on this queue: " + queueName +
							 " but it wasn't my proxy.  Almost removed a different listener");
				return;   // don't even try to shutdown...this is a weird bug
			}
				// The dispatcher is shut down before it is dropped from the map, so no running
				// dispatcher is left without an entry through which it could later be found and
				// stopped.
				dispatcher.shutdown();
				dispatchers.remove (queueName);
				// Every queue that has a dispatcher was given an emitter when it was created, so
				// the emitter is not checked for null.
				DSBlockingQueueEmitter emitter = emitters.get (queueName);   // this is the emitter that corresponds to <code>proxy</code>
				// A named queue keeps its emitter and its proxy mapping after the listener goes.
				// Its events go on being collected, and a later addEventListener by queue id can
				// attach to it again. Only ad hoc queues are fully torn down here.
				if (!emitter.isNamedQueue())   // but don't clean up a named queue
				{
					removeEmitter (queueName);
					proxyToName.remove (proxy);
				}
				return;
		}
	}    // removeEventListener


	/**
	 *  Adds an event receiver.  This creates an event-Emitter, which emits events into a queue
	 *  which is limited in size, and registers it with the heartbeat thread.
	 *  @param eventMask = type of event that client wants to receive.
	 *  @param emitPrefix = prefix of the unique ID that will be assigned to this receiver.
	 *          If null, current time is used.
	 *  @return the name of the new queue
	 */
	@Override
	public String addEventReceiver (final int eventMask, String emitPrefix) throws DSException
	{
		String newQueueName = null;
		DSBlockingQueueEmitter emitter = null;
		synchronized (emitters)   // prevent Listeners from ever accidentally disappearing...
		{
			// The name uses the same scheme and the same counter as listener queues, so receiver
			// and listener names never collide within one server run.
			newQueueName = (emitPrefix != null ? emitPrefix : Long.toString (System.currentTimeMillis()))   // if client doesn't know the queue
								+ "." + Integer.toString (nameUniqueness++);    // combine input with a unique number
			emitter = new DSBlockingQueueEmitter (this, newQueueName, eventMask, getQueueSize());   // new emitter
			addEmitter (newQueueName, emitter);
		}

		// Start up the heartbeat thread
		if (receiverHeartbeatThread == null)
		{
			if (logger.isTraceEnabled())
				logger.trace ("Starting receiverHeartbeat thread");
			receiverHeartbeatThread = new ReceiverHeartbeat (this);
			receiverHeartbeatThread.start();
		}
		// Only receivers are registered for heartbeat. Listener queues are drained by their own
		// dispatcher thread.
		receiverHeartbeatThread.register (emitter);

		return newQueueName;    // that's the only way that the client can get the queue
	}


	/**
	 *  Removes an event receiver from the BackendServerImpl context
	 *
	 * @param listenerKey = key that identifies this receiver's queue.
	 */
	@Override
	public void removeEventReceiver (String listenerKey) throws DSException
	{
		removeEmitter (listenerKey);
	}






	/**
	 *  Create a named receiver queue, which will persist when it's not connected to anything.
	 *  If the queue already exists, only its event mask is changed.
	 *  @param queueName = name of this new receiver.
	 *  @param types     = event types to associate with the new receiver.
	 *  @return true if a new queue was created
	 */
	@Override
	public boolean createNamedEventQueue (String  queueName, int types)
			throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		// This cast assumes that any existing queue under this name was made as a named queue. An
		// ad hoc queue using the same name would fail the cast here.
		DSNamedBlockingQueueEmitter emitter = (DSNamedBlockingQueueEmitter) emitters.get (queueName);
		if (emitter != null)    // already have this queue
		{
			if (emitter.getTypes() == types)     // easy case
				return false;

			// Gotta change the event mask
			DbConnection connection = null;
			try {
				connection = getConnection("changeEventMask");
				// The database mask is changed before the in-memory emitter. If the database call
				// throws, the emitter keeps its old mask and the two still agree.
				connection.changeEventMask (queueName, types);
			} finally {
				if (connection != null)
					releaseConnection(connection);
			}
			emitter.setTypes (types);      // set the new types for the emitter
			queuesEventMasks.put (queueName, new Integer (types));
			return false;    // we're done here
		}
		// else need to create whole new named entry
		emitter = new DSNamedBlockingQueueEmitter (this, queueName, types, getQueueSize(queueName) ); // new emitter
		// The emitter is visible before its database row exists. If createNewQueue throws, the
		// in-memory queue stays registered with no row behind it.
		addEmitter (queueName, emitter);
		DbConnection connection = null;
		try {
			connection = getConnection("createNamedEventQueue");
			connection.createNewQueue (queueName, types);
		} finally {
			if (connection != null)
				releaseConnection(connection);
		}
		return true;
	}


	public Map <String, Integer> getQueuesEventMasks() { return queuesEventMasks; }
	public Set <String> getPersistableQueueNames() { return persistableQueues; }


	/**
	 *  Get the default size of the event queue.
	 *  This size governs the number of queued event records possible
	 *   before the source of events becomes blocked.
	 */
	public int getQueueSize()
	{
		int queueSize = 1000;
		try {
			// If the property is not set, the default of 1000 events is used. A value that does
			// not parse also falls back to 1000, and the error is logged.
			if (System.getProperty ("com.cymelia.docushare.event.queuesize.default") == null)
				return queueSize;
			return Integer.parseInt (System.getProperty ("com.cymelia.docushare.event.queuesize.default"));
		}
		catch (NumberFormatException e) {
			logger.error ("BackendSessionImpl.getQueueSize:  Got the java.lang.NumberFormatException on an ad hoc queue");
			e.printStackTrace();
			return queueSize;
		}
	}


	/**
	 *  Get the size of a specific queue, falling back to the default size.
	 */
	public int getQueueSize (String queueName)
	{
		int queueSize = 1000;
		try {
			// A size set for this queue by name takes precedence over the default property. If the
			// named value does not parse, the method falls back to 1000, not to the default
			// property.
			if (System.getProperty ("com.cymelia.docushare.event.queuesize." + queueName) != null)
				return Integer.parseInt (System.getProperty ("com.cymelia.docushare.event.queuesize." + queueName));
			if (System.getProperty ("com.cymelia.docushare.event.queuesize.default") == null)
				return queueSize;
			return Integer.parseInt (System.getProperty ("com.cymelia.docushare.event.queuesize.default"));
		}
		catch (NumberFormatException e) {
			logger.error ("BackendSessionImpl.getQueueSize:  Got the java.lang.NumberFormatException on queue: " + queueName);
			e.printStackTrace();
			return queueSize;
		}
	}


	/**
	 *  Called at startup to recreate the queues which should be persistable.
	 *  Note that very little checking is done for duplicate names.
	 */
	private void startNamedEventQueues() throws DSException
	{
		DbConnection connection = null;
		try {
			connection = getConnection("startNamedEventQueues");
			ArrayList<DbQueueInfo> queueInfo = connection.getQueueInfo();
			// When no queues are persisted there is nothing to rebuild, and the finally block
			// still releases the connection.
			if (queueInfo.size() == 0)
				return;

			for (int i=0; i < queueInfo.size(); i++)
			{
				int queueSize = getQueueSize (queueInfo.get(i).queueName);   // the queue's own size, or the default size
				logger.info ("startNamedEventQueues: " + queueInfo.get(i).queueName + " queueSize " + queueSize + ", events " + queueInfo.get(i).numberOfEvents);
				// Must be guaranteed to fit the existing rows, because if less then the queue will be prematurely full and the records won't come out
				if (queueSize < queueInfo.get(i).numberOfEvents)
					queueSize = queueInfo.get(i).numberOfEvents + 50;

				DSNamedBlockingQueueEmitter emitter = new DSNamedBlockingQueueEmitter (this, queueInfo.get(i).queueName,
						                                                      queueInfo.get(i).types, queueSize);
				emitter.init (connection);     // build up the queue
				// The emitter is registered only after init has loaded its stored events, so
				// receivers never see a half-filled queue.
				addEmitter (queueInfo.get(i).queueName, emitter);
			}
		} finally {
			if (connection != null)
				releaseConnection(connection);
		}

	}      // startNamedEventQueues




	/**
	 *  Destroy a receiver queue, shutting down its dispatcher if any.
	 *  For a named queue, the persisted queue is also removed.
	 *  @param queueName = name of receiver previously created with createNamedEventQueue
	 */
	@Override
	public void destroyNamedEventQueue (String queueName) throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{

		// These map reads run without the emitters lock, unlike the listener paths that change
		// these maps.
		DSBlockingQueueDispatcher dispatcher = dispatchers.get (queueName);   // get the thing that does the dispatching
		if (dispatcher != null)
		{
			dispatcher.shutdown();
			proxyToName.remove (dispatcher.getProxy());
			dispatchers.remove (queueName);
		}

		DSBlockingQueueEmitter emitter = emitters.get (queueName);   // might not exist
		if (emitter == null)
			throw new  DSException (1154, "No such queue: " + queueName);

		// The emitter is removed from memory before the database row. If destroyNamedQueue then
		// throws, the queue comes back at the next startup from its persisted row.
		removeEmitter (queueName);    // this includes synch and removing the various combos from tables
		if (!emitter.isNamedQueue())   // just an emitter, but not persistent...done now
			return;

		// removing persistence info
		DbConnection connection = null;
		try {
			connection = getConnection("destroyNamedEventQueue");
			connection.destroyNamedQueue (queueName);
		} finally {
			if (connection != null)
				releaseConnection(connection);
		}
	}




	/**
	 *  Reset a named queue: stop any emitters blocked on the current queue, drop it,
	 *   and rebuild it from the persisted state in the database.
	 */
	private void resetNamedEventQueue (String queueName) throws DSException
	{
		// The whole rebuild, including the database read, runs under the emitters lock. This way
		// no add, remove or lookup that takes the lock can see the gap between dropping the old
		// emitter and adding the new one.
		synchronized (emitters)   // very important lock
		{
			DSBlockingQueueEmitter emitterToRemove = emitters.get (queueName);
			if (emitterToRemove != null)
				emitterToRemove.stopAnyBlockedEmitters();   // don't want excess events piling up
			// The old emitter is taken out directly, not through removeEmitter, so its mask and
			// persistable entries stay in place until addEmitter below overwrites them. If the
			// name is no longer in the database, those entries remain with no emitter behind them.
			emitters.remove (queueName);    // prevent other from seeing it...important

			// Create new emitter
			DbConnection connection = null;
			try {
				connection = getConnection("startNamedEventQueues");
				ArrayList<DbQueueInfo> queueInfo = connection.getQueueInfo();

				for (int i=0; i < queueInfo.size(); i++)
				{
					if (!queueInfo.get(i).queueName.equals (queueName))
						continue;
					int queueSize = getQueueSize (queueInfo.get(i).queueName);
					// Have to make sure that it will fit all of the persisted events, or they might be lost
					if (queueSize < queueInfo.get(i).numberOfEvents)
						queueSize = queueInfo.get(i).numberOfEvents + 50;

					DSNamedBlockingQueueEmitter emitter = new DSNamedBlockingQueueEmitter (this, queueInfo.get(i).queueName,
																				  queueInfo.get(i).types, queueSize);
					emitter.init (connection);     // build up the queue
					addEmitter (queueInfo.get(i).queueName, emitter);
				}
			} finally {
				if (connection != null)
					releaseConnection(connection);
			}
		}  // synchronized (emitters)
	}   // resetNamedEventQueue



	/**
	 *  Check that a receiver can attach to an existing queue, and optionally reload
	 *   a named queue from its persisted contents.
	 *  @param queueName = name of the existing queue
	 *  @param reloadQueue = set true if the Named Queue needs to be reset on the server side.
	 *  @exception DSException if the queue doesn't exist or already has a dispatcher
	 */
	public void addEventReceiver (String  queueName, boolean reloadQueue) throws DSException
	{
		// These checks do not hold the lock, so a dispatcher could attach between this check and
		// the reset below.
		if (emitters.get (queueName) == null)
				throw new DSException (1154, queueName);
		if (dispatchers.get (queueName) != null)
				throw new DSException (1155, queueName);
		if (reloadQueue)
			resetNamedEventQueue (queueName);
	}   // addEventReceiver



	public int getQueuedEventCount (String queueName) throws DSException
	{
		DSBlockingQueueEmitter emitter = emitters.get (queueName);
		// An unknown queue counts as zero events, not as an error.
		return ((emitter == null) ? 0 : emitter.getQueuedEventCount());
	}



	/**
	 *  Return events from the Emitter queue.
	 *  <code>queueName</code> is the id of the queue associated with the Receiver object.
	 *  @param queueName = id of emitter queue in the Server app
	 *  @param handleCount = maximum number of handles desired in events
	 *  @param eventCount = maximum number of events to return
	 *  @param blockThisManyMilliseconds = maximum amount of time to wait on an empty
	 *                  event queue before returning with an empty event array.
	 */
	@Override
	public DSEventObj[] receiveEvents (String queueName, int handleCount, int eventCount,
									   long blockThisManyMilliseconds) throws DSException
	{
		DSBlockingQueueEmitter emitter = emitters.get (queueName);
		if (emitter == null)
			throw new DSException (1163, "Receiver is not present");

		return emitter.receiveEvents (handleCount, eventCount, blockThisManyMilliseconds);

	}  // receiveEvents


	/**
	 * Return an array of event-batches from the Emitter.
	 * @param maxEventCount          = the desired maximum number of events
	 * @param elapsedTimeSinceLastBatchEvent = if an Event has been queued longer than this time ago, then don't wait in this method
	 * @param returnAfterThisLong    = if the queue is empty, don't wait any longer before returning an emptyish set of DSEventBatch objects
	 */
	public DSEventBatch[] getBatches (String queueName, int maxEventCount,
			long elapsedTimeSinceLastBatchEvent, long returnAfterThisLong) throws DSException
	{
		DSBlockingQueueEmitter emitter = emitters.get (queueName);
		// An unknown queue name gives a null emitter here as well. Unlike receiveEvents, there is
		// no "Receiver is not present" check.
		return emitter.getBatches (maxEventCount,
				   elapsedTimeSinceLastBatchEvent, returnAfterThisLong);
	}


	/**
	 * Commit delivered events through the event cleanup thread.
	 */
	public void commitEvent (String queueName, String[] batchIDs, int[] sequenceNumbers) throws DSException
	{
		eventCleanup.commitEvent (queueName, batchIDs, sequenceNumbers);
	}


	public void commitEventInternal (String queueName, String[] batchIDs, int[] sequenceNumbers)
			throws InterruptedException
	{
		// This variant can be interrupted, where commitEvent reports problems as DSException.
		eventCleanup.commitEventInternal (queueName, batchIDs, sequenceNumbers);
	}



	/**
	 *  Client calls this to close the connection.  Only named queues may be closed;
	 *   the queue itself is persistent.
	 * @param queueName = id of emitter queue in the Server app
	 */
	public void closeEventReceiver (String queueName) throws DSException
	{
		DSBlockingQueueEmitter emitter = emitters.get (queueName);
		// An unknown name gives a null emitter, and a NullPointerException here, not a
		// DSException.
		if (emitter.isNamedQueue())
			return;  // it's fully closed now
		// Closing a non-named queue is not supported
		else {
			logger.error ("BackendServerImpl.closeEventReceiver: attempt to close a non-named queue: " + queueName);
			throw new DSException (1154, queueName);
		}
	}  // closeEventReceiver


		/**
		 * Are all emitter queues with exactly this event mask empty?
		 * @param eventMask = event mask of the queues to check
		 * @return true if all of the queues are empty (or didn't have any to compare)
		 */
	public boolean areTheseQueuesEmpty (int eventMask)
	{
		boolean thisOne = true;
		synchronized (emitters)
		{
			// The lock keeps queues from being added or removed during the scan. Only queues whose
			// mask matches exactly count, not queues that share some of its bits.
			for (DSBlockingQueueEmitter nextEmitter : emitters.values())
			{
				if ((nextEmitter.getTypes() == eventMask) && (nextEmitter.size() != 0))
				{
					thisOne = false;     // that queue is not empty -- no need to keep looking
					break;
				}
			}
		}
		// This is true when no queue has this mask.
		return thisOne;
	}   // areTheseQueuesEmpty





	/**
	 *  Current mode of the system.
	 */
	public String getMode() { return mode; }


	/**
	 *  True if running in Admin mode.
	 *  Throws now if expired is flagged
	 */
	public boolean adminModeNeeded() throws DSException
	{
		// While the flag is set, every call that needs admin or write mode throws. readModeNeeded
		// and runningAndNotReadonly skip this check.
		if (expired)
			  licenseExpired();
		return (state.equals("Running") && mode.equals("Admin"));
	}


	/**
	 *  Throws now if expired is flagged
	 * @return
	 *  false only if state is not "Running"
	 *  false also if mode is not ReadWrite
	 *  true should allow updates to DS
	 * @throws DSException
	 */
	public boolean readWriteModeNeeded() throws DSException
	{
		if (expired)
			  licenseExpired();
		return (state.equals("Running") && mode.equals("ReadWrite"));
	}


	/**
	 *  True if running in ReadWrite or ReadOnly mode.
	 */
	public boolean readModeNeeded()
	{
		return (state.equals("Running") && (mode.equals("ReadWrite") || mode.equals("ReadOnly")));
	}


	/**
	 * True if running and not in ReadOnly mode.
	 */
	public boolean runningAndNotReadonly()
	{
		return (state.equals("Running") && !mode.equals("ReadOnly"));
	}




	/**
	 *  Throw an exception with the correct error code.
	 *
	 * @exception DSLicenseException always
	 */
	private void licenseExpired() throws DSException
	{
		String date  = null;
		int errcode = 0;
		try
		{
			Date[] effectiveRange = getEffectiveDate();
			Date now = new Date();
			// Index 1 is taken as the end of the effective range and index 0 as the start. When
			// the current time lies inside the range, both are left as null and 0 and the
			// exception still goes out with code 0.
			if (now.compareTo (effectiveRange[1]) > 0)
			{
				date = effectiveRange[1].toString();
				errcode = 58;
			} else if ( now.compareTo (effectiveRange[0]) < 0 ) {
				date = effectiveRange[0].toString();
				errcode = 59;
			}
		}  // try getting the effective date, hopefully without any exceptions thrown
		catch (Exception e)
		{
			// Any failure while reading the range, including a null or short array, is reported as
			// the general out-of-range license error.
			throw new DSLicenseException (34, "Current time is outside license effective dates, Exception was "
					  + e.getClass().getName() + ", with this message: " + e.getMessage());
		}
		// This line always throws, so callers can treat a call to licenseExpired as ending the
		// path.
		throw new DSLicenseException (errcode, date);
	}    // licenseExpired




	/**
	 *  Flag whether the license has expired.
	 */
	public void setExpired (boolean val)
	{
		expired = val;
	}




	/**
	 *  Get the label data for all of the operations.
	 *   Finding out the current locale is outside the scope of this function.
	 *  @param locale = Locale to use, e.g. fr-CA
	 *  @return a Map of operation labels in the locale
	 */
	@Override
	public java.util.Map getOpLabels (Locale locale) throws DSException
	{
		if (logger.isDebugEnabled())
		logger.debug ("BackendServerImpl.getOpLabels: doing this locale: " + locale);
		DbConnection connection = null;
		try
		{
			connection = getConnection("getOpLabels");
			return connection.getOpLabels (locale);
		}
		catch (DatabaseException e) {
			// Database errors keep their own error code when rewrapped.
			throw new DSException (e.errorCode, e);
		}
		finally {
			if (connection != null)
				releaseConnection(connection);
		}
	}




	///////////////////////////////////////////////////////////////////////////////////////////////
	//  Access/Audit Data.
	///////////////////////////////////////////////////////////////////////////////////////////////



	public void addAccessData (DSHandle[] h, int op, String comment, DSHandle where)
	{
		// Events are dropped without notice when capture is off, when there are no handles, or
		// before the tracker exists.
		if (!b.getEnableAccessDataCapture()
			 || h == null || h.length == 0 || accessTracker == null )
			   return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("1", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // the user whose account is acting
				where,
				null);

		return;    // it went fine, if no throwable
	}


	public void addAccessData (DSHandle[] h, int op, String comment, Map<String, Object> propMap,
							   DSPropDesc[] calcPropDesc, DSAclEntry[] addAce, DSAclEntry[] removeAce,
							   DSAclEntry[] replaceAce, DSHandle[] addL, DSHandle where)
	{
		if (!b.getEnableAccessDataCapture()
			 || h == null || h.length == 0 || accessTracker == null )
			   return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("2", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // properties which were involved in the logging operation
				propMap,
					   // property descriptors
				calcPropDesc,
					   // ACEs that were added
				addAce,
					   // ACEs that were removed
				removeAce,
					   // ACEs that were changed
				replaceAce,
					   // handles that were dropped
				addL,
					   // the user whose account is acting
				where,
				null);

		return;    // it went fine, if no throwable
	}



	public void addAccessData (DSHandle[] h, int op, String comment, DSPropSet prop, DSHandle where)
	{
		if (!b.getEnableAccessDataCapture()
			 || h == null || h.length == 0 || accessTracker == null )
			   return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("3", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // the properties involved in this request
				prop,
					   // the user whose account is acting
				where,
				null );

		return;    // it went fine, if no throwable
	}




	@Override
	public void addAccessData(DSHandle[] h, int op, String comment, DSHandle where, Date when)
	{
		if (!b.getEnableAccessDataCapture()
			  || h == null || h.length == 0 || accessTracker == null )
				return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("4", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // always null
				null,
					   // the user whose account is acting
				where,
					   // the provided when data
				when );

		return;    // it went fine, if no throwable
    }





	@Override
	public void addAccessData(DSHandle[] h, int op, String comment, DSPropSet prop, DSHandle where, Date when)
	{
		if (!b.getEnableAccessDataCapture()
			   || h == null || h.length == 0 || accessTracker == null )
				return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("5", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // the properties involved in this request
				prop,
					   // the user whose account is acting
				where,
					   // the provided when data
				when );

		return;    // it went fine, if no throwable
    }




	@Override
	public void addAccessData (DSHandle[] h, int op, String comment, Map<String, Object> propMap,
							   DSPropDesc[] desc, DSAclEntry[] addAce, DSAclEntry[] removeAce,
		                       DSAclEntry[] replaceAce, DSHandle[] addL, DSHandle where, Date when)
	{
		if (!b.getEnableAccessDataCapture()
			   || h == null || h.length == 0 || accessTracker == null )
				return;

		accessTracker.addAccessData (
				// The DSHandle array this request is addressed to, with null entries removed.
				sanitizeAccessHandles("6", h, op, comment, where),
					   // The operation
				op,
					   // the optional comment
				comment,
					   // properties which were involved in the logging operation
				propMap,
					   // property descriptors
				desc,
					   // ACEs that were added
				addAce,
					   // ACEs that were removed
				removeAce,
					   // ACEs that were changed
				replaceAce,
					   // handles that were dropped
				addL,
					   // the user whose account is acting
				where,
					   // the provided when data
				when );

		return;    // it went fine, if no throwable
    }



	/**
	 *  Return true iff the outside world wants this log record.
	 */
	public boolean wantAuditData (int opId)
	{
		if (!careAboutRecords())
			return false;

		if (!b.getEnableAuditDataCapture())
			return false;

		// Operation id 1 is never audited, whatever the list of enabled operations says.
		if (opId == 1)
			return false;

		int[] ops = b.getEnabledAuditOps();
		boolean result = false;
		// A linear scan is enough here, and an empty list means no operation is audited.
		for (int i=0; i < ops.length; i++)
		{
			if (ops[i] == opId)
			{
				result = true;
				break;
			}
		}

		return result;
	}  // wantAuditData



    /**
	 * Get the non-null entries out of the handle array, logging a warning with a
	 * backtrace when any null entries are found.
	 */
	private DSHandle[] sanitizeAccessHandles (String message, DSHandle[] handles, int op, String comment, DSHandle userHandle)
	{
		int nullHandleCount = 0;         // determine how many null handles
		for (DSHandle h : handles)
			if (h == null) nullHandleCount++;

		// When no entry is null the caller's own array is passed on unchanged, so the tracker sees
		// the same array object the caller holds.
		if (nullHandleCount == 0)     // Nice and clean
			return handles;

		int origLength = handles.length;
		// The copy is sized from the null count taken in the pass above, so both passes must apply
		// the same null test or the fill loop overruns or leaves trailing nulls. Example: four
		// handles with one null give a new array of three.
		DSHandle newHandles[] = new DSHandle[origLength - nullHandleCount];
		int i = 0;
		for (DSHandle h : handles)
			if (h != null) newHandles[i++] = h;

		// The format arguments are passed as length then op, while the text labels the first value
		// as the op number and the second as the array size. Anyone reading these warnings must
		// take the two numbers in swapped order.
		logger.warn (String.format ("addAccessData(%d) got null handle in array of %d, comment: %s, user: %s",
				  origLength, op, (comment == null ? "(empty)" : comment), (userHandle == null ? "(empty)" : userHandle.toString())),
				  new Throwable ("Backtrace"));   // just need to know who's doing this

		return newHandles;
	}    // sanitizeAccessHandles

}
