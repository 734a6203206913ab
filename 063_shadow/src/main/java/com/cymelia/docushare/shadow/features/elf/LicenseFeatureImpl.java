package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.License;
import com.cymelia.docushare.shadow.servlet.LicenseImpl;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;

/**
 * Methods for checking the license of the server.
 */
@ShadowSessionScoped
public class LicenseFeatureImpl implements License {

    private final LicenseImpl licenseImpl;

    @Inject
    public LicenseFeatureImpl(LicenseImpl licenseImpl) {
        this.licenseImpl = licenseImpl;
    }

    /**
     * @param name
     *            of a feature
     * @return the portion of license.xml relevant to the named features.
     */
    @Override
    public Document getLicense(String name) {
        return licenseImpl.getLicense(name);
    }

    /**
     * @param featureName
     *            of the feature in the license.xml
     * @param path
     *            from root to the element containing the license bit information
     * @return true if license.xml says this feature is activated, as expressed
     *         at that path.
     */
    @Override
    public boolean isLicensed(String featureName, String path) {
        // If the path is missing, the default "false" applies. Any text other than "true"
        // (ignoring case) also counts as not licensed.
        return Boolean.parseBoolean(JDOMUtil.ref(getLicense(featureName), path, "false"));
    }

    /**
     * @param featureName
     *            of the feature in the license.xml
     * @param path
     *            from root to the element containing the interesting license information
     * @return the value at that path, or null if it cannot be found
     */
    @Override
    public String getValue(String featureName, String path) {
        return (JDOMUtil.ref(getLicense(featureName), path, null));
    }

}
