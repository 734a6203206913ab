package com.cymelia.docushare.property;

/**
	The class representing the
	result of querying a
	<code>DSServer</code>
	for the descriptor of a user defined property with type
	<code>DSPropType.LONG_INTEGER</code>.
*/
public final class DSLongIntegerPropDesc extends DSPropDesc {

    /**
     * Inclusive lower bound; the constructor keeps minValue at or below maxValue.
     */
    private long minValue;
    private long maxValue;

    /**
        Constructs an instance of this class representing
        a user defined property with type
        <code>DSPropType.LONG_INTEGER</code>, a full-range of values,and no
        default value.
        @param      name the short name of the property this descriptor
                            represents.
        @param      className the name of the class that declares the
                                property this descriptor
                                represents
        @param      system <code>true</code> if the property this
                                    descriptor represents is intended to be
                                    maintained by the system;
                                    <code>false</code> otherwise.
        @param      readOnly <code>true</code> if the property this
                                    descriptor represents if read-only;
                                    <code>false</code> otherwise.
        @param      required <code>true</code> if the property this
                                    descriptor represents has no special
                                    default value when it does not exist;
                                    <code>false</code> otherwise.
        @param      searchable <code>true</code> if the property this
                                       descriptor represents is to be
                                       searchable; <code>false</code>
                                       otherwise.
        @param      basic   <code>true</code> if the property this
                            descriptor represents is an identifier; <code>false</code>
                            otherwise.
        @param      visible      <code>true</code> if the property this
                            descriptor should be visible.
        @exception  <code>IllegalArgumentException</code>
                if the propertyName  has a length of zero, or the
                length field exceeds
                the maximum length;
                if the class name is illegal.
    */
    public DSLongIntegerPropDesc(final String name,
                                 final String className,
                                 final boolean system,
                                 final boolean readOnly,
                                 final boolean required,
                                 final boolean searchable,
                                 final boolean basic,
                                 final boolean visible,
                                 final boolean isExternal,
                                 final boolean isExternalReadonly)
    {
        // Full long range with no default; because the default is null, no range check is made on
        // it.
        this(name, className, system, readOnly, required, searchable, basic, visible, isExternal, isExternalReadonly,
                                                    Long.MIN_VALUE, Long.MAX_VALUE, null, false, true);
    }

    /**
        Constructs an instance of this class representing
        a user defined property with type
        <code>DSPropType.LONG_INTEGER</code>, a full-range of values,
        and default value.
        @param      name the short name of the property this descriptor
                            represents.
        @param      className the name of the class that declares the
                                property this descriptor
                                represents
        @param      system <code>true</code> if the property this
                                    descriptor represents is intended to be
                                    maintained by the system;
                                    <code>false</code> otherwise.
        @param      readOnly <code>true</code> if the property this
                                    descriptor represents if read-only;
                                    <code>false</code> otherwise.
        @param      required <code>true</code> if the property this
                                    descriptor represents has no special
                                    default value when it does not exist;
                                    <code>false</code> otherwise.
        @param      searchable <code>true</code> if the property this
                                       descriptor represents is to be
                                       searchable; <code>false</code>
                                       otherwise.
        @param      basic   <code>true</code> if the property this
                            descriptor represents is an identifier; <code>false</code>
                            otherwise.
        @param      visible      <code>true</code> if the property this
                            descriptor should be visible.
        @param      defaultValue the value to be placed in a newly created Object,
                            if no value is specified at creation of the Object.
        @exception  <code>IllegalArgumentException</code>
                if the propertyName  has a length of zero, or the
                length field exceeds
                the maximum length;
                if the class name is illegal;
                the value is outside of the bounds, or not
            consistent with multiValue.
    */
    public DSLongIntegerPropDesc(final String name,
                                 final String className,
                                 final boolean system,
                                 final boolean readOnly,
                                 final boolean required,
                                 final boolean searchable,
                                 final boolean basic,
                                 final boolean visible,
                                 final boolean isExternal,
                                 final boolean isExternalReadonly,
                                 final long defaultValue)
    {
        // Uses the whole long range, so any long default passes the bounds check.
        this(name, className, system, readOnly, required, searchable, basic, visible, isExternal, isExternalReadonly,
                                                    Long.MIN_VALUE, Long.MAX_VALUE, defaultValue);
    }


