package com.cymelia.docushare.shadow.features;

/**
 * Different constants describing some of the values of the event
 * system.
 * 
 * Elements:
 * - event: the event element
 *   - label	- the type of the event
 *   - name	- friendly name for the event
 *   - triggerObjectInTrash 	- yes if the event was triggered by an object in the trash
 *   - triggeredObject			- the object that caused this event (initially the object itself)
 *   - data						- data associated with the event
 *   - request					- http access info
 *   - objects					- the node, if any, to execute the event on
 *   - version					- the version, if any, to execute the event on
 * - data
 *   - name			- the name of the eventData field
 *   - associatedObject			- an object associated with this field
 *   - eventFilters
 *   	- eventFilter
 *   		- eventData 		- the data provided to the event when triggering it (copied from request)
 *   		- eventID			- the unique identifier for the event as it was fired
 *   		- triggeredBy		- the event that caused this event (if any)
 */
public abstract class EventConstants {
    /**
     * Returns its argument unchanged; every key below is the literal string it is given.
     */
    private static String k(String x) { return x; } // placeholder for a key

    public static final String EVENT = k("event");
    public static final String LABEL = k("label");
    public static final String NAME  = k("name");
    public static final String TRIGGER_OBJECT_IN_TRASH = k("triggerObjectInTrash");
    public static final String TRIGGERED_OBJECT = k("triggeredObject");
    public static final String DATA = k("data");
    public static final String REQUEST = k("request");
    public static final String OBJECTS = k("objects");
    public static final String VERSION = k("version");

    /**
     * Has the same value as NAME; both read and write the 'name' element.
     */
    public static final String PROPERTY_NAME  = k("name");
	public static final String ASSOCIATED_OBJECT = k("associatedObject");

    // Constants for the data set in an event
    public static final String EVENT_FILTER_HISTORY = k("eventFilters");
    /**
     * The declaration order matters here: the XPath strings below are built from these fields when
     * the class initializes, and any field declared after its use would still be null and be
     * written out as "null".
     */
    public static final String EVENT_FILTER = k("eventFilter");
    public static final String EVENT_DATA = k("eventData");
    public static final String EVENT_ID = k("eventID");
    public static final String TRIGGERED_BY = k("triggeredBy");
    
    public static final String EVENT_FORMAT_XPATH  = k(EVENT_DATA + "/" + EVENT_FILTER_HISTORY + "/" + EVENT_FILTER + "[@handle='%s']"); 
    /**
     * Matches every eventFilter entry in the history, without a handle filter.
     */
    public static final String EVENT_HISTORY_XPATH = k(EVENT_DATA + "/" + EVENT_FILTER_HISTORY + "/" + EVENT_FILTER); 

}
