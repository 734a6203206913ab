/*
 * Carries one property destined for the index: its name, its value, a numeric type code and
 * whether it holds several values. Constructors take the type either as one of the int codes or as
 * a type name. A type name is turned into a code by stringTypeToInt, which falls back to STRING.
 */
package com.cymelia.docushare.elf.index.server;

import java.io.Serializable;

/**
 * This represents the information about a property to be indexed.
 * 
 */

public class PropData implements Serializable{
	public String name = null;
	public Object value = null;
	/**
	 * This stays 0 only if the field is set directly, because every constructor overwrites it, and
	 * 0 matches no type constant.
	 */
	public int type = 0;
	public boolean multivalued = false;
	/**
	 *  property types
	 *
	 */
	public final static int INTEGER = 1;
	public final static int FLOAT = 2;
	public final static int BOOLEAN = 3;
	public final static int DATE = 4;
	public final static int DATETIME = 5;
	public final static int STRING = 10;
	public final static int TEXT = 11;
	/**
	 * TITLE, PASSWORD, EMAIL, URL and LDAP have no name in stringTypeToInt, so only an int
	 * constructor can set them.
	 */
	public final static int TITLE = 12;
	public final static int PASSWORD = 13;
	public final static int EMAIL = 14;
	public final static int URL = 15;
	public final static int LDAP = 16;
	public final static int MENU = 20;
	// XML property
	public final static int XML = 21;
	// Big property types
	public final static int BIGDECIMAL = 22;
	public final static int LONG = 23;
	// Reference property.
	public final static int REFERENCE = 24;
	// ACL property
	public final static int ACL = 25;
	// Content property
	public final static int CONTENT = 26;
    

	public PropData(String name, Object value, String stype) {
		this(name, value, stype, false);
	}

	public PropData(String name, Object value, String stype, boolean multivalued) {
		this.name = name;
		this.value = value;
		this.type = stringTypeToInt(stype);
		this.multivalued = multivalued;
	}
	
	
	public PropData(String name, Object value, int type) {
		this(name, value, type, false);
	}
	
	/**
	 * The int code is stored unchecked, so values outside the constants are kept as given.
	 */
	public PropData(String name, Object value, int type, boolean multivalued) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.multivalued = multivalued;
	}
	
	
	public static int stringTypeToInt(String stype) {
		// Null or empty names give STRING. Matching ignores case, so "DateTime" gives DATETIME
		// (5), and any unlisted name, such as "title", also gives STRING (10).
		if (stype == null || stype.length() == 0) return STRING;
		stype = stype.toLowerCase();
		if (stype.equals("integer"))	return PropData.INTEGER;
		else if (stype.equals("float"))	return PropData.FLOAT;
		else if (stype.equals("boolean"))	return PropData.BOOLEAN;
		else if (stype.equals("date"))	return PropData.DATE;
		else if (stype.equals("datetime"))	return PropData.DATETIME;
		else if (stype.equals("string"))	return PropData.STRING;
		else if (stype.equals("text"))	return PropData.TEXT;
		else if (stype.equals("menu"))	return PropData.MENU;
		
                else if (stype.equals("bigdecimal"))	return PropData.BIGDECIMAL;
                else if (stype.equals("long"))	return PropData.LONG;
                else if (stype.equals("reference"))	return PropData.REFERENCE;
                else if (stype.equals("acl")) return PropData.ACL;
                else if (stype.equals("content")) return PropData.CONTENT;                
		else if (stype.equals("xml"))	return PropData.XML;
		else return PropData.STRING;

	}
}
