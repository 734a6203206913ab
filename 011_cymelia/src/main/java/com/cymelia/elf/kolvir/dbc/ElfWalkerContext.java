package com.cymelia.elf.kolvir.dbc;

/**
 * In the context of collection actions, an operation is performed on the objects
 * in the collections.  This object is used to keep track of and obtain the next
 * set of objects that will be operated on, via the name of the table holding them.
 *
 */
public class ElfWalkerContext
{
    /**
     * Name of the table holding the discovered objects to process in chunks for one action.
     */
    private String tableName;
    
    public ElfWalkerContext (String tableName)
    {
        this.tableName = tableName;
    }
    
    public String getTableName()
    {
        return tableName;
    }
}
