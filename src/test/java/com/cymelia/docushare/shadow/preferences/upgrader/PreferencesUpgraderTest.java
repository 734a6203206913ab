/*
 * Checks that an upgrader made through the injector leaves preferences alone when its
 * configuration names no latest version.
 */
package com.cymelia.docushare.shadow.preferences.upgrader;

import static org.junit.Assert.assertNull;

import com.cymelia.docushare.shadow.ShadowPlatform;

import java.net.URL;

import org.jdom.Element;
import org.junit.Test;

/**
 * Upgraders made by the injector for a preference's configuration.
 */
public class PreferencesUpgraderTest {

    @Test
    public void aPreferenceWithoutLatestVersionIsLeftAsItIs() throws Exception {
        // The factory comes from the platform's injector, so its dependencies are bound as they
        // are in the running application. The pipeline element is empty and has no latest version.
        PreferencesUpgrader upgrader = ShadowPlatform.get().injector.getInstance(PreferencesUpgraderFactory.class)
                .create(new Element("pipeline"), null, new URL("file:/"));
        // A null result means no upgraded preferences were produced for the input.
        assertNull(upgrader.upgrade(new Element("preferences")));
    }
}
