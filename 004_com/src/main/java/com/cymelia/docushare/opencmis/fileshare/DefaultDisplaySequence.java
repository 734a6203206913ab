package com.cymelia.docushare.opencmis.fileshare;

import java.util.HashMap;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class allows user defined classes which inherit from
 * the standard docushare base classes (collection, document, etc.) to have
 * defined sort orders for the properties.  This is usefull for displays which
 * up front show the most important properties and hide some of the less
 * important ones.
 * 
 */
public class DefaultDisplaySequence implements Iterable<String>
{
	private static final Logger log = LoggerFactory.getLogger(DefaultDisplaySequence.class);
	private static final String[] documentSequence = new String[] {
		DSPropertyName.DISPLAY_NAME.toString(),
		"summary",
		"description",
		"keywords",
		DSPropertyName.OWNER.toString(),
		DSPropertyName.CREATION_DATE.toString(),
		DSPropertyName.GET_LAST_MODIFIED.toString(),
		DSPropertyName.MODIFIED_BY.toString(),
		DSPropertyName.EXPIRATION_DATE.toString(),
		"lockedBy",
		"abstract",
		"canAddVersions",
		"author",
		DSPropertyName.GET_CONTENT_TYPE.toString(),
		"original_file_name",
		"isPlaceholder",
		"max_versions",
		DSPropertyName.GET_CONTENT_LENGTH.toString(),
		DSPropertyName.COPIED_FROM.toString(),
		DSPropertyName.LAST_SYNCHRONIZED.toString(),
		DSPropertyName.READY_FOR_DECLARE.toString()
	};
	private static final String[] collectionSequence = new String[] {
		DSPropertyName.DISPLAY_NAME.toString(),
		"summary",
		"description",
		"keywords",
		DSPropertyName.OWNER.toString(),
		DSPropertyName.CREATION_DATE.toString(),
		DSPropertyName.GET_LAST_MODIFIED.toString(),
		DSPropertyName.MODIFIED_BY.toString(),
		DSPropertyName.EXPIRATION_DATE.toString(),
		"attachmentsOnly",
		"bg_image",
		"logo",
		"sort_order",
		"view_format",
		DSPropertyName.COPIED_FROM.toString(),
		DSPropertyName.LAST_SYNCHRONIZED.toString(),
		DSPropertyName.ADD_AS_DRAFT.toString(),
		"isRoot",
		"emailAlias",
		"spamControl"		
	};
	private static final String[] urlSequence = new String[] {
		DSPropertyName.DISPLAY_NAME.toString(),
		"summary",
		"description",
		"keywords",
		DSPropertyName.OWNER.toString(),
		DSPropertyName.CREATION_DATE.toString(),
		DSPropertyName.GET_LAST_MODIFIED.toString(),
		DSPropertyName.MODIFIED_BY.toString(),
		DSPropertyName.EXPIRATION_DATE.toString(),
		DSPropertyName.COPIED_FROM.toString(),
		DSPropertyName.LAST_SYNCHRONIZED.toString(),
		"displayInNewWindow",
		"url",
		"isRoot"
	};
	/**
	 * Maps a property name to its 1-based position in the chosen sequence.
	 */
	private HashMap<String, Integer> propMap = new HashMap<String, Integer>();

	DefaultDisplaySequence(DSClassName baseClassName)
	{
		// Only document and collection bases load a sequence; urlSequence is never loaded, so
		// other classes get an empty map.
		if (baseClassName.equals(DSDocument.classname))
		{
			loadFrom(documentSequence);
		}
		else if (baseClassName.equals(DSCollection.classname))
		{
			loadFrom(collectionSequence);
		}
	}

	/**
	 * Iterates HashMap keys, so the order is not the display order; use getPosition for that.
	 */
	public Iterator<String> iterator()
	{
		return propMap.keySet().iterator();
	}

	/**
	 * Returns the position of a property in the default display list.
	 * 
	 * @param propName is the property name of the item
	 * @return the index into the default display list, null if there is none in
	 *         the default list
	 */
	public String getPosition(String propName)
	{
		Integer pos = propMap.get(propName);
		return (pos == null) ? null: pos.toString();
	}

	private void loadFrom(String[] sa)
	{
		for (int i=0; i < sa.length; ++i)
		{
			// Positions start at 1; a name listed twice keeps its later position.
			propMap.put(sa[i], i+1);
		}
	}

}
