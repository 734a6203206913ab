package com.cymelia.docushare.shadow.features;

import org.jdom.Element;

/**
 * Provide access to the Shadow Preferences.
 *
 * These are user (or admin) settable values that control the behavior of Shadow.
 * There are three 'scopes' -- or levels -- of preferences:
 * - the 'site' level: the Shadow configuration, controlled by DocuShare admins
 * - the 'class' level: the preferences for a given class of objects
 * - the 'object' level: the assigned preference in one specific object
 */
public interface Preferences
{

	// Methods to manage preferences

	/**
	 * 'Remove' all preferences for the given input.<br>
	 *
	 * @param origin
	 * @param type
	 * @param className
	 * @param token
	 * @param maybeSet
	 * @param maybeType
	 */
	public void removeAllPreferences(String origin, String type, String className, String token, String maybeSet, String maybeType);


	// ---------------------------- site preferences


	/**
	 * Retrieves the prioritized preference by a precedence and search order.
	 *
	 * @param protocol the ECM protocol that is the name of the preference file.
	 * @param entryPoint the name (tag) of the setting inside the file.
	 * @return the preferences Element
	 */
    public Element getSitePreferenceByPrecedence(String protocol, String entryPoint);

	/**
	 * Set a preference <code>prefs</code> on the site.
	 * The prefs file is found by name.
	 *
	 * @param protocol the short name for the preferences file. Ex: 'emailPrefs'
	 * @param entryPoint the name (tag) of the setting inside the file. Ex: <emailPrefs class='SMTP'>
	 * @param isPublic should the preference be made public
	 * @param prefs the <code>prefs</code> Element
	 */
    public void setSitePreference(String protocol, String entryPoint, boolean isPublic, Element prefs);

	/**
	 * Get a preference from the site based on the arguments.
	 * The prefs file is found by name.
	 * @param protocol the short name for the preferences file. Ex: 'emailPrefs'
	 * @param entryPoint the name (tag) of the setting inside the file. Ex: <emailPrefs class='SMTP'>
	 * @param isPublic if false, then get the private preference
	 * @return the preferences Element or null
	 */
    public Element getSitePreference(String protocol, String entryPoint, boolean isPublic);

	/**
	 * Remove the preference from the site.
	 * @param protocol the short name for the preferences file. Ex: 'emailPrefs'
	 * @param entryPoint the name (tag) of the setting inside the file. Ex: <emailPrefs class='SMTP'>
	 * @param isPublic if false, then remove the private preference
	 */
    public void removeSitePreference(String protocol, String entryPoint, boolean isPublic);

	// ---------------------------- class preferences

    /**
     * Retrieves the prioritized class preference by a precedence and search order.
     *
     * @param protocol
     * @param entryPoint
     * @param className
     * @param permittee
     * @return the preferences Element
     */
    public Element getClassPreferenceByPrecedence(String protocol, String entryPoint, String className, String permittee);

	/**
	 * Set a preference <code>prefs</code> on the class files.
	 *
	 * @param protocol the short name for the preferences file. Ex: 'emailPrefs'
	 * @param entryPoint the name (tag) of the setting inside the file. Ex: <emailPrefs class='SMTP'>
	 * @param className ex: 'Document'
	 * @param permittee the user
	 * @param isPublic if false, then set the private preference
	 * @param prefs the preferences
	 */
    public void setClassPreference(String protocol, String entryPoint, String className, String permittee, boolean isPublic, Element prefs);

	/**
	 * Get a preference from the class based on the arguments.
	 *
	 * The prefs file is found by name.
	 * @param protocol the short name for the preferences file. Ex: 'emailPrefs'
	 * @param entryPoint the name (tag) of the setting inside the file. Ex: <emailPrefs class='SMTP'>
	 * @param className ex: 'Document'
	 * @param permittee the user
	 * @param isPublic if false, then get the private preference
	 * @return the preferences Element or null
	 */
    public Element getClassPreference(String protocol, String entryPoint, String className, String permittee, boolean isPublic);

	/**
	 * Remove the preference from the class.
	 * @param protocol the short name for the preferences file. Ex: 'emailPrefs'
	 * @param entryPoint the name (tag) of the setting inside the file. Ex: <emailPrefs class='SMTP'>
	 * @param className ex: 'Document'
	 * @param permittee the user
	 * @param isPublic if false, then remove the private preference
	 */
    public void removeClassPreference(String protocol, String entryPoint, String className, String permittee, boolean isPublic);

	// ---------------------------- object preferences

	/**
	 * Retrieves the prioritized preference by a precedence and search order.
	 *
	 * @param protocol the ECM protocol that is the name of the preference file.
	 * @param entryPoint the name (tag) of the setting inside the file.
	 * @param objectId the id of the object
	 * @return the preferences Element
	 */
    public Element getObjectPreferenceByPrecedence(String protocol, String entryPoint, String objectId);

	/**
	 * Set a preference <code>prefs</code> on the selected object.
	 *
	 * @param protocol the short name for the preferences file. Ex: 'emailPrefs'
	 * @param entryPoint the name (tag) of the setting inside the file. Ex: <emailPrefs class='SMTP'>
	 * @param oid the Object ID of the object
	 * @param isPublic public if true
	 * @param prefs the preferences
	 *
	 */
    public void setObjectPreference(String protocol, String entryPoint, String oid, boolean isPublic, Element prefs);

	/**
	 * Get a preference from the object based on the arguments.
	 *
	 * The prefs file is found by name.
	 * @param protocol the short name for the preferences file. Ex: 'emailPrefs'
	 * @param entryPoint the name (tag) of the setting inside the file. Ex: <emailPrefs class='SMTP'>
	 * @param permittee the object
	 * @param isPublic if false, then get the private preference
	 * @return the preferences Element or null
	 */
    public Element getObjectPreference(String protocol, String entryPoint, String permittee, boolean isPublic);

	/**
	 * Remove the preference from the object.
	 *
	 * @param protocol the preferences file
	 * @param entryPoint the name (tag) of the setting inside the file. Ex: <emailPrefs class='SMTP'>
	 * @param objectId the id of the object
	 * @param isPublic is public
	 */
    public void removeObjectPreference(String protocol, String entryPoint, String objectId, boolean isPublic);

}
