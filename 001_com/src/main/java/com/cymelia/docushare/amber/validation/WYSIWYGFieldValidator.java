/*
 * Decides whether the requested WYSIWYG setting can be applied, given the current setting and
 * whether JavaScript is requested. The field name and value passed to isValid are ignored. Only
 * switching it on from off without JavaScript fails.
 */
package com.cymelia.docushare.amber.validation;

public class WYSIWYGFieldValidator extends BaseFieldValidator {

	private boolean mEnableWYSIWYG;
	private boolean mEnableJavascript;
	private int mType = 0;
	private boolean mCurrentEnableJavascript;
	private boolean mCurrentEnableWYSIWYG;

	public WYSIWYGFieldValidator(boolean enableWYSIWYG, 
	boolean enableJavascript, 
		int type,
		boolean currentEnableWYSIWYG,
		boolean currentEnableJavascript
	) {
		mEnableWYSIWYG = enableWYSIWYG;
		mEnableJavascript = enableJavascript;
		mType = type;
		mCurrentEnableWYSIWYG = currentEnableWYSIWYG;
		mCurrentEnableJavascript = currentEnableJavascript; 
	}


	/**
	 * @see com.cymelia.docushare.amber.validation.FieldValidator#isValid(String, Object)
	 */
	public boolean isValid(String param, Object value) { 
		// Unchanged settings pass before JavaScript is looked at, so keeping WYSIWYG on is allowed
		// even without JavaScript.
		if (mEnableWYSIWYG && mCurrentEnableWYSIWYG) {
			//WYSIWYG is already enabled
			return true;
		}
		else if (!mEnableWYSIWYG && !mCurrentEnableWYSIWYG) {
			//WYSIWYG stays disabled
			return true; 
		 }
		else if (mEnableWYSIWYG && !mEnableJavascript) {
			//WYSIWYG is being enabled without javascript
			return false;
		}
		
		// Disabling, or enabling with JavaScript, ends here.
		return true;
	}

	/**
	 * @see com.cymelia.docushare.amber.validation.FieldValidator#getMessage()
	 */
	public String getMessage() { 
		return "EnableWYSIWYGError";
	}

}
