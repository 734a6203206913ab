package com.cymelia.docushare.db;

/**
 * DbContentElementInfo contains the information for a content element.
 */
public class DbContentElementInfo {

    /*
     * The content element order field. 
     */
    private int order;
    
    /*
     * The content element original name.
     */
    private String originalName;
    
    /*
     * The content repository handle for this content element. 
     */
    private String contentRepoHandle;

// ------------------------------------------------------------------- //
//
// PUBLIC Construction.
//
// ------------------------------------------------------------------- //

    public DbContentElementInfo(int order, String originalName, String contentRepoHandle) {
	// order sets the position of this element among the elements stored under one container
	// handle.
	this.order = order;
	this.originalName = originalName;
	this.contentRepoHandle = contentRepoHandle;
    }

// ------------------------------------------------------------------- //
//
// PUBLIC methods.
//
// ------------------------------------------------------------------- //

    /**
     * @return The order for this content element.
     */
    public int getOrder() { return order; }

    /**
     * @return The original name for this content element.
     */
    public String getOriginalName() { return originalName; }

    /**
     * @return The content repository handle for this content element.
     */
    public String getContentRepoHandle() { return contentRepoHandle; }

}
