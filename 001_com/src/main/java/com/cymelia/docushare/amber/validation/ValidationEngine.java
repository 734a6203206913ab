package com.cymelia.docushare.amber.validation;

import java.util.ArrayList;

/*
 * ValidationEngine.. this class will take in a list of a list of message validators and a
 * list of messages to be validated and will verify all of them. 
 */

public class ValidationEngine {

	/**
	 * Seperates multiple fields to verify.
	 * 
	 * @param  fields the specified fields.
	 * @param  validators the specified validators. 
	 * @return ErrorMessage[] messages the error messages.
	 */
	public static ErrorMessage[] verifyMultiple(ArrayList fields, ArrayList validators) {
		ArrayList errors = new ArrayList();

		// Fields and validators are paired by index, so both lists must be the same length, and
		// each validator entry must be a FieldValidator array.
		for (int x = 0; x < fields.size(); x++) { 
			ValidationField field = (ValidationField) fields.get(x);
			FieldValidator[] fieldValidators = (FieldValidator[]) validators.get(x);
			ErrorMessage message = verifySingle(field, fieldValidators);
			if (message != null) {
				errors.add(message);
			}
		}

		// Null rather than an empty array means every field passed, so callers must check for
		// null.
		if (errors.size() == 0) {
			return null;
		}

		ErrorMessage[] returnErrors = new ErrorMessage[errors.size()];

		for (int x = 0; x < errors.size(); x++) {
			returnErrors[x] = (ErrorMessage) errors.get(x);
		} 
		
		return returnErrors;
	}

	/**
	 * Verifies the field.
	 * 
	 * @param  field the specified field.
	 * @param  validators the validator record. 
	 * @return ErrorMessage the error message.
	 */
	public static ErrorMessage verifySingle(ValidationField field, FieldValidator[] validators) {
		Object value = field.getValue();
		String name = field.getName();

		// Validators run in array order and stop at the first failure, so each field reports at
		// most one error, and earlier validators decide which error wins.
		for (int x = 0; x < validators.length; x++) {
			FieldValidator validator = validators[x];
			if (!validator.isValid(name, value)) {
				// getTextFormats is called right after isValid, because validators keep the last
				// checked value in fields.
				return new ErrorMessage(name, validator.getMessage(), value, validator
						.getTextFormats());
			}
		}

		return null;
	}
}
