/*
 * Holds what is known about one content element: its order, original name and repository handle,
 * plus an optional bucket ID, size, repository number, owner index and optimized-directory flag.
 * The five constructors fill different subsets of these fields. Any field a constructor skips
 * keeps its default: bucketID null, size 0, repoID -1, owner index 0 and flag false. After
 * construction only the bucket ID, size and repository number can change, through their setters.
 */
package com.cymelia.docushare.db;

/**
 * The information known about a content element.
 */
public class DbContentElementInfo {
    private int order;
    private String originalName;
    private String contentRepoHandle;
    private byte[] bucketID = null;
    private int size = 0;
    /**
     * -1 stays until one of the constructors taking bucket, size and repo arguments, or setRepoID,
     * supplies a real value.
     */
    private int repoID = -1; // Invalid Repo ID

    private long owner_index = 0;

    /**
     * Whether the content lies in an optimized directory (bucket/File-<doc> only, without the
     * version and rendition levels).
     */
    private boolean optimizedDirectory = false;

    public DbContentElementInfo(int order, String originalName, String contentRepoHandle) {
        this.order = order;
        this.originalName = originalName;
        this.contentRepoHandle = contentRepoHandle;
    }

    /**
     * Sets the owner index but leaves size at 0 and repoID at -1.
     */
    public DbContentElementInfo(int order, String originalName, String contentRepoHandle, long owner_index) {
        this.order = order;
        this.originalName = originalName;
        this.contentRepoHandle = contentRepoHandle;
        this.bucketID = null;
        this.owner_index = owner_index;
    }

    public DbContentElementInfo(int order, String originalName, String contentRepoHandle,
            byte[] bucketID, int size, int repoID) {
        this.order = order;
        this.originalName = originalName;
        this.contentRepoHandle = contentRepoHandle;
        this.bucketID = bucketID;
        this.size = size;
        this.repoID = repoID;
    }

    public DbContentElementInfo(int order, String originalName, String contentRepoHandle,
            byte[] bucketID, int size, int repoID, long owner_index) {
        this.order = order;
        this.originalName = originalName;
        this.contentRepoHandle = contentRepoHandle;
        this.bucketID = bucketID;
        this.size = size;
        this.repoID = repoID;
        this.owner_index = owner_index;
    }

    /**
     * Delegates to the six-argument constructor, so the owner index stays 0; only the flag is set
     * on top.
     */
    public DbContentElementInfo(int order, String originalName, String contentRepoHandle,
            byte[] bucketID, int size, int repoID, boolean optimizedDirectory) {
        this(order, originalName, contentRepoHandle, bucketID, size, repoID);
        this.optimizedDirectory = optimizedDirectory;
    }

    public boolean isOptimizedDirectory() {
        return optimizedDirectory;
    }

    public int getOrder() {
        return order;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getContentRepoHandle() {
        return contentRepoHandle;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes to it show here too.
     */
    public byte[] getBucketID() {
        return bucketID;
    }

    public int getRepoID()
    { return repoID; }

    /**
     * Named size() rather than getSize(); gives 0 when no constructor or setter supplied a size.
     */
    public int size() {
        return size;
    }

    public long getOwnerIndex() {
        return owner_index;
    }

    public void setBucketID(byte[] bucketID)
    { this.bucketID = bucketID; }

    public void setSize(int size)
    { this.size = size; }

    public void setRepoID(int repoID)
    { this.repoID = repoID; }
}
