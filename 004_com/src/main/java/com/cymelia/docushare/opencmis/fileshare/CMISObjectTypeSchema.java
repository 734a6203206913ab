package com.cymelia.docushare.opencmis.fileshare;

import java.util.HashSet;
import java.util.Set;

import org.apache.chemistry.opencmis.commons.definitions.TypeDefinition;

/**
 * Records which child object types and properties a CMIS type defines. Duplicates are ignored
 * because both are sets.
 */
public class CMISObjectTypeSchema
{
    private HashSet<ObjectTypeId> _allowedChildObjectTypes;
    private HashSet<QueriedProperty> _props;
    private String _id;

    public CMISObjectTypeSchema(TypeDefinition typeDef)
    {
        // Keep a private copy of the object type id.
        _id = typeDef.getId();

        // Create a set to keep track of each CMIS allowed child object type.
        _allowedChildObjectTypes = new HashSet<ObjectTypeId>();

        // Create a set to keep track of each property defined.
        _props = new HashSet<QueriedProperty>();
    }

    public void addAllowedChild(ObjectTypeId childObjectTypeId)
    {
        _allowedChildObjectTypes.add(childObjectTypeId);
    }

    public void addProperty(QueriedProperty propName)
    {
        _props.add(propName);
    }

    /**
     * Returns the live set, so a caller's changes alter the schema.
     */
    public Set<ObjectTypeId> getAllowedChildObjectTypes()
    {
        return _allowedChildObjectTypes;
    }

    public Set<QueriedProperty> getPropertyNames()
    {
        return _props;
    }

    public boolean isAllowedChild(ObjectTypeId childObjectTypeId)
    {
        return _allowedChildObjectTypes.contains(childObjectTypeId);
    }

    public boolean isPropDefined(QueriedProperty propName)
    {
        return _props.contains(propName);
    }
}
