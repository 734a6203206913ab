package com.cymelia.docushare.amber.validation;

import java.math.BigDecimal;

/**
 * This class checks that a decimal value fits the precision (all digits) and the scale (digits
 * after the decimal point) of a BigDecimal property.
 */
public class BigDecimalRangeFieldValidator extends BaseFieldValidator {

	protected int mPrecision = Integer.MAX_VALUE;
	protected int mScale = Integer.MAX_VALUE;
	protected Object mValue;

	public BigDecimalRangeFieldValidator() {
	}

	public void setRange(int precision, int scale) {
		mPrecision = precision;
		mScale = scale;
	}

	/**
	 * An empty value is left to the other validators.
	 */
	public boolean isValid(String param, Object value) {
		mValue = value;
		// An empty value passes here.
		if (this.isNull(value) || value.toString().trim().equals("")) {
			return true;
		}
		try {
			BigDecimal val = (value instanceof BigDecimal) ? (BigDecimal) value
					: new BigDecimal(value.toString().trim());
			// Trailing zeros do not count. 123.450 becomes 123.45: scale 2, precision 5, so 3
			// integer digits, which fits setRange(5, 2). 1200 becomes 1.2E+3 with scale -2, and 2
			// - (-2) gives 4 integer digits.
			val = val.stripTrailingZeros();
			int scale = Math.max(val.scale(), 0);
			int integerDigits = val.precision() - val.scale();
			return scale <= mScale && integerDigits <= mPrecision - mScale;
		} catch (NumberFormatException ex) {
		}
		return false;
	}

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		return "BigDecimalRangeFieldError";
	}

	public Object[] getTextFormats() {
		String[] format = new String[3];
		format[0] = mValue == null ? null : mValue.toString();
		format[1] = Integer.toString(mPrecision);
		format[2] = Integer.toString(mScale);
		return format;
	}
}
