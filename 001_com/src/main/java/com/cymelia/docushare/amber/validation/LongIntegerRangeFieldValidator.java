/*
 * Checks that a field value parses as a long and lies within an inclusive minimum and maximum, and
 * supplies the value and both bounds as message arguments. Bounds and nullability come from the
 * constructors or the setters. isValid records the value it checks, so getTextFormats reports the
 * last one checked.
 */
package com.cymelia.docushare.amber.validation;

/**
 * This class checks that the textfield enters a valid range.
 */
public class LongIntegerRangeFieldValidator extends RangeFieldValidator {

	/**
	 * These starting values are never seen, because every constructor ends in the three-argument
	 * one, which assigns both bounds.
	 */
	protected long   mMin      = 0x80000000;
	protected long   mMax      = 0x7FFFFFFF;
	protected boolean mNullable = false;
	protected Object mValue;

	public LongIntegerRangeFieldValidator() {
		this(Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public LongIntegerRangeFieldValidator(long min, long max) {
		this(min, max, true);
	}

	public LongIntegerRangeFieldValidator(long min, long max, boolean nullable) {
		mMin = min;
		mMax = max;
		mNullable = nullable;
	}
	
	public void setRange(long min, long max) {
		mMin = min;
		mMax = max;
	}
	
	public void setNullable(boolean nullable) {
		mNullable = nullable;
	}

	/**
	 * Check to see that the value is in range specified.
	 */
	public boolean isValid(String param, Object value) {
		mValue = value;
		if (this.isNull(value)) {
			return mNullable;
		}

		try {
			//this is a string
			double val = (double)Long.parseLong((String)value);
			// Both bounds are inclusive: with a range of 1 to 10, "10" passes and "11" fails. Text
			// such as "" or "abc" fails through the parse exception.
			return (val >= mMin && val <= mMax) ? true : false;
		} catch (NumberFormatException ex) {
		}
		return false;
	}

	public Object[] getTextFormats() {
		String[] format = new String[3];
		format[0] = (String)mValue;
		format[1] = Long.toString(mMin);
		format[2] = Long.toString(mMax);
		return format;
	}
}
