/*
 * Holds string constants for preference levels on top of those inherited from the features-package
 * class of the same name. The class is abstract and is read through its static fields.
 */
package com.cymelia.docushare.shadow.preferences;

/**
 * Valid values for the PreferencesLevel type.
 */
public abstract class PreferencesLevels extends com.cymelia.docushare.shadow.features.PreferencesLevels {
	public static final String INITIAL = "initial";
	public static final String NONE = "none";
	public static final String MERGED = "merged";

	public static final String PRECEDENCE = "precedence";
	
	public static final String PRIVATE = "private";
	public static final String PUBLIC = "public";
	public static final String SITE = "site";

}
