/*
 * Reports a scan start or stop failure that the caller has already decided: isValid just returns
 * the negated constructor flag.
 */
package com.cymelia.docushare.amber.validation;

public class ScanFieldValidator extends BaseFieldValidator {

	public static final String START = "start";
	public static final String STOP = "stop";
	
	private boolean mScanError;
	private String command;
 
	public ScanFieldValidator(boolean scanError, String cmd) { 
		mScanError = scanError;
		command = cmd;
	}  
	
	public boolean isValid(String param, Object value) {
		if (mScanError) {
			return false; 
		} else {
			return true;	
		} 
	}

	public String getMessage() {
		// Any command other than START selects the disable message.
		if (command.equals(START)) {
			return "EnableScanError";
		} else {
			return "DisableScanError";
		}
	}

}
