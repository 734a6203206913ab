/*
 * Stores, reads and removes XML preferences at site, class and object scope through the
 * per-session ElfSession. Each scope is chosen by which of className, classType and instanceHandle
 * are passed to the session, with the others left null. Reads parse the stored string into a
 * detached JDOM element. The ByPrecedence reads fall back to the initial preferences when nothing
 * is stored, and every read ends in validate. Writes run the application's validator first, then
 * store a serialized clone of the element.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Preferences;
import com.cymelia.docushare.shadow.preferences.InitialPreferences;
import com.cymelia.docushare.shadow.preferences.upgrader.PreferencesUpgrader;
import com.cymelia.docushare.shadow.preferences.upgrader.UpgraderFeature;
import com.cymelia.docushare.shadow.preferences.validator.PreferencesValidator;
import com.cymelia.docushare.shadow.preferences.validator.ValidatorFeature;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import org.jdom.Element;

@ShadowSessionScoped
public class PreferencesImpl implements Preferences {
	/**
	 * Session-bound store that every read, write and remove delegates to, so the preference values
	 * live there and not in this object.
	 */
	private final ElfSession elfSession;
	/**
	 * Supplies upgraders per application and preference name; no public method here calls it.
	 */
	private final UpgraderFeature upgraderFeature;
	/**
	 * Supplies the validator that every set and every non-null read runs for an application and
	 * preference name.
	 */
	private final ValidatorFeature validatorFeature;
	/**
	 * Default preferences used by the three ByPrecedence reads when the session returns no stored
	 * value.
	 */
	private final InitialPreferences initialPreferences;

	/**
	 * Element name of the empty placeholder that validate builds when no preference exists.
	 */
	private static final String PREFERENCES = "preferences";
	private static final String NAME = "name";

	@Inject
	public PreferencesImpl (ElfSession elfSession,
			UpgraderFeature upgraderFeature,
			ValidatorFeature validatorFeature,
			InitialPreferences initialPreferences) {

		this.elfSession = elfSession;
		this.upgraderFeature = upgraderFeature;
		this.validatorFeature = validatorFeature;
		this.initialPreferences = initialPreferences;

	}

	@Override
	public void removeAllPreferences (String applicationName,
			String prefName,
			String className, String classType,
			String instanceHandle, String userHandle) {
		// Passes every scope argument through unchanged, so the session decides which of them
		// narrow the removal.
		elfSession.removeAllPreferences(applicationName, prefName, className, classType, instanceHandle, 
				userHandle);
	}

	/**
	 * Returns a usable element for every read. A null input, whether nothing was stored or the
	 * initial preferences also had none, becomes an empty placeholder; for example, name "view"
	 * gives <preferences name="view"/>. A non-null input is checked and returned as the same
	 * instance.
	 */
	private Element validate(String applicationName, String preferenceName,
			Element preference) {

		if (preference == null) {
			// The placeholder skips the validator, so callers can get an element that has no
			// children.
			preference = new Element(PREFERENCES)
			.setAttribute(NAME, preferenceName);
		}
		else {
			PreferencesValidator preferencesValidator = validatorFeature
					.getPreferencesValidator(applicationName, preferenceName);
			// Runs only on stored or initial data; whatever it throws reaches the caller of the
			// public getter.
			preferencesValidator.validate(preference);
		}
		return preference;
	}

	private Element upgradePreference (String applicationName, String prefName,
			Element preference) {

		PreferencesUpgrader upgrader = upgraderFeature.getPreferencesUpgrader(
				applicationName, prefName);
		if (upgrader != null) {
			Element upgradedPref = upgrader.upgrade(preference);
			if (upgradedPref != null) {
				return upgradedPref;
			}
		}
		return preference;
	}

	private Element upgradePreference (String applicationName, String prefName,
			String className, String instanceHandle, boolean wantPrivate,
			Element preference) {

		PreferencesUpgrader upgrader = upgraderFeature.getPreferencesUpgrader(
				applicationName, prefName);
		if (upgrader != null) {
			Element upgradedPref = upgrader.upgrade(preference);
			if (upgradedPref != null) {
				try {
					elfSession.setPreference(applicationName, prefName, className, null,
							instanceHandle, JDOMUtil.jdomToString(upgradedPref), wantPrivate);
				} catch (Exception e) {
					Throwable cause = getRootCause(e);
					// A KVException with error code ACCESS_DENIED is ignored; any other exception is rethrown.
					if (cause != null && cause instanceof KVException) {
						if (((KVException)cause).errorCode == KVException.ACCESS_DENIED) {
							// ignored
						}
						else {
							throw e;
						}
					}
					else {
						throw e;
					}
				}
				return upgradedPref;
			}
		}
		return preference;
	}

	private Throwable getRootCause (Throwable cause) {
		Throwable t = cause;
		while (cause != null) {
			if (cause instanceof KVException) {
				return cause;
			}
			t = cause;
			cause = cause.getCause();
		}
		return t;
	}

	/**
	 * Parses the raw string from the session. Null stays null, so callers can tell that nothing is
	 * stored and apply their fallback.
	 */
	private Element pref(String preferenceString) {
		if (preferenceString == null) {
			return null;
		}

		Element preference = null;
		try {
			// Detaching the root leaves an element with no parent document, so callers can attach
			// it elsewhere.
			preference = JDOMUtil.jdomParse(preferenceString)
					.detachRootElement();
		} catch (Exception e) {
			// Any parse failure, such as malformed XML in the store, surfaces as a
			// WebSystemException rather than a checked exception.
			throw new WebSystemException(e);
		}

		return preference;
	}

	@Override
	public Element getSitePreferenceByPrecedence(String applicationName,
			String preferenceName) {
		// The session resolves precedence among the stored values; this method only adds the
		// fallback and validation.
		Element preference = pref(elfSession.getSitePreferenceByPrecedence(
				applicationName, preferenceName));
		Element upgradedPref = null;
		if (preference == null) {
			// The fallback runs only when nothing is stored at any level the session considers,
			// and it is validated like stored data.
			preference = initialPreferences.getPreferences(applicationName, preferenceName);
		}
		return validate(applicationName, preferenceName, preference);
	}
	
	@Override
	public void setSitePreference(String applicationName,
			String preferenceName, boolean wantPrivate,
			Element preference) {

		PreferencesValidator preferencesValidator = validatorFeature
				.getPreferencesValidator(applicationName, preferenceName);
		// Validation happens before the store call, so if the validator throws, nothing is
		// written.
		preferencesValidator.validate(preference);

		// All three scope arguments are null, which is what marks this as a site-level value.
		elfSession.setPreference(applicationName, preferenceName, null, null, null, 
				JDOMUtil.jdomToString((Element)preference.clone()), wantPrivate);
	}

	@Override
	public Element getSitePreference(String applicationName,
			String preferenceName, boolean wantPrivate) {

		// Reads exactly the site slot for the given privacy flag, with no precedence and no
		// initial-preference fallback; an absent value becomes the empty placeholder.
		Element preference = pref(elfSession.getPreference(applicationName, preferenceName, 
				null, null, null, wantPrivate));
		return validate(applicationName, preferenceName, preference);
	}

	@Override
	public void removeSitePreference(String applicationName, String prefName,
			boolean wantPrivate) {
		// Uses the same null scope arguments as setSitePreference, so it removes only the
		// site-level value.
		elfSession.removePreference(applicationName, prefName, null, null, null, wantPrivate);
	}
	
	@Override
	public Element getClassPreferenceByPrecedence(String applicationName,
			String preferenceName, String className, String classType) {

		// Precedence here is resolved from the class name and class type; the fallback and
		// validation match the site variant.
		Element preference = pref(elfSession.getClassPreferenceByPrecedence(
				applicationName, preferenceName, className, classType));
		if (preference == null) {
			preference = initialPreferences.getPreferences(applicationName, preferenceName);
		}
		return validate(applicationName, preferenceName, preference);
	}

	@Override
	public void setClassPreference(String applicationName, String preferenceName,
			String className, String classType, boolean wantPrivate,
			Element preference) {

		PreferencesValidator preferencesValidator = validatorFeature
				.getPreferencesValidator(applicationName, preferenceName);
		preferencesValidator.validate(preference);

		// Class scope passes className and classType and leaves instanceHandle null.
		elfSession.setPreference(applicationName, preferenceName, className, classType, null, 
				JDOMUtil.jdomToString((Element)preference.clone()), wantPrivate);
	}

	@Override
	public Element getClassPreference(String applicationName, String preferenceName,
			String className, String classType, boolean wantPrivate) {

		// Reads only the class-level slot; a missing value yields the placeholder rather than a
		// site or initial value.
		Element preference = pref(elfSession.getPreference(applicationName, preferenceName, 
				className, classType, null, wantPrivate));
		return validate(applicationName, preferenceName, preference);
	}

	@Override
	public void removeClassPreference(String applicationName, String prefName,
			String className, String classType, boolean wantPrivate) {
		elfSession.removePreference(applicationName, prefName, className, classType, null, 
				wantPrivate);
	}

	@Override
	public Element getObjectPreferenceByPrecedence(String applicationName,
			String preferenceName, String instanceHandle) {
		// Precedence is resolved from the instance handle alone.
		Element preference = pref(elfSession.getObjectPreferenceByPrecedence(
				applicationName, preferenceName, instanceHandle));
		if (preference == null) {
			preference = initialPreferences.getPreferences(applicationName, preferenceName);
		}
		return validate(applicationName, preferenceName, preference);
	}

	@Override
	public void setObjectPreference(String applicationName, String preferenceName,
			String instanceHandle, boolean wantPrivate, Element preference) {

		PreferencesValidator preferencesValidator = validatorFeature
				.getPreferencesValidator(applicationName, preferenceName);
		preferencesValidator.validate(preference);

		// Object scope passes only instanceHandle; className and classType stay null.
		elfSession.setPreference(applicationName, preferenceName, null, null, instanceHandle, 
				JDOMUtil.jdomToString((Element)preference.clone()), wantPrivate);
	}

	@Override
	public Element getObjectPreference(String applicationName, String preferenceName,
			String instanceHandle, boolean wantPrivate) {

		// Reads only the object-level slot, with no fallback beyond the empty placeholder.
		Element preference = pref(elfSession.getPreference(applicationName, preferenceName, 
				null, null, instanceHandle, wantPrivate));
		return validate(applicationName, preferenceName, preference);
	}

	@Override
	public void removeObjectPreference(String applicationName, String prefName,
			String instanceHandle, boolean wantPrivate) {
		elfSession.removePreference(applicationName, prefName, null, null, instanceHandle, 
				wantPrivate);
	}
	
}
