package com.cymelia.docushare.property;

/**
 * An instance of this class represents a DSProperty Object with a Number value.
 * This class holds the number as a float type.
 *
 */
public final class DSFloatPropDesc extends DSPropDesc
{
    /**
     * Lower bound, inclusive. The constructor guarantees it is not NaN and not +infinity.
     */
    private float minValue;
    /**
     * Upper bound, inclusive. The constructor guarantees it is at least minValue.
     */
    private float maxValue;

    /**
     * A constructor to be used when not having a default value.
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
    public DSFloatPropDesc(String propDescName, String typeName,
                         boolean isSystem, boolean readOnly,
                         boolean required, boolean searchable,
                         boolean basic, boolean visible,
                         boolean isExternal, boolean isExternalReadonly)
    {
        // -Float.MAX_VALUE and Float.MAX_VALUE are the widest finite range. Float.MIN_VALUE would
        // be the smallest positive float, not a lower bound.
        this(propDescName, typeName, isSystem, readOnly,
        required, searchable, basic, visible, isExternal, isExternalReadonly,
        -Float.MAX_VALUE, Float.MAX_VALUE, null, false, true);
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
    public DSFloatPropDesc(String propDescName, String typeName,
                         boolean isSystem, boolean readOnly,
                         boolean required, boolean searchable,
                         boolean basic, boolean visible,
                         boolean isExternal, boolean isExternalReadonly,
                         float defaultValue)
    {
        // Boxing the default selects the constructor overload that takes a Float.
        this(propDescName, typeName, isSystem, readOnly,
        required, searchable, basic, visible, isExternal, isExternalReadonly,
        -Float.MAX_VALUE, Float.MAX_VALUE, new Float(defaultValue), false, true);
    }

    /**
     * A constructor to be used when creating a property description with a
     * default value.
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
     * @param minValue the minimum allowed value
     * @param maxValue the maximum allowed value
     * @param defaultValue the default value for this property.
     * @param copyOnChangeClass <code>true</code> if the value should be copied if the object
     *                           changes class.  If false, the copy will be prevented (and the
     *                           source object's value forgotten) unless the new class is a
     *                           subclass of this property's container class.
     * @param useDefinedOrder <code>true</code> if a property presentation should follow the order
     *                                          that the user toggles, <code>false</code> if it should follow the chosen order within the dictionary.
     */
    public DSFloatPropDesc(String propDescName, String typeName,
                         boolean isSystem, boolean readOnly,
                         boolean required, boolean searchable,
                         boolean basic, boolean visible,
                         boolean isExternal, boolean isExternalReadonly,
                         float minValue, float maxValue,
                         float defaultValue, boolean copyOnChangeClass, boolean useDefinedOrder)
    {
        // The boxed default is never null here, so it is always validated and stored.
        this(propDescName, typeName, isSystem, readOnly, required,
             searchable, basic, visible, isExternal, isExternalReadonly,
             minValue, maxValue, new Float(defaultValue), copyOnChangeClass, useDefinedOrder);
    }

    /**
     * Creates a float property given the minimum and maximum
     * values. This float property can hold only values between the
     * minimum and maximum values, inclusive.
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param minValue the minimum allowed value
     * @param maxValue the maximum allowed value
     * @param defaultValue the default value for this property.
     */
    public DSFloatPropDesc(String propDescName, String typeName,
                         boolean isSystem, boolean readOnly,
                         boolean required, boolean searchable,
                         boolean basic, boolean visible,
                         boolean isExternal, boolean isExternalReadonly,
                         float minValue, float maxValue, float defaultValue)
    {
        // Uses copyOnChangeClass false and useDefinedOrder true, like the other short
        // constructors.
        this(propDescName, typeName, isSystem, readOnly, required,
             searchable, basic, visible, isExternal, isExternalReadonly,
             minValue, maxValue, new Float(defaultValue), false, true);
    }

