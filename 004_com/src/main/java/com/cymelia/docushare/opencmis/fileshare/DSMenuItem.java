package com.cymelia.docushare.opencmis.fileshare;

/**
 * This class is an internal utility class used to represent a single
 * value of a DocuShare menu property.  It is necessary because
 * DocuShare menu properties can have both a position and an id.
 * However, CMIS has only String-based information systems, so both
 * pieces of information must be packed into strings. This class does
 * that packing.
 *
 */

public class DSMenuItem
{
	/**
	 * Packs position and id into one CMIS string, as "<position>$<id>".
	 */
	private static final char CMIS_MENU_VALUE_SEPARATOR = '$';
	private String _id;
	private Integer _position;
	
	public DSMenuItem(Integer position, String id)
	{
		_position = position;
		_id = id;
	}
	
	/**
	 * Create a {@link DSMenuItem} object from a CMIS menu
	 * property string value
	 *
	 * @param cmisValue a string value compatible with CMIS menu
	 * property values
	 * @return a new {@link DSMenuItem} object containing the
	 * unpacked information
	 */
	static public DSMenuItem create(String cmisValue)
	{
		String position = null;
		String id = null;
		
		// Splits at the first '$', so an id may itself contain '$'; for example "3$a$b" gives
		// position 3 and id "a$b".
		int separatorIndex = cmisValue.indexOf(CMIS_MENU_VALUE_SEPARATOR);
		if (separatorIndex == -1)
			position = cmisValue;
		else
		{
			position = cmisValue.substring(0, separatorIndex);
			id = cmisValue.substring(separatorIndex + 1);
		}
		// A position that is not an integer throws NumberFormatException; a null value throws
		// NullPointerException.
		return new DSMenuItem(Integer.valueOf(position), id);
	}
	
	/**
	 * Get the value of the menu item in a CMIS compatible menu value string
	 *
	 * @return string containing "<position>" if there is no ID or
	 * "<position>$<id>" if there is one
	 */
	public String getCMISValue()
	{
		String cmisValue = _position.toString();
		if (_id != null)
			cmisValue += String.format("%c%s", CMIS_MENU_VALUE_SEPARATOR, _id);

		return cmisValue;
	}

	/**
	 * Get the identifier for this DocuShare menu item; if there is no
	 * identifier, return NULL
	 *
	 * @return the identifier or NULL
	 */
	public String getID() { return _id; }
	
	/**
	 * Get the position for this DocuShare menu item; this value must
	 * not be NULL
	 *
	 * @return the position
	 */
	public Integer getPosition() { return _position; }
}
