package com.cymelia.docushare.shadow.features;

import org.jdom.Element;

/**
 * This provides manipulation for preferences on given scopes of objects.
 *
 */
public interface PreferencesFeature
{

	/**
	 * Set preferences on the given scopes.
	 * 
	 * @param site the ID of the site
	 * @param scope the scope
	 * @param target the target, either object, class, user it depends on the arguments.
	 * @param prefs the preferences entity
	 */
	public void setPreferences( String site, String scope, Object target, Element prefs);

	/**
	 * Get the identified preferences.
	 */
	public Element getPreferences( String site, String scope, Object target);

	
	/**
	 * Remove the identified preferences.
	 */
	public void removePreferences( String site, String scope, Object target);

	
}
