package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import java.io.Serializable;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * An <code>DSEventObj</code> is the base class for events representing
 * actions that take place on the DocuShare Server. The
 * <code>DSEventObj</code> contains information that is common to all
 * events.
 *
 * @see       DSLoginEvent
 * @see       DSObjectEvent
 *
 */
public abstract class DSEventObj extends EventObject implements Serializable {

    /**
     * Each type is a distinct single bit so types can be OR-ed into masks and tested with a
     * bitwise AND. Bit 0x4000 is not assigned to any type.
     */
    public static final int LOGIN_SUCCEEDED = 0x0001;
    public static final int LOGIN_FAILED = 0x0002;
    public static final int OBJECT_CREATED = 0x0004;
    public static final int OBJECT_OWNER_CHANGED = 0x0008;
    public static final int OBJECT_ACL_CHANGED = 0x0010;
    public static final int OBJECT_PROP_CHANGED = 0x0020;
    public static final int OBJECT_DELETED = 0x0040;
    public static final int OBJECT_RESTORED = 0x0080;
    public static final int OBJECT_EXPUNGED = 0x0100;
    public static final int DOCUMENT_LOCKED = 0x0200;
    public static final int DOCUMENT_UNLOCKED = 0x0400;
    public static final int LINK_CHANGED = 0x0800;
    public static final int CLASSES_CHANGED = 0x1000;
    public static final int CLASS_LABEL_CHANGED = 0x2000;
    public static final int CONFIG_CHANGED = 0x8000;
    public static final int SUBSCRIBE_DAILY = 0x10000;
    public static final int SUBSCRIBE_WEEKLY = 0x20000;
    public static final int OBJECT_PUBLISHED = 0x40000;
    public static final int OBJECT_CLASS_CHANGED = 0x80000;
    public static final int CLASSIFICATION_CHANGED = 0x100000;
	/** federation member added event */
	public static final int FEDERATION_MEMBER_ADDED 		= 0x200000;
	/** federation member dropped event */
	public static final int FEDERATION_MEMBER_DROPPED	= 0x400000;	
	/**
	 * The user-mapping bits are grouped with the member bits under FEDERATION_EVENTS, although
	 * DSFederationUserEvent carries them.
	 */
	public static final int USER_MAPPING_ADDED = 0x800000;
	public static final int USER_MAPPING_DROPPED = 0x1000000;
	public static final int CUSTOM_EVENT = 0x2000000;
	public static final int CHANGE_USER = 0x4000000;
	/**
	 * SYSTEM_RESOURCE is above the highest bit of ALL_EVENTS, so it is not part of that mask.
	 * Neither convertType nor parseType knows its name.
	 */
	public static final int SYSTEM_RESOURCE = 0x8000000;

    /**
     * LOGIN_EVENTS is written as a literal; 0x0003 equals LOGIN_SUCCEEDED | LOGIN_FAILED.
     * SERVICE_EVENTS is 0, so it matches no type.
     */
    public static final int LOGIN_EVENTS =
        0x0003,
        OBJECT_EVENTS =
            OBJECT_CREATED
          | OBJECT_PUBLISHED
          | OBJECT_OWNER_CHANGED
          | OBJECT_ACL_CHANGED
          | OBJECT_PROP_CHANGED
          | OBJECT_DELETED
          | OBJECT_RESTORED
          | OBJECT_EXPUNGED
          | OBJECT_CLASS_CHANGED,
        DOCUMENT_EVENTS =
            DOCUMENT_LOCKED
          | DOCUMENT_UNLOCKED,
		FEDERATION_EVENTS = 
            FEDERATION_MEMBER_ADDED
          | FEDERATION_MEMBER_DROPPED
          | USER_MAPPING_ADDED
          | USER_MAPPING_DROPPED,
        LINK_EVENTS = LINK_CHANGED,
        CLASS_EVENTS =
            CLASSES_CHANGED
          | CLASS_LABEL_CHANGED,
        SUBSCRIBE_EVENTS =
            SUBSCRIBE_DAILY
          | SUBSCRIBE_WEEKLY,
        SERVICE_EVENTS = 0x0000,
        CUSTOM_EVENTS = CUSTOM_EVENT,
        // every bit from LOGIN_SUCCEEDED up to CHANGE_USER except 0x4000
        ALL_EVENTS = 0x7FFBFFF;

