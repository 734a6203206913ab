/*
 * Maps a URL, application name and preference name to the root element parsed from that URL and
 * validated against the preference's validator. Callers go through getInitialPreferences into
 * Cache.get, which wraps the three values in a CacheData key and asks a Memoizer. When the
 * Memoizer runs the computer, the computer opens the stream, parses it with a fresh SAXBuilder,
 * validates it and detaches the root. reset and list reach the Memoizer through casts, and reset
 * is registered as a ConfigReset in PreferencesModule.
 */
package com.cymelia.docushare.shadow.preferences;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.Memoizer;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.preferences.validator.PreferencesValidator;
import com.cymelia.docushare.shadow.preferences.validator.ValidatorFeature;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/** A cache of computed initialPreferences. */
@Singleton
public class InitialPreferenceCache implements ConfigReset {

	private final Cache cache;

	@Inject
	public InitialPreferenceCache(Cache cache) {
		this.cache = cache;
	}
	
	/**
	 * InitialPreferences clones whatever comes back here before handing it on.
	 */
	public Element getInitialPreferences(URL url, String applicationName, String preferenceName) {
		return cache.get(url, applicationName, preferenceName);
	}

	/** The cache reset operation. */
	@Override
	public void reset() {
		cache.reset();
	}

	/** The list cache entries operation. */
	protected void list() {
		cache.list();
	}

	/**
	 * Apply validation of initialPreferences as they are added to the cache.
	 */
	static class Cache {

		final Provider<SAXBuilder> saxBuilderProvider;
		private final Provider<ValidatorFeature> validatorFeatureProvider;

		@Inject
		Cache(Provider<SAXBuilder> saxBuilderProvider, Provider<ValidatorFeature> validatorFeatureProvider) {
			this.saxBuilderProvider = saxBuilderProvider;
			this.validatorFeatureProvider = validatorFeatureProvider;
		}

		// the only way to return the element is to combine both values into one object.
		Element get(URL url, String applicationName, String preferenceName) {
			try {
				CacheData cacheData = new CacheData(url, applicationName, preferenceName);
				return memo.compute(cacheData);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so code up the stack can still see it; callers then
				// get null, the same result as having no preferences.
				Thread.currentThread().interrupt();
				return null;
			}
		}

		/**
		 * The cast is needed because memo is declared as Computable, which has no clear method.
		 */
		void reset() {
			((Memoizer<CacheData, Element>) memo).clear();
		}

		void list() {
			Set<CacheData> keys = ((Memoizer<CacheData, Element>) memo).keySet();
			for (CacheData cacheData : keys) {
				// Prints straight to standard output, one line per key.
				System.out.println("url: " + cacheData.url + " applicationName: " + cacheData.applicationName + " preferenceName: " + cacheData.preferenceName);
			}
		}

		private final Computable<CacheData, Element> computer = new Computable<CacheData, Element>() {
			@Override
			public Element compute(CacheData cacheData) {
				InputStream inputStream = null;
				try {
					inputStream = cacheData.url.openStream();
					Document document = JDOMUtil.jdomParse(saxBuilderProvider.get(), inputStream);
					// The validator is looked up by application and preference name, so the same
					// file reached under two preference names forms two keys and is validated
					// twice.
					PreferencesValidator preferencesValidator = validatorFeatureProvider.get().getPreferencesValidator(cacheData.applicationName, cacheData.preferenceName);
					preferencesValidator.validate(document.getRootElement());
					// Detaching leaves the document empty and returns a parentless element, which
					// can then be added to another document.
					return document.detachRootElement();
				} catch (JDOMException | IOException e) {
					// Parse and I/O failures are rethrown unchecked, with the URL in the message.
					throw new WebSystemException("InitialPreferenceCache" + cacheData.url, e);
				} finally {
					try {
						if (inputStream != null)
							inputStream.close();
					} catch (IOException e) {
						// not caring if we couldn't close it
					}
				}
			}
		};

		/**
		 * Field initializers run in textual order, so computer must stay above this line; moving
		 * it below would hand the Memoizer a null computation.
		 */
		private final Computable<CacheData, Element> memo = new Memoizer<CacheData, Element>(computer);
	};

	static class CacheData {
		protected URL url;
		protected String applicationName;
		protected String preferenceName;
		
		protected CacheData(URL url, String applicationName, String preferenceName) {
			this.url = url;
			this.applicationName = applicationName;
			this.preferenceName = preferenceName;
		}
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof CacheData) {
				CacheData other = CacheData.class.cast(obj);
				// A null application or preference name in either key makes this throw
				// NullPointerException.
				return (url.equals(other.url) && applicationName.equals(other.applicationName) && 
						preferenceName.equals(other.preferenceName));
			}
			return false;
		}
		
		/**
		 * Hashing on the URL alone keeps equal keys in the same bucket. For example, two
		 * preferences read from one URL collide but still differ under equals.
		 */
		@Override
		public int hashCode() {
			// we don't care if there are collisions so we'll just delegate.
			return url.hashCode();
		}
		
	}
}
