package com.cymelia.docushare.db;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.property.DSLinkTuple;

import java.io.Serializable;
import java.util.Map;

/**
 * Stores information for the results of a getExtendedInfo call.  This information
 * includes a pointer to a DSHandle, a Map of the properties, an array of
 * ancestors, an array of DSLinkTuples and an array of DSAclEntries.
 *
 *      
 */
public class DbResultExtendedItem extends DbResultItem implements Serializable
{
    /**
     * Constructor without expungedOnlyDeleted
     */
    public DbResultExtendedItem(DSHandle handle, Map properties,
                                DSHandle[] ancestors, DSLinkTuple[] linkTuples,
                                DSAclEntry[] acl)
    {
        // The superclass receives zero or null for everything except the handle and properties.
        super(handle, properties, 0, null, null, 0);
        this.ancestors = ancestors;
        this.linkTuples = linkTuples;
        this.acl = acl;
        this.expungedOnlyDeleted = false;
    }

    /**
     * Constructor with expungedOnlyDeleted
     */
    public DbResultExtendedItem(DSHandle handle, Map properties,
                                DSHandle[] ancestors, DSLinkTuple[] linkTuples,
                                DSAclEntry[] acl, boolean expungedOnlyDeleted)
    {
        super(handle, properties, 0, null, null, 0);
        this.ancestors = ancestors;
        this.linkTuples = linkTuples;
        this.acl = acl;
        this.expungedOnlyDeleted = expungedOnlyDeleted;
    }

    /**
     * Returns DSHandle array of the ancestors for this object.
     */
    public DSHandle[] getAncestors()
    {
        return ancestors;
    }

    /**
     * Return the extracted links associated for this object.
     */
    public DSLinkTuple[] getLinkTuples()
    {
        return linkTuples;
    }

    /**
     * Return the ACLEntries associated with this object.
     */
    public DSAclEntry[] getACL()
    {
        return acl;
    }

    /**
     * Return the expungedOnlyDeleted
     */
    public boolean getExpungedOnlyDeleted()
    {
        return expungedOnlyDeleted;
    }

    public void setAncestors(DSHandle[] ancestors)
    {
        this.ancestors = ancestors;
    }
    
    public void setLinkTuples(DSLinkTuple[] linkTuples)
    {
        this.linkTuples = linkTuples;
    }
    
    public void setACL(DSAclEntry[] acl)
    {
        this.acl = acl;
    }

    public void setExpungedOnlyDeleted(boolean expungedOnlyDeleted)
    {
        this.expungedOnlyDeleted = expungedOnlyDeleted;
    }
    
    static final long serialVersionUID = 7608422262952105959L;
    private DSHandle[] ancestors;
    private DSLinkTuple[] linkTuples;
    private DSAclEntry[] acl;
    /**
     * This flag is serialized along with the other fields and keeps its value after
     * deserialization.
     */
    private boolean expungedOnlyDeleted;
}
