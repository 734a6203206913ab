package com.cymelia.docushare.property;

import java.util.Date;

// general date property

public final class DSDatePropDesc	extends DSPropDesc
{

	/**
	 * Dates earlier than this many milliseconds from the epoch fail both isValidValue and
	 * isValidDefaultValue.
	 */
	public static final long EARLIEST_VALID_DATE = -6847804799953L;
		// 1/1/1753 in java time

	public static final long LAST_VALID_DATE = 32503766400000L;

	// public class constants for relative default values: each is the relative base
	// plus the named offset
	public static final long ONE_HOUR       = 32503856400000L;
	/**
	 * Each relative constant minus relativeBase gives its offset; for example ONE_DAY minus
	 * relativeBase is 86400000 ms, which is 24 hours.
	 */
	public static final long ONE_DAY        = 32503939200000L;
	public static final long THREE_DAYS     = 32504112000000L;
	public static final long ONE_WEEK       = 32504457600000L;
	public static final long THIRTY_DAYS    = 32506444800000L;
	public static final long SIXTY_DAYS    = 32509036800000L;
	public static final long SIX_MONTHS     = 32519664000000L;
	public static final long ONE_YEAR       = 32535388800000L;
	/**
	 * This is the largest relative offset; getDefaultValue adds it to the current time.
	 */
	public static final long TEN_YEARS      = 32819212800002L;

	/**
	 * This lies above LAST_VALID_DATE, so a relative default can never collide with a real date
	 * that isValidValue accepts.
	 */
	private static final long relativeBase = 32503852800000L;

	/**
	 * Returns the base for relative default values. Default dates at or above this
	 * value are relative offsets (the value minus this base) from the current time;
	 * dates below it are real dates.
	 */
	public static long getDefaultRelativeBase()
	{
		return relativeBase;
	}

	public DSDatePropDesc(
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
		this(name, className, system, readOnly, required, searchable, basic,
				visible, isExternal, isExternalReadonly, null);
	}
	public DSDatePropDesc(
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
		Date defaultValue)
	{
		// The default is applied after super runs, through setDefaultValue instead of being passed
		// to the superclass.
		super(4, name, className, system, readOnly,
				false, required, searchable, basic, visible, isExternal,
				isExternalReadonly, null, false, true);
		// Null is allowed here, and the four-argument chain relies on it to mean "no default".
		setDefaultValue(defaultValue);
	}
	public DSDatePropDesc(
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
		Date defaultValue,
		boolean copyOnChangeClass,
		boolean useDefinedOrder) {
		// This overload hands the default straight to the superclass rather than going through
		// setDefaultValue.
		super(4, name, className, system, readOnly,
				false, required, searchable, basic, visible, isExternal,
				isExternalReadonly, defaultValue, copyOnChangeClass,
				useDefinedOrder);
	}

	/**
	 * Check is value is a valid date (Date) value.  A valid value is either null
	 * or a date between EARLIEST_VALID_DATE and LAST_VALID_DATE inclusive.
	 */
	@Override
	public boolean isValidValue(Object obj) {
		if (obj == null)
			return true;

		if (obj instanceof Date) {
			long theTime = ((Date) obj).getTime();
			// Both bounds are inclusive; relative defaults fall above LAST_VALID_DATE and so are
			// not valid as plain values.
			return theTime <= LAST_VALID_DATE && theTime >= EARLIEST_VALID_DATE;
		} else
			return false;
	}

	/**
	 * Check if value is a valid default date (Date) value.
	 *
	 * Any value that is valid is OK, but this also includes
	 * null values and relative default values.
	 */
	@Override
	public boolean isValidDefaultValue(Object obj) {
		if (obj == null)
			return true;

		if (obj instanceof Date) {
			long theTime = ((Date) obj).getTime();
			// No upper bound is checked, so that relative defaults at or above relativeBase are
			// accepted.
			return theTime >= EARLIEST_VALID_DATE;
		} else
			return false;
	}

	/**
	 * Returns the property's defaultValue.
	 *
	 * A relative default value is resolved against the current time; otherwise the
	 * stored default (a real date or null) is returned.
	 */
	@Override
	public Object getDefaultValue() {

		if (this.isRelativeDefaultValue()) {
			// Each call resolves the default against the clock again, so two calls can return
			// different dates.
			return new Date(System.currentTimeMillis()
					+ (((Date) defaultValue).getTime() - relativeBase)
					);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Returns the exact value to which the DSPropDesc is set without regard for relative defaults
	 * versus real date default values.
	 */
	@Override
	public Object getRawDefaultValue() {

		return defaultValue;
	}

	/**
	 * For a relative default value returns its offset, the set defaultValue minus the
	 * relative base.  Otherwise, it returns 0 to indicate the use of a real default value.
	 */
	public long getDefaultRelativeOffsetValue() {

		if (this.isRelativeDefaultValue()) {
			return ((Date) defaultValue).getTime() - relativeBase;
		} else {
			// Zero is also the offset of a default exactly at relativeBase, so a return of 0 alone
			// does not mean "no relative default".
			return 0L;
		}
	}

	/**
	 * Returns true if a default value is set and lies at or above the relative base.
	 */
	public boolean isRelativeDefaultValue() {
		if (defaultValue == null) {
			return false;
		}
		// At or above relativeBase counts as relative, so a default equal to the base resolves to
		// the current time.
		return ((Date) defaultValue).getTime() >= relativeBase;
	}
}
