package com.cymelia.docushare.property;

/**
 * Float property with an inclusive range; the bounds are checked when the object is built and
 * never change afterwards.
 */
public final class DSFloatPropDesc extends DSPropDesc {

	private float minValue;
	private float maxValue;

	/**
	 * Creates a <b>floatPropDesc</b> accepting any float value from
	 * -Float.MAX_VALUE to Float.MAX_VALUE, with no default value.
	 *
	 * @param name
	 *            sets the name of intended propertyDescription.
	 * @param className
	 *            sets the class name of this <b>floatPropDesc</b>.
	 * @param system
	 *            sets whether this <b>floatPropDesc</b> is a System
	 *            PropertyDescription.
	 * @param readOnly
	 *            sets whether this <b>floatPropDesc</b> represents a read-only
	 *            value.
	 * @param required
	 *            sets whether this <b>floatPropDesc</b> is required to have a
	 *            value.
	 * @param searchable
	 *            sets whether this <b>floatPropDesc</b> should be searchable or
	 *            not.
	 * @param basic
	 *            sets whether this <b>floatPropDesc</b> is a basic property.
	 * @param visible
	 *            sets whether this <b>floatPropDesc</b> is visible.
	 * @param isExternal
	 *            sets whether this <b>floatPropDesc</b> is to be connected to, or
	 *            derived from an external system.
	 * @param isExternalReadonly
	 *            sets whether this <b>floatPropDesc</b> is externally set to
	 *            read-only.
	 */
	public DSFloatPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly) {
		// The lower bound is -Float.MAX_VALUE, the most negative finite float, not
		// Float.MIN_VALUE, which is the smallest positive float.
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, -Float.MAX_VALUE,
				Float.MAX_VALUE, null, false, true);
	}

	/**
	 * Creates a <b>floatPropDesc</b> accepting any float value from
	 * -Float.MAX_VALUE to Float.MAX_VALUE, with the given default value.
	 *
	 * @param defaultValue
	 *            the default value
	 */
	public DSFloatPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly, float defaultValue) {
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, -Float.MAX_VALUE,
				Float.MAX_VALUE, new Float(defaultValue), false, true);
	}

	/**
	 * Creates a <b>floatPropDesc</b> with both the maximum and the minimum
	 * values set for legal values, with no default value.
	 *
	 * @param minValue
	 *            - This sets the minimum value for the property.
	 * @param maxValue
	 *            - This sets the maximum allowable value for this property.
	 * @throws IllegalArgumentException
	 *            if a bound is NaN or positive infinity, or maxValue is less
	 *            than minValue
	 */
	public DSFloatPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly, float minValue, float maxValue) {
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, minValue, maxValue,
				null, false, true);
	}

	/**
	 * Creates a <b>floatPropDesc</b> with both the maximum and the minimum
	 * values set for legal values and a corresponding default value to be
	 * used.
	 *
	 * @param minValue
	 *            the inclusive floor for value for this property
	 * @param maxValue
	 *            the inclusive ceiling for value for this property
	 * @param defaultValue
	 *            the default value
	 * @throws IllegalArgumentException
	 *            if a bound or the default value is NaN or positive infinity,
	 *            or maxValue is less than minValue
	 */
	public DSFloatPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly, float minValue, float maxValue,
			float defaultValue) {
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, minValue, maxValue,
				new Float(defaultValue), false, true);
	}

	/**
	 * Variant of the constructor above that has the additional arguments
	 * copyOnChangeClass and useDefinedOrder.
	 */
	public DSFloatPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly, float minValue, float maxValue,
			float defaultValue, boolean copyOnChangeClass,
			boolean useDefinedOrder) {
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, minValue, maxValue,
				new Float(defaultValue), copyOnChangeClass, useDefinedOrder);
	}

	/**
	 * This constructor is very similar to the constructor above with the
	 * difference being to allow for an optional (null) default value.
	 */
	public DSFloatPropDesc(String name, String className, boolean system,
			boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, boolean isExternal,
			boolean isExternalReadonly, float minValue, float maxValue,
			Float defaultValue, boolean copyOnChangeClass,
			boolean useDefinedOrder) {
		// The default is passed to super as null and set only after the range is stored.
		super(2, name, className, system, readOnly,
				false, required, searchable, basic, visible, isExternal,
				isExternalReadonly, null, copyOnChangeClass, useDefinedOrder);

		// Negative infinity is an accepted bound, while NaN and positive infinity are rejected; an
		// inverted range throws instead of being swapped as in DSIntegerPropDesc.
		if (!(isValidFloatValue(minValue))
				|| !(isValidFloatValue(maxValue)) || maxValue < minValue) {
			throw new IllegalArgumentException();
		} else {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}
		if (defaultValue != null) {
			// Only NaN and positive infinity are rejected here; whether the default lies inside
			// the range is left to setDefaultValue.
			if (!isValidFloatValue(defaultValue)) {
				throw new IllegalArgumentException();
			} else {
				setDefaultValue(defaultValue);
			}
		}
	}

	/**
	 * Returns the minimum <i>inclusive</i> value that can be set for this
	 * property.
	 */
	public float getMinValue() {
		return this.minValue;
	}

	/**
	 * Returns the maximum <i>inclusive</i> value that can be set for this
	 * property.
	 */
	public float getMaxValue() {
		return this.maxValue;
	}

	/**
	 * Check is value is a Number whose float value lies between minValue and
	 * maxValue inclusive. Null and non-Number values are not valid.
	 */
	@Override
	public boolean isValidValue(Object obj) {

		if (obj instanceof Number) {
			// Any Number subclass is accepted; the value is narrowed to float, so a large long or
			// double can round before it is compared.
			float val = ((Number) obj).floatValue();
			// NaN fails both comparisons, so it is never a valid value.
			return this.minValue <= val && val <= this.maxValue;
		} else {
			return false;
		}
	}

	/**
	 * Returns true unless the value is NaN or positive infinity.
	 */
	private boolean isValidFloatValue(float theVal) {
		// The finite upper bound keeps positive infinity out, and the NaN test is needed because
		// NaN fails both comparisons anyway, which the explicit check makes clear.
		return (Float.NEGATIVE_INFINITY <= theVal
				&& theVal <= Float.MAX_VALUE && !Float.isNaN(theVal));
	}

	/**
	 * Check if the provided default value <code>value</code> is a valid value.
	 */
	@Override
	public boolean isValidDefaultValue(Object value) {
		return isValidValue(value);
	}

}
