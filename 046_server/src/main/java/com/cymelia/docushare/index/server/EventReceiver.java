/*
 * Connects to two named event queues over one session and hands batches of their events to a
 * caller as Vectors. init creates the main indexing queue with a fixed list of event types, plus
 * "indexingQ2", and attaches one receiver to each. receive and receive2 pull events from these
 * queues, and commit acknowledges a batch on the queue its first element came from. moveEvent
 * re-emits a single event as a custom event and then commits the original. Callers are expected to
 * commit what they receive; clearQ does this in a loop to drain the main queue, and close releases
 * both receivers and then the session.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventReceiver;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.NotifConstants;

import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EventReceiver implements DSListener {

	/**
	 * Opened in init and also used by moveEvent to emit custom events, so it has to stay open
	 * until close.
	 */
	private DSSession session = null;
	private DSEventReceiver rcvr = null;
	
	// receiver for the custom events in indexingQ2
	private DSEventReceiver rcvr2 = null;
	
	/**
	 * Construction time in milliseconds, used only in log lines to tell instances apart.
	 */
	public Long sid = null;
	
	static Logger cat = Logger.getLogger(EventReceiver.class);

	/**
	 * Same as passing false to the other constructor; reload is forwarded to addEventReceiver for
	 * both queues.
	 */
	public EventReceiver() throws DSException {
		init(false);
		sid = Long.valueOf(System.currentTimeMillis());
	}
	
	public EventReceiver(boolean reload) throws DSException {
		init(reload);
		sid = Long.valueOf(System.currentTimeMillis());
	}
	
	/**
	 * Returns null when count is not positive, when the main queue reports zero queued events, or
	 * when the fetch yields nothing. Otherwise it returns the fetched events, which stay
	 * uncommitted until commit is called with them.
	 */
	public Vector receive(int count) throws DSException {
		
		if (count <= 0) {
			return null;
		}

		try {
			long xt0 = System.currentTimeMillis();
			DSEventObj[] events = null;
			
			// check the queue
			int ecount = rcvr.getQueuedEventCount();
			if (cat.isDebugEnabled()) { cat.debug("EventReceiver.receive: rcvr queued events count = " + ecount ); }
			
			// if the queue is empty, return null
			if (ecount == 0) return null;

			// fetch at most chunk size number of events
			try {
				// A failure here is only logged, which leaves events null, so the method returns
				// null instead of throwing.
				events = rcvr.receiveEvents(JobQMgr.chunksize, count, JobQMgr.eventWait);
			}
			catch (Exception e) {
				cat.error("EventReceiver.receive: caught exception calling rcvr.receiveEvents: "+e+": "+e.getMessage());
			}
			if (events == null || events.length == 0) return null;

			long xt2 = System.currentTimeMillis();
			cat.info("*** EventReceiver.receive: sid = " +sid+ ":" + " returning events from indexingQ, size = " +events.length+ ", time = " +(xt2-xt0)+ " ms.");
			return new Vector(Arrays.asList(events));

		}
		catch (Exception e) {
			// Any other exception escaping the outer block, for example from getQueuedEventCount,
			// is logged and rethrown wrapped as CAUGHT_EXCEPTION.
			e.printStackTrace();
			cat.error("EventReceiver.receive: caught exception: "+e+": "+e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION, "EventReceiver.receive: caught exception: "+e+": "+e.getMessage());
		}

	}


	// receive() for indexingQ2
	public Vector receive2() throws DSException {
		
		// Takes one event from indexingQ2. A non-custom event, or a custom event of another type,
		// is committed at once and dropped, so only custom events of the index-server type are
		// returned to the caller.
		try {
			long xt0 = System.currentTimeMillis();
			DSEventObj[] events2 = null;
			
			// check the queue
			int ecount2 = rcvr2.getQueuedEventCount();
			if (cat.isDebugEnabled()) { cat.debug("EventReceiver.receive2: rcvr2 queued events count = " + ecount2 ); }
			
			// if the queue is empty, return null
			if (ecount2 == 0) return null;

			try {
				// get at most one event at a time from the indexingQ2
				events2 = rcvr2.receiveEvents(JobQMgr.chunksize, 1, JobQMgr.eventWait);
				if (cat.isDebugEnabled()) { cat.debug("EventReceiver.receive2: events2 = " + events2 + "; size = " + events2.length); }
			
				// if the queue is empty, return null
				if (events2 == null || events2.length == 0) return null;
						
				// make sure we can handle the custom event
				DSEventObj event = events2[0];
				if (!(event instanceof DSCustomEvent)) {
					cat.info("EventReceiver.receive2: received a non custom event from indexingQ2. Committing.");
					rcvr2.commitEvent(events2);
					return null;
				}
			
				// check if it's an expected custom event from indexingQ2
				String cetype = ((DSCustomEvent)event).getCustomEventType();
				// The accepted type string is the same one moveEvent emits.
				if (!cetype.equals("com.cymelia.docushare.index.server")) {
					cat.info("EventReceiver.receive2: committing unknown custom event from indexingQ2...");
					rcvr2.commitEvent(events2);
					return null;
				}
			
				long xt1 = System.currentTimeMillis();
				cat.info("EventReceiver.receive2: sid = " + sid + ": returning custom event from indexingQ2; size = " + events2.length + "; time = " + (xt1 - xt0) + " ms.");
			
				return new Vector(Arrays.asList(events2));
			}
			catch (Exception e) {
				cat.error("EventReceiver.receive2: caught exception calling rcvr2.receiveEvents: "+e+": "+e.getMessage());
				// Failures inside this inner block, including from commitEvent, are logged and
				// turned into a null return instead of being thrown.
				return null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			cat.error("EventReceiver.receive2: caught exception: "+e+": "+e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION, "EventReceiver.receive2: caught exception: "+e+": "+e.getMessage());
		}

	}
	
	// --------------------------------------------------------------------------------------------------
	
	public void commit(Vector events) throws DSException {

		if (cat.isDebugEnabled()) { cat.debug("*** EventReceiver.commit called. sid = " + sid); }
		
		if (events == null || events.size() == 0) return;
			
		// The queue is chosen by the first element only: a DSCustomEvent there sends the whole
		// Vector to rcvr2, and anything else sends it to rcvr. A batch should therefore hold
		// events from one queue only.
		DSEventObj event = (DSEventObj) events.firstElement();
		
		// handle custom event from indexingQ2 via rcvr2
		try {
			if (event instanceof DSCustomEvent) {
				if (cat.isDebugEnabled()) { cat.debug("EventReceiver.commit: committing custom event in indexingQ2..."); }
				rcvr2.commitEvent( (DSEventObj[]) events.toArray(new DSEventObj[0]) );
			} else {
				if (cat.isDebugEnabled()) { cat.debug("EventReceiver.commit: committing event in indexingQ..."); }
				rcvr.commitEvent( (DSEventObj[]) events.toArray(new DSEventObj[0]) );
			}
		} catch (Exception e) {
			cat.error("commit error: "+e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION, "commit error: "+e.getMessage());
		}
		
		return;
	}
	
	// some events cannot be handled for some reasons
	// we need to send it somewhere
	public void moveEvent(DSEventObj event) throws DSException {
		
		// A null event is ignored without logging.
		if (event == null) return;

		if (cat.isDebugEnabled()) { cat.debug("*** EventReceiver.moveEvent called. sid = " + sid); }
		
		// move from this queue to something else for later retry
		Vector ve = new Vector(1);
		ve.addElement(event);

		try {
			// generate custom event from indexingQ...
			if (cat.isDebugEnabled()) { cat.debug("EventReceiver.moveEvent: calling emitCustomEvent..."); }
			// Emits the event, wrapped in a one-element Vector, as a custom event under the
			// index-server type that receive2 accepts.
			session.emitCustomEvent("com.cymelia.docushare.index.server", ve);
			
			// and commit at once
			if (cat.isDebugEnabled()) { cat.debug("EventReceiver.moveEvent: calling commit..."); }
			// The commit runs only after the emit succeeds, so if emitCustomEvent throws, the
			// original stays uncommitted on its queue. commit routes by the event's own class, so
			// a non-custom event is committed on the main queue.
			commit(ve);
		}
		catch (Exception e) {
			cat.error("EventReceiver.moveEvents: caught exception: "+e+": "+e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION, "moveEvents error: "+e+": "+e.getMessage());
		}
	}

	/**
	 * Drains in batches of 500 through receive, which reads only rcvr. Each non-empty batch is
	 * committed and followed by another receive, and the loop stops at the first null or empty
	 * result.
	 */
	public void clearQ() throws DSException {
		
		if (cat.isDebugEnabled() && IndexServerConfig.isVerbose()) { cat.debug("EventReceiver.clearQ called..."); }
		
		int num = 500;

		Vector v = receive(num);
		
		while (true) {
			if (v == null || v.size() == 0) break;
			
			if (cat.isDebugEnabled() && IndexServerConfig.isVerbose()) { cat.debug("clearQ: calling commit..."); }
			commit(v);

			v = receive(num);
		}
		
		if (cat.isDebugEnabled() && IndexServerConfig.isVerbose()) { cat.debug("clearQ: done."); }
		
		return;
	}

	
	/**
	 * The types array is passed as given to createNamedEventQueue for the main queue; indexingQ2
	 * is created with a single type value. init runs only from the constructors, so each instance
	 * owns exactly one session.
	 */
	private void init(boolean reload) throws DSException {
		
		if (cat.isDebugEnabled()) { cat.debug("EventReceiver.init called..."); }
		
		// event types delivered to the main indexingQ
		int[] types = new int[] {
				4096,
				4,
				128,
				32,
				64,
				256,
				2048,
				32768,
				512,
				1024,
				16,
				524288
		};
		
		try {
			session = IndexUtil.createNewSession();
			
			// create the main indexingQ with the above event types
			session.createNamedEventQueue(NotifConstants.QNAME_IDX, types);
			rcvr = session.addEventReceiver(NotifConstants.QNAME_IDX, reload);
			
			// create/connect the second indexingQ2
			session.createNamedEventQueue("indexingQ2", 33554432);
			rcvr2 = session.addEventReceiver("indexingQ2", reload);
		}
		catch (Exception e) {
			cat.error("EventReceiver.init: Exception caught: "+e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION, "EventReceiver.init: Exception caught: "+e.getMessage());
		}

		return;
	}
	
	/**
	 * Closes the receivers before the session. Close errors are swallowed and each field is
	 * nulled, so a repeated call does nothing.
	 */
	public void close() {
		if (rcvr != null) {
			try {
				rcvr.close();
			}
			catch (Exception e) {}
			rcvr = null;
		}
		
		if (rcvr2 != null) {
			try {
				rcvr2.close();
			}
			catch (Exception e) {}
			rcvr2 = null;
		}

		if (session != null) {
			try {
				session.close();
			}
			catch (Exception e) {}
			session = null;
		}
		
		return;
	}

	// ------------------------------------------------------------------------
	public boolean doProcess(DSEventObj event) throws Exception {
		// Listener callback that accepts every event without doing any work.
		if (cat.isDebugEnabled()) { cat.debug("doProcess called...returning true"); }
		return true;
	}
	
}
