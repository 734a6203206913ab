package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.event.DSChangeUserEvent;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.event.DSEventTriggerCommand;
import com.cymelia.docushare.event.DSFederationMemberEvent;
import com.cymelia.docushare.event.DSFederationUserEvent;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSSpacesChangedEvent;
import com.cymelia.docushare.property.DSModifySchemaDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Construct event batches based on the configured queues and their event masks.
 */
public class BackendEventBatchMaker
{
	// A batch number that we use for all of the events.
	// We just use a static int to scope this to the running application.
	private static int nextBatchSequence = 0;
	/**
	 * Ids combine the wall-clock millisecond with a process-wide counter, so two batches made in
	 * the same millisecond still differ, e.g. "1700000000000.7" and "1700000000000.8". The method
	 * is synchronized because the counter is static and shared by every instance.
	 */
	private static synchronized String makeNextBatchID() {
		return Long.toString( System.currentTimeMillis() )+"."+Integer.toString( nextBatchSequence++ );
	}


	// backend event service data members needed for making event batches
	private DSEventTriggerCommand triggerCommand; // the trigger to use
	private Map<String, Integer> queuesEventMasks; // map of queue names to sets of event masks
	private DSServerID serverID; // the server we're running on
	private DSHandle loginPrincipalHandle; // whoever happens to be logged on (on any repository)
	private Locale locale; // the locale of the logged in user
	private Serializable contentRuleClientData;
	private int maxHandlesInEvent;
	private BackendServerImpl server;

	// mini buffer for the actual Event objects
	// indexed by queue name
	private Map<String, ArrayList<DSEventObj>> eventMap; // container for the event objects based on queue
	/**
	 * The map gets one empty list per configured queue name. The add methods later find a queue's
	 * list by the same key, so a queue with no list here receives nothing.
	 */
	private void initEventMap() {
		eventMap = new HashMap<String, ArrayList<DSEventObj>>();
		for (Iterator iter = queuesEventMasks.keySet().iterator(); iter.hasNext();) {
			String nextQueueName = (String)iter.next();
			eventMap.put(nextQueueName, new ArrayList<DSEventObj>() );
		}
	}

	public DSEventTriggerCommand getTriggerCommand() {
		return triggerCommand;
	}

	/**
	 * The queue map is held as given, not copied. The event lists are built from its keys once,
	 * here and in resetEvents.
	 */
	public BackendEventBatchMaker( DSEventTriggerCommand triggerCommand, Map<String, Integer> queuesEventMasks, DSServerID serverID, DSHandle loginPrincipalHandle, Locale locale,Serializable contentRuleClientData, int maxHandlesInEvent, BackendServerImpl server) {
		this.triggerCommand = triggerCommand;
		this.queuesEventMasks = queuesEventMasks;
		this.serverID = serverID;
		this.loginPrincipalHandle = loginPrincipalHandle;
		this.locale = locale;
		this.contentRuleClientData = contentRuleClientData;
		this.maxHandlesInEvent=maxHandlesInEvent;
		this.server = server;
		initEventMap();
	}

	/**
	 * For each event, we need to add the batch information.  Once that's done, we don't to repeat it for every event added.
	 */
	private boolean batchInfoAssigned = false;
	/**
	 * Runs only once per fill of the buffer. Events added after the first getEvents call get no
	 * batch id, index or client data until resetEvents clears the flag.
	 */
	private void assignBatchInfo() {
		if (batchInfoAssigned) {
			return;
		}
		// we need to loop by queue name because we need to assign a batch ID on a queue-by-queue basis
		for (Iterator iter = queuesEventMasks.keySet().iterator(); iter.hasNext();) {
			String nextQueueName = (String)iter.next();
			ArrayList<DSEventObj> eventList = eventMap.get(nextQueueName);
			// Null only if the queue map gained a key after the lists were built.
			if (eventList == null) {
				continue;
			}
			String batchID = makeNextBatchID();
			for (int i=0; i<eventList.size(); i++) {
				DSEventObj event = eventList.get(i);
				event.setBatchIDInfo( batchID, i, eventList.size() );	
				event.setContentRuleClientData(contentRuleClientData);	
			}
		}
		batchInfoAssigned = true;
	}

	/**
	 * @return DSEventObj[] containing the events collected for the given queue.
	 */
	public DSEventObj[] getEvents(String queueName) {
		// Batch info must be in place before the events are handed out, so it is assigned lazily
		// on the first read.
		assignBatchInfo();
		ArrayList<DSEventObj> eventList = eventMap.get(queueName);
		// A queue name with no list gives an empty array, not null.
		if (eventList == null) {
			return new DSEventObj[0];
		}
		for (int i = 0; i < eventList.size(); i++) {
			DSEventObj event = eventList.get(i);
			// The trigger command is set again on every read, so events already returned once
			// carry it too.
			event.setTriggerCommand(triggerCommand);
		}
		return eventList.toArray(new DSEventObj[eventList.size()]);
	}

