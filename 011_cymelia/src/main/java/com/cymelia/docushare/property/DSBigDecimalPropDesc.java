package com.cymelia.docushare.property;

import java.math.BigDecimal;

/**
 * An instance of this class represents a DSProperty Object with a Number value.
 * This class holds the number to as absolute precision as is possible with a base 10 long.
 *
 */
public final class DSBigDecimalPropDesc extends DSPropDesc
{
    /**
     * Default precision and scale values. This class does not use them itself; the constructor
     * takes precision and scale explicitly.
     */
    public static final int DEFAULT_PRECISION = 30;
    public static final int DEFAULT_SCALE     = 2;

    /**
     * Total number of significant digits a value may hold. The constructor keeps this between 1
     * and 35.
     */
    private int precision;
    /**
     * Number of digits allowed after the decimal point. The constructor keeps this between 0 and
     * 10.
     */
    private int scale;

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
     * @param precision the number of digits within a decimal number.
     * @param scale the number of digits after the decimal point.
     * @param defaultValue the default value for this property.
     * @param copyOnChangeClass <code>true</code> if the value should be copied if the object
     *                           changes class.  If false, the copy will be prevented (and the
     *                           source object's value forgotten) unless the new class is a
     *                           subclass of this property's container class.
     * @param useDefinedOrder <code>true</code> if a property presentation should follow the order
     *                                          that the user toggles, <code>false</code> if it should follow the chosen order within the dictionary.
     */
    public DSBigDecimalPropDesc(String propDescName, String typeName,
                           boolean isSystem, boolean readOnly,
                           boolean multiValued, boolean required,
                           boolean searchable, boolean basic,
                           boolean visible, boolean isExternal,
                           boolean isExternalReadonly, int precision, int scale, BigDecimal defaultValue,
                           boolean copyOnChangeClass, boolean useDefinedOrder)
    {
        // A null default is passed up here. A non-null default is applied below through
        // setDefaultValue instead.
        super(22, propDescName, typeName,
              isSystem, readOnly, multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, null, copyOnChangeClass, useDefinedOrder);

        this.precision = precision;
        this.scale = scale;
        // The default is stored before precision and scale are range-checked. A bad range still
        // throws, so no instance is ever returned with invalid limits.
        if (defaultValue != null){
            setDefaultValue(defaultValue);
        }
        // With scale at most 10 and precision at most 35, at least 25 digits can sit left of the
        // point. That requires precision 35 and scale 10.
        if (scale > 10){
            throw new IllegalArgumentException("Scale cannot exceed 10 - given "+scale);
        }
        // A negative scale or precision is rejected before the zero check. This means precision 0
        // gets its own message.
        if (scale < 0 || precision < 0){
            throw new IllegalArgumentException("Scale and Precision must be greater than 0");
        }
        if (precision == 0){
            throw new IllegalArgumentException("Precision Cannot be zero");
        }
        if (precision > 35){
            throw new IllegalArgumentException("A maximum of 35 digits is allowed - maximum precision of 35 and maximum scale of 10 (precision provided: "+precision+", scale provided: "+scale+")");
        }
    }


    /** Gets the precision
    */
    public int getPrecision()
    {
        return precision;
    }


    /** Gets the scale
    */
    public int getScale()
    {
        return scale;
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
            if (obj instanceof BigDecimal[]) {
                BigDecimal[] theValue = (BigDecimal[]) obj;
                for (int i = 0; i < theValue.length; i++){
                    // For a BigDecimal, integer digits equal precision minus scale. For example,
                    // 123.45 has precision 5 and scale 2, so 3 integer digits.
                    int valuesDigitsLeftOfDecimal  = theValue[i].precision() - theValue[i].scale();
                    // For this property, precision 5 and scale 2 allow at most 3 integer digits.
                    // Values up to 999.99 pass that check.
                    int propDescsDigitsLeftOfDecimal = precision - scale;
                    // A value fails if any one of the three limits is exceeded. Each array element
                    // is checked, and an empty array passes.
                    if (theValue[i].precision() > precision || theValue[i].scale() > scale || valuesDigitsLeftOfDecimal > propDescsDigitsLeftOfDecimal){
                        return false;
                    }
                }
                return true;
            }
        } else {
            // Only a BigDecimal is accepted here. Other Number types are rejected, unlike the
            // float and integer descriptions.
            if (obj instanceof BigDecimal) {
                BigDecimal theValue = (BigDecimal) obj;
                int valuesDigitsLeftOfDecimal  = theValue.precision() - theValue.scale();
                int propDescsDigitsLeftOfDecimal = precision - scale;
                // For a description with precision 5 and scale 2, 12.3 passes and 1234.5 fails on
                // integer digits. 1.234 fails on scale.
                return theValue.precision() <= precision && theValue.scale() <= scale && valuesDigitsLeftOfDecimal <= propDescsDigitsLeftOfDecimal;
            }
        }
        // This line is reached when the value's type does not match whether the property is
        // multi-valued.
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
        // Default values go through the same precision and scale checks as ordinary values,
        // including the null/required rule.
        return isValidValue(value);
    }
}