    /**
     * Creates a float property given the minimum and maximum
     * values. This float property can hold only values between the
     * minimum and maximum values, inclusive.
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param minValue the minimum allowed value
     * @param maxValue the maximum allowed value
     */
    public DSFloatPropDesc(String propDescName, String typeName,
                         boolean isSystem, boolean readOnly,
                         boolean required, boolean searchable,
                         boolean basic, boolean visible,
                         boolean isExternal, boolean isExternalReadonly,
                         float minValue, float maxValue)
    {
        // A null default means no default is stored. The range is still checked.
        this(propDescName, typeName, isSystem, readOnly, required,
             searchable, basic, visible, isExternal, isExternalReadonly,
             minValue, maxValue, null, false, true);
    }

    /**
     * Creates a float property given the minimum and maximum
     * values. This float property can hold only values between the
     * minimum and maximum values, inclusive.
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param copyOnChangeClass <code>true</code> if the value should be copied if the object
     *                           changes class.  If false, the copy will be prevented (and the
     *                           source object's value forgotten) unless the new class is a
     *                           subclass of this property's container class.
     * @param useDefinedOrder <code>true</code> if a property presentation should follow the order
     *                                          that the user toggles, <code>false</code> if it should follow the chosen order within the dictionary.
     * @param minValue the minimum allowed value
     * @param maxValue the maximum allowed value
     * @param defaultValue the default value for this property (may be passed in as null)
     */
    public DSFloatPropDesc(String propDescName, String typeName,
                         boolean isSystem, boolean readOnly,
                         boolean required, boolean searchable,
                         boolean basic, boolean visible,
                         boolean isExternal, boolean isExternalReadonly,
                         float minValue, float maxValue,
                         Float defaultValue, boolean copyOnChangeClass, boolean useDefinedOrder)
    {
        // The default is not passed up here. It is validated and set only after the range checks
        // below.
        super(2, propDescName, typeName,
              isSystem, readOnly, false, required, searchable, basic, visible, isExternal, isExternalReadonly, null, copyOnChangeClass, useDefinedOrder);

        // NaN or +infinity for either bound throws before any field is assigned.
        if (!isValidFloatValue(minValue)){
            throw new IllegalArgumentException();
        }
        else if (!isValidFloatValue(maxValue)){
            throw new IllegalArgumentException();
        }
        else if (maxValue < minValue) {
            throw new IllegalArgumentException();
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
        if (defaultValue != null){
            // The default is checked only for NaN and +infinity, not against minValue and
            // maxValue. A default outside the range is still stored.
            if (!isValidFloatValue(defaultValue))
                throw new IllegalArgumentException();
            setDefaultValue(defaultValue);
        }
    }



    /**
     * Gets that lower limit value of the range associated with this
     * DSPropDesc.
     */
    public float getMinValue()
    {
        return minValue;
    }

    /**
     * Gets the upper limit value of the range associated with this
     * DSPropDesc.
     */
    public float getMaxValue()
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
            // Only Float[] is accepted. Each element is unboxed, so a null element throws
            // NullPointerException. An empty array passes.
            if (obj instanceof Float[]) {
                Float[] theValue = (Float[]) obj;
                for (int i = 0; i < theValue.length; i++){
                    if (theValue[i] < this.minValue || theValue[i] > this.maxValue)
                        return false;
                }
                return true;
            }
        } else {
            // Any Number is accepted and narrowed to float. For example, a Double 1e39 becomes
            // +infinity and passes only if maxValue is +infinity.
            if (obj instanceof Number)
            {
                float val = ((Number)obj).floatValue();
                // NaN fails both comparisons, so it is always rejected as a value.
                return ( (minValue <= val) && (val <=maxValue) );
            }
        }
        return false;
    }

    /**
    * Checks that the value is not NaN and not greater than Float.MAX_VALUE
    * (negative infinity is accepted).
    */
    private boolean isValidFloatValue(float theVal){
        // The lower check holds for every non-NaN float, so only +infinity and NaN fail.
        return (theVal >= Float.NEGATIVE_INFINITY && theVal <= Float.MAX_VALUE && !Float.isNaN(theVal));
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
        // Defaults go through the same range and null/required rules as ordinary values.
        return isValidValue(value);
    }
}
