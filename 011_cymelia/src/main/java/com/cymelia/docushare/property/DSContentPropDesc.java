package com.cymelia.docushare.property;

import com.cymelia.docushare.DSHandle;

import java.net.URI;

/** 
 * Property description for content reference (URI) properties.
 */
public final class DSContentPropDesc extends DSPropDesc
{
   
    /**
     * Constructor for a new ContentReference property type.
     *
     * @param name This is the name for the property.
     * It is not user readable/modifiable.
     * @param memberOfClass This is the class of which this property is a member.
     * @param isSystemProperty A flag for whether this property is system-defined
     * or user defined
     * @param isreadonly A flag for whether this property is read-only -
     * applications cannot modify its value.
     * @param isMultiValued A flag for whether the property is multi-valued
     * rather than single valued.
     * @param isRequired A flag for whether the property is required -
     * all objects must have a value for it.
     * @param indexedInDatabase A flag for whether the database indexes this
     * property for searches.
     * @param isSortable A flag for whether the database allows sorted
     * search results on this property
     * @param isBasic A flag for whether this property is one of those for
     * the basic resultset - typically those most useful for
     * displaying search results.
     * @param isExternal A flag for whether the property is managed
     * by an external metadata store.
     * @param isExternalReadonly Switch to make the property visible
     * but not modifiable by clients.
     * @param defaultVal The default value of this property.
     * @param useDefinedOrder The useDefinedOrder of this property.
     */
    public DSContentPropDesc(
            String name,
            String memberOfClass,
            boolean isSystemProperty,
            boolean isreadonly,
            boolean isMultiValued,
            boolean isRequired,
            boolean isSearchable,
            boolean indexedInDatabase,
            boolean isSortable,
            boolean isBasic,
            boolean isExternal, 
            boolean isExternalReadonly,
            boolean hasSpecialSetter,
            DSHandle defaultVal, 
            boolean useDefinedOrder)
    {
        // The default is passed as null to super and set afterwards, so a non-null default goes
        // through setDefaultValue.
        super(26, name, memberOfClass, 
            isSystemProperty, isreadonly, isMultiValued, isRequired,
            isSearchable, indexedInDatabase, isSortable, isBasic,
            isExternal, isExternalReadonly, hasSpecialSetter, null,
            useDefinedOrder);

        if (defaultVal != null)
        {
            setDefaultValue(defaultVal);
        }
    }

    /**
     * Verifies if a given property value is valid as a property value
     * of a property of type DSContentPropDesc.
     *
     * @param value The value to check.
     * @return true if the value is valid, otherwise false.
     */
    public boolean isValidValue(Object value)
    {
        if (value == null)
        {
            if (isRequired())
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            if (isMultiValued())
            {
                // A multi-valued content property also accepts a single URI, not only an array.
                if(value instanceof URI[] || value instanceof URI)
                {
                    return true;
                }
                else   // not the right type arrived
                {
                    return false;
                }
            }
            else
            {
                if (value instanceof URI)
                {
                    return true;
                }
                else   // not the right type arrived
                {
                    return false;
                }
            }
        }
    }

    /**
     * This property description only supports null for a set of default values.
     *
     * @param value The value to check against this property description.
     * @return true if the value passed in is valid.
     */
    public boolean isValidDefaultValue(Object value)
    {
        // Any non-null default is rejected, including one set through the constructor.
        return value == null;
    }

    /**
     * Test whether this object and another are equal.
     * @param obj the object to test against.
     * @return true if this object is equal to the other.
     */
    public boolean equals(Object obj)
    {
        // Equal when the base fields match and the other object is also a content description; no
        // extra fields are compared.
        if (super.equals(obj) && obj instanceof DSContentPropDesc)
        {
            return true;
        }

        return false;
    }

}
