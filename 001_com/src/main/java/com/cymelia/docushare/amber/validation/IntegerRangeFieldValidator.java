package com.cymelia.docushare.amber.validation;

/**
 * This class checks that the textfield enters a valid integer range.
 */
public class IntegerRangeFieldValidator extends RangeFieldValidator {

	protected int     mMin      = Integer.MIN_VALUE;
	protected int     mMax      = Integer.MAX_VALUE;
	protected boolean mNullable = false;
	protected Object  mValue;

	public IntegerRangeFieldValidator() {
		this(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public IntegerRangeFieldValidator(int min, int max) {
		// Like the long variants, the range constructors default to nullable.
		this(min, max, true);
	}

	public IntegerRangeFieldValidator(int min, int max, boolean nullable) {
		mMin = min;
		mMax = max;
		mNullable = nullable;
	}

	/**
	 * Changes the bounds only; nullability stays as it was.
	 */
	public void setRange(int min, int max) {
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
			// Parsed as long, so "3000000000" is out of range rather than unparseable. Numbers are
			// truncated by longValue, so 2.9 checks as 2. An empty string does not parse and fails
			// even when nullable.
			long val = (value instanceof Number) ? ((Number) value).longValue()
					: Long.parseLong(value.toString().trim());
			return val >= mMin && val <= mMax;
		} catch (NumberFormatException ex) {
		}
		return false;
	}

	/**
	 * The arguments are the value, the minimum and the maximum.
	 */
	public Object[] getTextFormats() {
		String[] format = new String[3];
		format[0] = mValue == null ? null : mValue.toString();
		format[1] = Integer.toString(mMin);
		format[2] = Integer.toString(mMax);
		return format;
	}
}
