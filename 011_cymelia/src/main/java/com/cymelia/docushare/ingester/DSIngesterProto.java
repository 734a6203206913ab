package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeDetail;

import java.util.HashMap;
import java.util.Map;

/*
** *****************************************************************************
** THIS IS A SAMPLE AND SHOULD NOT BE CHANGED FOR YOUR SPECIFIC NEEDS
** *****************************************************************************
*/


/**
* This class is used
* as the prototype for object that can be ingested into docushare.
* The class is used by both the ingester and file cabinet parsers.
* XXX Should it be used by the batch importer as well?
*/





	/* ****** Technical Documentation ******
	** 
	** <UL>
	** <LI> A DSIngesterProto is generated through the parsing of an object
	** (file) by an object that implements the DSFileCabinetTransformation interface.
	** <LI> Populate the DSIngesterProto API calls. </LI>
	** <LI> The uniqueId value is the only object passed from the ingester to
	**      the DSIngesterProtoCreator.</LI>
	** <LI> The remaining steps are:
	** <UL>
	** <LI> Create the object based on this data.
	** <LI> properties are applied
	** <LI> mimeType is set
	** <LI> content is applied</LI>
	** <LI> final steps as indicated by the data. These steps include</LI>
	** <LI> make row handle
	** <LI> set Derived From
	** <LI> set owner
	** <LI> preferred rep
	** <LI> checkin
	** <LI> set document permissions
	** <LI> set cabinet level permissions</LI>
	** </UL>
	** </UL>
	** 
	** How to handle errors:
	** <UL>
	** <LI> if an exception happens during the creation of the ingester, then
	** 		the sequence fo calls to the DSFileCabinetTransformation interface is just as expected
	** 		In this case, if there are23 entities (48% completed) then there will be 23 calls to the
	** 		successfulCreation() method.</LI>
	** <LI> If ther is an errro in creation, then what ever has been created is discarded
	**		if the call to the DSIngesterProto has no false 
	** </UL>
	** ********************************************/


/**
* This object needs to be threaded safed.
*/




public class DSIngesterProto {

	/* *************************
	** public constant definitions
	** *************************/
	
	/**
	 * Permission is reset to what was  already established on this object
	 */
	public static int INITIAL_PERMISSION_DEFAULT = 0; // actually the same as inherit .. but just an arbitrary choice
	
	/**
	 * Permission is set to everyone yes, and the owner has all permssions
	 */
	public static int INITIAL_PERMISSION_OWNER = 1;


	/**
	 * public static int INITIAL_PERMISSION_INHERIT =  which implies
	 * that everything will be inherited from what is already present
	 */
	public static int INITIAL_PERMISSION_INHERIT = 2;


	/**
	 * public static int INITIAL_PERMISSION_MERGE_NAMED_PERMISSION =  which implies
	 * that everything will be inherited from what is already present
	 * for named users (everything else will be inherited)
	 */
	public static int INITIAL_PERMISSION_MERGE_NAMED_PERMISSION = 3;


	/**
	 * public static int INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION =  which implies
	 * that everything will be inherited from what is already present
	 * but will be replaced for only this user 
	 */
	public static int INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION = 4;





	/* *************************
	** private data member
	** *************************/

	private String 		targetClass = "Document";// (must be valid class)
	// Put the permissions within each Proto in order to understand if defaults are used.

	private Map 		propValues = new HashMap();

	/**
	 * Maps a property name to a java.text.SimpleDateFormat pattern string. It is kept apart from
	 * propValues, so removing a property leaves its format in place.
	 */
	private Map			dateFormats = new HashMap();
	
	/**
	 * Defaults to "." until setNumericDecimalCharacter replaces it. The setter stores whatever
	 * string it is given.
	 */
	private String		numericDecimalCharacter = ".";

	private String 		containerDescription = null;

	private DSHandle 	containerHandle = null;
	
	/**
	 * Starts as an empty map, so getContainerLevelsACLs returns a non-null map unless a caller
	 * passes null to the setter.
	 */
	private HashMap<Integer, DSAclEntry[]>	collectionLevelToACL = new HashMap<Integer, DSAclEntry[]>();
		
	/**
	 * The default "containment" matches the default flags, with doingAddVersion and isDraft both
	 * false.
	 */
	private String		containerLinkType = "containment";
	
	private boolean		doingAddVersion = false;
	
	private boolean		isDraft = false;
	
	/**
	* Handles to owner of this
	*/
	private DSHandle owner = null;

