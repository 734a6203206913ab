package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;

/**
 * This is the description of a property/value pair that represents
 * a private property entry on one particular object.
 * The property description is either a private description or a public
 * description from the superclass that happens to be applying to an object
 * that a particular user has interest in.
 */
public class DbInstancePropertyInfo implements Serializable
{
    /**
     * Fixed so serialized instances stay compatible while the fields are kept unchanged.
     */
    static final long serialVersionUID = 6917571224453114463L;

    // the property description of the object, which is either private or
    // is from the superclass.
    private DSPropDesc m_pPropDesc;

    // whether this property description is a private description.
    private boolean m_bIsPrivate;

    // If this property is private, who owns it?
    private DSHandle m_pUserHandle;


    /**
     * isPrivate says whether propDesc is private to residentUserHandle or is a public description
     * from the superclass.
     */
    public DbInstancePropertyInfo( DSPropDesc propDesc, boolean isPrivate,
                                 DSHandle residentUserHandle)
    {
        m_pPropDesc = propDesc;
        m_bIsPrivate = isPrivate;
        m_pUserHandle = residentUserHandle;
    }

    public DSPropDesc getPropDesc() { return m_pPropDesc; }
    public boolean isPrivatePropDesc() { return m_bIsPrivate; }
    public DSHandle getUserHandle() { return m_pUserHandle; }

    // The ID of the description in Propdesc_table, once the database has given it one.
    private int m_iPropDescID = 0;

    public int getPropDescID() { return m_iPropDescID; }
    public void setPropDescID(int propDescID) { m_iPropDescID = propDescID; }
}
