package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.cymelia.docushare.amber.base.PlatformConstants;

import java.io.File;

import net.sf.saxon.Configuration;
import net.sf.saxon.lib.FeatureKeys;

/**
 * Activates the Saxon professional configuration with the Saxon licence of the install: the
 * licence file saxon-license.lic in the config directory of the install (system property
 * PlatformConstants.FALCON_HOME_KEY). Without that file the configuration keeps to the
 * features that need no licence.
 */
public final class ActivateSaxon {

	static final String LICENSE_FILE = "saxon-license.lic";

	private ActivateSaxon() {
	}

	public static void activate(Configuration configuration) {
		String installDir = System.getProperty(PlatformConstants.FALCON_HOME_KEY);
		// An unset or empty home property leaves the config directory relative to the working
		// directory.
		String configDir = (installDir == null || installDir.isEmpty()) ? PlatformConstants.CONFIG_DIR
				: installDir + File.separator + PlatformConstants.CONFIG_DIR;
		File license = new File(configDir, LICENSE_FILE);
		// isFile is false for a missing path or a directory, and the configuration is then left as
		// it was.
		if (license.isFile()) {
			configuration.setConfigurationProperty(FeatureKeys.LICENSE_FILE_LOCATION, license.getAbsolutePath());
		}
	}
}
