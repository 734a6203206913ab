package com.cymelia.docushare.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The install's subscription settings (config/Subscription.properties) as the subscription
 * service's start (SubscriptionSVC) applies them: loaded into its bean and handed to
 * SubscriptionConstants, they set the mail templates' object properties, none here.
 */
public class SubscriptionConstantsTest {

    @Test
    public void theInstallSettingsApplyToTheSubscriptionConstants() throws Exception {
        SubscriptionBean config = new SubscriptionBean();
        // The path is relative to the working directory, so the test must run with the project
        // root as its working directory.
        config.load("src/main/home/config/Subscription.properties");
        SubscriptionConstants.setConstants(config);
        // With no object properties in the settings, the text getter gives empty text while the
        // parsed form stays null.
        assertEquals("", SubscriptionConstants.getObjectProps());
        assertNull(SubscriptionConstants.getObjProps());
    }
}
