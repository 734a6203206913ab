package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.pages.admin.object.LabelUtility;
import com.cymelia.docushare.amber.pages.admin.object.SequenceBean;
import com.cymelia.docushare.amber.pages.admin.object.SequenceComparator;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This class contains session information for the Browse tab requests.
 * It keeps the pending schema changes (property adds, modifies and
 * removes, custom classes, class deletions, links, display sequences
 * and content indexing settings) in memory.
 * <p>
 * The pending changes are serialized to the session file in the
 * temp directory when the object is unbound from a session and are
 * read back when the object is bound to a session.
 * <p>
 * There is an add, modify and delete hashmap for properties.
 * The property add hashmap consists of a key (its containing
 * class name) and a value which is a List of property descriptions.
 * The property modify hashmap consists of a key (its containing
 * class name) and a value which is a List of the property new
 * information after the modification.
 * The property delete hashmap consists of a key (its containing
 * class name) and a value which is a List of the property names
 * to be deleted.
 * The custom class hashmap consists of a key (its class name) 
 * and a value which is the the class name that it was cloned from.
 * The source hashmap consists of a key (its class name) and a 
 * value which is an array of the source link types for the given class.
 * The destination hashmap consists of a key (its class name) and a 
 * value which is an array of the destination link types for the 
 * given class.
 * The container hashmap consists of a key (its class name) and a 
 * value which is an array of the container destination for types for the 
 * given class.
 * <p> 
 * The maps are cleared once the schema change list has been built.
 * <p>
 * This class implements the HttpSessionBindingListener interface.
 * Once the object is set in the app context, this class is automatically
 * notified of when the object is bound to a session and when it is 
 * unbound from a session.
 */