	/**
	 * Zeroes out the event mini buffer.
	 */
	public void resetEvents() {
		// A fresh map replaces the old lists instead of clearing them, so arrays from earlier
		// getEvents calls still hold their events.
		initEventMap();
		// The next getEvents call must number the new events, so the flag goes back to unassigned.
		batchInfoAssigned = false;
	}



	public void addObjectEvent(int type, DSEventObjectInfo[] info, String[] propertyNames)
	{
		// Arrays shorter than the limit go out as one event. A length equal to or above it is
		// split: with a limit of 3, seven infos give events of 3, 3 and 1, and exactly three infos
		// give one event of 3.
		if ((info!=null) && (info.length<maxHandlesInEvent)) {
			addObjectEventNextChunk(type,info,propertyNames);
		} else {
			for (int i=0; i<info.length; i+=maxHandlesInEvent) {
				ArrayList<DSEventObjectInfo> nextInfo = new ArrayList<DSEventObjectInfo>();
				// The j!=info.length test stops the last, shorter chunk at the end of the array.
				for (int j=i; (j<i+maxHandlesInEvent) && (j!=info.length); j++) {
					nextInfo.add( info[j] );
				}
    			addObjectEventNextChunk(type,nextInfo.toArray(new DSEventObjectInfo[nextInfo.size()]),propertyNames);
			}
		}
	}

	/**
	 * One DSObjectEvent is made per matching queue, so each queue gets its own instance. The
	 * server filter may then drop it for that queue alone.
	 */
	private void addObjectEventNextChunk(int type, DSEventObjectInfo[] info, String[] propertyNames)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((type & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			DSEventObj nextEvent = new DSObjectEvent(this.serverID, type, info, this.loginPrincipalHandle, this.locale,propertyNames);

			// make sure we aren't supposed to skip this event. Note: This is a possible place to insert custom event filtering logic!!
			try {
				if (server.skipThisEvent(nextQueueName, nextEvent)) {
					continue;
				}
			} catch (DSException e) {
				// if the skip check fails, the event is kept
				server.logger.info("Caught this exception deciding if I should skip an event, so I won't skip it: "+e.getClass().getName()+" with message: "+e.getMessage());
			}

			// add it to the list
			eventsForNextQueue.add( nextEvent );
        }
	}


	public void addDeleteEvent(int type, DSDeletedObjectEventInfo[] info)
	{
		// Chunked the same way as object events: with a limit of 3, seven deleted infos give
		// events of 3, 3 and 1.
		if ((info!=null) && (info.length<maxHandlesInEvent)) {
			addDeleteEventNextChunk(type,info);
		} else {
			for (int i=0; i<info.length; i+=maxHandlesInEvent) {
				ArrayList<DSDeletedObjectEventInfo> nextInfo = new ArrayList<DSDeletedObjectEventInfo>();
				for (int j=i; (j<i+maxHandlesInEvent) && (j!=info.length); j++) {
					nextInfo.add( info[j] );
				}
    			addDeleteEventNextChunk(type, nextInfo.toArray(new DSDeletedObjectEventInfo[nextInfo.size()]));
			}
		}
	}

