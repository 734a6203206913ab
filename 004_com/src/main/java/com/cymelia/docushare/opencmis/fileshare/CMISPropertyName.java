/*
 * Wraps a property name that starts with "cmis:" and defines constants for the standard CMIS
 * property ids. The create factory is the only way to build an instance, and it returns null for
 * any other name. Callers can therefore use it to tell CMIS names apart from other ids. Equality
 * and hashing follow the wrapped string.
 */
package com.cymelia.docushare.opencmis.fileshare;

// This class represents a CMIS property name, i.e. one starting with "cmis:".

public final class CMISPropertyName
{
	private String _name;

	private CMISPropertyName(String name)
	{
		_name = name;
	}

	public static CMISPropertyName create(String name)
	{
		// The prefix check is case-sensitive, so "CMIS:name" returns null. A null name throws
		// NullPointerException here rather than returning null.
		if (!name.startsWith("cmis:")) return null;
		return new CMISPropertyName(name);
	}

	@Override
	public boolean equals(Object compare)
	{
		if (this == compare)
			return true;
		// Compares by the wrapped text, against either another instance or a plain String.
		if (compare instanceof CMISPropertyName)
			return _name.equals(compare.toString());
		else if (compare instanceof String)
			return _name.equals(compare);
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		return _name.hashCode();
	}

	@Override
	public String toString()
	{
		// Returns the full name including the "cmis:" prefix; equals relies on this when comparing
		// two instances.
		return _name;
	}

	// The IDs of the standard CMIS properties.

	public static final CMISPropertyName ALLOWED_CHILD_OBJECT_TYPE_IDS = create("cmis:allowedChildObjectTypeIds");
	/**
	 * Each constant passes a literal starting with "cmis:", so create never returns null for any
	 * of them.
	 */
	public static final CMISPropertyName BASE_TYPE_ID = create("cmis:baseTypeId");
	public static final CMISPropertyName CHANGE_TOKEN = create("cmis:changeToken");
	public static final CMISPropertyName CHECKIN_COMMENT = create("cmis:checkinComment");
	public static final CMISPropertyName CONTENT_STREAM_FILE_NAME = create("cmis:contentStreamFileName");
	public static final CMISPropertyName CONTENT_STREAM_ID = create("cmis:contentStreamId");
	public static final CMISPropertyName CONTENT_STREAM_LENGTH = create("cmis:contentStreamLength");
	public static final CMISPropertyName CONTENT_STREAM_MIME_TYPE = create("cmis:contentStreamMimeType");
	public static final CMISPropertyName CREATED_BY = create("cmis:createdBy");
	public static final CMISPropertyName CREATION_DATE = create("cmis:creationDate");
	public static final CMISPropertyName IS_IMMUTABLE = create("cmis:isImmutable");
	public static final CMISPropertyName IS_LATEST_VERSION = create("cmis:isLatestVersion");
	public static final CMISPropertyName IS_MAJOR_VERSION = create("cmis:isMajorVersion");
	public static final CMISPropertyName IS_LATEST_MAJOR_VERSION = create("cmis:isLatestMajorVersion");
	public static final CMISPropertyName IS_VERSION_SERIES_CHECKED_OUT = create("cmis:isVersionSeriesCheckedOut");
	public static final CMISPropertyName LAST_MODIFICATION_DATE = create("cmis:lastModificationDate");
	public static final CMISPropertyName LAST_MODIFIED_BY = create("cmis:lastModifiedBy");
	public static final CMISPropertyName NAME = create("cmis:name");
	public static final CMISPropertyName OBJECT_ID = create("cmis:objectId");
	public static final CMISPropertyName OBJECT_TYPE_ID = create("cmis:objectTypeId");
	public static final CMISPropertyName PARENT_ID = create("cmis:parentId");
	public static final CMISPropertyName PATH = create("cmis:path");
	public static final CMISPropertyName VERSION_LABEL = create("cmis:versionLabel");
	public static final CMISPropertyName VERSION_SERIES_CHECKED_OUT_BY = create("cmis:versionSeriesCheckedOutBy");
	public static final CMISPropertyName VERSION_SERIES_CHECKED_OUT_ID = create("cmis:versionSeriesCheckedOutId");
	public static final CMISPropertyName VERSION_SERIES_ID = create("cmis:versionSeriesId");
}
