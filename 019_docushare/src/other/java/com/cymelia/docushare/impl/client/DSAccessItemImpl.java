/*
 * Represents one access-tracking record for an object: who acted, the operation code, when, a
 * comment and an XML change-data string. The plain fields are returned as given, while the
 * property and ACL accessors each first call extractChangeData, which parses the XML on first use
 * and caches the property maps and ACL change arrays. setDSSession must be called before that
 * first parse, because the session is handed to the XML reader.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAccessItem;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.xml.ACLChangeTuple;
import com.cymelia.docushare.xml.DSXMLFactory;
import com.cymelia.docushare.xml.DSXMLReader;
import com.cymelia.docushare.xml.impl.DSXMLReaderImpl;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class DSAccessItemImpl implements DSAccessItem, Serializable
{
	private DSHandle handle;
	private DSHandle userHandle;
	private int op;
	private Date date;
	private String comment;
	private String changeData;
	private boolean isDeleted;

	/**
	 * Set before parsing starts, so the change data is parsed at most once even if parsing fails;
	 * after a failure the maps and arrays stay null for later calls.
	 */
	private boolean changeDataParsed;
	private Map propertyMap;
	private Map propertyTypeMap;
	private Map propertyMultivaluedMap;
	private Map propertyIsInstancePropertyMap;
	private Map propertyIsVisibleMap;
	private ACLChangeTuple [] aclTuples;
	private DSAclEntry [] permissionsAdded;
	private DSAclEntry [] permissionsRemoved;
	private DSAclEntry [] permissionsReplaced;
	private DSHandle [] principalsRemoved;

	private boolean configuredLimitWasReached;
	private DSSession session;

	public DSAccessItemImpl(DSHandle handle, DSHandle userHandle, int op, Date date, String comment, String changeData, boolean isDeleted)
	{
		this.changeDataParsed = false;
		this.propertyMap = null;
		this.propertyTypeMap = null;
		this.propertyMultivaluedMap = null;
		this.propertyIsInstancePropertyMap = null;
		this.propertyIsVisibleMap = null;
		this.permissionsAdded = null;
		this.permissionsRemoved = null;
		this.permissionsReplaced = null;
		this.principalsRemoved = null;
		this.session = null;

		this.handle = handle;
		this.userHandle = userHandle;
		this.op = op;
		this.date = date;
		this.comment = comment;
		this.changeData = changeData;
		this.isDeleted = isDeleted;
	}

	public DSHandle getHandle()
	{
		return handle;
	}

	public DSHandle getUserHandle()
	{
		return userHandle;
	}

	public int getOp()
	{
		return op;
	}

	public java.util.Date getDate()
	{
		return date;
	}

	public String getComment()
	{
		return comment;
	}

	public boolean isDeleted()
	{
		return isDeleted;
	}

	public DSAclEntry [] getACLPermissionsAdded() throws DSException
	{
		extractChangeData();
		return permissionsAdded;
	}

	public DSAclEntry [] getACLPermissionsRemoved() throws DSException
	{
		extractChangeData();
		return permissionsRemoved;
	}

	public DSAclEntry [] getACLReplacement() throws DSException
	{
		extractChangeData();
		return permissionsReplaced;
	}

	public DSHandle [] getACLPrincipalsRemoved() throws DSException
	{
		extractChangeData();
		return principalsRemoved;
	}

	/**
	 * When the property map is null, as it is with no change data, an empty array is returned
	 * rather than null.
	 */
	public String [] getPropNames() throws DSException
	{
		extractChangeData();
		if (propertyMap == null)
		{
			return new String[0];
		}
		else
		{
			return (String[])propertyMap.keySet().toArray(new String[propertyMap.size()]);
		}
	}

	public Object getPropValue(String propName) throws DSException
	{
		extractChangeData();

		if (propertyMap == null
			|| ! propertyMap.containsKey(propName))
		{
			throw new DSException(3,
				"Property '" + propName + "' is not present.");
		}

		return propertyMap.get(propName);
	}

	/**
	 * An absent name throws DSException code 3; a present name relies on the type map holding an
	 * Integer under the same key.
	 */
	public int getPropType(String propName) throws DSException
	{
		extractChangeData();

		if (propertyMap == null
			|| ! propertyMap.containsKey(propName))
		{
			throw new DSException(3,
				"Property '" + propName + "' is not present.");
		}

		return ((Integer)propertyTypeMap.get(propName)).intValue();
	}

	public boolean isMultivalued(String propName) throws DSException
	{
		extractChangeData();

		if (propertyMap == null
			|| ! propertyMap.containsKey(propName))
		{
			throw new DSException(3,
				"Property '" + propName + "' is not present.");
		}

		return ((Boolean)propertyMultivaluedMap.get(propName)).booleanValue();
	}

	/**
	 * Unlike getPropType, an unknown property is reported as not an instance property instead of
	 * an error.
	 */
	public boolean isInstanceProperty(String propName) throws DSException
	{
		extractChangeData();

		if (propertyMap == null
			|| ! propertyMap.containsKey(propName))
		{
			return false;
		}
		else
		{
			return ((Boolean)propertyIsInstancePropertyMap.get(propName)).booleanValue();
		}
	}

	/**
	 * An unknown property counts as visible, returning true rather than throwing.
	 */
	public boolean isVisible(String propName) throws DSException
	{
		extractChangeData();

		if (propertyMap == null
			|| ! propertyMap.containsKey(propName))
		{
			return true;
		}
		else
		{
			return ((Boolean)propertyIsVisibleMap.get(propName)).booleanValue();
		}
	}


	// Set deleted state of object
	public void setIsDeleted(boolean isDeletedState)
	{
		isDeleted = isDeletedState;
	}

	/**
	 * Must be called before the first property or ACL accessor, because the session is captured by
	 * the XML reader at parse time; DSAccessIteratorImpl does this for every item it holds.
	 */
	public void setDSSession(DSSession session)
	{
		this.session = session;
	}

	/**
	 * Parses changeData with a SAX parser wrapped by a DSXMLReader, copies the reader's property,
	 * type, multivalued, visibility and instance maps, and sorts its ACL change tuples into the
	 * four ACL arrays. Null or empty change data leaves every cached field null.
	 */
	private void extractChangeData() throws DSException
	{
		if (changeDataParsed) return;
		changeDataParsed = true;
		if (changeData == null || changeData.length() == 0) return;

		try
		{
			// The parser is created by class name, so a missing Xerces class surfaces here and is
			// wrapped as DSException 55 below.
			XMLReader r = XMLReaderFactory.createXMLReader( "org.apache.xerces.parsers.SAXParser" );
			// Change data must not pull in external entities or DTDs.
			r.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			r.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			r.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			DSXMLReader dsReader = DSXMLFactory.createXMLReader(r, session);
			InputSource inputSource = new InputSource(new StringReader(changeData));
			dsReader.parse(inputSource);
			Map properties = ((DSXMLReaderImpl)dsReader).getPropertyMap();
			Map types = ((DSXMLReaderImpl)dsReader).getPropertyTypeMap();
			Map multivals = ((DSXMLReaderImpl)dsReader).getPropertyMultivaluedMap();
			Map visibles = ((DSXMLReaderImpl)dsReader).getPropertyIsVisibleMap();
			Map instances = ((DSXMLReaderImpl)dsReader).getPropertyIsInstancePropertyMap();
			ACLChangeTuple [] tuples = ((DSXMLReaderImpl)dsReader).getACLChangeTuples();

			// The reader records errors instead of throwing them; rethrowing here lands in the
			// catch below, so callers see it as code 55.
			if (dsReader.getLastException() != null)
			{
				throw dsReader.getLastException();
			}

			// Do assignments now so no exception is being thrown after all assignments have been made.
			this.propertyMap = properties;
			this.propertyTypeMap = types;
			this.propertyMultivaluedMap = multivals;
			this.propertyIsInstancePropertyMap = instances;
			this.propertyIsVisibleMap = visibles;

			// Action 1 fills permissionsAdded, 2 permissionsRemoved, 3 permissionsReplaced and 4
			// principalsRemoved; a later tuple with the same action overwrites the earlier one,
			// and other actions are ignored.
			if ( tuples != null ) {
				for ( int i = 0; i < tuples.length; i++ ) {
					switch ( tuples[i].action ) {
						case 1:
							this.permissionsAdded = tuples[i].changes;
							break;

						case 2:
							this.permissionsRemoved = tuples[i].changes;
							break;

						case 3:
							this.permissionsReplaced = tuples[i].changes;
							break;

						case 4:
							this.principalsRemoved = tuples[i].removes;
							break;

						default:
							// don't do anything
					}
				}
			}
		}
		catch (Exception e)
		{
			// Every failure, including a DSException from the reader, is printed and replaced by
			// DSException code 55 without the original exception attached.
			e.printStackTrace();
			throw new DSException(55,
					"Trouble interpreting access tracking change data.");
		}
	}

	public boolean configuredLimitReached()
	{
		return configuredLimitWasReached;
	}

	/**
	 * Once set the flag cannot be cleared.
	 */
	public void setConfiguredLimitReached()
	{
		configuredLimitWasReached = true;
	}


	/**
    *      Returns an <i>empty</i> array unless the event is the enable/disable access operation event (op 26).
    *      Otherwise, returns the integer access operation values parsed from the comment.
    */

	public int[] getEnabledAccessOps()
	{
		// Example: with op 26 and a comment that parseMenuItemsString splits into "3" and "7", the
		// result is {3, 7}; any other op yields a new empty array.
		if (op != 26)
		{
			return new int[0];
		}

		String[] stringOps = DSMenuPropDesc.parseMenuItemsString(comment);
		int[] ops = new int[stringOps.length];
		for (int i = 0; i < stringOps.length; i++)
		{
			// A piece that is not a decimal integer makes new Integer throw NumberFormatException,
			// which reaches the caller.
			ops[i] = (new Integer(stringOps[i])).intValue();
		}

		return ops;
	}
}
