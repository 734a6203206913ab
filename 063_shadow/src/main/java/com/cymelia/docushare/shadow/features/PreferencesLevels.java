package com.cymelia.docushare.shadow.features;

/**
 * A class defining the 'levels' of preferences.
 * 
 * At each level there is a public and private component.
 * 
 *
 */
public abstract class PreferencesLevels
{
	/**
	 * The two halves of each preference level; ALL selects both.
	 */
	public static final String PUBLIC = "public";
	public static final String PRIVATE = "private";
	
	public static final String ALL = "all";
	
}