    /**
     * Clears bits 0x0040 and 0x0100 from ALL_EVENTS, giving 0x7FFBEBF. OBJECT_RESTORED stays in
     * the mask.
     */
    public static final int ALL_NON_DELETE_EVENTS =
        ALL_EVENTS
      & ~(OBJECT_DELETED | OBJECT_EXPUNGED);

    /**
     * Stored as Object and cast back in getServerID. Every constructor assigns a DSServerID.
     */
    private final Object serverID;
    protected final int type;
    protected final long timestamp;
    protected final DSHandle principal;
    /**
     * The map passed to the full constructor is kept as given, not copied, so setValue writes into
     * the caller's map. Only the copy constructor makes its own map.
     */
    protected final Map dataSet;
	
	// Batch fields.
	private String batchID;
	/**
	 * Stored zero-based; getSequenceNumber reports it plus one.
	 */
	private int seqNo;
	/**
	 * A stored 0 is reported as 1 by getEventsCount.
	 */
	private int eventCount;

	/**
	 * Not final and not set by any constructor; the copy constructor does not carry it over.
	 */
	protected Serializable contentRuleClientData = null;

    /**
     * @param serverID  The serverID for the DocuShare server that
     *                  is the source of this notification event.
     * @param type      The event that occured.
     * @param principal The handle for the user whose actions caused this event.
     */
    protected DSEventObj (DSServerID serverID, int type, DSHandle principal) {
        // The timestamp is taken at construction time, and each event gets a fresh empty data map.
        this (serverID, type, System.currentTimeMillis (), principal,
            new HashMap ());
    }

    /**
     * @param id        The serverID for the DocuShare server that
     *                  is the source of this notification event.
     * @param type      The event that occured.
     * @param timestamp The time when the event occured.
     * @param principal The handle for the user whose actions caused this event.
     */
    protected DSEventObj (DSServerID id, int type, long timestamp, DSHandle principal) {
        this (id, type, timestamp, principal, new HashMap ());
    }

    /**
     * @param id        The serverID for the DocuShare server that
     *                  is the source of this notification event.
     * @param type      The event that occured.
     * @param timestamp The time when the event occured.
     * @param principal The handle for the user whose actions caused this event.
     * @param data      Map object containing information about event.
     */
    protected DSEventObj (DSServerID id, int type, long timestamp, DSHandle principal,
        Map data)
    {
		// With no batch information, the event is a batch of its own. The batch ID is the current
		// time in milliseconds as a string, with seqNo 0 and count 1. It is taken separately from
		// the timestamp argument, so the two can differ.
		this (id, type, timestamp, principal, data, 
			  Long.toString(System.currentTimeMillis()), 0, 1);
    }

	protected DSEventObj (DSServerID id, int type, long timestamp, DSHandle principal,
						  Map data, String bID, int seq, int cnt)
	{
		// EventObject throws IllegalArgumentException on a null source, so a null server ID fails
		// here.
		super (id);
        this.serverID = id;
        this.type = type;
        this.timestamp = timestamp;
        this.principal = principal;
        this.dataSet = data;
		
		this.batchID = bID;
		this.eventCount = cnt;
		this.seqNo = seq;
	}

	/**
	 * Copies every field except contentRuleClientData. The data map is a new HashMap of the same
	 * entries, so later setValue calls on either event do not affect the other. The values
	 * themselves are shared.
	 */
	protected DSEventObj(DSEventObj evt) {
		super(evt.getServerID());
		serverID = evt.getServerID();
		type = evt.getType();
		timestamp = evt.getTimestamp();
		principal = evt.getPrincipal();
		dataSet  = new HashMap(evt.dataSet);

		batchID = evt.getBatchID();
		eventCount = evt.getEventsCount();
		// Read from the field, not getSequenceNumber, which would add one on every copy.
		seqNo = evt.seqNo;
	}

    /**
     * Returns the serverID for the DocuShare server that
     * is the source of this notification event.
     */
    public DSServerID getServerID() {
        return (DSServerID)serverID;
    }

    /**
     * Returns the event type. The value can be one of one or more of the
     * following events:
     *<p>
     * LOGIN_SUCCEEDED,
     * LOGIN_FAILED,
     * OBJECT_CREATED,
     * OBJECT_OWNER_CHANGED,
     * OBJECT_ACL_CHANGED,
     * OBJECT_PROP_CHANGED,
     * OBJECT_DELETED,
     * OBJECT_RESTORED,
     * OBJECT_EXPUNGED,
     * DOCUMENT_LOCKED,
     * DOCUMENT_UNLOCKED,
     * LINK_CHANGED,
     * CLASSES_CHANGED,
     * CLASS_LABEL_CHANGED,
     * CONFIG_CHANGED,
     * SUBSCRIBE_DAILY,
     * SUBSCRIBE_WEEKLY
     *<p>
     * If more than one named type is returned, the value of the returned
     * argument is the logical <em>or</em> of all returned events.
     */
    public int getType () {
        return this.type;
    }