public class BrowseSession
	implements Serializable, HttpSessionBindingListener
{
	/** 
	 * Signifies that the "add menu item" was successful and that
	 * the user wants to add another entry of the same type - menu.
	 */
	public static final int ADD_MENUITEM_SUCCESS = 1;
	
	/**
	 * Used to signify a default state.
	 */
	public static final int STEADY_STATE = 2;

	/**
	 * Signifies that the user just added a prop.
	 */
	public static final int ADD_PROPERTY_SUCCESS = 3;

	/* Serializable file */
	private static final String SESSION_FILENAME = "_s.tmp";
	
	/* This map consists of a class name key and a List of the properties
	 * of that class as its value.*/
	private Map propsMap = new HashMap();

	/* This map consists of a class name key and a List of added properties
	 * of that class as its value.*/
	private Map propsAddMap = new HashMap();
	
	/* This map consists of a class name key and a List of modified properties
	 * of that class as its value.*/
	private Map propsModifyMap = new HashMap();
	
	/* This map consists of a class name key and a List of removed properties
	 * of that class as its value.*/
	private Map propsRemoveMap = new HashMap();
	
	/** This class map is used to hold custom class data.
	 * The key is the custom class name and the value is
	 * the name of the originating DSClass that this class
	 * is being cloned from.
	*/
	private Map customClassMap = new HashMap();

	/** This ArrayList holds class names of custom classes
	 * that are to be deleted.
	*/
	private List deleteCustomClassMap = new ArrayList();

    /* This map consists of a class name key and a the new contentIndexing value */
    private Map<String,Boolean> classContentIndexable = new HashMap<String,Boolean>();
    
	/* This is the source link map which pairs the class name
	 * with an array of changed source links.
	*/
	private Map sourceMap = new HashMap();
	
	/* This is the destination link map which pairs the class name
	 * with an array of changed destination links.
	*/
	private Map destMap = new HashMap();
	
	/* This is the container link map which pairs the class name
	 * with an array of changed container links.
	*/
	private Map containerMap = new HashMap();

	/** This is map which pairs the class name
	 * with a list of SequenceBeans types for display sequence. 
	 * For each class with a changed DSDisplaySequence member, 
	 * the SequenceBeans list is set in the hashmap.
	*/
	private Map sequenceMap = new HashMap();

	/** This is map which pairs the class name
	 * with a Boolean flag telling whether its display sequence
	 * is to be removed.
	*/
	private Map removeSequenceMap = new HashMap();

	/* Logger */
	private DSLogger mLogger = null;
	
	/** For reading and writing session parameters to a file. */
	private String mAmberHomeTemp = null;
	private String mSessionId = null;

	/** Cache of custom menu items that have been added to the server */
	private List menuItemList = new ArrayList();
	private List _menuItemList = new ArrayList();
	
	/** State flag */
	private int state = STEADY_STATE;

	/** This is the Amber utility class that reads labels
	 * to and from the database.
	*/
	private LabelUtility util = null;

	/**
	 * Constructor.  
	 * 
	 * @param theLogger			logger
	 * @param amberHomeTemp		directory used for the session file
	 */
	public BrowseSession(DSLogger theLogger, String amberHomeTemp)
		throws DSException
	{
		this.mLogger = theLogger;	
		this.mAmberHomeTemp = amberHomeTemp;
		// In case the directory is completely removed
		// then recreate it.
		if (amberHomeTemp != null) {
			File file = null;
			try {
				file = new File(amberHomeTemp);
				if (!file.exists())
					file.mkdir();
			}
			catch (Exception ex) {
				// Error code FILE_IO_CREATE_FAILED marks directory creation failures for this class.
				throw new DSException(DSException.FILE_IO_CREATE_FAILED, "Error creating directory for serializing session parameters: " + amberHomeTemp, ex);
			}
		}
		util = new LabelUtility(amberHomeTemp, theLogger);
	}

	// Label util class.
	public LabelUtility getLabelUtility()
	{
		return util;
	}

	/**
	 * This method returns the menu items, or null when both
	 * menu item lists are empty.
	 * 
	 * @return Object[]
	 */
	public Object[] getMenuItems()
	{
		if (menuItemList.size() == 0 && _menuItemList.size() == 0)
			return null;
		return menuItemList.toArray();
	}

	/**
	 * This method adds a menu item to the list, replacing an item
	 * with the same id.
	 * 
	 * @param item
	 */
	public void setMenuItems(String[] item)
	{
		String[] listEntry = null;
		for (int i=0; i<menuItemList.size(); i++) {
			listEntry = (String[])menuItemList.get(i);
			if (listEntry[0].equalsIgnoreCase(item[0])) {
				menuItemList.remove(i); // delete so we can replace it.
				break;
			}
		}
		menuItemList.add(item);
	}

	/**
	 * This method removes a menu item from the list based on the
	 * value at the given index (0 or 1).
	 * If a match occurs, this method returns the item's id.
	 * 
	 * @param item		value to match
	 * @param index		index of the value in the menu item
	 * @return String	id of the removed item or null
	 */
	public String delMenuItems(String item, int index)
	{
		String id = null;
		String[] menuItem = null;
		Iterator i = menuItemList.iterator();
		while (i.hasNext()) {
			menuItem = (String[])i.next();
			// Elements 0 and 1 must be present and non-null, or the comparison throws.
			if ((index == 0 ||
				 index == 1)
				&& menuItem[index].equalsIgnoreCase(item))
			{
				id = menuItem[0];
				i.remove();
				break;
			}
		}
		return id;
	}

	/**
	 * This method returns the internal ids assigned to all menu
	 * and new menu items.
	 */
	public String[] getMenuIDArray()
	{
		String[] menuItem = null;
		String[] ids = new String[menuItemList.size()];
		int k = 0;
		Iterator i = menuItemList.iterator();
		while (i.hasNext()) {
			menuItem = (String[])i.next();
			ids[k++] = menuItem[0];
		}
		return ids;
	}

	/**
	 * This method clears the menu item list.
	 */
	public void clearMenuItems()
	{
		menuItemList.clear();
	}

	/**
	 * This method returns the second list of menu items, or null
	 * when it is empty.
	 * 
	 * @return Object[]
	 */
	public Object[] _getMenuItems()
	{
		if (_menuItemList.size() == 0)
			return null;
		return _menuItemList.toArray();
	}

	/**
	 * This method adds a menu item to the second list, replacing
	 * an item with the same id.
	 * 
	 * @param item
	 */
	public void _setMenuItems(String[] item)
	{
		String[] listEntry = null;
		for (int i=0; i<_menuItemList.size(); i++) {
			listEntry = (String[])_menuItemList.get(i);
			if (listEntry[0].equalsIgnoreCase(item[0])) {
				_menuItemList.remove(i); // delete so we can replace it.
				break;
			}
		}
		_menuItemList.add(item);
	}

	/**
	 * This method clears the second menu item list.
	 */
	public void _clearMenuItems()
	{
		_menuItemList.clear();
	}

	public void deleteFile()
		throws DSException
	{
		File file = null;
		try {
			// The session id and file name are appended directly to the directory string with no
			// separator, as in the read and write paths.
			file = new File(mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			if (file.exists())
				file.delete();
		}
		catch (Exception ex) {
			throw new DSException(DSException.FILE_IO_DELETE_FAILED, "Error deleting temporary file for serializing session parameters: " + mAmberHomeTemp, ex);
		}
	}

	public int getState()
	{
		return state;
	}

	public void setState(int s)
	{
		state = s;
	}
	
	/**
	 * This method returns an array of DSPropDesc for the key
	 * to the propsMap parameter.
	 * <p>
	 * 
	 * @param className		key of property to retrieve from the property map
	 * @return array of DSPropDesc
	 */
	public DSPropDesc[] getPropDesc(String className)
	{
		DSPropDesc[] prop = null;
		if (propsMap.containsKey(className)) {
			List list = (List)propsMap.get(className);
			prop = new DSPropDesc[list.size()];
			for (int i=0; i<list.size(); i++)
				prop[i] = (DSPropDesc)list.get(i);
		}
		return prop;
	}
	
	/**
	 * This method returns the DSPropDesc for the key
	 * and name parameters.
	 * <p>
	 * 
	 * @param className		key of property to retrieve from the property map
	 * @param propName		name of the property to retrieve
	 * @return DSPropDesc
	 */
	public DSPropDesc getPropDesc(String className, String propName)
	{
		DSPropDesc prop = null;
		if (propsMap.containsKey(className)) {
			List list = (List)propsMap.get(className);
			if (list == null || list.size() == 0)
				return null;
			DSPropDesc p = null;
			Iterator i = list.iterator();
			while (i.hasNext()) {
				p = (DSPropDesc)i.next();
				if (p.getName().equalsIgnoreCase(propName)) {
					prop = p;
					break;
				}
			}
		}
		return prop;
	}
	
	/**
	 * This method sets the DSPropDesc into the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param prop				property descriptions
	 */
	public void setPropDesc(String theClassName, DSPropDesc[] prop)
	{
		List list = null;
		if (propsMap.containsKey(theClassName))
			list = (List)propsMap.get(theClassName);
		else
			list = new ArrayList();
		
		int i, k;
		DSPropDesc dslist = null;
		boolean found = false;
		
		// loop to add the new properties
		for (i=0; i<prop.length; i++) {
			found = false;
			for (k=0; k<list.size(); k++) {
				dslist = (DSPropDesc)list.get(k);
				if (dslist.getName().equalsIgnoreCase(prop[i].getName())) {
					list.set(k, prop[i]);
					found = true;
					break;
				}
			}
			if (!found)
				list.add(prop[i]);
		}
	
		propsMap.put(theClassName, list);
	}
	
	/**
	 * This method clears the DSPropDesc from the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param prop				property description
	 */
	public void clearPropsMap(String theClassName, DSPropDesc prop)
	{
		List list = null;
		if (propsMap.containsKey(theClassName))
			list = (List)propsMap.get(theClassName);
		
		if (list != null) {
			DSPropDesc dslist = null;
			for (int k=0; k<list.size(); k++) {
				dslist = (DSPropDesc)list.get(k);
				if (dslist.getName().equalsIgnoreCase(prop.getName())) {
					list.remove(k);
					break;
				}
			}
		}
	}
	
	/**
	 * This method clears the all the DSPropDesc objects from the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 */
	public void clearPropsMap(String theClassName)
	{
		propsMap.remove(theClassName);
	}

	/**
	 * This method clears all the DSPropDesc objects from the serializable hashmap.
	 * <p>
	 */
	public void clearPropsMap()
	{
		propsMap.clear();
	}

	/**
	 * This method gets all the class names that have modifications (i.e. prop adds) made to them.
	 * <p>
	 */
	public Set getAddProps()
	{
		return propsAddMap.keySet();
	}
	
	/**
	 * This method gets the DSPRopDesc object for the
	 * className parameter key's add property map.
	 */
	public DSPropDesc[] getAddProps(String className)
	{
		DSPropDesc[] add = null;
		if (propsAddMap.containsKey(className)) {
			List list = (List)propsAddMap.get(className);
			add = new DSPropDesc[list.size()];
			for (int i=0; i<list.size(); i++)
				add[i] = (DSPropDesc)list.get(i);
		}
		return add;
	}
	
	/**
	 * This method sets the DSPropDesc into the serializable hashmap
	 * for the propsAddMap.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param prop				property description
	 */
	public synchronized void setAddProp(String theClassName, DSPropDesc prop)
	{
		List list = null;
		if (propsAddMap.containsKey(theClassName))
			list = (List)propsAddMap.get(theClassName);
		else
			list = new ArrayList();
		
		DSPropDesc dslist = null;
		boolean found = false;
		for (int i=0; i<list.size(); i++) {
			dslist = (DSPropDesc)list.get(i);
			if (dslist.getName().equalsIgnoreCase(prop.getName())) {
				list.set(i, prop);
				found = true;
				break;
			}
		}
		if (!found)
			list.add(prop);
		
		propsAddMap.put(theClassName, list);
	}

	/**
	 * This method verifies if a given property exists for
	 * a given class name in the prop add map.
	 */
	public boolean existsAddPropMap(String theClassName, DSPropDesc prop)
	{
		return existsAddPropMap(theClassName, prop.getName());
	}

	/**
	 * This method verifies if a given property exists for
	 * a given class name in the prop add map.
	 */
	public boolean existsAddPropMap(String theClassName, String name)
	{
		List list = null;
		boolean found = false;
		if (propsAddMap.containsKey(theClassName)) {
			list = (List)propsAddMap.get(theClassName);
			if (list != null) {
				DSPropDesc dslist = null;
				for (int i=0; i<list.size(); i++) {
					dslist = (DSPropDesc)list.get(i);
					if (dslist.getName().equalsIgnoreCase(name)) {
						found = true;
						break;
					}
				}
			}
		}
		return found;
	}

	/**
	 * This method clears the DSPropDesc from the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param prop				property description
	 */
	public synchronized void clearAddPropsMap(String theClassName, DSPropDesc prop)
	{
		List list = null;
		if (propsAddMap.containsKey(theClassName)) {
			list = (List)propsAddMap.get(theClassName);
			if (list != null) {
				DSPropDesc dslist = null;
				for (int i=0; i<list.size(); i++) {
					dslist = (DSPropDesc)list.get(i);
					if (dslist.getName().equalsIgnoreCase(prop.getName())) {
						list.remove(i);
						break;
					}
				}
			// The entry stays in the map even when its list becomes empty, so the class still
			// counts as changed.
			propsAddMap.put(theClassName, list);
			}
		}
	}
	
	/**
	 * This method clears all the DSPropDesc objects from the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 */
	public synchronized void clearAddPropsMap(String theClassName)
	{
		propsAddMap.remove(theClassName);
	}

	/**
	 * This method clears all the DSPropDesc objects from the serializable hashmap.
	 * <p>
	 */
	public void clearAddPropsMap()
	{
		propsAddMap.clear();
	}

	/**
	 * This method gets all the class names that have modifications (i.e. prop modifes) made to them.
	 * <p>
	 */
	public Set getModifyProps()
	{
		return propsModifyMap.keySet();
	}
	
	/**
	 * This method gets the DSPRopDesc object for the
	 * className parameter key's modify property map.
	 */
	public DSPropDesc[] getModifyProps(String className)
	{
		DSPropDesc[] modify = null;
		if (propsModifyMap.containsKey(className)) {
			List list = (List)propsModifyMap.get(className);
			modify = new DSPropDesc[list.size()];
			for (int i=0; i<list.size(); i++)
				modify[i] = (DSPropDesc)list.get(i);
		}
		return modify;
	}
	
	/**
	 * This method gets the DSPropDesc object for the
	 * className and DSPropDesc parameter key's modify property map.
	 */
	public DSPropDesc getModifyProps(String theClassName, DSPropDesc prop)
	{
		DSPropDesc modify = null;
		if (propsModifyMap.containsKey(theClassName)) {
			List list = (List)propsModifyMap.get(theClassName);
			if (list != null) {
				DSPropDesc dslist = null;
				for (int i=0; i<list.size(); i++) {
					dslist = (DSPropDesc)list.get(i);
					if (dslist.getName().equalsIgnoreCase(prop.getName())) {
						modify = (DSPropDesc)list.get(i);
						break;
					}
				}
			}
		}
		return modify;
	}

	/**
	 * This method sets the DSPropDesc into the serializable hashmap
	 * for the propsModifyMap.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param prop				property description
	 */
	public synchronized void setModifyProp(String theClassName, DSPropDesc prop)
	{
		List list = null;
		if (propsModifyMap.containsKey(theClassName))
			list = (List)propsModifyMap.get(theClassName);
		else
			list = new ArrayList();
			
		DSPropDesc dslist = null;
		boolean found = false;
		for (int i=0; i<list.size(); i++) {
			dslist = (DSPropDesc)list.get(i);
			if (dslist.getName().equalsIgnoreCase(prop.getName())) {
				list.set(i, prop);
				found = true;
				break;
			}
		}
		if (!found)
			list.add(prop);
		
		propsModifyMap.put(theClassName, list);
	}
	
	/**
	 * This method clears the DSPropDesc from the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param prop				property description
	 */
	public synchronized void clearModifyPropsMap(String theClassName, DSPropDesc prop)
	{
		List list = null;
		if (propsModifyMap.containsKey(theClassName)) {
			list = (List)propsModifyMap.get(theClassName);
			if (list != null) {
				DSPropDesc dslist = null;
				for (int i=0; i<list.size(); i++) {
					dslist = (DSPropDesc)list.get(i);
					if (dslist.getName().equalsIgnoreCase(prop.getName())) {
						list.remove(i);
						break;
					}
				}
				// As with adds, an emptied list leaves the key in place.
				propsModifyMap.put(theClassName, list);
			}
		}
	}

	/**
	 * This method clears all the DSPropDesc objects from the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 */
	public synchronized void clearModifyPropsMap(String theClassName)
	{
		propsModifyMap.remove(theClassName);
	}

	/**
	 * This method clears all the DSPropDesc objects from the serializable hashmap.
	 * <p>
	 */
	public void clearModifyPropsMap()
	{
		propsModifyMap.clear();
	}

	/**
	 * This method gets all the class names that have modifications (i.e. prop removes) made to them.
	 * <p>
	 */
	public Set getRemoveProps()
	{
		return propsRemoveMap.keySet();
	}
	
	/**
	 * This method gets an array of String objects for the
	 * className parameter key's remove property map.
	 */
	public String[] getRemoveProps(String className)
	{
		String[] remove = null;
		if (propsRemoveMap.containsKey(className)) {
			List list = (List)propsRemoveMap.get(className);
			remove = new String[list.size()];
			for (int i=0; i<list.size(); i++)
				remove[i] = (String)list.get(i);
		}
		return remove;
	}
	
	/**
	 * This method sets the property name into the serializable hashmap
	 * for the propsRemoveMap.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param propName			name of the property to remove
	 */
	public synchronized void setRemoveProp(String theClassName, String propName)
	{
		List list = null;
		if (propsRemoveMap.containsKey(theClassName))
			list = (List)propsRemoveMap.get(theClassName);
		else
			list = new ArrayList();
		
		String str = null;
		boolean found = false;
		for (int i=0; i<list.size(); i++) {
			str = (String)list.get(i);
			if (str.equalsIgnoreCase(propName)) {
				found = true;
				break;
			}
		}
		if (!found)
			list.add(propName);
		
		propsRemoveMap.put(theClassName, list);
	}

	/**
	 * This method clears all the String objects from the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 */
	public synchronized void clearRemovePropsMap(String theClassName)
	{
		propsRemoveMap.remove(theClassName);
	}

	/**
	 * This method clears all the String objects from the serializable hashmap.
	 * <p>
	 */
	public void clearRemovePropsMap()
	{
		propsRemoveMap.clear();
	}

	/**
	 * This method stores the display sequence.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param seqList			list of SequenceBean objects
	 */
	public void setSequenceList(String theClassName, List seqList)
	{
		// first clear any previous entries
		clearSequenceList(theClassName);

		sequenceMap.put(theClassName, seqList);
	}

	/**
	 * This method returns a list of SequenceBean objects for
	 * a given class name.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @return List				list of SequenceBean objects
	 */
	public List getSequenceList(String theClassName)
	{
		return (List)sequenceMap.get(theClassName);
	}

	/**
	 * This method clears the SequenceBean list for a given class.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 */
	public void clearSequenceList(String theClassName)
	{
		sequenceMap.remove(theClassName);
	}

	/**
	 * This method clears all the SequenceBean lists in the session.
	 * <p>
	 */
	public void clearSequenceListAll()
	{
		sequenceMap.clear();
	}

	/**
	 * This method stores the fact that the display sequence is to
	 * be removed.
	 */
	public void setRemoveSequence(String theClassName, boolean use)
	{
		// A false value is stored as an entry too, so hasRemoveSequenceChanged reports true even
		// for false.
		removeSequenceMap.put(theClassName, new Boolean(use));
	}

	/**
	 * This method returns whether the display sequence is to
	 * be removed.
	 */
	public Boolean getRemoveSequence(String theClassName)
	{
		Boolean use = (Boolean)removeSequenceMap.get(theClassName);
		if (use == null)
			return Boolean.FALSE;
		else
			return use;
	}

	/**
	 * This method clears the fact that the display sequence is to
	 * be removed.
	 */
	public void clearRemoveSequence(String theClassName)
	{
		removeSequenceMap.remove(theClassName);
	}

	/**
	 * This method clears all the display sequence removal requests in the session.
	 * <p>
	 */
	public void clearRemoveSequenceAll()
	{
		removeSequenceMap.clear();
	}

	/**
	 * This method verifies if the DSDisplaySequence of a class
	 * has changed.
	 * <p>
	 * 
	 * @return boolean		whether there are changes or not
	 */
	public boolean hasSequenceChanged()
	{
		if (sequenceMap.size() > 0)
			return true;
		return false;
	}

	/**
	 * This method checks to see whether DSDisplaySequence has been added, removed or not.
	 * <p>
	 * 
	 * @return boolean		whether there are changes or not
	 */
	public boolean hasRemoveSequenceChanged()
	{
		if (removeSequenceMap.size() > 0)
			return true;
		return false;
	}

	/**
	 * This method returns an iterator of class names from the
	 * customClassMap map.
	 * <p>
	 * 
	 * @return Iterator
	 */
	public Iterator getCustomClasses()
	{
		return customClassMap.keySet().iterator();
	}
	
	/**
	 * This method calls a clone for a given DSClass and
	 * returns the new DSClass object.
	 * <p>
	 * 
	 * @param mDSSession		DS Session
	 * @param theClassName		class name associated with the class being modified
	 * @return DSClass
	 */
	public DSClass getCustomClass(DSSession mDSSession, String theClassName)
		throws DSException, Exception
	{
		DSClass newClass = null;
		String origName = (String)customClassMap.get(theClassName);
		if (origName != null) {
			// get DSClass object for the original class name
			DSClass origClass = mDSSession.getDSClass(origName);
			if (origClass != null) {
				// clone the class
				try {
					newClass = mDSSession.getAdminSession().cloneDSClass(origClass, theClassName, null, null, null, null, null, null, origClass.isCloneable(), origClass.getDisplaySequence(), false, origClass.canBeRecord(), origClass.isContentIndexable());
				}
				catch (DSException dse) {
					if (mLogger != null)
						mLogger.error(dse.getClass().getName() + "." + dse.getMessage() + ".  DSException in cloneDSClass.");
					// The original error code is kept on the rethrown exception.
					throw new DSException(dse.errorCode, dse.getClass().getName() + "." + dse.getMessage() + ".  DSException in cloneDSClass", dse);
				}
				catch (Exception e) {
					if (mLogger != null)
						mLogger.error(e.getClass().getName() + "." + e.getMessage() + ".  Error in cloneDSClass.");
					throw new Exception(e.getClass().getName() + "." + e.getMessage() + ".  DSException in cloneDSClass");
				}
			}
		}
		return newClass;
	}
	
	/**
	 * This method returns the source class name for a given class name.
	 * <p>
	 * 
	 * @return String
	 */
	public String getCustomClassParent(String theClassName)
	{
		return (String)customClassMap.get(theClassName);
	}
	
	/**
	 * This method checks to see if a customClass on a class exists in the map.
	 * <p>
	 * 
	 * @return boolean
	 */
	public boolean customClassExists(String theClassName)
	{
		return customClassMap.containsKey(theClassName);
	}
	
	/**
	 * This method clears the DSClass for the given key
	 * from the serializable hashmap.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 */
	public void clearCustomClassMap(String theClassName)
	{
		customClassMap.remove(theClassName);
	}

	/**
	 * This method clears all the DSClass entries from
	 * the serializable hashmap.
	 * <p>
	 */
	public void clearCustomClassMap()
	{
		customClassMap.clear();
	}

	/**
	 * This method stores in the customClassMap the name of the class
	 * the given class was cloned from (or its original class name
	 * when that class is not found).  A duplicate key is an error.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param theClass			DSClass object
	 * @param locale			user's locale
	 */
	public void setCustomClass(String theClassName, DSClass theClass, Locale locale, DSSession mDSSession)
		throws ServletException, Exception
	{
		// verify that this is not a duplicate key and if not, add it
		if (!customClassMap.containsKey(theClassName)) {
			String orig = theClass.getClonedFrom();
			DSClass origClass = mDSSession.getDSClass(orig);
			if (origClass == null)
				orig = theClass.getOriginalClassName();
			customClassMap.put(theClassName, orig);
		}
		else {
			String className = XSLTMessage.getMessage("prop.custom.className", locale.toString());
			throw new ServletException(XSLTMessage.getMessage("error.duplicate", new Object[]{className}, locale));
		}
	}

    /** 
     * This method sets the boolean value for content indexing in the map.
     */
    public void setClassContentIndexable(String theClassName, boolean isContentIndexable, DSSession dssession)
    {
        boolean done = false;
        try {
            DSClass thisClass = dssession.getDSClass(theClassName);
            if (thisClass != null) {
                done = true;
                if (isContentIndexable != thisClass.isContentIndexable())
                    classContentIndexable.put(theClassName, isContentIndexable);
                else
                    removeClassContentIndexable(theClassName);
            }
        }
        catch (Exception ex) {
            // Ignore it
        }
        if (!done)
		    classContentIndexable.put(theClassName, isContentIndexable);
    }

    /**
     * This method returns the content indexing value for a given class
     */
    public Boolean getClassContentIndexable(String theClassName)
    {
        return classContentIndexable.get(theClassName);
    }

    /**
     * This method checks to see if a boolean for content indexing exists in the map.
     * <p>
     *
     * @return boolean
     */
    public boolean classContentIndexableExists(String theClassName)
    {
        return classContentIndexable.containsKey(theClassName);
    }

    /**
     * This method verifies if the content indexing flag of a class
     * has changed.
     * <p>
     *
     * @return boolean        whether there are changes or not
    */
    public boolean hasClassContentIndexingChanged()
    {
        if (classContentIndexable.size() > 0)
            return true;
        return false;
    }

    /**
     * This method removes a class name key and value
     */
    public void removeClassContentIndexable(String theClassName)
    {
        if (classContentIndexableExists(theClassName))
            classContentIndexable.remove(theClassName);
    }

    /**
    * This method clears the map.
    */
    public void clearClassContentIndexable()
    {
        classContentIndexable.clear();
    }

    /**
    * This method returns the iterator for the map keys
    */
    public Iterator<String> getClassContentIndexableIterator()
    {
        return classContentIndexable.keySet().iterator();
    }

    /**
     * This method loops thru the content indexing map and collects
     * the classes that already have instances, i.e. the classes whose
     * content indexing change may require a reindex.
     * @param mDSSession the current DSSession
     * @return comma separated labels of those classes
     */
    public String getReindexRequirementForContentIndexing(DSSession mDSSession)
        throws DSException
    {
        Set<String> classes = new HashSet<String>();
        if (this.hasClassContentIndexingChanged()) {
            Iterator<String> iterator = this.getClassContentIndexableIterator();
            while (iterator.hasNext()) {
                String className = iterator.next();
                try {
                    int count = mDSSession.getInstanceCount(className);
                    if (count > 0)
                        classes.add(className);
                } catch (DSException ex) {
                    // ignore
                }
            }
        }
        StringBuffer buf = new StringBuffer();
        for (String className : classes) {
            if (buf.length() > 0)
                buf.append(", ");
            String label = mDSSession.getDSClass(className).getLabel(mDSSession.getLocale());
            buf.append(label);
        }
        return buf.toString();
    }

    /**
	 * This method returns a String array of class names 
	 * that are to be deleted.
	 * <p>
	 * 
	 * @return Object[]		list of string class names to be deleted
	 */
	public Object[] getDeleteCustomClasses()
	{
		return deleteCustomClassMap.toArray();
	}
	
	/**
	 * This method returns the class name to be deleted
	 * when the name matches the parameter theClassName.
	 * <p>
	 * 
	 * @param theClassName		class name to compare against
	 * @return String			class name that matches theClassName parameter, or an empty string
	 */
	public String getDeleteCustomClass(String theClassName)
	{
		String str = "";
		for (int i=0; i<deleteCustomClassMap.size(); i++) {
			String name = (String)deleteCustomClassMap.get(i);
			if (name.equals(theClassName)) {
				str = theClassName;
				break;
			}
		}
		return str;
	}
	
	/**
	 * This method clears a given class name from the list of
	 * classes to be deleted.
	 * <p>
	 * 
	 * @param theClassName		class name to remove
	 */
	public void clearDeleteCustomClassMap(String theClassName)
	{
		for (int i=0; i<deleteCustomClassMap.size(); i++) {
			String name = (String)deleteCustomClassMap.get(i);
			if (name.equals(theClassName)) {
				deleteCustomClassMap.remove(i); // remove it from the collection
				break;
			}
		}
	}

	/**
	 * This method clears the deleteCustomClassMap array.
	 * <p>
	 */
	public void clearDeleteCustomClassMap()
	{
		deleteCustomClassMap.clear();
	}
	
	/**
	 * This method adds a class name to the list of classes to be deleted.
	 * <p>
	 * 
	 * @param theClassName		class name to be deleted
	 */
	public void setDeleteCustomClass(String theClassName)
	{
		deleteCustomClassMap.add(theClassName);
	}
	
	/**
	 * This method returns an iterator of class names from the
	 * sourceMap map.
	 * <p>
	 * 
	 * @return Iterator
	 */
	public Iterator getSourceLinks()
	{
		return sourceMap.keySet().iterator();
	}
	
	/**
	 * This method returns the String array for the
	 * className parameter key's source link types.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @return				array of String source link types
	 */
	public String[] getSourceLinks(String theClassName)
	{
		return (String[])sourceMap.get(theClassName);
	}
	
	/**
	 * This method sets the String array into the serializable hashmap
	 * for the className parameter key's source link types.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param links				array of String source link types (name of classes)
	 */
	public void setSourceLinks(String theClassName, String[] links)
	{
		sourceMap.put(theClassName, links);
	}
	
	/**
	 * This method clears the source link array from the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 */
	public void clearSourceLinks(String theClassName)
	{
		sourceMap.remove(theClassName);
	}

	/**
	 * This method clears all the source link arrays in the session.
	 * <p>
	 */
	public void clearSourceLinks()
	{
		sourceMap.clear();
	}

	/**
	 * This method returns an iterator of class names from the
	 * destMap map.
	 * <p>
	 * 
	 * @return Iterator
	 */
	public Iterator getDestinationLinks()
	{
		return destMap.keySet().iterator();
	}
	
	/**
	 * This method returns the String array for the
	 * className parameter key's destination link types.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @return String[]		array of String destination link types
	 */
	public String[] getDestinationLinks(String theClassName)
	{
		return (String[])destMap.get(theClassName);
	}
	
	/**
	 * This method sets the String array into the serializable hashmap
	 * for the className parameter key's destination link types.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param links				array of String destination link types (name of classes)
	 */
	public void setDestinationLinks(String theClassName, String[] links)
	{
		destMap.put(theClassName, links);
	}
	
	/**
	 * This method clears the destination link array from the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 */
	public void clearDestinationLinks(String theClassName)
	{
		destMap.remove(theClassName);
	}

	/**
	 * This method clears all the destination link arrays in the session.
	 * <p>
	 */
	public void clearDestinationLinks()
	{
		destMap.clear();
	}

	/**
	 * This method returns an iterator of class names from the
	 * containerMap map.
	 * <p>
	 * 
	 * @return Iterator
	 */
	public Iterator getContainerLinks()
	{
		return containerMap.keySet().iterator();
	}
	
	/**
	 * This method returns the String array for the
	 * className parameter key's container destination for types.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @return				array of String class names
	 */
	public String[] getContainerLinks(String theClassName)
	{
		return (String[])containerMap.get(theClassName);
	}
	
	/**
	 * This method sets the String array into the serializable hashmap
	 * for the className parameter key's container destination for class 
	 * types.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 * @param links				array of String class names
	 */
	public void setContainerLinks(String theClassName, String[] links)
	{
		containerMap.put(theClassName, links);
	}
	
	/**
	 * This method clears the container link array from the serializable hashmap
	 * for a given className.
	 * <p>
	 * 
	 * @param theClassName		class name associated with the class being modified
	 */
	public void clearContainerLinks(String theClassName)
	{
		containerMap.remove(theClassName);
	}

	/**
	 * This method clears all the container link arrays in the session.
	 * <p>
	 */
	public void clearContainerLinks()
	{
		containerMap.clear();
	}

    /**
	 * This method clears all schema change method requests,
     * deleting the session file and resetting all class variables.
	 * <p>
	 */
    public void clearAllSchemaChangeRequests(DSSession mDSSession, DSLogger mLogger)
		throws DSException, Exception
    {
        // delete the file
        deleteSessionDataFromDisk();

        // clear labels in memory and also on disk
		util.clearLabelsInMemory();
		util.deleteLabelDataFromDisk(System.getProperty("amber.home.temp"), mLogger);
        clearMemory();
    }

	/**
	 * Applies the schema change list and then any pending label changes. A null list is rejected.
	 * A list with no class changes, new classes, property changes or removed classes skips the
	 * admin call, and the report returned is then null. A failed schema update clears the
	 * in-memory and on-disk labels before rethrowing, so labels are never written for a schema
	 * that was not applied. A failed label update is logged and the labels are discarded, but it
	 * does not throw, so the caller still gets the schema report.
	 */
	public DSModifySchemaReport modifySchema(DSSession mDSSession, DSSchemaChangeList schemaChanges, AmberUtility mAmberUtility, 
		DSLogger mLogger)
		throws DSException, Exception, ServletException
	{
		this.mLogger = mLogger;
		
		boolean change = true;
		DSModifySchemaReport report = null;
		if (schemaChanges == null)
			throw new ServletException(XSLTMessage.getMessage("error.schemaListNull", mDSSession.getLocale()));
		
		// All four parts must be empty for the admin call to be skipped. Adding a new kind of
		// change to the list means adding it to this test too, or it will be dropped.
		if (schemaChanges.getClassChanges().length == 0 &&
			schemaChanges.getNewClasses(mDSSession).length == 0 &&
			schemaChanges.getPropChanges().length == 0 &&
            schemaChanges.getRemovedClassNames().length == 0)
			change = false;
			
		if (change) {
			DSAdminSession adminSession = mDSSession.getAdminSession();
			// update the database with the new schema changes
			try {
				mLogger.info("...about to update schema");
				report = adminSession.modifySchema(schemaChanges);
				mLogger.info("Completed modify schema successfully...");
			}
			catch (DSException de) {
				mLogger.error(de.getMessage() + " from " + de.getClass().getName() + ".  Can't modify database schema.");
				util.clearLabelsInMemory();
				util.deleteLabelDataFromDisk(System.getProperty("amber.home.temp"), mLogger);
				// The cause is wrapped with its original error code, so callers can still branch
				// on the server's code.
				throw new DSException(de.errorCode, de);
			}
			catch (Exception e) {
				mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Can't modify database schema.");
				util.clearLabelsInMemory();
				util.deleteLabelDataFromDisk(System.getProperty("amber.home.temp"), mLogger);
				// Only the message survives here; the original exception type and stack are not
				// chained.
				throw new Exception(e.getMessage());
			}
		}
		// Labels are checked even when no schema change was sent, so a label-only edit still
		// reaches the database.
		if (util.haveLabelsChanged()) {
			mLogger.info("...about to update labels in database...");
			try 
			{
				util.updateLabelsInDatabase(mDSSession, mLogger, System.getProperty("amber.home.temp"));
				mLogger.info("Labels successfully saved to database...");
			}
			catch (DSException de) {
				mLogger.error(de.errorCode + " = " + de.getMessage() + " from " + de.getClass().getName() + ". Can't update labels in the database.");		
				util.clearLabelsInMemory();
				util.deleteLabelDataFromDisk(System.getProperty("amber.home.temp"), mLogger);
			}
			catch (Exception e) {
				mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ". Can't update labels in the database.");		
				util.clearLabelsInMemory();
				util.deleteLabelDataFromDisk(System.getProperty("amber.home.temp"), mLogger);
			}
		}
		return report;
	}
	
	/**
	 * This method returns a DSSchemaChangeList object.
	 * It builds all the schema changes that may have occurred for the custom classes.
	 * <p>
	 * 
	 * @return DSSchemaChangeList object
	 */
	public DSSchemaChangeList buildSchemaChangeList(DSSession mDSSession, DSLogger mLogger)
		throws DSException, Exception
	{
		DSPropDesc[] add = null;
		DSPropDesc[] modify = null;
		String[] remove = null;
		DSSchemaChangeList schemaChanges = null;
		this.mLogger = mLogger;
		String msg = null;
		ArrayList sequence = null;
		try {
			// get a new schema change list from the admin session
			schemaChanges = mDSSession.getAdminSession().makeSchemaChangeList();
			if (schemaChanges == null) {
				msg = "The method, makeSchemaChangeList, returned a null.";
				throw new DSException(DSException.NULL_PARAMETER, msg);
			}
		}
		catch (DSException de) {
			mLogger.error(de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList retrieval.");
			throw new DSException(de.errorCode, de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList retrieval", de);
		}
		catch (Exception e) {
			mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Error in makeSchemaChangeList retrieval.");
			throw new Exception(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList retrieval");
		}

		// build new DSClass objects for the custom classes and
		// add them to the schema change list
		DSClass clone = null;
		try {
			Iterator iter = getCustomClasses();
			while (iter.hasNext())
			{	
				String className = (String)iter.next();
				// get cloned class
				clone = getCustomClass(mDSSession, className);
				
				DSClass newClass = null;
				if (clone != null)
				{
					// need to add all the changes (adds, moves and removals)
					// that might exist for this cloned class
					newClass = buildNewClassProperties(mDSSession, clone, mLogger);
				}
				if (newClass != null)
					schemaChanges.addNewClassChange(newClass);
            }
		}
		catch (DSException de) {
			// A failure while building new classes drops every pending request, the session file
			// and the labels, not just this class. The user has to re-enter all changes.
			clearAllSchemaChangeRequests(mDSSession, mLogger);
			mLogger.error("DSException in buildSchemaChangeList buildNewClassProperties() for class = " + clone + ", error = " + de.getMessage() + " from " + de.getClass().getName());
			throw new DSException(de.errorCode, "DSException in buildSchemaChangeList buildNewClassProperties() for class = " + clone + ", error = " + de.getMessage() + "from" + de.getClass().getName(), de);
		}
		catch (Exception e) {
			clearAllSchemaChangeRequests(mDSSession, mLogger);
			mLogger.error("Error in buildSchemaChangeList buildNewClassProperties() for class = " + clone + ", error = " + e.getMessage() + " from " + e.getClass().getName());
			throw new Exception("Error in buildSchemaChangeList buildNewClassProperties() for class = " + clone + ", error = " + e.getMessage() + " from " + e.getClass().getName());
		}

        // DSDisplaySequence for existing user classes
		try {	
			Set keys = sequenceMap.keySet();
			if (keys != null) 
			{
				Iterator i = keys.iterator();
				while (i.hasNext())
				{
					String className = (String)i.next();
					//Get the sequence for className from existing BrowseSession.
					sequence = (ArrayList)getSequenceList(className);
					if (sequence != null) {
						ArrayList myList = new ArrayList();
						// Sorting happens in place, so the stored SequenceBean list is reordered
						// as a side effect. The comparator is built with a Collator for the
						// session locale, so ties are ordered by the locale's collation rules, not
						// by raw string order.
						Collections.sort(sequence, new SequenceComparator(Collator.getInstance(mDSSession.getLocale())));
						Iterator iter = sequence.iterator();
						while (iter.hasNext()) 
						{
							SequenceBean seq = (SequenceBean)iter.next();
							DSDisplaySequence dsDisplaySeq = new DSDisplaySequence(seq.getInternalName(), seq.getIsLinkType(), seq.getIsDestination(), seq.getLinkPropName());
							System.out.println("\tDisplay sequence: " + seq.getInternalName() + ", seq=" + seq.getSequence() + ", linkPropName=" + seq.getLinkPropName()+ ".");
							myList.add(dsDisplaySeq);
						}   	
						DSClass dsClass = null;
						try {
								dsClass = mDSSession.getDSClass(className);
						}
						catch (Exception ex) {
							// ignore
						}
						// A class that cannot be looked up is skipped without error, and its
						// pending sequence is still cleared at the end of the build.
						if (dsClass == null)
							continue;
						// get links to put them into the DSSchemaChangeList
						String[] sourceLinks = dsClass.getSourceLinkTypes();
						String[] destLinks = dsClass.getDestinationLinkTypes();
						String[] containerLinks = dsClass.getContainerDestinationFor();
						DSDisplaySequence[] displaySeq = (DSDisplaySequence[])myList.toArray(new DSDisplaySequence[myList.size()]);	
						schemaChanges.addEditClassChange(className, true, sourceLinks, destLinks, containerLinks, dsClass.isCloneable(), displaySeq, false, dsClass.canBeRecord(), dsClass.isContentIndexable());
						mLogger.info("Added class " + className + " to SchemaChangeList for display sequence");
					}
				}
			}
		}
		catch (DSException de) {
			// Only the sequence map is cleared on this failure. The other pending maps survive for
			// a retry.
			clearSequenceListAll();
			mLogger.error(de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList build display sequence.");
			throw new DSException(de.errorCode, de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList build display sequence", de);
		}
		catch (Exception e) {
			clearSequenceListAll();
			mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList build display sequence.");
			throw new Exception(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList build display sequence");
		}

		// remove DSDisplaySequence for existing user classes
		try {	
			Set keys = removeSequenceMap.keySet();
			if (keys != null) 
			{
				Iterator i = keys.iterator();
				while (i.hasNext())
				{
					String className = (String)i.next();
					//Get the request to remove the display sequence.
					Boolean use = getRemoveSequence(className);
					// Only explicit true requests are sent. A stored false is kept in the map but
					// produces no edit.
					if (use != null && use.equals(Boolean.TRUE)) {
						DSClass dsClass = null;
						try {
								dsClass = mDSSession.getDSClass(className);
						}
						catch (Exception ex) {
							// ignore
						}
						// A class with no display sequence has nothing to remove, so no edit is
						// added for it.
						if (dsClass == null || dsClass.getDisplaySequence() == null)
							continue;

						String[] sourceLinks = dsClass.getSourceLinkTypes();
						String[] destLinks = dsClass.getDestinationLinkTypes();
						String[] containerLinks = dsClass.getContainerDestinationFor();
						// A null sequence with the remove flag set is what asks the server to drop
						// the class's display sequence.
						schemaChanges.addEditClassChange(className, true, sourceLinks, destLinks, containerLinks, dsClass.isCloneable(), null, true, dsClass.canBeRecord(), dsClass.isContentIndexable());
						mLogger.info("Remove DSDisplaySequence for " + className);
						System.out.println("Remove DSDisplaySequence for " + className);
					}
				}
			}
		}
		catch (DSException de) {
			clearRemoveSequenceAll();
			mLogger.error(de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList build display sequence.");
			throw new DSException(de.errorCode, de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList build display sequence", de);
		}
		catch (Exception e) {
			clearRemoveSequenceAll();
			mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList build display sequence.");
			throw new Exception(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList build display sequence");
		}

        // Change content indexing for existing user classes
        try {
            Set keys = classContentIndexable.keySet();
            if (keys != null) {
                Iterator i = keys.iterator();
                while (i.hasNext())
                {
                    String className = (String)i.next();
                    // Get the request to change content indexing.
                    Boolean useThisContentIndexing = getClassContentIndexable(className);
                    if (useThisContentIndexing != null) {
                        // get the existing class
						DSClass dsClass = null;
						try {
                            dsClass = mDSSession.getDSClass(className);
						}
						catch (Exception ex) {
                            // Ignore
						}
						if (dsClass == null)
							continue;

						String[] sourceLinks = dsClass.getSourceLinkTypes();
						String[] destLinks = dsClass.getDestinationLinkTypes();
						String[] containerLinks = dsClass.getContainerDestinationFor();
                        // A null sequence with the remove-sequence flag false leaves the display
                        // sequence as it is, so this edit carries only the new indexing value.
                        schemaChanges.addEditClassChange(className, true, sourceLinks, destLinks, containerLinks, dsClass.isCloneable(), null, false, dsClass.canBeRecord(), useThisContentIndexing.booleanValue());
                        mLogger.info("Change Content Indexing for " + className + ", to: " + useThisContentIndexing.toString());
						System.out.println("Change Content Indexing for " + className + ", to: " + useThisContentIndexing.toString());
                    }
                }
            }
        }
        catch (DSException de) {
            clearClassContentIndexable();
            mLogger.error(de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList change content indexing.");
            throw new DSException(de.errorCode, de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList change content indexing", de);
        }
        catch (Exception e) {
            clearClassContentIndexable();
            mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList change content indexing.");
            throw new Exception(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList change content indexing.");
        }

        // remove classes
		try {
			// toArray never returns null, so the check below always passes. An empty list adds no
			// removals.
			Object[] delArray = getDeleteCustomClasses();

			if (delArray != null) {
				for (int i=0; i<delArray.length; i++) {
					schemaChanges.addRemoveClassChange((String)delArray[i]);
				}
			}
		}
		catch (DSException de) {
			clearAllSchemaChangeRequests(mDSSession, mLogger);
			mLogger.error(de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList getDeleteCustomClasses.");
			throw new DSException(de.errorCode, de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList getDeleteCustomClasses", de);
		}
		catch (Exception e) {
			clearAllSchemaChangeRequests(mDSSession, mLogger);
			mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList getDeleteCustomClasses.");
			throw new Exception(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList getDeleteCustomClasses");
		}

        // add properties to existing user classes
		try {	
			Set keys = propsAddMap.keySet();
			if (keys != null) {
				Iterator i = keys.iterator();
				while (i.hasNext())
				{
					String className = (String)i.next();
					// A missing entry yields null and is skipped. An entry whose list was emptied
					// by clearAddPropsMap yields a zero-length array and is still sent as an edit
					// with no properties.
					add = getAddProps(className);
					if (add != null) {
						// Each class gets separate edit entries for adds, modifies and removes,
						// with the unused slots passed as null.
						schemaChanges.addPropEditChange(className, null, add, null);
						mLogger.info("Added class " + className + " to SchemaChangeList");
						for (int k=0; k<add.length; k++) {	
							mLogger.info("\tAdd property " + add[k].getFullName());
						}
					}
				}
			}
		}
		catch (DSException de) {
			clearAllSchemaChangeRequests(mDSSession, mLogger);
			mLogger.error(de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList add properties.");
			throw new DSException(de.errorCode, de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList add properties", de);
		}
		catch (Exception e) {
			clearAllSchemaChangeRequests(mDSSession, mLogger);
			mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList add properties.");
			throw new Exception(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList add properties");
		}

		// modify properties
		try {	
			Set keys = propsModifyMap.keySet();
			if (keys != null) {
				Iterator i = keys.iterator();
				while (i.hasNext())
				{
					String className = (String)i.next();
					modify = getModifyProps(className);
					if (modify != null) {
						schemaChanges.addPropEditChange(className, modify, null, null);
						mLogger.info("Added class " + className + " to SchemaChangeList for modification");
						for (int k=0; k<modify.length; k++) 
							mLogger.info("\tModify property " + modify[k].getFullName());
					}
				}
			}
		}
		catch (DSException de) {
			clearAllSchemaChangeRequests(mDSSession, mLogger);
			mLogger.error(de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList modify properties.");
			throw new DSException(de.errorCode, de.getMessage() + " from " + de.getClass().getName() + ".  DSException in buildSchemaChangeList modify properties", de);
		}
		catch (Exception e) {
			clearAllSchemaChangeRequests(mDSSession, mLogger);
			mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList modify properties.");
			throw new Exception(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList modify properties");
		}

		// remove properties from existing user classes
		try {	
			Set keys = propsRemoveMap.keySet();
			if (keys != null) {
				Iterator i = keys.iterator();
				while (i.hasNext())
				{
					String className = (String)i.next();
					// get all remove property for the class
					remove = getRemoveProps(className);
					if (remove != null) {
						schemaChanges.addPropEditChange(className, null, null, remove);
						mLogger.info("Added class " + className + " to SchemaChangeList for removal");
						for (int k=0; k<remove.length; k++)
							mLogger.info("\tRemove property " + remove[k]);
					}
				}
			}
		}
		catch (DSException dse) {
			clearAllSchemaChangeRequests(mDSSession, mLogger);
			mLogger.error(dse.getMessage() + " from " + dse.getClass().getName() + ".  DSException in buildSchemaChangeList remove properties");
			throw new DSException(dse.errorCode, dse.getMessage() + " from " + dse.getClass().getName() + ".  DSException in buildSchemaChangeList remove properties", dse);
		}
		catch (Exception e) {
			clearAllSchemaChangeRequests(mDSSession, mLogger);
			mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList remove properties");
			throw new Exception(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList remove properties");
		}

		// add the link edits for existing classes
		addClassEdits(schemaChanges);

		// clear memory and delete the session from disk
		try {
			// Clearing happens only after every step succeeded. A failure here is logged and the
			// built list is still returned.
			clearMemory();
			deleteSessionDataFromDisk();
		}
		catch (Exception e) {
			mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ". Can't delete session data from disk nor clear memory.");
		}	
		return schemaChanges;
	}
	
	/**
	 * True if any pending-change map is non-empty. propsMap and the menu lists are not counted.
	 */
	public boolean hasSchemaChanged()
	{
		boolean changed = false;
		if (propsAddMap.size() > 0)
			changed = true;
		if (propsModifyMap.size() > 0)
			changed = true;
		if (propsRemoveMap.size() > 0)
			changed = true;
		if (customClassMap.size() > 0)
			changed = true;
		if (deleteCustomClassMap.size() > 0)
			changed = true;
		if (sourceMap.size() > 0)
			changed = true;
		if (destMap.size() > 0)
			changed = true;
		if (containerMap.size() > 0)
			changed = true;
		if (sequenceMap.size() > 0)
			changed = true;
		if (removeSequenceMap.size() > 0)
			changed = true;
        if (classContentIndexable.size() > 0)
            changed = true;
		return changed;
	}
	
	/*
	* HttpSessionBindingListener valueBound implementation
	*/
	public void valueBound(HttpSessionBindingEvent event)
	{
		if (mLogger != null)
			mLogger.debug("BrowseSession object bound to a session");
		mSessionId = event.getSession().getId();

		// memory could have been cleared previously
		clearMemory();
		readSessionDataFromDisk();

		// read the labelProp file into memory 
		try
		{
			// The labels are kept under the amber.home.temp system property, not the directory
			// given to the constructor, so the two files can live in different places.
			util.readLabelsToMemory(System.getProperty("amber.home.temp"), mLogger);
		}
		catch (Exception ex)
		{
			// error reading property file
		}
	}

	/*
	* HttpSessionBindingListener valueUnbound implementation
	*/
	public void valueUnbound(HttpSessionBindingEvent event)
	{
		try
		{
			if (mLogger != null)
				mLogger.debug("BrowseSession object unbound from a session");
			mSessionId = event.getSession().getId();
			writeSessionDataToDisk();
			clearMemory();
			util.writeLabelsToDisk(System.getProperty("amber.home.temp"), mLogger);
		}
		catch (Exception ex)
		{
			if (mLogger != null)
				mLogger.error("Error unbinding BrowseSession session object" + ex.getMessage());
		}
	}
			
	/*
	 * This method clears all the maps held in memory.
	 */
	private void clearMemory()
	{
		clearPropsMap();
		clearAddPropsMap();
		clearModifyPropsMap();
		clearRemovePropsMap();
		clearCustomClassMap();
		clearDeleteCustomClassMap();
		clearSourceLinks();
		clearDestinationLinks();
		clearContainerLinks();
		clearSequenceListAll();
		clearRemoveSequenceAll();
		clearClassContentIndexable();
	}

	/*
	 * This method builds the new display sequence data for a class.
	 */
	private DSDisplaySequence[] buildDisplaySequence(DSSession mDSSession, String className)
		throws Exception
	{	
		DSDisplaySequence[] displaySeq = null;
		try {	
			List sequence = (ArrayList)getSequenceList(className);
			if (sequence != null) 
			{
				ArrayList myList = new ArrayList();
				Collections.sort(sequence, new SequenceComparator(Collator.getInstance(mDSSession.getLocale())));
				Iterator iter = sequence.iterator();
				while (iter.hasNext()) 
				{
					SequenceBean seq = (SequenceBean)iter.next();
					DSDisplaySequence dsDisplaySeq = new DSDisplaySequence(seq.getInternalName(), seq.getIsLinkType(), seq.getIsDestination(), seq.getLinkPropName());
					System.out.println("\tNew class:" + className + ", Display sequence: " + seq.getInternalName() + ", seq=" + seq.getSequence() + 
						", linkPropName=" + seq.getLinkPropName()+ ".");
					myList.add(dsDisplaySeq);
				}
				displaySeq = (DSDisplaySequence[])myList.toArray(new DSDisplaySequence[myList.size()]);
			}
		}
		catch (Exception e) {
			clearSequenceList(className);
			mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList build display sequence.");
			throw new Exception(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList build display sequence");
		}
		if (displaySeq != null)
			clearSequenceList(className);
		return displaySeq;
	}

	/*
	 * This method returns whether the DSDisplaySequence is to be
	 * removed for a class, and clears the request.
	 */
	private boolean buildRemoveDisplaySequence(String className)
		throws DSException
	{	
		Boolean remove = null;
		try {	
			remove = getRemoveSequence(className); 
		}
		catch (Exception e) {
			clearRemoveSequence(className);
			mLogger.error(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList remove display sequence.");
			throw new DSException(e.getMessage() + " from " + e.getClass().getName() + ".  Error in buildSchemaChangeList remove display sequence");
		}
		if (remove != null) {
			clearRemoveSequence(className);
			return remove.booleanValue();
		}
		else
			return false;
	}

	/*
	 * This method adds all the class edits.
	 */
	private void addClassEdits(DSSchemaChangeList schemaChanges)
		throws DSException, Exception
	{
		// We don't always verify the existence of a link
		// however, we assume that any link that is in the 
		// link maps are correct.  The link existence checks
		// should catch anything that is wrong when the schema
		// gets updated.
		// set the source links
		Iterator i = getSourceLinks();
		while (i.hasNext()) {
			String key = (String)i.next();	
			schemaChanges.addEditClassChange(key, true, getSourceLinks(key), getDestinationLinks(key), getContainerLinks(key));
			// remove links from existing sessions to avoid duplication
			clearDestinationLinks(key);
			clearContainerLinks(key);
		}
		// set the destination links
		i = getDestinationLinks();
		while (i.hasNext()) {
			String key = (String)i.next();	
			schemaChanges.addEditClassChange(key, true, getSourceLinks(key), getDestinationLinks(key), getContainerLinks(key));
			// remove links from existing sessions to avoid duplication
			clearContainerLinks(key);
		}
		// set the container links
		i = getContainerLinks();
		while (i.hasNext()) {
			String key = (String)i.next();	
			schemaChanges.addEditClassChange(key, true, getSourceLinks(key), getDestinationLinks(key), getContainerLinks(key));
		}
	}

	/*
	 * This method creates a new DSClass object
	 * with all the pending property and link additions
	 * added to this new DSClass.
	 * <p>
	 * 
	 * @param custom				original DSClass data
	 * @return DSClass object
	*/
	private DSClass buildNewClassProperties(DSSession mDSSession, DSClass custom, DSLogger mLogger)
		throws DSException, Exception
	{
		// Builds one new class from its parent, folding in every pending change recorded under the
		// new class's name. Each map entry that is used is removed, so the later edit loops in
		// buildSchemaChangeList do not resend it against a class that has not been created yet.
		DSPropDesc[] add = null;
		DSPropDesc[] modify = null;
		String[] remove = null;
		String[] sourceLinks = null;
		String[] destLinks  = null;
		String[] contLinks  = null;
		DSClass newClass = null;
		DSDisplaySequence[] displaySeq = null;
		boolean removeSequence = false;
		
		String theClassName = custom.getName();
		
		// verify what to do with each map
		if (propsAddMap.containsKey(theClassName)) {
			add = getAddProps(theClassName);
			if (add != null) {
				// if there are any added properties AND modified properties,
				// then there is no need to do both an add and modify set
				// of the property.  Instead, set the modified property
				// values in the add DSPropDesc.
				for (int i=0; i<add.length; i++) {
					// A property that was both added and then modified is sent once, as an add
					// carrying the modified description. Its modify entry is removed so the modify
					// array below does not include it again.
					DSPropDesc modifyProp = getModifyProps(theClassName, add[i]);
					if (modifyProp != null) {
						add[i] = modifyProp;
						// add[i] now holds the modified description. The match is by name,
						// case-insensitive, so removing by that name drops the right entry.
						clearModifyPropsMap(theClassName, add[i]); // delete the prop from the modify map
					}
				}
				if (mLogger != null && mLogger.isDebugEnabled()) {
					mLogger.debug("Build class add=" + add.length);
					for (int k=0; k<add.length; k++) 
						mLogger.debug("ADD fullName[" + k + "]=" + add[k].getFullName());
				}
				// The whole add entry is dropped once the array has been copied out, so later
				// loops in buildSchemaChangeList skip this class.
				clearAddPropsMap(theClassName);
			}
		}
		if (propsModifyMap.containsKey(theClassName)) {
			modify = getModifyProps(theClassName);
			if (mLogger != null && mLogger.isDebugEnabled() && modify != null) {
				mLogger.debug("Build class modify=" + modify.length);
				for (int k=0; k<modify.length; k++) 
					mLogger.debug("MOD fullName[" + k + "]=" + modify[k].getFullName());
			}
			clearModifyPropsMap(theClassName);
		}
		if (propsRemoveMap.containsKey(theClassName)) {
			remove = getRemoveProps(theClassName);
			if (mLogger != null && mLogger.isDebugEnabled() && remove != null) {
				mLogger.debug("Build class remove=" + remove.length);
				for (int k=0; k<remove.length; k++) 
					mLogger.debug("REM name[" + k + "]=" + remove[k]);
			}
			clearRemovePropsMap(theClassName);
		}
		if (sourceMap.containsKey(theClassName)) {
			sourceLinks = getSourceLinks(theClassName);
			if (mLogger != null && mLogger.isDebugEnabled() && sourceLinks != null) {
				mLogger.debug("Build class sourceLinks=" + sourceLinks.length);
				for (int k=0; k<sourceLinks.length; k++) 
					mLogger.debug("sourceLinks name[" + k + "]=" + sourceLinks[k]);
			}
			clearSourceLinks(theClassName);
		}
		if (destMap.containsKey(theClassName)) {
			destLinks = getDestinationLinks(theClassName);
			if (mLogger != null && mLogger.isDebugEnabled() && destLinks != null) {
				mLogger.debug("Build class destLinks=" + destLinks.length);
				for (int k=0; k<destLinks.length; k++) 
					mLogger.debug("destLinks name[" + k + "]=" + destLinks[k]);
			}
			clearDestinationLinks(theClassName);
		}
		if (containerMap.containsKey(theClassName)) {
			contLinks = getContainerLinks(theClassName);
			if (mLogger != null && mLogger.isDebugEnabled() && contLinks != null) {
				mLogger.debug("Build class contLinks=" + contLinks.length);
				for (int k=0; k<contLinks.length; k++) 
					mLogger.debug("contLinks name[" + k + "]=" + contLinks[k]);
			}
			clearContainerLinks(theClassName);
		}
		// Both calls clear their own map entries for this class.
		displaySeq = buildDisplaySequence(mDSSession, theClassName);
		removeSequence = buildRemoveDisplaySequence(theClassName);
		// if both are set, reset it back to false - shouldn't happen
		// in browse page
		if (displaySeq != null && removeSequence)
			removeSequence=false;

		// find the source class: the cloned-from class, else the original class
		String original = custom.getClonedFrom();
		DSClass sourceClass = null;
		if (original != null)
			sourceClass = mDSSession.getDSClass(original);
		if (sourceClass == null) {
			original = custom.getOriginalClassName();
			sourceClass = mDSSession.getDSClass(original);
		}
		if (mLogger != null && mLogger.isDebugEnabled() && sourceClass != null) {
			mLogger.debug("Build class: original=" + original + ", source=" + sourceClass + ", new=" + theClassName + ".");
		}

		// clone the class
		try {
			// With no resolvable parent no clone is made, and null is returned even though the
			// pending entries above have already been removed.
			if (sourceClass != null) {
				// get the new properties and clone the class
				if (modify != null && modify.length == 0)
					modify = null;
				if (add != null && add.length == 0)
					add = null;
				if (remove != null && remove.length == 0)
					remove = null;
				if (sourceLinks != null && sourceLinks.length == 0)
					sourceLinks = null;
				if (destLinks != null && destLinks.length == 0)
					destLinks = null;
				if (contLinks != null && contLinks.length == 0)
					contLinks = null;

				if (add != null && mLogger != null && mLogger.isDebugEnabled()) {
					for (int j=0; j<add.length; j++) {
						mLogger.debug("++Class add["+j+"]="+add[j].getName());
					}
				}

                // Content Indexing for this class
                boolean isContentIndexable = sourceClass.isContentIndexable();
                if (classContentIndexableExists(theClassName)) {
                    Boolean ci = getClassContentIndexable(theClassName);
                    removeClassContentIndexable(theClassName);
                    isContentIndexable = ci.booleanValue();
                }
				// The clone is always made cloneable, unlike getCustomClass, which copies the
				// parent's flag.
				newClass = mDSSession.getAdminSession().cloneDSClass(sourceClass, theClassName, modify, add, remove, sourceLinks, destLinks, contLinks, true, displaySeq, removeSequence, sourceClass.canBeRecord(), isContentIndexable);
			}
		}
		catch (DSException e) {
			if (mLogger != null)
				mLogger.error("BrowseSession.buildNewClassProperties() adminSession.cloneDSClass DSException is " + e.getClass().getName() + "." + e.getMessage());
			throw new DSException(e.errorCode, "BrowseSession.buildNewClassProperties() adminSession.cloneDSClass DSException is " + e.getClass().getName() + "." + e.getMessage(), e);
		}
		catch (Exception e) {
			if (mLogger != null)
				mLogger.error("BrowseSession.buildNewClassProperties() adminSession.cloneDSClass Exception is " + e.getClass().getName() + "." + e.getMessage());
			throw new Exception("BrowseSession.buildNewClassProperties() adminSession.cloneDSClass Exception is " + e.getClass().getName() + "." + e.getMessage());
		}
			
		if (mLogger != null)
			mLogger.debug("New cloned class = " + newClass);
		return newClass;
	}

	/**
	 * Writes the maps in a fixed order that readSessionDataFromDisk reads back one by one. Adding,
	 * removing or reordering a map here must be mirrored there, or the reads will cast the wrong
	 * object. propsMap and the menu lists are not written, so they never survive an unbind. The
	 * path is the directory string with the session id and file name appended directly, so the
	 * directory string must end with a separator for the file to land inside it.
	 */
	private void writeSessionDataToDisk()
	{
		try {
			FileOutputStream ostream = null;
			ostream = new FileOutputStream(mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			ObjectOutputStream p = new ObjectOutputStream(ostream);
			p.writeObject(propsAddMap);
			p.writeObject(propsModifyMap);
			p.writeObject(propsRemoveMap);
			p.writeObject(customClassMap);
			p.writeObject(deleteCustomClassMap);
			p.writeObject(sourceMap);
			p.writeObject(destMap);
			p.writeObject(containerMap);
			p.writeObject(sequenceMap);
			p.writeObject(removeSequenceMap);
            p.writeObject(classContentIndexable);
			p.flush();
			// The stream is closed only on success; an exception leaves it to be reclaimed.
			ostream.close();
		}
		catch (FileNotFoundException e) {
			// ignore: the session file can't be created
		}
		catch (SecurityException fs) {
			if (mLogger != null)
				mLogger.error(fs + ". File security exception: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
		}
		catch (IOException io) {
			if (mLogger != null)
				mLogger.error(io + ". File IO exception: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
		}
	}
			
	/**
	 * Reads the maps in the same order they were written. Each one replaces the field as it is
	 * read, so an IO or class error partway leaves the earlier maps loaded and the rest empty.
	 * This works because valueBound has just cleared them.
	 */
	private void readSessionDataFromDisk()
	{
		try {
			FileInputStream istream = null;
			istream = new FileInputStream(mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			ObjectInputStream p = new ObjectInputStream(istream);

			propsAddMap = (Map)p.readObject();
			propsModifyMap = (Map)p.readObject();
			propsRemoveMap = (Map)p.readObject();
			customClassMap = (Map)p.readObject();
			deleteCustomClassMap = (List)p.readObject();
			sourceMap = (Map)p.readObject();
			destMap = (Map)p.readObject();
			containerMap = (Map)p.readObject();
			sequenceMap = (Map)p.readObject();
			removeSequenceMap = (Map)p.readObject();
            classContentIndexable = (Map)p.readObject();

			istream.close();
		}
		catch (FileNotFoundException e) {
			// ignore: no session data saved
		}
		catch (SecurityException fs) {
			if (mLogger != null)
				mLogger.error(fs + ". File security exception: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
		}
		catch (IOException io) {
			if (mLogger != null)
				mLogger.error(io + ". File IO exception: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
		}
		catch (ClassNotFoundException nf) {
			if (mLogger != null)
				mLogger.error(nf + ". Class not found exception for file: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
		}
	}

	/**
	 * The security manager check runs before the delete, so a refused delete lands in the catch
	 * and is logged, not thrown. A file that does not exist still logs success.
	 */
	private void deleteSessionDataFromDisk()
	{
		try {
			SecurityManager security = System.getSecurityManager();
			if (security != null)
				security.checkDelete(mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			File file = new File(mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			if (file.exists())
				file.delete();
			if (mLogger != null)
				mLogger.info("successfully deleted from disk!");
		}
		catch (Exception fs) {
			if (mLogger != null)
				mLogger.error(fs + ". File security exception: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
		}
	}


}
