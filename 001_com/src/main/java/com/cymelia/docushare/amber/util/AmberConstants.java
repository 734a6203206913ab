/*
 * Holds the shared string names for code in this package, as interface constants. AmberUtil uses
 * the logger name to fetch its logger. It also uses CLASS, HANDLE and ORIGINAL_CLASS as attribute
 * names on object elements.
 */
package com.cymelia.docushare.amber.util;

public interface AmberConstants
{
	/** Main logger instance name. */
	public static final String AMBER_LOGGER_INSTANCE_NAME = "jp.co.beltelio.docushare.amber";

	/**
	 * Fields declared in an interface are implicitly public, static and final, so these need no
	 * modifiers to act as shared constants.
	 */
	final String BOOLEAN = "boolean";
	final String BUNDLE = "bundle";
	final String CHILDREN = "children";
	final String CLASS = "class";
	final String CLASSES = "classes";
	final String DIRECTION = "direction";
	final String FALSELABEL = "falselabel";
	final String HANDLE = "handle";
	final String HELP = "help";
	final String ITEM = "item";
	final String LABEL = "label";
	final String LINK = "link";
	final String LINKS = "links";
	final String LOCATIONS = "locations";
	final String MENU = "menu";
	final String MINIMUM = "minimum";
	final String MAXIMUM = "maximum";
	final String MULTIVALUED = "multivalued";
	final String NAME = "name";
	final String OBJECT = "object";
	final String ORIGINAL_CLASS = "originalClass";
	final String OWNER = "owner";
	final String PERMISSIONS = "permissions";
	final String PRECISION = "precision";
	final String PROPERTY = "property";
	final String PROPERTIES = "properties";
	final String REQUIRED = "required";
	final String SCALE = "scale";
	final String SCHEMA = "schema";
	final String SIZE = "size";
	final String TRUELABEL = "truelabel";
	final String VALUE = "value";

	/**
	 * Unlike the single names above, this is a path: OBJECT and PROPERTIES joined with slashes,
	 * with a leading and a trailing slash.
	 */
	final String OBJECT_PROPERTIES = "/object/properties/";
}
