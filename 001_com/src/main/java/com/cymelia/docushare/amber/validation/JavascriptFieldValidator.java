package com.cymelia.docushare.amber.validation;

/**
 * JavaScript may not be turned off while routing or the WYSIWYG editor, which need it, stay on.
 */
public class JavascriptFieldValidator extends BaseFieldValidator {

	/**
	 * Only the requested JavaScript, routing and WYSIWYG flags and the current JavaScript flag are
	 * read; the other values are stored but never used here.
	 */
	private boolean mEnableRouting;
	private boolean mEnableJavascript;
	private boolean mEnableWYSIWYG;
	private boolean mCurrentEnableWYSIWYG;
	private int mType = 0;
	private boolean mCurrentEnableRouting;
	private boolean mCurrentEnableJavascript;

	public JavascriptFieldValidator(boolean enableRouting,
		boolean enableJavascript,
		boolean enableWYSIWYG,
		boolean currentEnableWYSIWYG,
		int type,
		boolean currentEnableRouting,
		boolean currentEnableJavascript) {
			mEnableRouting = enableRouting;
			mEnableJavascript = enableJavascript;
			mEnableWYSIWYG = enableWYSIWYG;
			mCurrentEnableWYSIWYG = currentEnableWYSIWYG;
			mType = type;
			mCurrentEnableRouting = currentEnableRouting;
			mCurrentEnableJavascript = currentEnableJavascript;
	}

	/**
	 * The param and value arguments are ignored; the result depends only on the flags given to the
	 * constructor.
	 */
	public boolean isValid(String param, Object value) {
		// Only a change of the JavaScript state is checked, as in RoutingFieldValidator.
		if (mEnableJavascript == mCurrentEnableJavascript) {
			return true;
		}
		// Turning JavaScript on always passes. Turning it off fails only when routing or the
		// editor is requested on in the same change.
		if (!mEnableJavascript && (mEnableRouting || mEnableWYSIWYG)) {
			// javascript is being disabled while a feature that needs it stays enabled
			return false;
		}
		return true;
	}

	public String getMessage() {
		return "EnableJavaScriptError";
	}
}