	public long getTimestamp() {
		return timestamp;
	}

    /**
     * @return The handle for the user whose actions caused this event.
     */
    public DSHandle getPrincipal () {
        return this.principal;
    }


    /**
     * @return The value for the given key in the dataSet Map.
     */
    public Object getValue (Object key) {
        // Returns null both for a missing key and for a key mapped to null.
        return dataSet.get (key);
    }

    /**
     * Sets the dataSet value for a give key, and
     * returns the old value.
     */
    public Object setValue (Object key, Object val) {
        return dataSet.put (key, val);
    }

	public String getBatchID() {
		return batchID;
	}

	public int getSequenceNumber() {
		// Converts the zero-based stored value to one-based; stored 0 prints as 1.
		return seqNo + 1;
	}
	
	public int getEventsCount() {
		// 0 is treated as 1 so the printed "in n out of m" never shows m as 0.
		return (eventCount == 0) ? 1 : eventCount;
	}

    /**
     * Case-insensitive, because the name is upper-cased first. A null argument throws
     * NullPointerException. An unknown name returns 0, which matches no single type.
     * SYSTEM_RESOURCE is not recognised here.
     */
    public static int convertType (String t1) {

		String t = t1.toUpperCase();		
	    if (t.equals("OBJECT_CREATED"))
			return OBJECT_CREATED;
        else if (t.equals("OBJECT_PROP_CHANGED"))
			return OBJECT_PROP_CHANGED;
        else if (t.equals("OBJECT_PUBLISHED"))
			return OBJECT_PUBLISHED;
	    else if (t.equals("OBJECT_DELETED"))
			return OBJECT_DELETED;
	    else if (t.equals("OBJECT_EXPUNGED"))
			return OBJECT_EXPUNGED;
	    else if (t.equals("LINK_CHANGED"))
			return LINK_CHANGED;
	    else if (t.equals("OBJECT_ACL_CHANGED"))
			return OBJECT_ACL_CHANGED;
	    else if (t.equals("OBJECT_OWNER_CHANGED"))
			return OBJECT_OWNER_CHANGED;
	    else if (t.equals("OBJECT_CLASS_CHANGED"))
			return OBJECT_CLASS_CHANGED;
	    else if (t.equals("OBJECT_RESTORED"))
			return OBJECT_RESTORED;
	    else if (t.equals("DOCUMENT_LOCKED"))
			return DOCUMENT_LOCKED;
	    else if (t.equals("DOCUMENT_UNLOCKED"))
			return DOCUMENT_UNLOCKED;
	    else if (t.equals("LOGIN_SUCCEEDED"))
			return  LOGIN_SUCCEEDED;
	    else if (t.equals("LOGIN_FAILED"))
			return LOGIN_FAILED;
	    else if (t.equals("SUBSCRIBE_DAILY"))
			return SUBSCRIBE_DAILY;
	    else if (t.equals("SUBSCRIBE_WEEKLY"))
			return SUBSCRIBE_WEEKLY;
	    else if (t.equals("CLASSES_CHANGED"))
			return CLASSES_CHANGED;
	    else if (t.equals("CLASS_LABEL_CHANGED"))
			return CLASS_LABEL_CHANGED;
	    else if (t.equals("CONFIG_CHANGED"))
			return CONFIG_CHANGED;
	    else if (t.equals("CHANGE_USER"))
			return CHANGE_USER;
	    else if (t.equals("CLASSIFICATION_CHANGED"))
			return CLASSIFICATION_CHANGED;
		else if (t.equals("FEDERATION_MEMBER_ADDED"))
    		return FEDERATION_MEMBER_ADDED;
	    else if (t.equals("FEDERATION_MEMBER_DROPPED"))
			return FEDERATION_MEMBER_DROPPED;
	    else if (t.equals("USER_MAPPING_ADDED"))
			return USER_MAPPING_ADDED;
	    else if (t.equals("USER_MAPPING_DROPPED"))
			return USER_MAPPING_DROPPED;
        else if (t.equals("CUSTOM_EVENT"))
            return CUSTOM_EVENT;
	    else 
			return 0;
    }