	/**
	 * Null until setContentElements is called. The array is held by reference, so later changes by
	 * the caller are seen here.
	 */
	private DSContentElement[] 	ces = null;

	/**
	 * the mime type to apply to the data handle
	 */
	private String 		mimeType = null;

	private DSAclEntry[] 	aclEntries = null;
	
	/**
	 * The default 0 is INITIAL_PERMISSION_DEFAULT. The setter stores any int without checking it
	 * against the constants 0 to 4.
	 */
	private int				initialPermissions = DSIngesterProto.INITIAL_PERMISSION_DEFAULT;
	
	private String			permissionName = null;
	
	/**
	 * An opaque value carried for the caller. This class only stores and returns it.
	 */
	private Object clientData;


	private boolean createInstanceProperties = false;


	/**
	 * promotePlaceholders is false unless explicitly set. If a Proto is
	 * promoting a placeholder this should be set to true.
	 */
	private boolean promotePlaceholders = false;


/*
** ***************
** Rendition Information
*/

	/* ************** rendition information ****************
	** this string represents an identifier that allows
	** for detailed ganularity betwen one object having more than one of
	** the same mime type
	*/
	private Map<DSMimeDetail, DSContentElement[]> renditionData = new HashMap<DSMimeDetail, DSContentElement[]>();


	/**
	 * This attribute is ignored unless there is another
	 * rendition of the same 'type' set to preferred on the system
	 */
	private boolean isPreferredRendition = false;

	/**
	 *
	 * replaceAll is defaulted to off. If a proto object has its replaceAll flag set,
	 * then the owner proto obejct will have all of its renditions removed, and
	 * then this rendition to be added.
	 */
	private boolean replaceAllRenditions = false;

	/**
	 *
	 * Represents the rendition content to add to the versionable object
	 * for the particular mime type
	 */
	private DSContentElement[] addedRenditionContent = null;

	/**
	 *
	 * Rendition representation specifcies if the rendition being taken
	 * is to be 'preferred' for the system.
	 *
	 * If a proto object is set to preferred, then the owning object proto
	 * will be checked out
	 */
	private boolean makeItPreferred = false;


	private String addRenditionMimeType = null;




	/* *************************
	** data members
	** *************************/
	
	private String uniqueID;



   /**
	* This method sets the uniqueID. The uniqueID is a pointer
	* to the outside object that can be
	* retreived through serial access.
	* This ID is only good for one process. It allows the clients
	* to keep track of the object that the contents were derived from.
	*/
	public DSIngesterProto(String uniqueRowID) {

		this.uniqueID = uniqueRowID;

	}

	/**
	 * Leaves uniqueID null until setUniqueID is called.
	 */
	public DSIngesterProto() {}
	
	

    /**
     * This method sets the uniqueID. The uniqueID is a pointer.
     * WARNING: This method is not thread safe. The object that is passsed into the method
     * must needs to be unique.
     */
	public void setUniqueID(String uniquePassedInID) {
	  uniqueID = uniquePassedInID;
	}


    /**
     * This method gets the uniqueID. The uniqueID is a pointer
     */
	public String getUniqueID() {
		return uniqueID;
	}





