package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// boolean property

public final class DSBooleanPropDesc	extends DSPropDesc {

	/**
	 * Labels are keyed by Locale; each locale maps to at most one label, and setting it again
	 * replaces the earlier one.
	 */
	private Map trueLabels = new HashMap();
	private Map falseLabels = new HashMap();

	/**
	 * Delegates with a null default value, no copy on class change and defined order enabled.
	 */
	public DSBooleanPropDesc(
		String name,
		String className,
		boolean system,
		boolean readOnly,
		boolean required,
		boolean searchable,
		boolean basic,
		boolean visible,
		boolean isExternal,
		boolean isExternalReadonly)
	{
		// The null literal resolves to the Boolean overload, so this descriptor has no default
		// value.
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, null, false, true);
	}

	public DSBooleanPropDesc(
		String name,
		String className,
		boolean system,
		boolean readOnly,
		boolean required,
		boolean searchable,
		boolean basic,
		boolean visible,
		boolean isExternal,
		boolean isExternalReadonly,
		boolean defaultValue)
	{
		// The primitive default is boxed by the boolean overload below, so this default is never
		// null.
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, defaultValue, false,
				true);
	}

	public DSBooleanPropDesc(
		String name,                // name unique identifies property type
		String className,
		boolean system,
		boolean readOnly,
		boolean required,
		boolean searchable,
		boolean basic,
		boolean visible,
		boolean isExternal,
		boolean isExternalReadonly, // only used when isExternal is true
		boolean defaultValue,
		boolean copyOnChangeClass,
		boolean useDefinedOrder) {
		// The leading 3 is the type code this class passes to DSPropDesc; the sixth argument is
		// always false here.
		super(3, name, className, system, readOnly,
				false, required, searchable, basic, visible, isExternal,
				isExternalReadonly, new Boolean(defaultValue),
				copyOnChangeClass, useDefinedOrder);
	}

	/**
	 * This constructor is a variant of the constructor above in that an allowable default value
	 * is the null value.
	 */
	public DSBooleanPropDesc(
		String name,                // name unique identifies property type
		String className,
		boolean system,
		boolean readOnly,
		boolean required,
		boolean searchable,
		boolean basic,
		boolean visible,
		boolean isExternal,
		boolean isExternalReadonly, // only used when isExternal is true
		Boolean defaultValue,
		boolean copyOnChangeClass,
		boolean useDefinedOrder) {
		// Unlike the primitive overload, a null defaultValue is passed through unchanged.
		super(3, name, className, system, readOnly,
				false, required, searchable, basic, visible, isExternal,
				isExternalReadonly, defaultValue, copyOnChangeClass,
				useDefinedOrder);
	}

	/**
	 * Check is value is a boolean (Boolean) value
	 */
	@Override
	public boolean isValidValue(Object obj) {
		// Null fails instanceof, so a null value is never valid for a boolean property.
		return (obj instanceof Boolean);
	}

	/**
	 * Check is value is a boolean (Boolean) value
	 */
	@Override
	public boolean isValidDefaultValue(Object value) {
		// Because this reuses isValidValue, a null default is rejected here even though the
		// Boolean constructor accepts one.
		return isValidValue(value);
	}

	/**
	 * Set text for true boolean value for the provided <code>locale</code>
	 */
	public void setTrueLabel(String label, Locale locale) {
		this.trueLabels.put(locale, label);
	}

	/**
	 * Set text for false boolean value for the provided <code>locale</code>
	 */
	public void setFalseLabel(String label, Locale locale) {
		this.falseLabels.put(locale, label);
	}

	/**
	 * Returns the true label according to the provided locale.
	 * @param locale
	 * @throws DSException if no label is set for the locale
	 */
	public String getTrueLabel(Locale locale) throws DSException {
		// A locale with no label throws instead of falling back to another locale; a stored null
		// label throws the same way.
		if (this.trueLabels.get(locale) == null)
			throw new DSException(27,
					"The label for a given locale isn't in the database");
		else
			return (String) this.trueLabels.get(locale);
	}

	/**
	 * Returns the false label according to the provided locale.
	 * @param locale
	 * @throws DSException if no label is set for the locale
	 */
	public String getFalseLabel(Locale locale) throws DSException {
		if (this.falseLabels.get(locale) == null)
			throw new DSException(27,
					"The label for a given locale isn't in the database");
		else
			return (String) this.falseLabels.get(locale);
	}
}
