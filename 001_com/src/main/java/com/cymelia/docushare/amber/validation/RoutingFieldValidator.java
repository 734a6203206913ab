/*
 * Decides whether a requested routing setting may be applied, given the current setting and
 * whether JavaScript is requested. The field name and value passed to isValid are ignored.
 */
package com.cymelia.docushare.amber.validation;

public class RoutingFieldValidator extends BaseFieldValidator {

	private boolean mEnableRouting;
	private boolean mEnableJavascript;
	private int mType = 0;
	private boolean mCurrentEnableRouting;
	private boolean mCurrentEnableJavascript;

	public RoutingFieldValidator(boolean enableRouting, 
		boolean enableJavascript, 
		int type, 
		boolean currentEnableRouting, 
		boolean currentEnableJavascript) {
			mEnableRouting = enableRouting;
			mEnableJavascript = enableJavascript;
			mType = type;
			mCurrentEnableRouting = currentEnableRouting;
			mCurrentEnableJavascript = currentEnableJavascript; 
	}
 
	public boolean isValid(String param, Object value) {
		if (mEnableRouting && mCurrentEnableRouting) {
			//routing is already enabled
			return true;
		}
		else if (!mEnableRouting && !mCurrentEnableRouting) {
			//routing stays disabled
			return true; 
	 	}
		else if (mEnableRouting && !mEnableJavascript) {
			//routing is being enabled without javascript
			return false;
		}
	 	
		// Reached when routing is being turned off, or turned on with JavaScript requested, so
		// only enabling it without JavaScript is refused.
		return true;
	}

	public String getMessage() {
		return "EnableRoutingError";
	}

}
