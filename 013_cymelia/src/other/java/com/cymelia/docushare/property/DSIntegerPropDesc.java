package com.cymelia.docushare.property;

/**
 * Integer property with an inclusive range; a reversed min and max are swapped instead of
 * rejected.
 */
public final class DSIntegerPropDesc extends DSPropDesc {

	private int minValue;
	private int maxValue;

	/**
	 * Creates a <b>IntegerPropDesc</b> accepting any int value, with no
	 * default value.
	 * 
	 * @param name
	 *            sets the name of intended propertyDescription.
	 * @param className
	 *            sets the class name of this <b>IntegerPropDesc</b>.
	 * @param system
	 *            sets whether this <b>IntegerPropDesc</b> is a System
	 *            PropertyDescription.
	 * @param readOnly
	 *            sets whether this <b>IntegerPropDesc</b> represents a read-only
	 *            value.
	 * @param required
	 *            sets whether this <b>IntegerPropDesc</b> is required to have a
	 *            value.
	 * @param searchable
	 *            sets whether this <b>IntegerPropDesc</b> should be searchable or
	 *            not.
	 * @param basic
	 *            sets whether this <b>IntegerPropDesc</b> is a basic property.
	 * @param visible
	 *            sets whether this <b>IntegerPropDesc</b> is visible.
	 * @param isExternal
	 *            sets whether this <b>IntegerPropDesc</b> is to be connected to, or
	 *            derived from an external system.
	 * @param isExternalReadonly
	 *            sets whether this <b>IntegerPropDesc</b> is externally set to
	 *            read-only.
	 */
	public DSIntegerPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly) {
		// The default range covers every int, so only non-Number values are rejected.
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, Integer.MIN_VALUE,
				Integer.MAX_VALUE, null, false, true);
	}

	/**
	 * Creates a <b>IntegerPropDesc</b> accepting any int value, with the given
	 * default value.
	 *
	 * @param defaultValue
	 *            the default value
	 */
	public DSIntegerPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly, int defaultValue) {
		// The default is still boxed further down the chain, so it is never null along this path.
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, Integer.MIN_VALUE,
				Integer.MAX_VALUE, defaultValue);
	}

	/**
	 * Creates a <b>IntegerPropDesc</b> with both the maximum and the minimum
	 * values set for legal values, with no default value. If minValue is
	 * greater than maxValue the two are swapped.
	 *
	 * @param minValue
	 *            - This sets the minimum value for the property.
	 * @param maxValue
	 *            - This sets the maximum allowable value for this property.
	 */
	public DSIntegerPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly, int minValue, int maxValue) {
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, minValue, maxValue,
				null, false, true);
	}

	/**
	 * Creates a <b>IntegerPropDesc</b> with both the maximum and the minimum
	 * values set for legal values and a corresponding default value to be
	 * used. If minValue is greater than maxValue the two are swapped.
	 *
	 * @param minValue
	 *            the inclusive floor for value for this property
	 * @param maxValue
	 *            the inclusive ceiling for value for this property
	 * @param defaultValue
	 *            the default value
	 */
	public DSIntegerPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly, int minValue, int maxValue,
			int defaultValue) {
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, minValue, maxValue,
				defaultValue, false, true);
	}

	/**
	 * Variant of the constructor above that has the additional arguments
	 * copyOnChangeClass and useDefinedOrder.
	 */
	public DSIntegerPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly, int minValue, int maxValue,
			int defaultValue, boolean copyOnChangeClass, boolean useDefinedOrder) {
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, minValue, maxValue,
				new Integer(defaultValue), copyOnChangeClass, useDefinedOrder);
	}

	/**
	 * This constructor is very similar to the constructor above with the
	 * difference being to allow for an optional (null) default value.
	 */
	public DSIntegerPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly, int minValue, int maxValue,
			Integer defaultValue, boolean copyOnChangeClass,
			boolean useDefinedOrder) {

		// The type code here is 1; the default goes to super as null and is set only after the
		// range is stored.
		super(1, name, className, system, readOnly,
				false, required, searchable, basic, visible, isExternal,
				isExternalReadonly, null, copyOnChangeClass, useDefinedOrder);

		// Swapping means a call with min 10 and max 1 gives the range 1 to 10.
		if (minValue <= maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		} else {
			this.minValue = maxValue;
			this.maxValue = minValue;
		}

		if (defaultValue != null) {
			// Whether this default must lie inside the range is left to setDefaultValue.
			setDefaultValue(defaultValue);
		}
	}

	/**
	 * Returns the minimum <i>inclusive</i> value that can be set for this
	 * property.
	 */
	public int getMinValue() {
		return minValue;
	}

	/**
	 * Returns the maximum <i>inclusive</i> value that can be set for this
	 * property.
	 */
	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * Check is value is a Number whose int value lies between minValue and
	 * maxValue inclusive. Null and non-Number values are not valid.
	 */
	@Override
	public boolean isValidValue(Object obj) {
		if (obj instanceof Number) {
			// intValue truncates a fractional number and wraps a large long, so 3.9 is checked as
			// 3.
			int val = ((Number) obj).intValue();
			return minValue <= val && val <= maxValue;
		} else {
			return false;
		}
	}

	/**
	 * Check if the provided default value <code>value</code> is a valid value.
	 */
	@Override
	public boolean isValidDefaultValue(Object value) {
		return isValidValue(value);
	}
}
