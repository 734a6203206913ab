package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/**
 * Pairs the handle an object had before an expunge with the handle it is
 * kept under afterwards.
 */
public class DbHandleMapping implements Serializable
{
    public DSHandle oldHandle;
    public DSHandle newHandle;

    /**
     * Both handles are stored as given; neither is checked for null.
     */
    public DbHandleMapping(DSHandle oldHandle, DSHandle newHandle)
    {
        this.oldHandle = oldHandle;
        this.newHandle = newHandle;
    }
}