	/**
	* This get/set method provides the target class of the
	* downstream document object.
	* Default this value is Document
	*/
	public String getTargetClass() {
		return targetClass;
	}
	
	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}


	
	public boolean getDoingAddVersion() {
		return doingAddVersion;
	}
	
	/**
	 * Switching to add-version mode also sets the target class to Version and
	 * updates the container link type to match the draft flag.
	 */
	public void setDoingAddVersion(boolean doingAddVersion) {
		this.doingAddVersion = doingAddVersion;
		// The link type follows both flags. Add-version with draft gives draftVersion, add-version
		// alone gives version, draft alone gives draftContainment, and neither gives containment.
		// setIsDraft applies the same table, so the two setters may be called in either order.
		if ( doingAddVersion ) {
			targetClass = "Version";
			if ( this.getIsDraft() ) {
				containerLinkType = "draftVersion"; //(only suppor this init for now)
			} else {
				containerLinkType = "version";
			}
		} else {
			// Clearing add-version mode leaves targetClass as it is. A caller who wants Document
			// back must call setTargetClass.
			if ( this.getIsDraft() ) {
				containerLinkType = "draftContainment";
			} else {
				containerLinkType = "containment";
			}
		}
	}
	
	
	public boolean getIsDraft() {
		return isDraft;
	}
	
	public void setIsDraft(boolean isDraft) {
		this.isDraft = isDraft;
		if ( this.getDoingAddVersion() ) {
			// Uses the same table as setDoingAddVersion. Changing isDraft never touches
			// targetClass.
			containerLinkType = (isDraft) ? "draftVersion" : "version";
		} else {
			containerLinkType = (isDraft) ? "draftContainment" : "containment";
		}
	}
	
	
	public String getContainerLinkType() {
		return containerLinkType;
	}
	

	public void setContainerLinkType(String containerLinkType) {
		this.containerLinkType = containerLinkType;
		if ( containerLinkType.equals("draftVersion") || containerLinkType.equals("draftContainment") ) {
			isDraft = true;
		} else {
			isDraft = false;
		}
		
	}
	
	


	/**
	 * This get/set method gets the list of set property identifiers that
	 * were sent into the object.
	 */
	public String[] getPropertyNames() {

		// Names come back in no defined order. When nothing has been set, the result is an empty
		// array.
		return (String [])propValues.keySet().toArray(new String [propValues.size()]);
	}



	/**
	 * This method gets the property value from the mapping. It is optional
	 */
	public String getPropValue(String propName) {

		Object lookup = propValues.get(propName);

		// Null for a property that was never set.
		if (lookup == null)
			return null;
		else if (lookup instanceof String)
			return (String) lookup;
		else {
			// Multi-valued entries are joined with ", " in stored order. For example, {"a","b"}
			// gives "a, b", and a one-element array gives its element alone.
			StringBuffer sillyString = new StringBuffer();
			
			boolean didOne = false;
			
			for (String nextValue : (String[]) lookup) {
				if (didOne) 
					sillyString.append(", ");
				
				sillyString.append(nextValue);
				didOne = true;
			}
			
			return sillyString.toString();
		}
	}



	/**
	 * This method gets the property value from the mapping. It is optional
	 */
	public String[] getPropValues(String propName) {

		Object lookup = propValues.get(propName);

		if (lookup == null)
			return null;
		
		else if (lookup instanceof String) {
			// A single string is wrapped in a fresh one-element array. A stored String[] is
			// returned itself, so writing into it changes the property.
			String[] ret =  new String[1];
			ret[0] = (String) lookup;
			return ret;
		}
		
		else
			return (String[]) lookup;
	}

	
	
	/**
	 * A simple pass throug to the owning HashMap. DO NOT MODIFY! Read Only!
	 * Can come in handy though! Or hand out even!
	 */
	public Map getPropertyMap() {
		// Returns the live map, not a copy. Writes go straight into this proto's properties and
		// show up in every getter.
		return propValues;
	}


	/**
	 * addPropertyValue
	 * This method puts in properties (string) mapping to the given object.
	 * If deleting an itmem from a multivalued property list remember to clear the entire mutiProp
	 * but send in the new list to set.
	 * @param propName
	 * @param propValue
	 */
	public void addPropertyValue(String propName, String propValue) {
		this.addPropertyValue(propName, propValue, false);
	}

	public void addPropertyValue(String propName, String propValue, boolean multi) {
		if (!multi) {
			// Single mode replaces whatever was stored, including an array, so a multi-valued
			// property collapses to one value.
			propValues.put(propName, propValue);
		}
		else {
			// Multi mode expects the entry to be absent or a String[]. A value stored by single
			// mode makes this cast throw ClassCastException.
			String[] val = (String[]) propValues.get(propName);
			
			if (val == null) {
				propValues.put(propName, new String[] {propValue});
				return;
			}
			
			// Each append copies into a new array one element longer. For example, {"a","b"} plus
			// "c" gives {"a","b","c"}. Arrays handed out earlier by getPropValues keep the old
			// values.
			String[] newVal = new String[val.length + 1];
			for (int i = 0; i < val.length; i++)
				newVal[i] = val[i];
			
			newVal[val.length] = propValue;
			propValues.put(propName, newVal);
		}
		
	}
	
	public boolean isMultiValued(String propName) {
		// True only for a stored String[]. An unset property counts as single-valued.
		if (propValues.get(propName) == null)
			return false;
		else if (propValues.get(propName) instanceof String) 
			return false;
		else
			return true;
	}
	

	/**
	 * This method removes the property mapping from the complete list
	 */
	public void removePropertyValue(String propName) {
		// Leaves any date format registered under the same name in dateFormats.
		propValues.remove(propName);
	}




	/**
	* This method sets the date format for this given property.
	* The data format is based on a java.text.SimpleDateFormat object.
	* All dates that are written as string types go through this parsing process
	*/
	public void setDateFormat(String propName, String dateFormat) {
		dateFormats.put(propName, dateFormat);
	}


	/**
	* This method gets the date format for this given property
	*/
	public String getDateFormat(String propName) { 
		// Null when no format was set for the property.
		return (String) dateFormats.get(propName);
	}



	public void removeDateFormat(String propName) {
		dateFormats.remove(propName);
	}


	/***********************************************************************
	** NUMERIC
	** ********************************************************************* */

	/**
	 * This decimal character is used by the value setting methods. This sets
	 * the decimal character used.
	 */
	public void setNumericDecimalCharacter(String decimalChar) {
		numericDecimalCharacter = decimalChar;
	}

	/**
	 * This method gets the decimal character to be used by the value setting methods.
	 * This can be set by the client whenever a parsed value is being translated.
	 *
	 * The return value should be regarded as a 1 length String
	 */
	public String getNumericDecimalCharacter() {
		return numericDecimalCharacter;
	}


	/**
	 * This get/set method gets the aclEntries that are set
	 */
	public DSAclEntry[] getAclEntries() {
		return aclEntries;
	}


	/**
	 * This get/set method sets the aclEntries
	 */
	public void setAclEntries(DSAclEntry[] aclEntries) {
		this.aclEntries = aclEntries;
	}


	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}


	/**
	 * This get/set method gets the permission name that is set
	 */
	public String getPermissionName() {
		return permissionName;
	}


	public void setInitialPermissions(int initialPermissions) {
		this.initialPermissions = initialPermissions;
	}


	/**
	 * This get/set method gets the initial permissions that are set
	 */
	public int getInitialPermissions() {
		return initialPermissions;
	}


	/**
	 * This string describes the dataset parser used to create these objects
	 */
	public String getContainerDescription() {
		return containerDescription;
	}


	/**
	 * This string desribes the dataset name
	 */
	public void setContainerDescription(String containerDescription) {
		this.containerDescription = containerDescription;
	}


	/**
	 * This get/set method gets the handle to the container to put this into.
	 * This is used to create the destinataion for all of the items that are
	 * to be created by the ingester/transformer.
	 */
	public DSHandle getContainerHandle() {
		return containerHandle;
	}


	/**
	 * This get/set method sets the handle to the container to put this into.
	 */
	public void setContainerHandle(DSHandle containerHandle) {
		this.containerHandle = containerHandle;
	}


