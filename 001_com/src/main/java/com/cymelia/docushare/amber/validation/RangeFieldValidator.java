package com.cymelia.docushare.amber.validation;

/**
 * This class is the Range validator class that is overriden by the
 * LongIntegerRangeFieldValidator class or the LongRangeFieldValidator class.
 * 
 */

public abstract class RangeFieldValidator extends BaseFieldValidator {

	/**
	 * Get error message name.
	 */
	public String getMessage() {
		// All range subclasses share this single error key.
		return "RangeFieldError";
	}
}
