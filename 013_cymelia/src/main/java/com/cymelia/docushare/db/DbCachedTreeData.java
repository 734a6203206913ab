package com.cymelia.docushare.db;

import java.io.Serializable;
import java.util.List;

/**
 * One chunk of a destination tree that is read from the server piece by
 * piece. tableName names the server-side table that caches the tree.
 */
public class DbCachedTreeData implements Serializable
{
    public String tableName;
    /**
     * handles is a raw List, so the type of its elements is not checked.
     */
    public List handles;
    public boolean noMore;
}
