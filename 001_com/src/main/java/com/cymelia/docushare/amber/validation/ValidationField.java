/*
 * Pairs a field name with its value; ValidationEngine.verifySingle reads both and passes them to
 * each validator.
 */
package com.cymelia.docushare.amber.validation;

public class ValidationField {
	
	Object mValue = null;
	String mName  = null;

	public ValidationField(String name, Object value) {
		mName = name;
		mValue = value;
	}
	
	
	public Object getValue() {
		return mValue;
	}
	
	public String getName() {
		return mName;
	}

}
