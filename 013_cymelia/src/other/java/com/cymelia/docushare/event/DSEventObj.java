package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import java.io.Serializable;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the base class for a collection of event objects. All members
 * of the DSEventObj namespace have at minimum:
 * <ul>
 * <li> a source server, [getServerID()]
 * <li> a type, [getType()]
 * <li> a timestamp identifying the time the event occured in
 * milliseconds, [getTimestamp()]
 * <li> a handle referencing the "principal" (normally a user) that is
 * associated to the event. [getPrincipal()]
 * <li> a Map of arbritrary data. [getValue(Object key)]
 * </ul>
 */
public abstract class DSEventObj
    extends EventObject
    implements Serializable
{
    // Login events
    public final static int LOGIN_SUCCEEDED = 0x00000001;
    /**
     * Each type is a single bit, so group masks can be built with OR. Any new type needs an unused
     * bit.
     */
    public final static int LOGIN_FAILED = 0x00000002;

    // Object events
    public final static int OBJECT_CREATED = 0x00000004;
    public final static int OBJECT_OWNER_CHANGED = 0x00000008;
    public final static int OBJECT_ACL_CHANGED = 0x00000010;
    public final static int OBJECT_PROP_CHANGED = 0x00000020;
    public final static int OBJECT_DELETED = 0x00000040;
    public final static int OBJECT_RESTORED = 0x00000080;
    public final static int OBJECT_EXPUNGED = 0x00000100;
    public final static int OBJECT_PUBLISHED = 0x00040000;
    public final static int OBJECT_CLASS_CHANGED = 0x00080000;

    public final static int CLASSIFICATION_CHANGED = 0x00100000;

    // Document events
    public final static int DOCUMENT_LOCKED = 0x00000200;
    public final static int DOCUMENT_UNLOCKED = 0x00000400;

    // Link events
    public final static int LINK_CHANGED = 0x00000800;

    // Class Change events
    public final static int CLASSES_CHANGED = 0x00001000;

    // Class Label Change events
    public final static int CLASS_LABEL_CHANGED = 0x00002000;

    // Configuration events
    public final static int CONFIG_CHANGED = 0x00008000;

    // Time events
    public final static int SUBSCRIBE_DAILY = 0x00010000;
    public final static int SUBSCRIBE_WEEKLY = 0x00020000;

    // Group Masks
    public final static int LOGIN_EVENTS = LOGIN_SUCCEEDED | LOGIN_FAILED;
    public final static int OBJECT_EVENTS = OBJECT_CREATED | OBJECT_OWNER_CHANGED
	    | OBJECT_ACL_CHANGED | OBJECT_PROP_CHANGED | OBJECT_DELETED
	    | OBJECT_RESTORED | OBJECT_EXPUNGED | OBJECT_PUBLISHED
	    | OBJECT_CLASS_CHANGED;
    public final static int DOCUMENT_EVENTS = DOCUMENT_LOCKED | DOCUMENT_UNLOCKED;
    public final static int LINK_EVENTS = LINK_CHANGED;
    public final static int CLASS_EVENTS = CLASSES_CHANGED | CLASS_LABEL_CHANGED;
    public final static int SUBSCRIBE_EVENTS = SUBSCRIBE_DAILY
            | SUBSCRIBE_WEEKLY;
    /**
     * Zero, so it adds nothing to ALL_EVENTS or any other mask.
     */
    public final static int SERVICE_EVENTS = 0x0;
    public final static int ALL_EVENTS = LOGIN_EVENTS | OBJECT_EVENTS
            | DOCUMENT_EVENTS | LINK_EVENTS | CLASS_EVENTS | SERVICE_EVENTS
            | SUBSCRIBE_EVENTS | CONFIG_CHANGED | CLASSIFICATION_CHANGED;

    /**
     * Stored as Object but always set from a DSServerID, so the cast in getServerID holds.
     */
    private final Object serverID;

    protected final int type;

    protected final long timestamp;

    protected final DSHandle principal;

    /**
     * Constructs a DSEventObj with the current time as timestamp, and an
     * empty Map.
     */
    protected DSEventObj(DSServerID serverID, int type, DSHandle principal) {
        // Stamps the event with the current time when it is created, not when it is delivered.
        this(serverID,type,System.currentTimeMillis(),principal,new HashMap());
    }

    /**
     * Constructs a DSEventObj with an empty Map.
     *
     * @param id the ID of the Server
     * @param type the type of notification
     * @param timestamp a long indicating the time when the notification
     * was created.
     * @param principal the DSHandle referencing the object that initiated
     * the notification
     *
     * @see #getTimestamp()
     * @see #getPrincipal()
     */
    protected DSEventObj(DSServerID id, int type, long timestamp,
	    DSHandle principal) {
        this(id,type,timestamp,principal,new HashMap());
    }

    /**
     * Constructs a DSEventObj with the supplied map.
     *
     * @param id the ID of the Server
     * @param type the type of notification
     * @param timestamp a long indicating the time when the notification
     * was created.
     * @param principal the DSHandle referencing the object that initiate
     * the notification.
     * @param data a map that will be stored and can later be queried using
     * the getValue(Object key) method. The map itself is stored, not a copy.
     *
     * @see #getValue(Object key)
     */
    protected DSEventObj(DSServerID id, int type, long timestamp,
	    DSHandle principal, Map data) {
        // EventObject requires a non-null source, so a null server ID makes this constructor
        // throw.
        super(id);
        this.serverID = id;
        this.type = type;
        this.timestamp = timestamp;
        this.principal = principal;
        // The caller's map is kept as is; later changes made through either reference are seen by
        // both.
        dataSet = data;
    }

    /**
     * Constructs a DSEventObj from another existing DSEventObj.
     */
    protected DSEventObj(DSEventObj evt) {
        super(evt.getServerID());
        serverID = evt.getServerID();
        type = evt.getType();
        timestamp = evt.getTimestamp();
        principal = evt.getPrincipal();
        // Copies the map, so setValue on the copy does not affect the source event.
        dataSet = new HashMap(evt.dataSet);
    }

    /**
     * Returns the ID of the Server where this event originated.
     */
    public DSServerID getServerID() {
        return (DSServerID) serverID;
    }

    /**
     * Returns the Type of this event.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the Timestamp of this event.
     */
    public long getTimestamp() {
	return timestamp;
    }

    /**
     * Returns the Principal associated with this event. In alot of
     * cases, this would be a User.
     * @see DSHandle
     */
    public DSHandle getPrincipal() {
        return principal;
    }

    /**
     * Contained data will be stored in this Map
     */
    protected final Map dataSet;

    /**
     * Retrieves an Object from the Map event property.
     *
     * @see #setValue(Object key, Object val)
     */
    public Object getValue(Object key) {
        return dataSet.get(key);
    }

    /**
     * Adds an Object to the Map contained in this DSEventObj.
     * Note that the timestamp of the DSEventObj does not change when
     * you add stuff to the Map property of this object.
     */
    public Object setValue(Object key, Object val) {
        // Returns the previous value for the key, or null. dataSet is final, but its contents are
        // not.
        return dataSet.put(key,val);
    }

    protected String parseType(int t) {
        // Matches only exact single values. A combined mask such as LOGIN_EVENTS falls through to
        // the UNKNOW form, for example "UNKNOW>3<".
        if (t==DSEventObj.OBJECT_PROP_CHANGED) {
            return "OBJECT_PROP_CHANGED";
        }
	else if (t==DSEventObj.OBJECT_PUBLISHED) {
	    return "OBJECT_PUBLISHED";
	}
        else if (t==DSEventObj.OBJECT_CREATED) {
	    return "OBJECT_CREATED";
	}
        else if (t==DSEventObj.SUBSCRIBE_DAILY) {
	    return "SUBSCRIBE_DAILY";
        }
        else if (t==DSEventObj.DOCUMENT_LOCKED) {
	    return "DOCUMENT_LOCKED";
        }
        else if (t==DSEventObj.DOCUMENT_UNLOCKED) {
	    return "DOCUMENT_UNLOCKED";
	}
        else if (t==DSEventObj.LINK_CHANGED) {
	    return "LINK_CHANGED";
	}
        else if (t==DSEventObj.OBJECT_ACL_CHANGED) {
	    return "OBJECT_ACL_CHANGED";
	}
        else if (t==DSEventObj.OBJECT_DELETED) {
	    return "OBJECT_DELETED";
        }
        else if (t==DSEventObj.OBJECT_EXPUNGED) {
	    return "OBJECT_EXPUNGED";
	}
        else if (t==DSEventObj.OBJECT_OWNER_CHANGED) {
            return "OBJECT_OWNER_CHANGED";
        }
        else if (t==DSEventObj.OBJECT_RESTORED) {
            return "OBJECT_RESTORED";
        }
        else if (t==DSEventObj.SUBSCRIBE_WEEKLY) {
	    return "SUBSCRIBE_WEEKLY";
	}
        else if (t==DSEventObj.CLASS_LABEL_CHANGED) {
	    return "CLASS_LABEL_CHANGED";
	}
        else if (t==DSEventObj.CONFIG_CHANGED) {
	    return "CONFIG_CHANGED";
        }
        else if (t==DSEventObj.LOGIN_FAILED) {
	    return "LOGIN_FAILED";
	}
        else if (t==DSEventObj.LOGIN_SUCCEEDED) {
	    return "LOGIN_SUCCEEDED";
        }
        else if (t==DSEventObj.CLASSES_CHANGED) {
            return "CLASSES_CHANGED";
        }
        else if (t==DSEventObj.OBJECT_CLASS_CHANGED) {
            return "OBJECT_CLASS_CHANGED";
        }
        else if (t==DSEventObj.CLASSIFICATION_CHANGED) {
            return "CLASSIFICATION_CHANGED";
        }
        else {
            return "UNKNOW>"+String.valueOf(t)+"<";
        }
    }

    protected String parseTime(long t) {
	// Uses the JVM default time zone, so the text varies between hosts.
	return (new Date(t)).toString();
    }

    protected String listHandles(Object[] hs) {
        // Joins with commas and no spaces. An empty array gives "", and a null element throws
        // NullPointerException.
        String handles = "";
        for (int i=0; i<hs.length; i++)
	{
            if (handles.length() >0)
		handles=handles+",";
            handles = handles+hs[i].toString();
        }
        return handles;
    }

    protected boolean isValidType(int types) {
        // Always true, whatever mask is passed; every subclass check passes unless this is
        // overridden.
        return true;
    }
}
