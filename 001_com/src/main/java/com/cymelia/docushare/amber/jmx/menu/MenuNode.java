package com.cymelia.docushare.amber.jmx.menu;

import java.io.Serializable;

/**
 * Defines a menu node in the navigation tree.
 */
public class MenuNode implements Serializable {
	/**
	 * mId plus mParentId identify a node for equals; mCategory, mParentId and mId joined form the
	 * save key.
	 */
	private String mId;
	private String mTextKey;
	private String mParentId;
	private int mLevel;
	private String mCategory;
	private String mLink;
	private SubLink[] mSubLinks;
    private String mLicense;
    private boolean mLeaveAdmin;

    public MenuNode() {
		mId = null;
		mTextKey = null;
		mParentId = null;
		mLevel = 0;
		mCategory = null;
		mLink = null;
        mLicense = null;
		mSubLinks = null;
        mLeaveAdmin = false;
    }

    /**
     * Leaves mLicense null and mLeaveAdmin false, so a later getLicense returns null unless set.
     */
    public MenuNode(String aId, String aTextKey, String aParentId, int aLevel, String aCategory, String aLink, SubLink[] aSubLinks) {
		mId = aId;
		mTextKey = aTextKey;
		mParentId = aParentId;
		mLevel = aLevel;
		mCategory = aCategory;
		mLink = aLink;
		mSubLinks = aSubLinks;
	}

	public MenuNode(String aId, String aTextKey, String aParentId, int aLevel, String aCategory, String aLink, SubLink[] aSubLinks, String aLicense) {
		mId = aId;
		mTextKey = aTextKey;
		mParentId = aParentId;
		mLevel = aLevel;
		mCategory = aCategory;
		mLink = aLink;
		mSubLinks = aSubLinks;
        mLicense = aLicense;
    }
    
	public void setId(String aId) {
		mId = aId;
	}

	public String getId() {
		return mId;
	}
	
	public void setTextKey(String aKey) {
		mTextKey = aKey;
	}
	
	public String getTextKey() {
		return mTextKey;
	}
	
	public void setParentId(String aId) {
		mParentId = aId;
	}
	
	public String getParentId() {
		return mParentId;
	}
	
	public void setLevel(int aLevel) {
		mLevel = aLevel;
	}
	
	public int getLevel() {
		return mLevel;
	}
	
	public void setCategory(String aCategory) {
		mCategory = aCategory;
	}
	
	public String getCategory() {
		return mCategory;
	}
    
    public void setLicense(String aLicense) {
        mLicense = aLicense;
    }
    
    public String getLicense() {
        return mLicense;
    }

	public void setLink(String aLink) {
		mLink = aLink;
	}
	
	public String getLink() {
		return mLink;
	}

    /**
     * Any text other than "true" (case ignored), including null, sets the flag to false.
     */
    public void setLinkLeave(String leaveAdminUI){
        mLeaveAdmin = Boolean.parseBoolean(leaveAdminUI);
    }

    public boolean getLinkLeave(){        
        return mLeaveAdmin;
    }

    public void setSubLinks(SubLink[] aSubLinks) {
		mSubLinks = aSubLinks;
	}

	public SubLink[] getSubLinks() {
		return mSubLinks;
	}

	/**
	 * @return formatted nodeParams string to pass to applet
	 * 
	 * nodeParamString is a concatenated list of 8 nodeParams: 
	 * 	(1) A unique id (nodeID) for the Node object which is builds in the applet
	 * 	(2) A locale independent label key that is looked up from a Message file or URL
	 *  (3) The parent node ID which is used to construct the MMTree
     *  (4) nodeID - same as (1)
     *  (5) An object ranking value that is used to order TreeNodes in the MMTree
	 *  (6) target packge and class used for this node's userObject
	 *  (7) link - only applies to leaf nodes
	 *  (8) null OR Optional dynamic labels that correspond to the underlined text in link
	 */
	public String getAppletParamString() {
		// Fields are joined with "~" in a fixed order the applet splits on, so no field may
		// contain "~"; null fields are written as "null".
		StringBuffer buf = new StringBuffer();
		buf.append(mId);
		buf.append("~");
		buf.append(mTextKey);
		buf.append("~");
		buf.append(mParentId);
        buf.append("~");
        //NOTE: rankValue is just the nodeID
        buf.append(mId);
        buf.append("~");
		buf.append(mLevel);
		buf.append("~");
		buf.append(mCategory);
		buf.append("~");
		buf.append(mLink);
        buf.append("~");
        
        //sublinks. each sublink is separated by a '#'.  Label, Link, and Description are separated by a '|'
        if (mSubLinks != null) {
            // Each sublink is followed by "#", so the string ends with a trailing "#"; an empty
            // array adds nothing after the last "~".
            for (int x=0; x<mSubLinks.length; x++) {
                buf.append(mSubLinks[x].getAppletParamString());
                buf.append("#");
            }
        }
        else {
			buf.append("null");
        }

		return buf.toString();
	}

    /**
     * Plain concatenation with no separator, so category "a", parent "bc", id "d" gives the same
     * key "abcd" as category "ab", parent "c", id "d".
     */
    public String getKey() {
        return mCategory + mParentId + mId;
    }
    
    /**
     * Throws ClassCastException for a non-MenuNode and NullPointerException when obj, mId or
     * mParentId is null; category is ignored, unlike getKey.
     */
    public boolean equals(Object obj) {
        MenuNode compNode = (MenuNode)obj;
        return (mId.equals(compNode.getId()) && mParentId.equals(compNode.getParentId()));
    }
}
