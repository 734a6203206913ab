package com.cymelia.docushare.property;

/**
 * An instance of this class represents a DSProperty Object with a Number value.
 * This class holds the number as an integer type.
 *
 */
public final class DSIntegerPropDesc extends DSPropDesc
{
    /**
     * Lower bound, inclusive. The constructor ensures it is never greater than maxValue.
     */
    private int minValue;
    /**
     * Upper bound, inclusive.
     */
    private int maxValue;

    /**
     * A constructor to be used when not having a minimum or maximum value, or a default value.
     *
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     */
    public DSIntegerPropDesc(String propDescName, String typeName,
                         boolean isSystem, boolean readOnly,
                         boolean required, boolean searchable,
                         boolean basic, boolean visible,
                         boolean isExternal, boolean isExternalReadonly)
    {
        // Integer.MIN_VALUE to Integer.MAX_VALUE lets every int pass the range check.
        this(propDescName, typeName, isSystem, readOnly,
        required, searchable, basic, visible, isExternal, isExternalReadonly,
        Integer.MIN_VALUE, Integer.MAX_VALUE, null, false, true);
    }

    /**
     * A constructor to be used when not having a minimum or maximum value, but having a default value.
     *
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param defaultValue the default value for this property.
     */
    public DSIntegerPropDesc(String propDescName, String typeName,
                         boolean isSystem, boolean readOnly,
                         boolean required, boolean searchable,
                         boolean basic, boolean visible,
                         boolean isExternal, boolean isExternalReadonly,
                         int defaultValue)
    {
        // Passes a primitive int, so the chain continues through the int-default overload. There
        // it is boxed.
        this(propDescName, typeName, isSystem, readOnly, required,
             searchable, basic, visible, isExternal, isExternalReadonly,
             Integer.MIN_VALUE, Integer.MAX_VALUE, defaultValue);
    }

    /**
     * A constructor to be used when having a minimum or maximum value, but not a default value.
     *
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param minValue the minimum allowed value.
     * @param maxValue the maximum allowed value.
     */
    public DSIntegerPropDesc(String propDescName, String typeName,
                             boolean isSystem, boolean readOnly,
                             boolean required, boolean searchable,
                             boolean basic, boolean visible,
                             boolean isExternal,
                             boolean isExternalReadonly,
                             int minValue, int maxValue)
    {
        // A null Integer default means no default is stored.
        this(propDescName, typeName, isSystem, readOnly, required,
             searchable, basic, visible, isExternal, isExternalReadonly,
             minValue, maxValue, null, false, true);
    }

    /**
     * A constructor to be used when having a minimum, maximum and a default value.
     *
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param minValue the minimum allowed value.
     * @param maxValue the maximum allowed value.
     * @param defaultValue the default value for this property.
     */
    public DSIntegerPropDesc(String propDescName, String typeName,
                             boolean isSystem, boolean readOnly,
                             boolean required, boolean searchable,
                             boolean basic, boolean visible,
                             boolean isExternal,
                             boolean isExternalReadonly,
                             int minValue, int maxValue, int defaultValue)
    {
        this(propDescName, typeName, isSystem, readOnly, required,
             searchable, basic, visible, isExternal, isExternalReadonly,
             minValue, maxValue, defaultValue, false, true);
    }

    /**
     * A constructor to be used when having a minimum, maximum and a default value.
     *
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param minValue the minimum allowed value.
     * @param maxValue the maximum allowed value.
     * @param defaultValue the default value for this property.
     * @param copyOnChangeClass <code>true</code> if the value should be copied if the object
     *                           changes class.  If false, the copy will be prevented (and the
     *                           source object's value forgotten) unless the new class is a
     *                           subclass of this property's container class.
     * @param useDefinedOrder <code>true</code> if a property presentation should follow the order
     *                                          that the user toggles, <code>false</code> if it should follow the chosen order within the dictionary.
     */
    public DSIntegerPropDesc(String propDescName, String typeName,
                             boolean isSystem, boolean readOnly,
                             boolean required, boolean searchable,
                             boolean basic, boolean visible,
                             boolean isExternal,
                             boolean isExternalReadonly,
                             int minValue, int maxValue, int defaultValue,
                             boolean copyOnChangeClass, boolean useDefinedOrder)
    {
        // Boxing the default selects the final constructor, which takes an Integer.
        this(propDescName, typeName, isSystem, readOnly, required,
             searchable, basic, visible, isExternal, isExternalReadonly,
             minValue, maxValue, new Integer(defaultValue), copyOnChangeClass, useDefinedOrder);
    }