	private void addDeleteEventNextChunk(int type, DSDeletedObjectEventInfo[] info)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((type & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSDeleteEvent( this.serverID, type, this.loginPrincipalHandle, info, this.locale ) );
        }
	}


	/**
	 * Link types, sources and destinations are walked in step as tuples. When one array is
	 * shorter, its last value is repeated for the remaining tuples. With types ["a"] and two
	 * sources, both tuples use "a".
	 */
	public void addLinkEvent(int type, String[] linkTypes, DSHandle[] sources, DSHandle[] destinations,int changeType)
	{

        int nextLinkTypeIndex = 0; // the next index we haven't used yet
        int nextSourceIndex = 0; // the next index we haven't used yet
        int nextDestinationIndex = 0; // the next index we haven't used yet
        ArrayList<DSHandle> sourceChunk = new ArrayList<DSHandle>(); // all the links of this chunk
        ArrayList<DSHandle> destChunk = new ArrayList<DSHandle>(); // all the links of this chunk
        ArrayList<String> linkTypeChunk = new ArrayList<String>(); // all the links of this chunk

        int tupleCount = 0;
        String currentLinkType = null;
        DSHandle currentSource = null;
        DSHandle currentDestination = null;

        // The loop runs as long as the longest of the three arrays, so the tuple count is that
        // length.
        while ((nextLinkTypeIndex<linkTypes.length) || (nextSourceIndex<sources.length) || (nextDestinationIndex<destinations.length)) {//while there are tuples left to put in the event

        	//pick the next tuple
        	if (nextLinkTypeIndex<linkTypes.length)
        		currentLinkType = linkTypes[nextLinkTypeIndex++];
 
        	if (nextSourceIndex<sources.length)
        		currentSource = sources[nextSourceIndex++];
        
        	if (nextDestinationIndex<destinations.length)
        		currentDestination = destinations[nextDestinationIndex++];
       
        	//and add the next tuple to the event
        	sourceChunk.add(currentSource);
        	destChunk.add(currentDestination);
        	linkTypeChunk.add(currentLinkType);
        	
        	// The count is compared before it is incremented, so a chunk is flushed only once the
        	// count before this tuple exceeds the limit. With a limit of 3, the first event holds
        	// 5 tuples.
        	if (tupleCount++>maxHandlesInEvent) {
        		//we need to make a new event because we already have enough tuples
                addLinkEventNextChunk(type, linkTypeChunk.toArray(new String[linkTypeChunk.size()]), sourceChunk.toArray(new DSHandle[sourceChunk.size()]), destChunk.toArray(new DSHandle[destChunk.size()]), changeType);
        		
                //now we need to reset the containers so the next pass of the loop will start on the next event
	            sourceChunk.clear();
	            destChunk.clear();
	            linkTypeChunk.clear();
	            
	            // The containers are cleared, so the flushed arrays keep their own copies and the
	            // next chunk starts empty.
	            tupleCount=0;//reset the handle count of for the next event
        	}	        	
        }
        
        // Sends whatever tuples remain after the last full chunk. Nothing is sent for three empty
        // arrays.
        if (tupleCount>0) {  //still some tuples left to put in an event
        	addLinkEventNextChunk(type, linkTypeChunk.toArray(new String[linkTypeChunk.size()]), sourceChunk.toArray(new DSHandle[sourceChunk.size()]), destChunk.toArray(new DSHandle[destChunk.size()]), changeType);
        }
	}


	/**
	 * A separate DSLinkEvent is built for every matching queue. All of them share the same three
	 * chunk arrays.
	 */
	public void addLinkEventNextChunk(int type, String[] linkTypes, DSHandle[] sources, DSHandle[] destinations,int changeType)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((type & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSLinkEvent( this.serverID, type, linkTypes, sources, destinations, this.loginPrincipalHandle, this.locale, changeType ) );
        }
	}


	public void addDocumentEvent(int type, DSHandle document)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((type & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSDocumentEvent( this.serverID, type, document, this.loginPrincipalHandle, this.locale ) );
        }
	}


	public void addClassesChangedEvent(DSSchemaChangeList changes, String[] indexNames,  boolean dataChanged, Map oldClasses,DSModifySchemaDetails[] details)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();){

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x1000 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSClassEvent(this.serverID, 4096, changes, indexNames, dataChanged, oldClasses, this.loginPrincipalHandle, details) );
        }
	}
	
	public void addClassLabelChangedEvent(String classname)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x2000 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSClassEvent(this.serverID, 8192, classname, this.loginPrincipalHandle) );
        }
	}

	public void addConfigChangedEvent(String description)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x8000 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSConfigEvent(this.serverID, 32768, this.loginPrincipalHandle,description ));
        }
	}
	
	public void addClassChangedEvent(DSHandle oldHandle, String oldTitle, DSHandle newHandle)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x80000 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSClassChangeEvent(this.serverID, 524288, this.loginPrincipalHandle, oldHandle, oldTitle, newHandle ) );
        }
	}

    public void addClassificationChangedEvent(DSHandle handle)
    {
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();)
        {
            // load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer>) iter.next();
            String nextQueueName = nextEntry.getKey();
            int types = nextEntry.getValue();
            // Check for this queue: Is this the type of event they want to
            // receive? Is the queue registered?
            if ((0x100000 & types) == 0)
            {
                continue;
            }
            ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
            if (eventsForNextQueue == null)
            {
                continue;
            }

            // construct the event
            eventsForNextQueue.add(new DSObjectEvent(this.serverID, 1048576,
                new DSEventObjectInfo(handle, null, null, null),
                this.loginPrincipalHandle, this.locale, null));
        }
    }

	public void addChangeUserEvent(DSHandle fromUser, DSHandle toUser)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x4000000 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSChangeUserEvent(this.serverID, 67108864, this.loginPrincipalHandle, fromUser, toUser ) );
        }
	}

	public void addLoginSucceededEvent(DSHandle principal)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x1 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSLoginEvent(this.serverID, 1, principal ) );
        }
	}

	public void addLoginFailedEvent(String domain, String username)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x2 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSLoginEvent( this.serverID, 2, domain, username ) );
        }
	}

	public void addFedMemberAddedEvent(DSServerID moderator, DSServerID newMember, DSHandle admin_handle)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x200000 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSFederationMemberEvent( this.serverID, 2097152, admin_handle, moderator, newMember ) );
        }
	}

	public void addFedMemberRemovedEvent(DSServerID moderator, DSServerID newMember, DSHandle admin_handle)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x400000 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			eventsForNextQueue.add( new DSFederationMemberEvent(this.serverID, 4194304, admin_handle, moderator, newMember ) );
        }
	}

	public void addFedMappingAddedEvent(DSHandle fromHandle, DSHandle toHandle, DSHandle admin_handle)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x800000 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			DSFederationUserEvent event = new DSFederationUserEvent( this.serverID, 8388608, admin_handle, fromHandle, toHandle );
			// If the map-to list cannot be set, the error is printed and the event is still
			// queued.
			try {
				event.setMapToList(fromHandle);
			} catch (DSException de) { de.printStackTrace(); }

			eventsForNextQueue.add( event );
        }
	}

	private void addFedMappingRemovedEvent(DSHandle fromHandle, DSHandle toHandle, DSHandle admin_handle)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x1000000 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			// construct the event
			DSFederationUserEvent event = new DSFederationUserEvent( this.serverID, 8388608, admin_handle, fromHandle, toHandle );
			// If the map-to list cannot be set, the error is printed and the event is still
			// queued.
			try {
				event.setMapToList(fromHandle);
			} catch (DSException de) { de.printStackTrace(); }

			eventsForNextQueue.add( event );
        }
	}

	/**
	 * The caller's event object itself is added, with no copy, to every queue whose mask has
	 * 0x2000000. Batch settings made per queue therefore land on that one shared object.
	 */
	public void addCustomEvent(DSEventObj event)
	{
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

			// load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
			int types = nextEntry.getValue();

			// Check for this queue: Is this the type of event they want to receive?  Is the queue registered?
			if ((0x2000000 & types) == 0) {
				continue;
			}
			ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
			if (eventsForNextQueue == null) {
				continue;
			}

			eventsForNextQueue.add(event);
        }
	}

	public void addSpacesChangedEvent(String spaceName) {
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();) {

            // load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer> )iter.next();
            String nextQueueName = nextEntry.getKey();
            int types = nextEntry.getValue();

            // Check for this queue: Is this the type of event they want to receive? Is the queue registered?
            if ((0x10000000 & types) == 0) {
                continue;
            }
            ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
            if (eventsForNextQueue == null) {
                continue;
            }

            // construct the event
            eventsForNextQueue.add( new DSSpacesChangedEvent(this.serverID, 268435456, this.loginPrincipalHandle, spaceName));
        }
    }

    /*
     * Create an ACL object event for the given objects. 
     */
    public void addACLEvents(DSHandle[] affectedObjects, DSHandle targetObject){
        // A null or empty array adds no event, not even one for the target.
        if (affectedObjects != null && affectedObjects.length > 0) {
            DSEventObjectInfo[] aclInfo  = new DSEventObjectInfo[affectedObjects.length]; 
            ArrayList eventInfoArrayList = new ArrayList();
            // add the target object to be the first one in the event
            eventInfoArrayList.add(new DSEventObjectInfo(targetObject, null, null, this.loginPrincipalHandle));
            for (int i=0; i < affectedObjects.length; i++) {
                // The target is always placed first. Any affected entry equal to it is skipped, so
                // it appears only once.
                if (!affectedObjects[i].equals(targetObject))
                eventInfoArrayList.add(new DSEventObjectInfo(affectedObjects[i], null, null, this.loginPrincipalHandle));
            }
            // All infos go out as type 16 with no property names. Large lists are split by
            // addObjectEvent into chunks.
            addObjectEvent(16,(DSEventObjectInfo[]) eventInfoArrayList.toArray(new DSEventObjectInfo[eventInfoArrayList.size()]), new String[0]);
        }
    }

    /**
     * The queue is picked by the event's own type bits. Like addCustomEvent, the same instance
     * goes to every matching queue.
     */
    public void addEvent(DSEventObj event)
    {
        for (Iterator iter = queuesEventMasks.entrySet().iterator(); iter.hasNext();)
        {
            // load the queue data
            Map.Entry<String, Integer> nextEntry = (Map.Entry<String, Integer>) iter.next();
            String nextQueueName = nextEntry.getKey();
            int types = nextEntry.getValue();
            // Check for this queue: Is this the type of event they want to
            // receive? Is the queue registered?
            if ((event.getType() & types) == 0)
            {
                continue;
            }
            ArrayList<DSEventObj> eventsForNextQueue = eventMap.get(nextQueueName);
            if (eventsForNextQueue == null)
            {
                continue;
            }
            eventsForNextQueue.add(event);
        }
    }
}
