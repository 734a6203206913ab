package com.cymelia.docushare.shadow.features;

import java.util.Set;

import org.jdom.Document;

/**
 * Events are keyed by a commit type label; commitEvents commits the current transaction before it
 * notifies listeners, while triggerEvent only notifies.
 */
public interface Events {

	/**
	 * Trigger notifications through the SystemEvents or UserEvents services
	 * for the specified commtype and triggered object, passing the shadow data.
	 *
	 * @param commitType the event label to be published
	 * @param data the detailed data for the event
	 */
	public void triggerEvent(String commitType, Document data);

	/**
	 * Commit the current transaction, trigger event notifications through the SystemEvents
	 * or UserEvents services for the specified commtype and triggered object, passing the shadow data.
	 *
	 * This will commit changes prior to notifying the SystemEvents or UserEvents services.
	 *
	 * @param commitType the event label to be published
	 * @param data the detailed data for the event
	 */
	public int commitEvents(String commitType, Document data);

	/**
	 * Get the events for the specified commit type.
	 * @return a document describing the events
	 */
	public Document getEvents(String commitType, int timeoutSeconds, int limit);

	public void simulateTimedEvent(String eventName);

    /**
     * Manually trigger a timed event.
     */
    public void manuallyTriggerTimedEvent(String eventName);

    /**
     * Check whether events are defined on the subtree of the given objects.
     *
     * @param fromToken the token of the caller
     * @param eventName the event to look for
     * @param objs the objects to check
     * @param classes the classes to check for
     * @return true if there is an event defined with a class type in 'classes' on an object in 'objs'
     */
	public boolean haveEventsOnSubtree(String fromToken, String eventName,
			Set<String> objs, Set<String> classes);

}