    /**
        Constructs an instance of this class representing
        a user defined property with type
        <code>DSPropType.LONG_INTEGER</code>, a range of values,
        and no default value.
        @param      name the short name of the property this descriptor
                            represents.
        @param      className the name of the class that declares the
                                property this descriptor
                                represents
        @param      system <code>true</code> if the property this
                                    descriptor represents is intended to be
                                    maintained by the system;
                                    <code>false</code> otherwise.
        @param      readOnly <code>true</code> if the property this
                                    descriptor represents if read-only;
                                    <code>false</code> otherwise.
        @param      required <code>true</code> if the property this
                                    descriptor represents has no special
                                    default value when it does not exist;
                                    <code>false</code> otherwise.
        @param      searchable <code>true</code> if the property this
                                       descriptor represents is to be
                                       searchable; <code>false</code>
                                       otherwise.
        @param      basic   <code>true</code> if the property this
                            descriptor represents is an identifier; <code>false</code>
                            otherwise.
        @param      visible      <code>true</code> if the property this
                            descriptor should be visible.
        @param      minValue, maxValue the inclusive range of acceptable value for all
                            values of this property.
        @exception  <code>IllegalArgumentException</code>
                if the propertyName  has a length of zero, or the
                length field exceeds
                the maximum length;
                if the class name is illegal;
                the value is outside of the bounds, or not
            consistent with multiValue.
    */
    public DSLongIntegerPropDesc(final String name,
                                 final String className,
                                 final boolean system,
                                 final boolean readOnly,
                                 final boolean required,
                                 final boolean searchable,
                                 final boolean basic,
                                 final boolean visible,
                                 final boolean isExternal,
                                 final boolean isExternalReadonly,
                                 final long minValue,
                                 final long maxValue)
    {
        // A range with no default; the bounds may be given in either order because the final
        // constructor swaps them.
        this(name, className, system, readOnly, required, searchable, basic, visible, isExternal, isExternalReadonly,
                                                    minValue, maxValue, null, false, true);
    }

    /**
        Constructs an instance of this class representing
        a user defined property with type
        <code>DSPropType.LONG_INTEGER</code>, a range of values,
        and default value.
        @param      name the short name of the property this descriptor
                            represents.
        @param      className the name of the class that declares the
                                property this descriptor
                                represents
        @param      system <code>true</code> if the property this
                                    descriptor represents is intended to be
                                    maintained by the system;
                                    <code>false</code> otherwise.
        @param      readOnly <code>true</code> if the property this
                                    descriptor represents if read-only;
                                    <code>false</code> otherwise.
        @param      required <code>true</code> if the property this
                                    descriptor represents has no special
                                    default value when it does not exist;
                                    <code>false</code> otherwise.
        @param      searchable <code>true</code> if the property this
                                       descriptor represents is to be
                                       searchable; <code>false</code>
                                       otherwise.
        @param      basic   <code>true</code> if the property this
                            descriptor represents is an identifier; <code>false</code>
                            otherwise.
        @param      visible      <code>true</code> if the property this
                            descriptor should be visible.
        @param      minValue, maxValue the inclusive range of acceptable value for all
                            values of this property.
        @param      defaultValue the value to be placed in a newly created Object,
                            if no value is specified at creation of the Object.
        @exception  <code>IllegalArgumentException</code>
                if the propertyName  has a length of zero, or the
                length field exceeds
                the maximum length;
                if the class name is illegal;
                the value is outside of the bounds, or not
            consistent with multiValue.
    */
    public DSLongIntegerPropDesc(final String name,
                                 final String className,
                                 final boolean system,
                                 final boolean readOnly,
                                 final boolean required,
                                 final boolean searchable,
                                 final boolean basic,
                                 final boolean visible,
                                 final boolean isExternal,
                                 final boolean isExternalReadonly,
                                 final long minValue,
                                 final long maxValue,
                                 final long defaultValue)
    {
        // copyOnChangeClass is fixed to false and useDefinedOrder to true for this form.
        this(name, className, system, readOnly, required, searchable, basic, visible, isExternal, isExternalReadonly,
                                                        minValue, maxValue, defaultValue, false, true);
    }

    /**
        Constructs an instance of this class representing
        a user defined property with type
        <code>DSPropType.LONG_INTEGER</code>, a range of values,
        and default value.
        @param      name the short name of the property this descriptor
                            represents.
        @param      className the name of the class that declares the
                                property this descriptor
                                represents
        @param      system <code>true</code> if the property this
                                    descriptor represents is intended to be
                                    maintained by the system;
                                    <code>false</code> otherwise.
        @param      readOnly <code>true</code> if the property this
                                    descriptor represents if read-only;
                                    <code>false</code> otherwise.
        @param      required <code>true</code> if the property this
                                    descriptor represents has no special
                                    default value when it does not exist;
                                    <code>false</code> otherwise.
        @param      searchable <code>true</code> if the property this
                                       descriptor represents is to be
                                       searchable; <code>false</code>
                                       otherwise.
        @param      basic   <code>true</code> if the property this
                            descriptor represents is an identifier; <code>false</code>
                            otherwise.
        @param      visible      <code>true</code> if the property this
                            descriptor should be visible.
        @param      minValue, maxValue the inclusive range of acceptable value for all
                            values of this property.
        @param      defaultValue the value to be placed in a newly created Object,
                            if no value is specified at creation of the Object.
        @param      copyOnChangeClass whether to copy the value when changing class.
        @exception  <code>IllegalArgumentException</code>
                if the propertyName  has a length of zero, or the
                length field exceeds
                the maximum length;
                if the class name is illegal;
                the value is outside of the bounds, or not
            consistent with multiValue.
    */
    public DSLongIntegerPropDesc(final String name,
                                 final String className,
                                 final boolean system,
                                 final boolean readOnly,
                                 final boolean required,
                                 final boolean searchable,
                                 final boolean basic,
                                 final boolean visible,
                                 final boolean isExternal,
                                 final boolean isExternalReadonly,
                                 final long minValue,
                                 final long maxValue,
                                 final long defaultValue,
                                 boolean copyOnChangeClass,
                                 boolean useDefinedOrder)
    {
        // Boxes the primitive default so it goes through the same path as the nullable
        // constructor, where a non-null default is always range-checked.
        this(name, className, system, readOnly, required, searchable, basic, visible, isExternal, isExternalReadonly,
                                minValue, maxValue, new Long(defaultValue), copyOnChangeClass, useDefinedOrder);
    }