    /**
     * Lists the name of every set bit, comma separated, in the fixed order below rather than bit
     * order. For example, 0x0021 gives "OBJECT_PROP_CHANGED,LOGIN_SUCCEEDED". If no named bit is
     * set, including 0, it returns "UNKNOW(" plus the number. The tests use > 0, which is correct
     * because every bit tested is below the sign bit.
     */
    public static String parseType (int t) {
        String tmp = "";
        if ((t & OBJECT_PROP_CHANGED) > 0)
            tmp = "OBJECT_PROP_CHANGED";
        if ((t & OBJECT_PUBLISHED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "OBJECT_PUBLISHED";
        if ((t & OBJECT_CREATED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "OBJECT_CREATED";
        if ((t & SUBSCRIBE_DAILY) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "SUBSCRIBE_DAILY";
        if ((t & DOCUMENT_LOCKED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "DOCUMENT_LOCKED";
        if ((t & DOCUMENT_UNLOCKED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "DOCUMENT_UNLOCKED";
        if ((t & LINK_CHANGED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "LINK_CHANGED";
        if ((t & OBJECT_ACL_CHANGED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "OBJECT_ACL_CHANGED";
        if ((t & OBJECT_DELETED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "OBJECT_DELETED";
        if ((t & OBJECT_EXPUNGED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "OBJECT_EXPUNGED";
        if ((t & OBJECT_OWNER_CHANGED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "OBJECT_OWNER_CHANGED";
        if ((t & OBJECT_RESTORED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "OBJECT_RESTORED";
        if ((t & SUBSCRIBE_WEEKLY) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "SUBSCRIBE_WEEKLY";
        if ((t & CLASS_LABEL_CHANGED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "CLASS_LABEL_CHANGED";
        if ((t & CONFIG_CHANGED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "CONFIG_CHANGED";
        if ((t & LOGIN_FAILED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "LOGIN_FAILED";
        if ((t & LOGIN_SUCCEEDED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "LOGIN_SUCCEEDED";
        if ((t & CLASSES_CHANGED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "CLASSES_CHANGED";
        if ((t & OBJECT_CLASS_CHANGED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "OBJECT_CLASS_CHANGED";
        if ((t & CLASSIFICATION_CHANGED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "CLASSIFICATION_CHANGED";
        if ((t & FEDERATION_MEMBER_ADDED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "FEDERATION_MEMBER_ADDED";
        if ((t & FEDERATION_MEMBER_DROPPED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "FEDERATION_MEMBER_DROPPED";
        if ((t & USER_MAPPING_ADDED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "USER_MAPPING_ADDED";
        if ((t & USER_MAPPING_DROPPED) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "USER_MAPPING_DROPPED";
        if ((t & CUSTOM_EVENT) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "CUSTOM_EVENT";
        if ((t & CHANGE_USER) > 0)
            tmp += ((tmp.length() > 0)? "," : "") + "CHANGE_USER";
        
        
        return (tmp.length() > 0)? tmp : "UNKNOW(" + String.valueOf(t)+")";
    }

    protected String parseTime (long t) {
        return (new Date (t)).toString ();
    }

    /**
     * Joins the toString of every element with commas, giving "" for an empty array. A null array
     * or a null element throws NullPointerException.
     */
    protected String listHandles (Object[] hs) {
        String handles = "";
        for (int i=0; i<hs.length; i++) {
            if (handles.length() > 0) handles += ",";
            handles += hs[i].toString ();
        }
        return handles;
    }

   /**
    * Type check hook for subclasses; accepts every event type.
    */
   protected boolean isValidType (int types) {
		// The base class returns true for every argument, so the constructor checks in subclasses
		// throw only when a subclass overrides this method.
		return true;
   }

    /**
     * Set client data so the content rule listener can pick it up.
     * @param clientData client data
     */
    public void setContentRuleClientData (Serializable clientData) 
    {
        contentRuleClientData = clientData;
    }
    
    /**
     * get client data that was previously set for content rule events
     * @return client data
     */
    public Serializable getContentRuleClientData() 
    {
        return contentRuleClientData;
    }

	/**
	 * a way to set batchID info after construction.
	 */
	public void setBatchIDInfo(String batchID, int seqNo, int eventCount) {
		// Stores the values as given. seqNo is zero-based here too, and an eventCount of 0 is
		// reported as 1.
		this.batchID = batchID;
		this.seqNo = seqNo;
		this.eventCount = eventCount;
	}
}