    /**
     * A constructor to be used when having a minimum, maximum and a default value.
     *
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param minValue the minimum allowed value.
     * @param maxValue the maximum allowed value.
     * @param defaultValue the default value for this property.
     * @param copyOnChangeClass <code>true</code> if the value should be copied if the object
     *                           changes class.  If false, the copy will be prevented (and the
     *                           source object's value forgotten) unless the new class is a
     *                           subclass of this property's container class.
     * @param useDefinedOrder <code>true</code> if a property presentation should follow the order
     *                                          that the user toggles, <code>false</code> if it should follow the chosen order within the dictionary.
     */
    public DSIntegerPropDesc(String propDescName, String typeName,
                             boolean isSystem, boolean readOnly,
                             boolean required, boolean searchable,
                             boolean basic, boolean visible,
                             boolean isExternal,
                             boolean isExternalReadonly,
                             int minValue, int maxValue, Integer defaultValue,
                             boolean copyOnChangeClass, boolean useDefinedOrder)
    {
        // The default is passed up as null and set only after the bounds are fixed below.
        super(1, propDescName, typeName,
              isSystem, readOnly, false, required, searchable, basic, visible, isExternal, isExternalReadonly, null, copyOnChangeClass, useDefinedOrder);

        // Reversed bounds are swapped rather than rejected. For example, (10, 1) is stored as min
        // 1 and max 10.
        if (minValue <= maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }
        else {
            this.minValue = maxValue;
            this.maxValue = minValue;
        }
        // The default is stored without checking it against minValue and maxValue.
        if (defaultValue != null){
            setDefaultValue(defaultValue);
        }
    }

    /**
     * Gets that lower limit value of the range associated with this
     * DSPropDesc.
     */
    public int getMinValue()
    {
        return minValue;
    }

    /**
     * Gets the upper limit value of the range associated with this
     * DSPropDesc.
     */
    public int getMaxValue()
    {
        return maxValue;
    }

    /**
     * Verifies that the proposed value is valid for this property description.
     * @return <code>true</code> if the value is valid; otherwise
     *     <code>false</code>.
     * @param obj  The object to test.
     */
    public boolean isValidValue(Object obj)
    {
        if (obj == null) {
            if (isRequired())
                return false;
            else
                return true;
        }
        if (isMultiValued()) {
            if (obj instanceof Integer[]) {
                Integer[] theValue = (Integer[]) obj;
                // Each element is checked inclusively, and an empty array passes. A null element
                // throws when unboxed.
                for (int i = 0; i < theValue.length; i++)
                    if ((theValue[i].intValue() < this.minValue)
                                || (theValue[i].intValue()  > this.maxValue))
                        return false;
                return true;
            }
        } else {
            // Any Number is truncated by intValue before the range check. For example, 3.9 becomes
            // 3, and a Long out of int range wraps around.
            if (obj instanceof Number) {
                int val = ((Number)obj).intValue();
                return ((minValue <= val)
                                && (val <=maxValue));
            }
        }
        return false;
    }

    /**
     * Verifies that the value provided is valid as a default value.  This
     * method does not verify that the value is valid for this property
     * description.
     * @param value  The default value to test.
     * @return <code>true</code> if the value is valid; otherwise
     *     <code>false</code>.
     */
    public boolean isValidDefaultValue(Object value)
    {
        // Defaults use the same range, truncation and null/required rules as ordinary values.
        return isValidValue(value);
    }
}
