package com.cymelia.docushare.db;

/**
 * Holds the raw delete results and handle mappings of an expunge.
 */
public class DbRawExpungeData {
    /**
     * Constructor
     */
    public DbRawExpungeData(DbResultIterator[] deleteResult, DbHandleMapping[] handleMappings) {
        // The arrays are held by reference and are not checked for null.
        this.deleteResult = deleteResult;
        this.handleMappings = handleMappings;
    }

    public DbResultIterator[] deleteResult;
	public DbHandleMapping[] handleMappings;
}