    /**
        Constructs an instance of this class representing
        a user defined property with type
        <code>DSPropType.LONG_INTEGER</code>, a range of values,
        and an optional default value.
        @param      name the short name of the property this descriptor
                            represents.
        @param      className the name of the class that declares the
                                property this descriptor
                                represents
        @param      system <code>true</code> if the property this
                                    descriptor represents is intended to be
                                    maintained by the system;
                                    <code>false</code> otherwise.
        @param      readOnly <code>true</code> if the property this
                                    descriptor represents if read-only;
                                    <code>false</code> otherwise.
        @param      required <code>true</code> if the property this
                                    descriptor represents has no special
                                    default value when it does not exist;
                                    <code>false</code> otherwise.
        @param      searchable <code>true</code> if the property this
                                       descriptor represents is to be
                                       searchable; <code>false</code>
                                       otherwise.
        @param      basic   <code>true</code> if the property this
                            descriptor represents is an identifier; <code>false</code>
                            otherwise.
        @param      visible      <code>true</code> if the property this
                            descriptor should be visible.
        @param      minValue, maxValue the inclusive range of acceptable value for all
                            values of this property.
        @param      defaultValue the value to be placed in a newly created Object,
                            if no value is specified at creation of the Object.
        @param      copyOnChangeClass whether to copy the value when changing class.
        @exception  <code>IllegalArgumentException</code>
                if the propertyName  has a length of zero, or the
                length field exceeds
                the maximum length;
                if the class name is illegal;
                the value is outside of the bounds, or not
            consistent with multiValue.
    */
    public DSLongIntegerPropDesc(  final String name,
                            final String className,
                            final boolean system,
                            final boolean readOnly,
                            final boolean required,
                            final boolean searchable,
                            final boolean basic,
                            final boolean visible,
                            final boolean isExternal,
                            final boolean isExternalReadonly,
                            final long minValue,
                            final long maxValue,
                            final Long defaultValue,
                            boolean copyOnChangeClass,
                            boolean useDefinedOrder)
    {
        // The base constructor receives a null default, so the base setDefaultValue call sees null
        // and skips isValidDefaultValue; that matters because minValue and maxValue are still zero
        // at that point. The real default is applied only after the range is stored.
        super(23, name, className, system, readOnly, false,
                required, searchable, basic, visible, isExternal, isExternalReadonly, null, copyOnChangeClass, useDefinedOrder);
        // Reversed bounds are swapped rather than rejected, so passing 10 and 1 gives the range 1
        // to 10.
        if( minValue > maxValue ) {
            this.minValue = maxValue;
            this.maxValue = minValue;
        } else {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }
        // A null default leaves no default value; a non-null one is checked against the range just
        // stored and throws IllegalArgumentException when outside it.
        if( defaultValue != null ) {
            setDefaultValue( defaultValue );
        }
    }


    /**
        Returns the smallest long permitted;
        used in conjunction with
        <code>getMaxValue</code>.
    */
    public long getMinValue() {
        return minValue;
    }

    /**
        Returns the largest long permitted;
        used in conjunction with
        <code>getMinValue</code>.
    */
    public long getMaxValue() {
        return maxValue;
    }

    /**
        Returns true if the object passed in is acceptable
        as a value for this property.
        @param  obj Object to be checked.
    */
    public boolean isValidValue( Object obj ) {
        // Null is acceptable only when the property is not required.
        if( obj == null ) {
            if( isRequired() ) return false;
            return true;
        };
        // A multi-valued property accepts only a Long array; any other array or a single Number
        // falls through to false.
        if( isMultiValued() ) {
            if( obj instanceof Long[] ) {
                Long[] theValue = (Long[])obj;
                for( int i=0; i<theValue.length; ++i ) {
                    // Each element is unboxed here, so a null element throws NullPointerException
                    // instead of returning false. An empty array passes.
                    if( theValue[i] < minValue || theValue[i] > maxValue ) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            // Any Number is accepted and narrowed with longValue, so a Double of 2.7 is checked as
            // 2.
            if( obj instanceof Number ) {
                long val = ((Number)obj).longValue();
                return minValue <= val && val <= maxValue;
            }
        }
        return false;
    }

    /**
     * Defaults follow the same rules as values, including the range and the null-versus-required
     * check.
     */
    public boolean isValidDefaultValue( Object value ) {
        return isValidValue( value );
    }
}
