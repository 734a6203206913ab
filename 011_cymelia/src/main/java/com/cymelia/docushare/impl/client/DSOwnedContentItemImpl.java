/*
 * A value holder for one user's owned-content totals: file, byte and document counts plus the
 * user. Its fields are set only in the constructor and are read through the getters.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.object.DSOwnedContentItem;
import com.cymelia.docushare.object.DSUser;

/**
 * This is a simple implementation of DSOwnedContentItem
 *
 */

public class DSOwnedContentItemImpl implements DSOwnedContentItem
{
    private int  fileCount;
    /**
     * The byte total is a long while the two counts are ints, so it can exceed the int range.
     */
    private long byteCount;
    private int  docCount;
    private DSUser dsUser;

    public DSOwnedContentItemImpl( int fileCount, long byteCount, 
                                   int docCount, DSUser dsUser )
    {
        this.fileCount = fileCount;
        this.byteCount = byteCount;
        this.docCount  = docCount;
        this.dsUser    = dsUser;
    }

    public int getFileCount()
    {
        return fileCount;
    }

    public long getByteCount()
    {
        return byteCount;
    }

    public int getDocCount()
    {
        return docCount;
    }

    public DSUser getUser()
    {
        return dsUser;
    }

}
