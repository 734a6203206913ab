package com.cymelia.docushare.amber.pages.admin.content;

/**
 * Plain holder that TrashCanPropertiesPage fills from the Common and Amber config beans and passes
 * to generateXML; the renameMethods map keys on its getter names, so renaming a getter breaks the
 * label lookup.
 */
public class TrashCanPropertiesBean {

	/** Do we enable the use of the Trash Can. */
	private boolean mEnableTrashcan = false;
	
	/** Number of hours before trash can items will expire. */
	private int mTrashExpiration;
	
	/** Size of a page in the Trash Can listing. */
	private int mTrashPageSize;
	
	/** Do we enable the use of paging in the Trash Can listing. */
	private boolean mEnableTrashPaging = false;
  	
	/**
    * Constructor
    */
	public TrashCanPropertiesBean() {
  	}
  	

	/**
	* Get EnableTrashcan property.
	* @return boolean mEnableTrashcan 
	*/
	public boolean getEnableTrashcan() {
		return mEnableTrashcan;
	}
	
	/**
	* Set EnableTrashcan property.
	* @param aEnableTrashcan 
	*/
	public void setEnableTrashcan(boolean aEnableTrashcan) {
		// Stored as given; the page reads this value from the Common config for the session's
		// domain.
		mEnableTrashcan = aEnableTrashcan;
	}

	/**
	* Get TrashExpiration property.
	* @return int mTrashExpiration
	*/
	public int getTrashExpiration() {
		return mTrashExpiration;
	}
	
	/**
	* Set TrashExpiration property.
	* @param aTrashExpiration
	*/
	public void setTrashExpiration(int aTrashExpiration) {
		// Value is in hours, as offered by the TrashExpiration select list, where 0 stands for
		// never expire.
		mTrashExpiration = aTrashExpiration;
	}

	/**
	* Get TrashPageSize property.
	* @return int mTrashPageSize
	*/
	public int getTrashPageSize() {
		return mTrashPageSize;
	}
	
	/**
	* Set TrashPageSize property.
	* @param aTrashPageSize 
	*/
	public void setTrashPageSize(int aTrashPageSize) {
		// Page-size values offered by the form are 10, 20, 50 or 100; nothing here enforces that.
		mTrashPageSize = aTrashPageSize;
	}

	/**
	* Get EnableTrashPaging property.
	* @return boolean mEnableTrashPaging
	*/
    public boolean getEnableTrashPaging() {
		return mEnableTrashPaging;
	}

	/**
	* Set EnableTrashPaging property.
	* @param aEnableTrashPaging
	*/
    public void setEnableTrashPaging(boolean aEnableTrashPaging) {
		mEnableTrashPaging = aEnableTrashPaging;
	}

}
