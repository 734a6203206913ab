package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * Result of a delete or expunge: how many objects were removed, and an
 * iteration over the objects that were not.
 */
public class DbDeleteReport implements Serializable
{
    public int deleteCount;
    public DbResultIterator iterator;

    /**
     * Both values are stored as given; the iterator is neither read nor copied here.
     */
    public DbDeleteReport(int deleteCount, DbResultIterator iterator)
    {
        this.deleteCount = deleteCount;
        this.iterator = iterator;
    }
}
