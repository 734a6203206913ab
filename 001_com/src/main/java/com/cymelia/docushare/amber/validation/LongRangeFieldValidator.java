/*
 * Checks that a field value parses as a long within inclusive bounds, which default to the whole
 * long range, and hands the checked value and both bounds to the error message. isValid stores the
 * value it sees, so getTextFormats should be called after it.
 */
package com.cymelia.docushare.amber.validation;

/**
 * This class checks that the textfield enters a valid range.
 */
public class LongRangeFieldValidator extends RangeFieldValidator {

	protected long   mMin      = Long.MIN_VALUE;
	protected long   mMax      = Long.MAX_VALUE;
	protected boolean mNullable = false;
	protected Object mValue;

	public LongRangeFieldValidator() {
		this(Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public LongRangeFieldValidator(long min, long max) {
		// Without an explicit flag, a value that the base class treats as null is accepted.
		this(min, max, true);
	}

	public LongRangeFieldValidator(long min, long max, boolean nullable) {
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
			return (val >= mMin && val <= mMax) ? true : false;
		} catch (NumberFormatException ex) {
		}
		return false;
	}

	public Object[] getTextFormats() {
		// The arguments are ordered value, minimum, maximum.
		String[] format = new String[3];
		format[0] = (String)mValue;
		format[1] = Long.toString(mMin);
		format[2] = Long.toString(mMax);
		return format;
	}
}
