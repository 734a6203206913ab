package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.amber.util.AmberUtility;

import java.io.Serializable;

/**
 * Row bean for one orphan. Text and numeric forms of date and size are both kept so a page can
 * show one and sort by the other.
 */
public class OrphanEntry implements Serializable {

    /** Title of the object (String). */
    private String mTitle = null;

    /** Class Name of the object (String). */
    private String mClassName = null;
    
    /** The handle of the object (String). */
    private String mHandle = null;

    /** Orphan Owner (String). */
    private String mOwner = null;

    /** Orphan Owner Handle (String). */
    private String mOwnerHandle = null;
    
    /** The icon for the object (String). */
    private String mIcon = null;
    
    /** The last modified date (String). */
    private String mModifiedDate = null;

    /** The last modified date (long). */
    private long mModifiedTime;
    
    /** The URL for the object (String). */
    private String mURL = null;
    
    /** The size of the object (String). */
    private String mSize = null;
    
    /** The size of the object (long). */
    private long mNumberSize;


    /** Shows whether or not this object is new within this timeframe. */
    private boolean mIsNew = false;
    
    /** Shows whether or not this object is viewable. */
    private boolean mIsViewable = false;
    /**
     * All values are stored as given; nulls are accepted and returned unchanged by the plain
     * getters.
     */
    public OrphanEntry(String title, String className, String handle, String owner, String ownerHandle,
            String icon, String modDate, long modTime, String url,
            String size, long numberSize, boolean isNew, boolean isViewable) {

        mTitle = title;
        mClassName = className;
        mHandle = handle;
        mOwner = owner;
        mOwnerHandle = ownerHandle;
        mIcon = icon;
        mModifiedDate = modDate;
        mModifiedTime = modTime;
        mURL = url;
        mSize = size;
        mNumberSize = numberSize;
        mIsNew = isNew;
        mIsViewable = isViewable;
    }
    
    public String getTitle() {
        // Only the title is passed through xss_safe_value on read; every other getter returns its
        // field exactly as given to the constructor.
        return AmberUtility.xss_safe_value(mTitle);
    }


    public String getClassName() {
        return mClassName;
    }
    
    public String getHandle() {
        return mHandle;
    }

    public String getOwner() {
        return mOwner;
    }

    public String getOwnerHandle() {
        return mOwnerHandle;
    }

    public String getIcon() {
        return mIcon;
    }
    
    public String getModifiedDate() {
        return mModifiedDate;
    }
    
    public long getModifiedTime() {
        return mModifiedTime;
    }
    
    public String getURL() {
        return mURL;
    }
    
    public String getSize() {
        return mSize;
    }
    
    public long getNumberSize() {
    	return mNumberSize;
    }
    
    public boolean isNew () {
        return mIsNew;
    }
    
    public boolean isViewable() {
        return mIsViewable;
    }
}
