package com.cymelia.docushare.shadow.features;

/**
 * Indicates that Shadow should check for Shadow Observers.
 *
 */
public interface CheckObservers {
	/**
	 * A property key naming this setting; checkObservers reports its current value.
	 */
	public static final String CHECK_OBSERVERS = "com.cymelia.docushare.shadow.checkObservers";

	public boolean checkObservers();

}
