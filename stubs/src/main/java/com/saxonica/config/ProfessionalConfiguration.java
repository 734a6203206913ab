/*
 * Stand-in for com.saxonica.config.ProfessionalConfiguration, the configuration of the paid
 * Saxon-PE edition, which no public registry serves. It hands all work on to the open
 * Saxon-HE configuration (net.sf.saxon.Configuration): an HE processor has none of the
 * licensed PE features, so nothing licensed is unlocked here. It only also takes the
 * licence file location that PE configurations accept, and keeps it.
 */
package com.saxonica.config;

import net.sf.saxon.Configuration;
import net.sf.saxon.lib.FeatureKeys;

public class ProfessionalConfiguration extends Configuration {

    private Object licenseFileLocation;

    public ProfessionalConfiguration() {
        super();
    }

    @Override
    public void setConfigurationProperty(String name, Object value) {
        if (FeatureKeys.LICENSE_FILE_LOCATION.equals(name)) {
            // Only kept here, whereas Saxon-PE loads the licence from this location.
            licenseFileLocation = value;
        } else {
            super.setConfigurationProperty(name, value);
        }
    }

    @Override
    public Object getConfigurationProperty(String name) {
        if (FeatureKeys.LICENSE_FILE_LOCATION.equals(name)) {
            return licenseFileLocation;
        }
        return super.getConfigurationProperty(name);
    }
}
