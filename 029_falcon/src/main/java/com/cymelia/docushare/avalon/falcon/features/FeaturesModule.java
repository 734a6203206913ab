/*
 * Reads build.properties and FCCommon.properties from the config directory under the install
 * directory, and binds every property in them as a named string constant. It then binds the
 * feature interfaces to their implementations. The install directory comes from a system property;
 * when that property is unset, both property sets stay empty and no names are bound here.
 * FalconSeverVersion's named constructor arguments, such as patchesInstalled, are resolved against
 * these bindings.
 */
package com.cymelia.docushare.avalon.falcon.features;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.cymelia.docushare.amber.base.PlatformConstants;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.features.ServerVersion;
import com.cymelia.docushare.shadow.platform.DefaultLicense;
import com.cymelia.docushare.spyglass.platform.ApplicationInfo;
import com.cymelia.docushare.spyglass.platform.ApplicationName;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FeaturesModule extends AbstractModule implements Module {
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	
	/** The name of the build.properties file. */
	private static final String BUILD_FILE = "build.properties";
	private static final String FCCOMMON_FILE = "FCCommon.properties";

	@Override
	public void configure() {
		//Load the server application versions.
		try {
			// If reading build.properties throws, control jumps past the patch file as well, so
			// neither set is bound; the class bindings below still run.
			final Properties props = loadProperties();
			final Properties patchProps = loadPatchProperties();
			Names.bindProperties(binder(), props);
			Names.bindProperties(binder(), patchProps);
		} catch (Exception e) {
			logger.error(e);
		}
		bind(ClipboardFeature.class).to(ClipboardFeatureImpl.class);
		bind(ServerVersion.class).to(FalconSeverVersion.class);
		bind(DefaultLicense.class).to(DefaultLicenseImpl.class);
		bind(ApplicationInfo.class).to(ApplicationInfoImpl.class);
		bind(ApplicationName.class).to(ApplicationNameImpl.class);

	}
	
    private static Properties loadProperties() throws Exception {
        Properties properties = new Properties();
        String installDir = System.getProperty(PlatformConstants.FALCON_HOME_KEY);

        if (installDir != null) {
            String configDir = installDir + File.separator + PlatformConstants.CONFIG_DIR;
            // A missing or unreadable build file throws out of this method, unlike the patch file
            // below.
            try(InputStream is = new FileInputStream(configDir + File.separator + BUILD_FILE)){
            	properties.load(is);
            }
        }

        return properties;
    }

	private static Properties loadPatchProperties() throws Exception {
		Properties properties = new Properties();
		String installDir = System.getProperty(PlatformConstants.FALCON_HOME_KEY);

		if (installDir != null) {
			String configDir = installDir + File.separator + PlatformConstants.CONFIG_DIR;
			try {
				try (InputStream is = new FileInputStream(configDir + File.separator + FCCOMMON_FILE)) {
					properties.load(is);
				}
			} catch (Exception e) {
				// When FCCommon.properties can't be read, an empty patchesInstalled value is set
				// instead, so that name is still bound.
				properties.setProperty("patchesInstalled", "");
			}
		}

		return properties;
	}
}
