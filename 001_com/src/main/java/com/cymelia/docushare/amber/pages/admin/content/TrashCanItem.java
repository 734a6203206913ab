package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/***********************************************************************************************************************************************************************************************
* This class is used to store information about trash can items. It is used as an interface between the business logic tier and the presentation tier.
*
* @component trash_can TrashCan
* @tag trash_can Admin
*/
public class TrashCanItem implements Serializable {

	/** DocuShare Handle for the object. */
	private DSHandle handle = null;

	/** Name of the icon. */
	private String icon = null;

	/** Original title of the item. */
	private String title = null;

	/** Owner full name. */
	private String owner = null;

        /** Owner's handle. */
        private String ownerHandle = null;

	/** Creation date. */
	private String createDate = null;

	/** Creation time. */
	private long createTime;

	/** Modified by. */
	private String modifiedBy = null;

        /** Modified by handle. */
        private String modifiedHandle = null;

	/** Modification date. */
	private String modifiedDate = null;

	/** Modification date without minutes/seconds. */
	private String modifiedDateDayOnly = null;

	/** Modification time. */
	private long modTime;

	/** Human readable size. */
	private String size = null;

	/** Number of bytes associated with the file. */
	private long sizeNumber;

	/** Java class name. */
	private String className = null;

	/** Original Java class name. */
	private String originalClassName = null;
	
	/** TRUE means the object expired out of the trash can. FALSE means it did not. */
	private boolean expired;
	
	/** ArrayList of SourceElement objects. */
	private ArrayList mSourceElements = null;	
	
	/** HashSet of source handles. Used to prevent duplicate data in the mSourceElements ArrayList. */
	private HashSet mSet = null;
	
	/**
	 * Space path
	 */
	private String space = null;
	
	/***************************************************************************
	 * TrashCanItem constructor. Builds the TrashCanItem object.
	 */
	 protected TrashCanItem(DSHandle aHandle, String aIcon, String aTitle, String aOwner, String aOwnerHandle, String aCreateDate, long aCreateTime,
		String aModifiedBy, String aModifiedHandle, String aModifiedDate, String aModifiedDateDayOnly, long aModTime, String aSize, long aSizeNumber,
		String aOriginalClassName, String aClassName, boolean aExpired, String aSpace) {
				
		// Fields are copied as given with no null or range checks, so callers own the format of
		// the date and size strings.
		handle = aHandle;
		icon = aIcon;
		title = aTitle;
		owner = aOwner;
                ownerHandle = aOwnerHandle;
		createDate = aCreateDate;
		createTime = aCreateTime;
		modifiedBy = aModifiedBy;
                modifiedHandle = aModifiedHandle;
		modifiedDate = aModifiedDate;
		modifiedDateDayOnly = aModifiedDateDayOnly;
		modTime = aModTime;
		size = aSize;
		sizeNumber = aSizeNumber;
		originalClassName = aOriginalClassName;
		className = aClassName;
		expired = aExpired;
		// Both collections start empty rather than null, so addSourceElement and getSourceElements
		// never see null on a freshly built item.
		mSourceElements = new ArrayList();
		// mSet must stay in step with mSourceElements: every handle in the list is also in the
		// set, and no handle appears in the list twice.
		mSet = new HashSet();
		space = aSpace;
	}
	
	/***************************************************************************
	 * @method getHandle Getter method for the field.
	 * @return DSHandle handle
	 */
	 public DSHandle getHandle() {
	 	return handle;
	 }
	
	/***************************************************************************
	 * @method getIcon Getter method for the field.
	 * @return String icon
	 */
	 public String getIcon() {
		return icon;
	}
	
	/***************************************************************************
	 * @method getTitle Getter method for field.
	 * @return String title corresponding to the trash can item object.
	 */
	 public String getTitle() {
	 	return title;
	 }
	
	/***************************************************************************
	 * @method getOwner Getter method for the field.
	 * @return String owner
	 */
	 public String getOwner() {
		return owner;
	}

        /***************************************************************************
         * @method getOwnerHandle Getter method for the field.
         * @return String ownerHandle
         */
         public String getOwnerHandle() {
                return ownerHandle;
        }

	/***************************************************************************
	 * @method getCreateDate Getter method for the field.
	 * @return String createDate
	 */
	 public String getCreateDate() {
		return createDate;
	}
	
