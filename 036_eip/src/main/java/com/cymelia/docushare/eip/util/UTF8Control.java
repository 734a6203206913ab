/*
 * Reads a bundle's .properties resource through a UTF-8 reader and builds a PropertyResourceBundle
 * from it, overriding only newBundle. Names come from the inherited toBundleName and
 * toResourceName, so locale candidates and fallback stay those of ResourceBundle.
 */
package com.cymelia.docushare.eip.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads the resource bundles of the EIP application from .properties files written in UTF-8
 * rather than ISO-8859-1.
 */
public class UTF8Control extends ResourceBundle.Control {

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
			boolean reload) throws IllegalAccessException, InstantiationException, IOException {
		// Base name "msgs" and locale fr_FR give "msgs_fr_FR.properties"; dots in the base name
		// become slashes.
		String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
		InputStream stream = null;
		if (reload) {
			URL url = loader.getResource(resourceName);
			if (url != null) {
				URLConnection connection = url.openConnection();
				if (connection != null) {
					// On reload caching is off, so an edited file is read again.
					connection.setUseCaches(false);
					stream = connection.getInputStream();
				}
			}
		} else {
			stream = loader.getResourceAsStream(resourceName);
		}
		if (stream == null) {
			return null;
		}
		try {
			return new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
		} finally {
			stream.close();
		}
	}
}
