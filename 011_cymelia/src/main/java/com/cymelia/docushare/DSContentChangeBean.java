package com.cymelia.docushare;

import java.io.Serializable;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * This class contains all of the information related to an entry in the content change table.
 */
public class DSContentChangeBean implements Serializable {
	/** the unique ID of the change, used for the table  */
	private long uniqueChangeID;
	/** the change, which is one of ChangeType */
	private ChangeType changeType;
	/**  The handle of the change */
	private DSHandle handle;
	/** the content property that was changed */
	private String contentPropertyName;
	/** the enclosed URI */
	private URI uri;
	/** the time when this change happened */
	private Date date;

	/**
	 * The numeric codes are fixed per constant, so use getCode and forCode rather than ordinal
	 * values when storing or reading a change type.
	 */
	public enum ChangeType {
		CREATED(1),
		DESTROYED(2),
		REPLACED(3),
		;

	    int code;
	    /**
	     * The code-to-constant map is built once when the class loads and then made unmodifiable.
	     * Two constants with the same code would leave only the last one in the map.
	     */
	    private static final Map<Integer, ChangeType> lookup = Collections.unmodifiableMap(new HashMap<Integer, ChangeType>() {{
	        for (ChangeType op : EnumSet.allOf(ChangeType.class))
	            put(op.getCode(), op);
	    }});
	    ChangeType(int code) {
	        this.code = code;
	    }
	    public int getCode() { return code; }
	    /**
	     * Returns null for any code without a matching constant, for example 0 or 4, so callers
	     * must handle null.
	     */
	    public static ChangeType forCode(int code) {
	        return lookup.get(code);
	    }
	}

	/**
	 * Construct a DSContentChangeBean without a unique change ID (-1)
	 */
	public 	DSContentChangeBean(ChangeType changeType, DSHandle handle, String contentPropertyName, URI uri, Date date) {
		// A change ID of -1 marks a change that has no unique ID yet.
		this(-1L, changeType, handle, contentPropertyName, uri, date);
	}
	/**
	 * Construct a DSContentChangeBean with all of its fields
	 */
	public 	DSContentChangeBean(long uniqueChangeID, ChangeType changeType, DSHandle handle, String contentPropertyName, URI uri, Date date) {
		// Values are stored as given, with no null check. The Date is kept by reference, so a
		// caller changing it later also changes this bean's time.
		this.uniqueChangeID = uniqueChangeID;
		this.changeType = changeType;
		this.handle = handle;
		this.contentPropertyName = contentPropertyName;
		this.uri = uri;
		this.date = date;
	}

	/**
	 * Returns the unique ID of the change
	 */
	public long getUniqueChangeID() {
		return this.uniqueChangeID;
	}

	/**
	 * Returns the change type
	 */
	public ChangeType getChangeType() {
		return this.changeType;
	}
	/**
	 * Returns the handle of the changed object
	 */
	public DSHandle getHandle() {
		return this.handle;
	}
	/**
	 * Returns the content property name
	 */
	public String getContentPropertyName() {
		return this.contentPropertyName;
	}

	/**
	 * Returns the content URI
	 */
	public URI getContentURI() {
		return this.uri;
	}
	/**
	 * Returns the date/time when this happened
	 */
	public Date whenItHappened() {
		return this.date;
	}
}