	/***************************************************************************
	 * @method getCreateTime Getter method for the field.
	 * @return long createTime
	 */
	 public long getCreateTime() {
		return createTime;
	}

	/***************************************************************************
	 * Getter method for field.
	 * @return String modifiedBy corresponding to the trash can item object.
	 */
	 public String modifiedBy() {
	 	return modifiedBy;
	 }
  
        /***************************************************************************
         * Getter method for field.
         * @return String modifiedHandle corresponding to the trash can item object.
         */
         public String modifiedHandle() {
                return modifiedHandle;
         }

	/***************************************************************************
	 * Getter method for field.
	 * @return String modifiedDate corresponding to the trash can item object.
	 */
	 public String modifiedDate() {
	 	return modifiedDate;
	 }
	 
	/***************************************************************************
	 * Getter method for field.
	 * @return String modifiedDateDayOnly corresponding to the trash can item object.
	 */
	 public String modifiedDateDayOnly() {
	 	return modifiedDateDayOnly;
	 }
	 
	/***************************************************************************
	 * Getter method for field.
	 * @return long modTime corresponding to the trash can item object.
	 */
	 public long getModifiedTime() {
	 	return modTime;
	 }
	 
	/***************************************************************************
	 * Getter method for field.
	 * @return String size corresponding to the trash can item object.
	 */
	 public String getSize() {
		return size;
	}
	
	/***************************************************************************
	 * Getter method for field.
	 * @return long sizeNumber corresponding to the trash can item object.
	 */
	 public long getSizeNumber() {
	 	return sizeNumber;
	 }
	 
	/***************************************************************************
	 * Getter method for field.
	 * @return String originalClassName corresponding to the trash can item object.
	 */
	 public String getOriginalClassName() {
	 	return originalClassName;
	 }
	 
	/***************************************************************************
	 * Getter method for field.
	 * @return String className corresponding to the trash can item object.
	 */
	 public String getClassName() {
	 	return className;
	 }
	 
	/***************************************************************************
	 * Returns a boolean indicating whether the item has expired or not.
	 * @return boolean true means the item has expired, false means it has not.
	 */
	 public boolean isExpired() {
	 	return expired;
	 }
	 
	 /**
	  * @return String space path of the item.
	  */
	 public String getSpace() {
		 return space;
	 }
	
	/***********************************************************************************************************************************************
	* Adds a source element (source title and source handle combination) to the ArrayList of source elements, if the source
	* element does not already exist in the list.
	* @param aSourceTitle The source title.
	* @param aSourceHandle The source handle.
	*/
	public void addSourceElement(String aSourceTitle, String aSourceHandle, boolean deletedSource) {
		// Duplicates are decided by source handle alone, so a second call with the same handle but
		// a different title or deleted flag is ignored and the first entry wins.
		if (!mSet.contains(aSourceHandle)) {
			// List order is the order of first insertion for each distinct handle.
			mSourceElements.add(new SourceElement(aSourceTitle, aSourceHandle, deletedSource));
			// The handle is recorded only after the element is added, keeping the set a record of
			// what the list actually holds.
			mSet.add(aSourceHandle);
		}
	}
	
	/***************************************************************************
	 * Getter method for field.
	 * @return ArrayList mSourceElements corresponding to the trash can item object.
	 */
	 public ArrayList getSourceElements() {
	 	// The live list is returned, so callers that add to it directly bypass the duplicate check
	 	// in mSet.
	 	return mSourceElements;
	 }
	 
	/***************************************************************************
	 * Sets the modifiedBy and modifiedHandle fields.
	 * @param aModifiedBy String containing the modified by full name user value to use.
	 */
	 public void addModifiedBy(String aModifiedBy, String aModifiedHandle) {
                // Replaces both values together so the display name and its handle describe the
                // same user.
                modifiedBy = aModifiedBy;
		modifiedHandle = aModifiedHandle;
	 }

	/***************************************************************************
	 * Sets the owner and ownerHandle fields.
	 * @param aOwner String containing the owner user fullname to use.
	 */
	 public void addOwner(String aOwner, String aOwnerHandle) {
	        // Owner name and handle are replaced as a pair, overwriting whatever the constructor
	        // set.
	        owner = aOwner;
		ownerHandle = aOwnerHandle;
	 }
	 
}