/**
 * Specifies a HashMap that maps collection levels (as Integers) 
 * to DSACLEntry arrays.
 */
public void setContainerLevelsACLs(HashMap<Integer, DSAclEntry[]> h){
	// Stored by reference. Passing null makes the getter return null instead of an empty map.
	collectionLevelToACL = h;
}

/**
 * Returns a HashMap that maps collection levels (as Integers) 
 * to DSACLEntry arrays.  Returns an empty map unless setContainerLevelsACLs() has been 
 * previously called.
 */
public HashMap<Integer, DSAclEntry[]> getContainerLevelsACLs( ) {
	return collectionLevelToACL;
}






	/**
	 * This get/set method gets the Handles to the owner that owns all of these things.
	 * If this owner has an owner, it will steal the ownership during creation and then
	 * re-establish the ownership at the end.
	 */
	public DSHandle  getOwner() {
		return owner;
	}


	/**
	 * This get/set method sets All the handles to an owner
	 */
	public void setOwner(DSHandle owner) {
		this.owner = owner;
	}



	/**
	 * This get/set method gets a reference to the ContentElements to apply to the object.
	 */
	public DSContentElement[] getContentElements() {
		return ces;
	}


	/**
	 * This get/set method sets a reference to the ContentElements to apply to the object.
	 */
	public void setContentElements(DSContentElement[] ces) {
		this.ces = ces;
	}



	/**
	 * This get/set method gets the mime type to be applied to the object.
	 */
	public  String getMimeType() {
		return mimeType;
	}

	
	
	/**
	 * This get/set method sets the mime type to be applied to the object.
	 */
	public  void setMimeType(String mimeType) {
		//XXX there needs to be an namedUser check
		this.mimeType = mimeType;
	}



	public Object getClientData() {
		return clientData;
	}

	public void setClientData(Object clientData) {
		this.clientData = clientData;
	}


	/**
	 * This get/set method gets the arguements that need to cause creation/checkOut
	 * to return a checked out object with instance properties.
	 */
	public boolean getCreateInstanceProperties() {
		return createInstanceProperties;
	}


	/**
	 * This get/set method sets the arguements that need to cause creation/checkOut
	 * to return a checked out object with instance properties.
	 */
	public void setCreateInstanceProperties(boolean createInstanceProperties) {
		this.createInstanceProperties = createInstanceProperties;
	}



	public boolean getPromotePlaceholders() {
		return promotePlaceholders;
	}

	/**
	 * A flag indicating if the proto should promote any placeholders or not.
	 * When set to true finds ALL placeholders and promotes them.
	 * @param promotePlaceholders a boolean
	 */
	public void setPromotePlaceholders(boolean promotePlaceholders) {
		this.promotePlaceholders = promotePlaceholders;
	}


	/* ***********************************************
	** Rendition records
	** *********************************************** */

	/**
	 * addRendition
	 * all of the renditions that are added to a creation of content object
	 * will be done in the checked out state. What ever the container proto
	 * did, it's come down to this
	 */
	public void addRenditionDetail(DSMimeDetail mimeType, DSContentElement[] ces) {
		// A key the map treats as equal to an existing one replaces its content array; nothing is
		// appended.
		renditionData.put(mimeType, ces);
	}


	public DSMimeDetail [] getRenditionDetails() {
		// The returned details come in no defined order.
		return renditionData.keySet().toArray(new DSMimeDetail[renditionData.keySet().size()]);
	}


	/**
	 * getRenditionDetailContent
	 * returns the content stored for the given rendition detail
	 */
	public DSContentElement[] getRenditionDetailContent(DSMimeDetail mimeType) {
		// Null when no content was recorded for that detail.
		return renditionData.get(mimeType);
	}



	/**
	 * getIsPreferredRendition
	 * This method is ignored unless this object has other renditions associated with
	 * it.
	 */
	public boolean getIsPreferredRendition() {
		return isPreferredRendition;
	}


	/**
	 * setIsPreferredRendition
	 * This method is ignored unless this object has other renditions associated with
	 * it.
	 */
	public void setIsPreferredRendition(boolean isPreferredRendition) {
		this.isPreferredRendition = isPreferredRendition;
	}



	/**
	 * getReplaceAllRenditions
	 * This will remove any thing
	 */
	public boolean getReplaceAllRenditions() {
		return replaceAllRenditions;
	}


	/**
	 * replaceAllRenditions
	 * defaulted to off. Indicates if this object has at least one rendition that should
	 * cause a removal of all renditions. And then only the rendition identified in
	 * this proto is to be stored.
	 */
	public void setReplaceAllRendition(boolean replaceAllRenditions) {
		this.replaceAllRenditions = replaceAllRenditions;
	}


	/**
	 * setRenditionContent
	 * This obejct is used when something is attached to this object that is to replace the
	 * rendition of another item.
	 */
	public void setRenditionContent(DSContentElement[] mainContent) {
		addedRenditionContent = mainContent;
	}



	/**
	 * getRenditionContent
	 * This object is used when something is attached to this object that is to replace the
	 * rendition of another item.
	 */
	public DSContentElement[] getRenditionContent() {
		return addedRenditionContent;
	}

	/**
	 * setRenditionContentPreferred
	 * A defination of what should happen if this rendition gets attached
	 * to an owning Proto. The default case is to make it preferred
	 * at the system level.
	 */
	public void setRenditionContentPreferred(boolean makeItPreferred) {
		this.makeItPreferred = makeItPreferred;
	}


	/**
	 * getRenditionContentPreferred
	 * A defination of what should happen if this rendition gets attached
	 * to an owning Proto. The default case is to make it preferred
	 * at the system level.
	 */
	public boolean getRenditionContentPreferred() {
		return makeItPreferred;
	}

	/**
	 * setRenditionContentMimeType
	 * A defination of what the mime type to use for the rendition element. The default case is to use the default
	 * mime type available on the system for the rendition extension, otherwise use the mimeTypePassedIn.
	 */
	public void setRenditionContentMimeType(String mimeTypePassedIn) {
		addRenditionMimeType = mimeTypePassedIn;
	}

	/**
	 * getRenditionContentMimeType
	 * A defination of what the mime type to use for the rendition element. The default case is to use the default
	 * mime type available on the system for the rendition extension, otherwise use the mimeTypePassedIn.
	 */
	public String getRenditionContentMimeType() {
		return addRenditionMimeType;
	}
}
